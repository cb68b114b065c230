package com.sydato.android.app.guide.module.message;

import com.sydato.android.event.Event;

/**
 * Posted when an inbox has been fetched from the server and its new messages stored.
 */
public class MessagesUpdated extends Event {
}
