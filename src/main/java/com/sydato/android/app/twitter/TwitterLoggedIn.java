/*
 * Event with no data, marking a completed Twitter login.
 */
package com.sydato.android.app.twitter;

import com.sydato.android.event.Event;

public class TwitterLoggedIn extends Event {

}
