/*
 * Turns a card field or a social profile into an intent and starts it. Mail and phone values
 * become mailto and tel URIs; anything else is treated as a web address. Both public methods go
 * through launch, which swallows the no-handler case, so a caller gets no signal when nothing
 * opens.
 */
package com.sydato.android.app.account.cards;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens what a card row shows: an email address in a mail app, a phone number in the dialer, a
 * website or a social network profile in the browser.
 */
public class LinkLauncher {

  /**
   * @param fieldName a card detail key: "email", "phone" or "website"
   */
  public static void linkLaunch(Context context, String fieldName, String value) {
    Intent intent;
    if ("email".equals(fieldName)) {
      intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null));
    } else if ("phone".equals(fieldName)) {
      intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null));
    } else {
      // Every other field name, "website" included, lands here; the value gets a scheme added if
      // it lacks one.
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(value)));
    }
    launch(context, intent);
  }

  /**
   * Opens the profile at url; without one, the profile is looked up by the provider's user id.
   */
  public static void socialNetworkLaunch(Context context, String name, String uuid, String provider, String url) {
    if (TextUtils.isEmpty(url)) {
      if ("twitter".equals(provider)) {
        // The id is URI-encoded, so characters such as spaces or slashes cannot break the path or
        // query.
        url = "https://twitter.com/intent/user?user_id=" + Uri.encode(uuid);
      } else if ("facebook".equals(provider)) {
        url = "https://www.facebook.com/" + Uri.encode(uuid);
      } else {
        // An unknown provider with no url opens nothing.
        return;
      }
    }
    launch(context, new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(url))));
  }

  private static String withScheme(String url) {
    if (url.startsWith("//")) {
      return "http:" + url;
    }
    if (!url.contains("://")) {
      return "http://" + url;
    }
    return url;
  }

  private static void launch(Context context, Intent intent) {
    // If no app can handle the intent, startActivity throws ActivityNotFoundException, which is
    // caught below, so the tap does nothing.
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Nothing on the device handles this kind of link.
    }
  }
}
