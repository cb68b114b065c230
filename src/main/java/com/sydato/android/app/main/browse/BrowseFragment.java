/*
 * Hosts the browse screen. After its view is created it builds a BrowseGrid, registers itself as
 * the grid's listener, and wraps the grid in a BrowseView that is opened then and closed when the
 * view is destroyed. A BrowseRequest is set from outside and passed to the BrowseView only by
 * show(); the shown flag tells callers whether the current request has been displayed. Clicking a
 * category opens CategoryActivity, and clicking a guide either starts a download or offers to open
 * a guide that is already downloaded.
 */
package com.sydato.android.app.main.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.main.browse.category.CategoryActivity;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.task.DownloadGuide;

public class BrowseFragment extends Fragment implements BrowseGrid.Listener {
    /**
     * Reset when the view is recreated or a different request is set, so show() must be called
     * again before the request is displayed.
     */
    private boolean shown = false;
    private AlertDialog openDialog;

    private BrowseGrid browseGrid;
    private BrowseView browseView;
    private BrowseRequest request;

    public boolean isShown() {
        return shown;
    }

    public void show() {
        shown = true;
        browseView.show(request);
    }

    public void setRequest(BrowseRequest request) {
        // Compared by identity, so setting the same object again keeps shown. show() must come
        // after onViewCreated because browseView is assigned there.
        if (request != this.request) {
            shown = false;
            this.request = request;
        }
    }

    @Override
    public void onCategoryClicked(CategoryItem item) {
        Intent categoryIntent = new Intent(getActivity(), CategoryActivity.class);
        item.setExtras(categoryIntent);

        startActivity(categoryIntent);
    }

    @Override
    public void onGuideClicked(final GuideItem item) {

        // Three cases. If the guide is not in the set, either a toast says an app update is
        // needed, or the app URI is launched and a download is queued. If it is in the set and
        // downloaded, a dialog offers to open it. If it is in the set but not yet downloaded,
        // nothing happens.
        if (!GuideSet.get().contains(item.id)) {

            if (item.needsAppUpdate(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.NEED_UPDATE), Toast.LENGTH_LONG).show();
            } else {
                UriLauncher.launch("gb://", getActivity());
                new DownloadGuide(item.productIdentifier, item.id, item.name, getActivity()).queue();
            }
        } else if (GuideSet.get().getDownloadedWithId(item.id) != null) {
            // Kept so that onDestroyView can dismiss it if it is still showing.
            openDialog = showOpenDialog(item.id, getActivity());
        }
    }

    @Override
    public void onRefreshClicked() {
        browseView.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shown = false;
        return inflater.inflate(R.layout.fragment_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        browseGrid = new BrowseGrid(view);
        initializeGrid(browseGrid);

        browseView = new BrowseView(browseGrid);
        browseView.open();
    }

    @Override
    public void onDestroyView() {

        // A dialog still showing when the view goes away is dismissed before the BrowseView is
        // closed.
        if (openDialog != null && openDialog.isShowing()) {
            openDialog.dismiss();
        }

        browseView.close();

        super.onDestroyView();
    }

    protected BrowseList getCurrentList() {
        return browseView.getCurrentList();
    }

    protected BrowseRequest getRequest() {
        return request;
    }

    protected void initializeGrid(BrowseGrid grid) {
        grid.setListener(this);
    }

    /**
     * The open button launches the guide URI built from the id. The cancel button has no listener
     * and only closes the dialog.
     */
    private static AlertDialog showOpenDialog(final int guideId, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.OPEN_GUIDE_TITLE)
                .setMessage(R.string.OPEN_GUIDE_MESSAGE)
                .setNegativeButton(R.string.OPEN_BUTTON, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UriLauncher.launch("gb://guide/" + guideId, context);
                    }
                })
                .setPositiveButton(R.string.CANCEL, null);
        return builder.show();
    }
}
