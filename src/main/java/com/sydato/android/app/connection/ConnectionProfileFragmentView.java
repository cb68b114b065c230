/*
 * Fills the profile layout with one connection read from ConnectionState: name, note, cover,
 * avatar and a grid of its cards. After the first layout pass, the name view is made as tall as
 * the cover, and the cover scrolls at half speed as a parallax effect. A click on the note button
 * reaches the listener only if a listener is set and the connection's state was "active" when the
 * view was filled. The note text is cached, so the editor opens with the latest edit.
 */
package com.sydato.android.app.connection;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.Connection;
import com.sydato.android.R;
import com.sydato.android.app.account.Util;
import com.sydato.android.views.GBScrollView;
import com.nineoldandroids.animation.ObjectAnimator;

public class ConnectionProfileFragmentView {

    private Context context;
    private ConnectionProfileCardAdapter adapter;

    private ImageView cover;
    private ImageView avatar;
    private TextView name;
    private TextView note;
    private Button editNoteButton;
    private GBScrollView scrollView;
    private Listener listener;
    private GridView gridView;
    private String noteText;
    /**
     * Connection state captured in `fillInViews`; it only gates note editing and is not refreshed
     * later.
     */
    private String state;
    private final String connectionId;

    public ConnectionProfileFragmentView(Context context, View view, String connectionId) {
        this.context = context;
        adapter = new ConnectionProfileCardAdapter(context);
        cover = (ImageView)view.findViewById(R.id.cover);
        avatar = (ImageView)view.findViewById(R.id.avatar);
        name = (TextView)view.findViewById(R.id.name);
        note = (TextView)view.findViewById(R.id.note);
        editNoteButton = (Button)view.findViewById(R.id.notes_button);
        scrollView = (GBScrollView)view.findViewById(R.id.scroll_view);
        gridView = (GridView)view.findViewById(R.id.gridView);
        // The adapter is attached before `fillInViews` loads the card list into it.
        gridView.setAdapter(adapter);

        this.connectionId = connectionId;

        fillInViews(connectionId);

        setOnClickListeners();

        adjustViewHeights();

        enableParallax(view);
    }

    /**
     * Changes the cached text and the shown text. `setNote` acts on a freshly loaded instance and
     * does not save it.
     */
    public void editNote(String note) {
        ConnectionState connectionState = ConnectionState.getInstance(context);
        Connection connection = connectionState.getConnection(connectionId);
        noteText = note;
        connection.setNote(note);
        this.note.setText(note);
    }

    private void fillInViews(String id) {
        ConnectionState connectionState = ConnectionState.getInstance(context);
        // The connection must exist, since its fields are read without a null check.
        Connection connection = connectionState.getConnection(id);
        name.setText(connection.getName());
        noteText = connection.getNote();
        note.setText(noteText);
        // Cards come from the connection itself, which is why the adapter's own `refresh` is a
        // no-op.
        adapter.refresh(connection.getCardList());
        state = connection.getState();
        Util.setCover(context, cover, connection.getCoverUrl());
        Util.setAvatar(context, avatar, connection.getAvatarUrl(), connection.getGender());
    }

    private void enableParallax(View view) {
        scrollView.setScrollViewListener(new ScrollListener());
    }

    private class ScrollListener implements GBScrollView.ScrollViewListener {

        @Override
        public void onScrollChanged(GBScrollView scrollView, int x, int y, int oldx, int oldy) {
            // For example, scrolling down 200 px moves the cover up 100 px. Duration 0 applies the
            // shift at once on every scroll event.
            ObjectAnimator.ofFloat(cover, "translationY", -0.5f *y)
                    .setDuration(0)
                    .start();
        }
    }

    private void setOnClickListeners() {
        editNoteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // Notes can only be edited for active connections; for any other state the
                    // click does nothing.
                    if("active".equals(state)) {
                        listener.onNoteClick(noteText);
                    }
                }
            }
        });
    }

    public void adjustViewHeights() {
        ViewTreeObserver vto = cover.getViewTreeObserver();
        // Sizes are zero until layout. The listener waits for the first global layout, copies the
        // cover's height to the name view, and then removes itself so this runs once. For example,
        // with a cover of 300 px and a name of 120 px, the name's height is set to 300.
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                final ViewGroup.LayoutParams params = name.getLayoutParams();

                int coverHeight = cover.getHeight();
                int nameHeight = name.getHeight();

                if(coverHeight != nameHeight) {
                    params.height = coverHeight;
                    name.setLayoutParams(params);
                }

                ViewTreeObserver obs = cover.getViewTreeObserver();
                // The removal method was renamed in Jelly Bean, so the older name is used below
                // that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                }
                else {
                    obs.removeGlobalOnLayoutListener(this);
                }

            }

        });
    }

    public void setNoteListener(Listener listener) {
        // Until this is set, clicks on the note button are ignored.
        this.listener = listener;
    }

    public interface Listener {
        public void onNoteClick(String note);
    }
}
