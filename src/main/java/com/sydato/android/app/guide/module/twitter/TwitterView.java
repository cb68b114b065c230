/*
 * Contract for a screen that shows tweets for one filter.
 */
package com.sydato.android.app.guide.module.twitter;

public interface TwitterView {
    void showTweets(String filter);
}
