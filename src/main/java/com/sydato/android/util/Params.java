/*
 * Base for parameter objects that subclasses turn into a Bundle; setAsExtras copies that Bundle
 * into an intent.
 */
package com.sydato.android.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Parameters that travel in a Bundle, as intent extras or fragment arguments.
 */
public abstract class Params {

    public abstract Bundle toBundle();

    public void setAsExtras(Intent intent) {
        intent.putExtras(toBundle());
    }
}
