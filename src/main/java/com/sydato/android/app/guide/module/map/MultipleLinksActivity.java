/*
 * Shows the links of a map region selection as a multiple-choice dialog grouped by header, and
 * opens the one picked. The RegionSelection arrives as the serializable "selection" extra next to
 * the guide parameters; onCreate turns it into a header-to-links map and adds one section per
 * header. Picking an item opens that link for the current guide and finishes this activity.
 */
package com.sydato.android.app.guide.module.map;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.choice.ListSectionData;
import com.sydato.android.app.choice.MultipleChoiceActivity;
import com.sydato.android.app.choice.MultipleChoiceView;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.map.view.RegionSelection;
import com.sydato.android.guide.Guide;

import java.util.List;
import java.util.Map;

public class MultipleLinksActivity extends MultipleChoiceActivity {

    private Guide guide;
    private RegionSelection selection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideParams params = new GuideParams(getIntent().getExtras());
        guide = params.getGuide();

        // The "selection" extra must be present, since its links and its location name for the
        // title are read from it.
        selection = (RegionSelection) getIntent().getSerializableExtra("selection");
        Map<String, List<RegionLink>> linkMap = selection.getLinkMap(this);

        // Section order follows the key iteration order of the map that getLinkMap returns.
        for (String header : linkMap.keySet()) {
            getMultipleChoiceView().addSection(header, new Section(linkMap.get(header)));
        }
    }

    @Override
    protected String getDialogTitle() {
        return selection.location.getName();
    }

    @Override
    protected String getDialogDescription() {
        return getString(R.string.MULTIPLE_ITEMS);
    }

    private class Section extends ListSectionData<RegionLink> implements MultipleChoiceView.ContentData<RegionLink> {
        private Section(List<RegionLink> items) {
            super(items);
        }

        /**
         * The link is opened before finish, so the dialog closes once the target screen has been
         * started.
         */
        @Override
        public void onItemClick(RegionLink item) {
            item.open(guide.getGuideId(), MultipleLinksActivity.this);
            finish();
        }
    }
}
