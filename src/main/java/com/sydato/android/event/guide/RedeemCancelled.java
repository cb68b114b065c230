/*
 * Field-less Event subclass; calling the inherited post sends it on the default EventBus.
 */
package com.sydato.android.event.guide;

import com.sydato.android.event.Event;

public class RedeemCancelled extends Event {}
