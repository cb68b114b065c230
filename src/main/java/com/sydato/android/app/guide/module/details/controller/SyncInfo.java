/*
 * Task that gathers an event's schedule info and hands it to the event view model. execute reads
 * the local start and end times and the all-day flag from the model's GuideEvent, looks up its
 * tracks, and packs all four into an Info. onPostExecute passes that Info to infoViewModel.
 */
package com.sydato.android.app.guide.module.details.controller;

import com.sydato.android.app.guide.module.details.model.EventModel;
import com.sydato.android.app.guide.module.details.viewmodel.EventViewModel;
import com.sydato.android.app.guide.module.details.viewmodel.Info;
import com.sydato.android.app.guide.module.details.viewmodel.Track;
import com.sydato.android.task.Task;

import java.util.List;

import org.joda.time.LocalDateTime;

public class SyncInfo extends Task<Info> {

    private final EventModel model;
    private final EventViewModel viewModel;

    @Override
    protected Info execute() throws Cancelled {
        // These local times depend on EventModel's constructor, which calls setLocalDates on the
        // event before any sync.
        final LocalDateTime start = model.getDetails().getLocalStartTime();
        final LocalDateTime end = model.getDetails().getLocalEndTime();
        final List<Track> tracks = model.getTracks();
        final boolean allDay = model.getDetails().getAllDay();
        return new Info(start, end, tracks, allDay);
    }

    @Override
    protected void onPostExecute() {
        viewModel.infoViewModel.setInfo(getResult());
    }

    public SyncInfo(final EventModel model, final EventViewModel viewModel) {
        this.model = model;
        this.viewModel = viewModel;
    }
}
