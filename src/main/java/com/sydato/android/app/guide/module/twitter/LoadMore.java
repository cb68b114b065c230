/*
 * Event with no data, posted by StatusList when scrolling nears the end.
 */
package com.sydato.android.app.guide.module.twitter;

import com.sydato.android.event.Event;

public class LoadMore extends Event {
}
