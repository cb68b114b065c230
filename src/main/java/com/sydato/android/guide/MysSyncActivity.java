/*
 * Lets the user fetch a schedule linked to an email address and turn it into local event alarms
 * and point-of-interest tasks. Tapping the sync button opens a context menu of reminder lead
 * times. Choosing any entry except cancel starts a background Sync task with that lead time. Sync
 * downloads a JSON array of categories and passes their event and POI ids to a MysSchedule.
 * MysSchedule resolves the ids against the product's guidebook database, then rewrites the
 * separate mys alert and task tables, setting or cancelling AlarmManager alarms. The outcome is
 * reported through setResult before the activity finishes.
 */
package com.sydato.android.guide;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.api.ApiUtils;
import com.sydato.android.database.GuidebookDBAdapter;
import com.sydato.android.xml.types.Attachment;
import com.sydato.android.xml.types.Event;
import com.sydato.android.xml.types.POI;
import com.sydato.android.xml.types.Task;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MysSyncActivity extends Activity {

    /**
     * Menu item ids double as the reminder lead time in minutes. NONE (0) places the alarm at the
     * event start itself, and CANCEL (-1) is filtered out before any sync starts.
     */
    private static final int CONTEXT_MENU_NONE = 0;
    private static final int CONTEXT_MENU_TEN = 10;
    private static final int CONTEXT_MENU_FIFTEEN = 15;
    private static final int CONTEXT_MENU_THIRTY = 30;
    private static final int CONTEXT_MENU_SIXTY = 60;
    private static final int CONTEXT_MENU_CANCEL = -1;
    /**
     * Result codes that onPostExecute hands back to the calling activity.
     */
    public static final int SUCCEEDED = 1;
    public static final int FAILED = -1;

    private String productIdentifier;
    private EditText emailField;
    private ProgressDialog progress;
    private TimeZone timeZone;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any item except cancel starts a sync, with the item id passed straight through as the
        // alert time.
        if (item.getItemId() != CONTEXT_MENU_CANCEL) {
            String email = getEmail();
            // The Sync constructor builds a MysSchedule, which opens all its databases here on the
            // UI thread before execute is called.
            Sync sync = new Sync(email, item.getItemId());
            sync.execute();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Resources res = this.getResources();
        menu.setHeaderTitle(getString(R.string.EVENT_MAKE_REMINDER_TITLE));
        menu.add(0, CONTEXT_MENU_NONE, 0, getString(R.string.EVENT_REMINDER_NONE));
        menu.add(0, CONTEXT_MENU_TEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, CONTEXT_MENU_TEN, CONTEXT_MENU_TEN));
        menu.add(0, CONTEXT_MENU_FIFTEEN, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, CONTEXT_MENU_FIFTEEN, CONTEXT_MENU_FIFTEEN));
        menu.add(0, CONTEXT_MENU_THIRTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, CONTEXT_MENU_THIRTY, CONTEXT_MENU_THIRTY));
        // The sixty-minute item is labelled as one hour, and createEventAlertAlarm subtracts one
        // hour for that id rather than sixty minutes.
        menu.add(0, CONTEXT_MENU_SIXTY, 0, res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1));
        menu.add(0, CONTEXT_MENU_CANCEL, 0, res.getString(R.string.CANCEL));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mys_sync);
        setupView();
        grabExtras();
    }

    @Override
    protected void onDestroy() {
        // The sync dialog may still be showing if the activity is destroyed mid-sync, so it is
        // dismissed before the window goes away.
        if ((progress != null) && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    private void grabExtras() {
        // Both extras are read only when a Sync is built. If either is absent, null reaches
        // MysSchedule and the URL builder.
        productIdentifier = getIntent().getStringExtra("productIdentifier");
        timeZone = (TimeZone) getIntent().getSerializableExtra("timeZone");
    }

    private void setupView() {
        emailField = (EditText) findViewById(R.id.email);
        findViewById(R.id.sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context menu is registered on the button lazily and opened from the click,
                // so a normal tap shows the reminder choices.
                registerForContextMenu(v);
                v.showContextMenu();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String getEmail() {
        return emailField.getText().toString();
    }

    /**
     * Runs the network fetch and all database writes off the UI thread. It returns TRUE only when
     * every category parsed and syncAndClose completed.
     */
    private class Sync extends AsyncTask<Void, Void, Boolean> {

        private final String email;
        private final MysSchedule schedule;

        private Sync(String email, int alertTime) {
            this.schedule = new MysSchedule(productIdentifier, alertTime, timeZone, MysSyncActivity.this);
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so it stays until the task finishes
            // or the activity is destroyed.
            progress = ProgressDialog.show(MysSyncActivity.this, "",
                                        getString(R.string.MYS_SYNCING), true, false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Records whether syncAndClose ran to the end, which already closes the schedule. This
            // lets the finally block close it only on an early return or an exception.
            boolean closed = false;
            try {
                String response = ApiUtils.get(makeUrl(productIdentifier, email), MysSyncActivity.this);
                JSONArray json = new JSONArray(response);
                // An empty response counts as a failure, and none of the alert or task tables are
                // touched.
                if (json.length() == 0) {
                    return Boolean.FALSE;
                }
                for (int i = 0; i < json.length(); ++i) {
                    JSONObject category = json.optJSONObject(i);
                    String type = category.optString("type");
                    // A category without an "objects" array throws JSONException and fails the
                    // whole sync. Categories of any other type are read and ignored.
                    JSONArray objects = category.getJSONArray("objects");
                    if ("event".equals(type)) {
                        addEvents(objects);
                    }
                    else if ("poi".equals(type)) {
                        addPois(objects);
                    }
                }
                // Tables are changed only after every category has been read, so a parse error
                // part-way leaves the existing alerts and tasks intact.
                schedule.syncAndClose();
                closed = true;
                return Boolean.TRUE;
            }
            catch (IOException e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            catch (JSONException e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            finally {
                if (!closed) {
                    schedule.close();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The result is set before finish so the caller receives SUCCEEDED or FAILED.
            setResult(success ? SUCCEEDED : FAILED);
            if (success) {
                Toast.makeText(MysSyncActivity.this, getString(R.string.MYS_SYNC_SUCCESSFUL), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(MysSyncActivity.this, getString(R.string.MYS_SYNC_FAILED), Toast.LENGTH_SHORT).show();
            }
            finish();
        }

        private void addEvents(JSONArray array) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject json = array.optJSONObject(i);
                // Each id is resolved through MysSchedule.addEvent, and ids the database cannot
                // resolve are silently dropped.
                schedule.addEvent(json.optString("id"));
            }
        }

        private void addPois(JSONArray array) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject json = array.optJSONObject(i);
                schedule.addPoi(json.optString("id"));
            }
        }

        private String makeUrl(String productIdentifier, String email) {
            try {
                // The email is URL-encoded before being formatted into the sync URL resource as
                // its second argument. For example, '+' becomes %2B and '@' becomes %40.
                return getString(R.string.url_mys_sync,
                                    productIdentifier,
                                    URLEncoder.encode(email, "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                // Java platforms must support UTF-8, so this wrapper is not expected to run.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Schedules one reminder broadcast to EventAlertAlarm, keyed by the alert's database row id.
     * Example: an event starting at 14:00 with minutesPrior 15 fires at 13:45, and with 60 it
     * fires at 13:00.
     */
    private void createEventAlertAlarm(int minutesPrior, int idInDb, String eventId, String eventname, Date eventstart) {
        Intent intent = new Intent(this, EventAlertAlarm.class);
        intent.putExtra("eventTitle", eventname);
        intent.putExtra("productIdentifier", productIdentifier);
        intent.putExtra("eventDbId", idInDb);
        intent.putExtra("id", eventId);
        // The row id serves as the request code, so each alert gets its own PendingIntent and
        // cancelEventAlertAlarm can rebuild it later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, idInDb, intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar cal = Calendar.getInstance();
        cal.setTime(eventstart);
        if (minutesPrior != CONTEXT_MENU_SIXTY) {
            cal.add(Calendar.MINUTE, -minutesPrior);
        }
        else {
            cal.add(Calendar.HOUR_OF_DAY, -1);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. Setting an alarm whose
        // PendingIntent matches an existing one replaces that alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    private void cancelEventAlertAlarm(String id, MyAlertsDBAdapter_mys myAlertsDBAdapter) {
        // The alert's _id is looked up so the PendingIntent can be rebuilt with the same request
        // code used when the alarm was set.
        Cursor myAlert = myAlertsDBAdapter.getMyAlert(productIdentifier,id);
        if (myAlert.getCount() < 1) {
            Log.e("Guidebook", "Couldn't find alert to remove!");
            myAlert.close();
            return;
        }
        int alertId = myAlert.getInt(myAlert.getColumnIndex("_id"));
        myAlert.close();
        Intent alarmIntent = new Intent(this, EventAlertAlarm.class);
        // Extras do not take part in PendingIntent matching, so a bare intent with the same target
        // and request code identifies the scheduled alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alertId, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        // Removes the Event notification from the NotificationBar if it is there...
        EventAlertAlarm.removeEventNotificationAtBar(this, alertId);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

    /**
     * Owns five database adapters, all opened in the constructor. Callers must end with
     * syncAndClose or close, and doInBackground guarantees one of them on every path.
     */
    private class MysSchedule {

        private final List<Event> events = new ArrayList<Event>();
        private final List<POI> pois = new ArrayList<POI>();

        private final String productIdentifier;
        private final int alertTime;
        private final TimeZone timeZone;
        private final GuidebookDBAdapter database;
        private final TaskDBAdapter tasks;
        private final MyAlertsDBAdapter alerts;
        private final TaskDBAdapter_mys  tasks_mys;
        private final MyAlertsDBAdapter_mys alerts_mys;

        private MysSchedule(String productIdentifier, int alertTime, TimeZone timeZone, Context context) {
            this.productIdentifier = productIdentifier;
            this.alertTime = alertTime;
            this.timeZone = timeZone;
            database = new GuidebookDBAdapter(context, productIdentifier);
            tasks = new TaskDBAdapter(context);
            alerts = new MyAlertsDBAdapter(context);
            tasks_mys = new TaskDBAdapter_mys(context);
            alerts_mys = new MyAlertsDBAdapter_mys(context);
            database.open();
            alerts.open();
            tasks.open();
            alerts_mys.open();
            tasks_mys.open();
        }

        private void addEvent(String id) {
            // Events are built with the time zone passed in from the launching intent, and ids
            // with no matching event are skipped.
            Event event = database.createEvent(timeZone, id);
            if (event != null) {
                events.add(event);
            }
        }

        private void addPoi(String id) {
            POI poi = database.createPOI(id);
            if (poi != null) {
                pois.add(poi);
            }
        }

        private void syncAndClose() {
            // The steps run in a fixed order: the event tasks are cleared, then alerts and POIs
            // are rewritten, and close runs last because it releases every adapter the earlier
            // steps use.
            tasks_mys.deleteEventsTasks(productIdentifier);
            syncAlerts();
            syncPois();
            close();
        }

        private void close() {
            database.close();
            alerts.close();
            tasks.close();
            alerts_mys.close();
            tasks_mys.close();
        }

        private void syncAlerts() {
            // All previous mys alerts are removed before the new ones are created, so the table
            // ends up holding exactly the events from this response.
            removeExistingMysAlerts();
            createNewMysAlerts();
        }

        private void syncPois() {
            for (POI poi : pois) {
                Attachment attachment =  makeAttachment(poi);
                // A task is created only for a POI with no matching attachment, so repeated syncs
                // do not duplicate tasks.
                if (tasks_mys.findTaskWithMatchingAttachment(productIdentifier, attachment) == null) {
                    tasks_mys.createTask(productIdentifier, attachment.displayText, 0, attachment);
                }
            }
            // A second pass removes tasks whose POI is missing from this response, making the task
            // list mirror the server's POIs.
            for (Task task: tasks_mys.getTasksForProduct(productIdentifier)) {
                if (!exists(task)) {
                    tasks_mys.removeTaskWithMatchingAttachment(productIdentifier, task.attachment);
                }
            }
        }

        private void removeExistingMysAlerts() {
            for (MyAlertsDBAdapter.AlertRecord record : alerts_mys.getAlertsForProduct(productIdentifier)) {
                // Events that are also in the user's own alerts keep their alarm. Only alarms
                // owned solely by the mys list are cancelled before all mys rows are deleted.
                if (!alerts.inMyAlerts(productIdentifier, record.eventId)) {
                    cancelEventAlertAlarm(record.eventId, alerts_mys);
                }
            }
            alerts_mys.deleteEventsAlerts(productIdentifier);
        }

        private void createNewMysAlerts() {
            for (Event event : events) {
                // A mys alert row is always written, but an alarm is set only when the event is
                // not already in the user's own alerts. The new row id becomes the alarm's request
                // code.
                long id = alerts_mys.createAlert(productIdentifier, String.valueOf(event.id), event.getName(), event.startDate, event.endDate, alertTime);
                if (!alerts.inMyAlerts(productIdentifier, String.valueOf(event.id))) {
                    createEventAlertAlarm(alertTime, (int) id, String.valueOf(event.id), event.getName(), event.startDate);
                }
            }
        }

        private boolean exists(Task task) {
            for (POI poi : pois) {
                // A task counts as current when its attachment itemId equals the POI's id string.
                if (poi.getIdString().equals(task.attachment.itemId)) {
                    return true;
                }
            }
            return false;
        }

        private Attachment makeAttachment(POI poi) {
            // POI tasks are tagged "exhibitor", carry the POI id as item id, and use the POI name
            // as display text.
            return new Attachment("exhibitor", String.valueOf(poi.id), poi.getName());
        }
    }
}
