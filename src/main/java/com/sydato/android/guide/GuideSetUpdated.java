package com.sydato.android.guide;

import com.sydato.android.event.Event;

/**
 *
 * When the internal set of guides updates.
 *
 */
public class GuideSetUpdated extends Event {



}
