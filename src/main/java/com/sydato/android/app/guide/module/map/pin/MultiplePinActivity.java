/*
 * Shows a chooser dialog for a list of pins and drops the pin the user picks. The pins arrive
 * serialized in the intent extras through Params, next to a guide id handled by GuideParams.
 * SectionCreator groups them into one Section per map id, titling each section with the map name
 * and each row with the location name from the guide's database session. onCreate adds the
 * sections to the choice view. A click closes this activity and calls the chosen pin's drop with
 * the section's guide.
 */
package com.sydato.android.app.guide.module.map.pin;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.app.choice.ListSectionData;
import com.sydato.android.app.choice.MultipleChoiceActivity;
import com.sydato.android.app.choice.MultipleChoiceView;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiplePinActivity extends MultipleChoiceActivity {

    /**
     * List row wrapping one pin, with its title worked out once when the sections are built, so
     * rows never reach the database after that.
     */
    private static class Item implements MultipleChoiceView.Item {

        private final Pin pin;
        private final String title;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public boolean hasSubtitle() {
            return false;
        }

        @Override
        public String getSubtitle() {
            return null;
        }

        private Item(Pin pin, String title) {
            this.pin = pin;
            this.title = title;
        }

    }

    /**
     * Inner (non-static) class so onItemClick can finish and hand the enclosing activity to
     * Pin.drop as the Context.
     */
    private class Section extends ListSectionData<Item> implements MultipleChoiceView.ContentData<Item> {

        private final String title;
        private final Guide guide;

        @Override
        public void onItemClick(Item item) {
            // The chooser closes first, then the pin launches its target (GMaps screen, browser or
            // map viewer), using this activity as the context.
            finish();
            item.pin.drop(guide, MultiplePinActivity.this);
        }

        private Section(String title, Guide guide) {
            this.title = title;
            this.guide = guide;
        }

    }

    public static class Params extends GuideParams {

        private final String PARAM_PINS = "PINS";

        private final ArrayList<Pin> pins;

        public Params(Bundle args) {
            super(args);

            // Unchecked cast: the extra must hold the ArrayList written by toBundle under the same
            // key.
            pins = (ArrayList<Pin>) args.getSerializable(PARAM_PINS);
        }

        public Params(ArrayList<Pin> pins, int guideId) {
            super(guideId);

            this.pins = pins;
        }

        @Override
        public Bundle toBundle() {
            Bundle b = super.toBundle();

            b.putSerializable(PARAM_PINS, pins);

            return b;
        }

    }

    private class SectionCreator {

        private Collection<Section> createSections() {
            // Keyed by Pin.getMapId(). Every Google Maps pin reports -1, so given pins on map 3,
            // map 3 and Google Maps, the result is two sections: 3 with two rows and -1 with one.
            Map<Integer, Section> sections = new HashMap<Integer, Section>();
            for (final Pin pin : pins) {
                final int mapId = pin.getMapId();
                if (!sections.containsKey(mapId)) {
                    // The section title comes from the first pin seen for that map id. Later pins
                    // with the same id reuse it.
                    sections.put(mapId, new Section(pin.getMapName(session), guide));
                }

                final Section section = sections.get(mapId);
                final Item item = new Item(pin, pin.getLocationName(session));
                section.add(item);
            }
            // HashMap values, so section order follows hashing, not the order of the pins.
            return sections.values();
        }

        private final Guide guide;
        private final DaoSession session;
        private final List<Pin> pins;

        /**
         * Needs the guide from GuideParams, because names are looked up through its database
         * session.
         */
        private SectionCreator(Params params) {
            guide = params.getGuide();
            session = guide.getDatabase().getSession();

            pins = params.pins;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                final Params params = new Params(getIntent().getExtras());

                MultipleChoiceView<Item> choiceView = getMultipleChoiceView();

                // SectionCreator is used once here and dropped after its sections are added.
                Collection<Section> sections = new SectionCreator(params).createSections();
                for (Section section : sections) {
                    choiceView.addSection(section.title, section);
                }
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.MULTIPLE_ITEMS_TITLE);
    }

    @Override
    protected String getDialogDescription() {
        return getString(R.string.MULTIPLE_ITEMS);
    }

}
