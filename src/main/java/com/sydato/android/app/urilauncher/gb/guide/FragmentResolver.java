/*
 * Lets a guide link be shown as an in-app Fragment instead of starting an Activity. A URI string
 * becomes an Intent through UriLauncher. The PackageManager then resolves that Intent to the class
 * name of the Activity that would handle it, and the name is looked up in a static table of
 * providers. A matching provider builds the Fragment and gives it the Intent's extras as
 * arguments. Input that is not a usable URI, or that resolves to no Activity or to an Activity
 * missing from the table, yields false or null.
 */
package com.sydato.android.app.urilauncher.gb.guide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.guide.module.attendees.preview.PreviewActivity;
import com.sydato.android.app.guide.module.attendees.preview.PreviewFragmentProvider;
import com.sydato.android.app.guide.module.calendar.CalendarActivity;
import com.sydato.android.app.guide.module.calendar.CalendarFragmentProvider;
import com.sydato.android.app.guide.module.details.EventProvider;
import com.sydato.android.app.guide.module.details.PoiProvider;
import com.sydato.android.app.guide.module.details.ui.EventActivity;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;
import com.sydato.android.app.guide.module.map.MapActivity;
import com.sydato.android.app.guide.module.map.MapProvider;
import com.sydato.android.app.guide.module.message.InboxActivity;
import com.sydato.android.app.guide.module.message.InboxProvider;
import com.sydato.android.app.guide.module.photo.AlbumActivity;
import com.sydato.android.app.guide.module.photo.AlbumProvider;
import com.sydato.android.app.guide.module.pois.PoisActivity;
import com.sydato.android.app.guide.module.pois.PoisProvider;
import com.sydato.android.app.guide.module.rss.RssActivity;
import com.sydato.android.app.guide.module.rss.RssProvider;
import com.sydato.android.app.guide.module.schedule.ScheduleActivity;
import com.sydato.android.app.guide.module.schedule.ScheduleProvider;
import com.sydato.android.app.guide.module.todo.TodoActivity;
import com.sydato.android.app.guide.module.todo.TodoProvider;
import com.sydato.android.app.guide.module.twitter.TwitterActivity;
import com.sydato.android.app.guide.module.twitter.TwitterProvider;
import com.sydato.android.app.guide.module.web.WebActivity;
import com.sydato.android.app.guide.module.web.WebProvider;
import com.sydato.android.app.urilauncher.UriLauncher;

import java.util.HashMap;
import java.util.Map;

public class FragmentResolver {

    /**
     * Keyed by the fully qualified Activity class name, the same form ComponentName.getClassName
     * returns in getClassName. Each provider instance is shared by every call because the map is
     * static. An Activity not listed here always makes canResolve return false.
     */
    private static final Map<String, Provider> FRAGMENT_MAP = new HashMap<String, Provider>() {
        {
            put(PoisActivity.class.getName(), new PoisProvider());
            put(PoiActivity.class.getName(), new PoiProvider());
            put(EventActivity.class.getName(), new EventProvider());
            put(AlbumActivity.class.getName(), new AlbumProvider());
            put(RssActivity.class.getName(), new RssProvider());
            put(TodoActivity.class.getName(), new TodoProvider());
            put(MapActivity.class.getName(), new MapProvider());
            put(InboxActivity.class.getName(), new InboxProvider());
            put(ScheduleActivity.class.getName(), new ScheduleProvider());
            put(TwitterActivity.class.getName(), new TwitterProvider());
            put(PreviewActivity.class.getName(), new PreviewFragmentProvider());
            put(WebActivity.class.getName(), new WebProvider());
            put(CalendarActivity.class.getName(), new CalendarFragmentProvider());
        }
    };

    /**
     * Returns false when the string cannot be turned into an Intent; otherwise defers to the
     * Intent overload.
     */
    public static boolean canResolve(String gbUri, Context context) {
        Intent intent = getIntent(gbUri, context);
        return intent == null ? false : canResolve(intent, context);
    }

    public static boolean canResolve(Intent intent, Context context) {
        // getClassName gives null when no Activity handles the Intent. The map holds no null key,
        // so containsKey then returns false.
        String className = getClassName(intent, context);
        return FRAGMENT_MAP.containsKey(className);
    }

    /**
     * Runs the same lookup as canResolve but also builds the Fragment through the matching
     * provider, returning null in each case where canResolve would return false.
     */
    public static Fragment resolve(String gbUri, Context context) {
        Intent intent = getIntent(gbUri, context);
        if(intent == null) {
            return null;
        }
        String className = getClassName(intent, context);
        return FRAGMENT_MAP.containsKey(className) ? FRAGMENT_MAP.get(className).make(intent) : null;
    }

    private static String getClassName(Intent intent, Context context) {
        // Asks the PackageManager which Activity would handle the Intent. A null component means
        // none would, and callers treat that as unresolvable.
        ComponentName component = intent.resolveActivity(context.getPackageManager());
        return component == null ? null : component.getClassName();
    }

    private static Intent getIntent(String gbUri, Context context) {
        Intent intent = null;
        // Any exception from UriLauncher.getIntent is swallowed, so a malformed or unsupported
        // string leaves intent null and callers report it as unresolvable.
        try {
            intent = UriLauncher.getIntent(gbUri, context);
        } catch (Exception e) {
            // Not a URI.  Do nothing.
        }
        return intent;
    }

    /**
     * Builds the Fragment that stands in for one Activity, given the Intent that would have
     * launched that Activity.
     */
    public interface Provider {
        Fragment make(Intent intent);
    }

    /**
     * Subclasses only choose the Fragment type. The Intent's extras become the Fragment's
     * arguments, so the Fragment reads the same keys the Activity would have read from its Intent.
     */
    public static abstract class BaseProvider implements Provider {
        @Override
        public Fragment make(Intent intent) {
            Fragment fragment = makeFragment();
            fragment.setArguments(intent.getExtras());
            return fragment;
        }

        /**
         * Called once per make; its result receives the Intent's extras before being returned.
         */
        abstract protected Fragment makeFragment();
    }
}
