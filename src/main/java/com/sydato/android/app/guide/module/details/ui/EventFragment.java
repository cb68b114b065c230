/*
 * Shows one guide event's details. The event is loaded by id from the session's DAO and given
 * dates in the guide's time zone. When the controller asks for a context menu, the alert the user
 * picks sets an alarm for the event and refreshes its added state. On top of the base syncs, it
 * also syncs event info.
 */
package com.sydato.android.app.guide.module.details.ui;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.app.guide.module.details.controller.EventController;
import com.sydato.android.app.guide.module.details.model.EventModel;
import com.sydato.android.app.guide.module.details.viewmodel.EventViewModel;
import com.sydato.android.app.guide.module.schedule.ContextMenuMethods;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.guide.GuideEvent;

public class EventFragment extends DetailsFragment<GuideEvent, EventController> implements EventController.Listener {

    @Override
    public void onCreateContextMenu(View view) {
        // Registers the view and shows the menu right away; Android then calls the three-argument
        // onCreateContextMenu below to fill it.
        registerForContextMenu(view);
        view.showContextMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ContextMenuMethods.addContextMenuItems(getActivity(), menu, details);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        int alertValue = ContextMenuMethods.getAlertValue(item);
        // Only items that yield a value other than -1 set an alarm. The added state is synced
        // afterwards so the action view shows the change.
        if (alertValue != -1) {
            ScheduleUtil.setAlarm(alertValue, details, getGuide(), getActivity());
            controller.syncIsAdded();
        }
        // The selection is reported as handled whichever item was picked.
        return true;
    }

    @Override
    protected GuideEvent getDetails(long id) {
        GuideEvent event = session.getGuideEventDao().load(id);
        // Dates are set from the guide summary's time zone before the controller ever sees the
        // event.
        event.setDates(getGuide().getSummary().dateTimeZone);
        return event;
    }

    @Override
    protected String getType() {
        return "event";
    }

    @Override
    protected void initFragment(EventController controller) {
        super.initFragment(controller);
        // Runs after the base syncs.
        controller.syncInfo();
    }

    @Override
    protected EventController createController(GuideEvent details) {
        Context appContext = getActivity().getApplicationContext();
        EventModel model = new EventModel(details, getGuide(), appContext);
        EventViewModel viewModel = new EventViewModel(getGuide(), appContext);
        EventController controller = new EventController(model, viewModel);
        // The fragment itself receives the controller's context-menu requests.
        controller.setListener(this);
        return controller;
    }
}
