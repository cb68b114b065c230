/*
 * Event with no data, marking a Twitter logout.
 */
package com.sydato.android.app.twitter;

import com.sydato.android.event.Event;

public class TwitterLoggedOut extends Event {

}
