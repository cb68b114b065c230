/*
 * Maps a module name from a guide URI to the factory that builds its launch Intent. createIntent
 * looks the name up, lets that factory build a base Intent, then copies every URI query parameter
 * onto it as a String extra. The table is static and filled once when the class loads, so each
 * factory instance is shared by all calls and keeps no per-call state.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.guide.module.attendees.preview.PreviewActivity;
import com.sydato.android.app.guide.module.calendar.CalendarIntentFactory;
import com.sydato.android.app.guide.module.details.ui.EventIntentFactory;
import com.sydato.android.app.guide.module.details.ui.PoiIntentFactory;
import com.sydato.android.app.guide.module.message.InboxActivity;
import com.sydato.android.app.guide.module.message.MessageActivity;
import com.sydato.android.app.guide.module.photo.AlbumIntentFactory;
import com.sydato.android.app.guide.module.pois.PoisActivity;
import com.sydato.android.app.guide.module.rss.RssActivity;
import com.sydato.android.app.guide.module.schedule.ScheduleActivity;
import com.sydato.android.app.guide.module.todo.TodoActivity;
import com.sydato.android.app.guide.module.twitter.TwitterActivity;
import com.sydato.android.app.guide.module.web.WebActivity;
import com.sydato.android.app.urilauncher.gb.guide.GuideUri;
import com.sydato.android.guide.ScannerActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class ModuleIntentFactory {

    /**
     * Several names share one target, such as map and maps or inbox and messages. The googleMaps
     * entry is resolved by GmapsFactory.get() during class initialisation, so Maps availability is
     * checked only when this class loads, not on each launch.
     */
    private static final Map<String, ModuleIntentFactory> FACTORIES = new HashMap<String, ModuleIntentFactory>() {{
        this.put("event", new EventIntentFactory());
        this.put("map", new MapIntentFactory());
        this.put("maps", new MapIntentFactory());
        this.put("album", new AlbumIntentFactory());
        this.put("photos", new AlbumIntentFactory());
        this.put("photo", new PhotoIntentFactory());
        this.put("info", new PoiIntentFactory());
        this.put("poi", new PoiIntentFactory());
        this.put("pois", new NewIntentFactory(PoisActivity.class));
        this.put("list", new NewIntentFactory(PoisActivity.class));
        this.put("exhibitors", new NewIntentFactory(PoisActivity.class));
        this.put("exhibitor", new NewIntentFactory(PoisActivity.class));
        this.put("twitter", new NewIntentFactory(TwitterActivity.class));
        this.put("web", new ProductIdentifierIntentFactory(WebActivity.class));
        this.put("feedback", new ProductIdentifierIntentFactory(WebActivity.class));
        this.put("calendar", new CalendarIntentFactory());
        this.put("schedule", new NewIntentFactory(ScheduleActivity.class));
        this.put("task", new NewIntentFactory(TodoActivity.class));
        this.put("rss", new NewIntentFactory(RssActivity.class));
        this.put("scanner", new ProductIdentifierIntentFactory(ScannerActivity.class));
        this.put("message", new NewIntentFactory(MessageActivity.class));
        this.put("inbox", new NewIntentFactory(InboxActivity.class));
        this.put("messages", new NewIntentFactory(InboxActivity.class));
        this.put("pdf", new OpenPdfIntentFactory());
        this.put("googleMaps", GmapsFactory.get());
        this.put("attendees", new NewIntentFactory(PreviewActivity.class));
    }};

    public static Intent createIntent(GuideUri gbUri, String moduleName, Context context) {
        // An unknown name throws rather than returning null, so callers that must survive a bad
        // URI catch CouldNotCreateIntentException.
        if (!FACTORIES.containsKey(moduleName)) {
            throw new CouldNotCreateIntentException("Module '" + moduleName + "' does not exist.");
        }

        return FACTORIES.get(moduleName).createIntent(gbUri, context);
    }

    /**
     * Creates the Intent for the given URI. Its query parameters are added afterwards by createIntent().
     */
    protected abstract Intent createBaseIntent(GuideUri gbUri, Context context);

    /**
     * Parameters are written after the base Intent is built, so a query key overwrites any extra
     * of the same name the factory set, such as id or prodIdent.
     */
    private static void transferParameters(GuideUri gbUri, Intent intent) {

        for (String key : gbUri.parameters.getKeys()) {
            String value = gbUri.parameters.get(key);

            // A dataSource of "None" is dropped so it cannot replace a URL a factory already
            // stored there, as GmapsFactoryWeb does.
            if (key.equals("dataSource") &&
                    value.equals("None")) {
                continue;
            }
            intent.putExtra(key, value);
        }
    }

    /**
     * Final and private so every module follows the same order: base Intent first, query
     * parameters second.
     */
    private final Intent createIntent(GuideUri gbUri, Context context) {
        Intent intent = createBaseIntent(gbUri, context);
        transferParameters(gbUri, intent);
        return intent;
    }
}
