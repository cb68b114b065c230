/*
 * Manages exhibitor points of interest saved as tasks in two task databases for one guide. The
 * constructor opens both adapters, so close must be called once the wrapper is no longer needed.
 * New entries go only to the first adapter, while lookups and removals check both. Each of these
 * operations is keyed by the guide's product identifier and an exhibitor attachment carrying the
 * POI id as text.
 */
package com.sydato.android.app;

import android.content.Context;

import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.TaskDBAdapter;
import com.sydato.android.guide.TaskDBAdapter_mys;
import com.sydato.android.xml.types.Attachment;
import com.sydato.android.xml.types.Task;

public class TaskDaoWrapper {

    private final TaskDBAdapter taskDao;
    private final TaskDBAdapter_mys mysTaskDao;
    private final Guide guide;

    public void addPoi(String poiString, GuidePoi poi) {
        Attachment newPoiAttachment = new Attachment("exhibitor",String.valueOf(poi.getId()),poi.getName());
        taskDao.createTask(guide.getProductIdentifier(), poiString,0,newPoiAttachment);
    }

    /**
     * The probe attachment has an empty name, and a match in either database counts as added.
     */
    public boolean isPoiAdded(long id) {
        Attachment testPoiAttachment = new Attachment("exhibitor",String.valueOf(id),"");

        Task task = taskDao.findTaskWithMatchingAttachment(guide.getProductIdentifier(),
            testPoiAttachment);

        Task mysTask = mysTaskDao.findTaskWithMatchingAttachment(guide.getProductIdentifier(),
            testPoiAttachment);

        return task != null || mysTask != null;
    }

    /**
     * Remove POI based on POI id
     */
    public void removePoi (long id) {
        // Runs the removal in both databases, so an entry stored in either one is removed.
        Attachment testPoiAttachment = new Attachment("exhibitor",String.valueOf(id),"");

        taskDao.removeTaskWithMatchingAttachment(
            guide.getProductIdentifier(), testPoiAttachment);

        mysTaskDao.removeTaskWithMatchingAttachment(
            guide.getProductIdentifier(), testPoiAttachment);
    }

    public void close() {
        taskDao.close();
        mysTaskDao.close();
    }

    public TaskDaoWrapper(Guide guide, Context context) {
        taskDao = new TaskDBAdapter(context);
        mysTaskDao = new TaskDBAdapter_mys(context);
        this.guide = guide;

        taskDao.open();
        mysTaskDao.open();
    }
}
