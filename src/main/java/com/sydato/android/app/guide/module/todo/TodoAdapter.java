package com.sydato.android.app.guide.module.todo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.guide.TaskDBAdapter;
import com.sydato.android.guide.TaskDBAdapter_mys;
import com.sydato.android.xml.types.Task;

import java.util.HashMap;
import java.util.List;

public class TodoAdapter extends ArrayAdapter<Task> {
    private Context context;
    private TaskDBAdapter taskDBAdapter;
    private TaskDBAdapter_mys taskDBAdapter_mys;
    /**
     * Maps a task id to the status last set by a tap in this adapter (1 checked, 0 not). It
     * overrides task.status in displayRadioButton and is lost when a new adapter is built.
     */
    private HashMap<Integer, Integer> justClicked = new HashMap<>();
    
    public TodoAdapter(List<Task> list, Context _context, TaskDBAdapter _taskDBAdapter, TaskDBAdapter_mys _taskDBAdapter_mys) {
        // Copies the list into an array, so later changes to the list are not shown by this
        // adapter.
        super(_context, 0, list.toArray(new Task[list.size()]));
        this.context = _context;
        this.taskDBAdapter = _taskDBAdapter;
        this.taskDBAdapter_mys = _taskDBAdapter_mys;

    }

    @Override
    public View getView(int position, View view_, ViewGroup parent) {
        View view = checkAndGetView(view_);
        Task task = getItem(position);
        bindView(view, task);
        return view;
    }
    
    public View checkAndGetView(View view) {
        if (view == null) {
            view = newView();
        }
        else if (!(view.getTag() instanceof TodoRowView)) {
            // the constructor stores itself as the view's tag
            new TodoRowView(view);        
        }
        
        return view;
    }
    
    public View newView() {
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.todorow, null);     

        new TodoRowView(view);
        
        return view;
    }
    
    public void bindView(View view, Task task) {        
        TodoRowView rowView = (TodoRowView)view.getTag();
        
        rowView.todoTitle.setText(task.name);
        displayRadioButton(task, rowView);
        attachOnClickListeners(view, task, rowView);
    }

    private void displayRadioButton(Task task, TodoRowView rowView) {
        // A tapped task follows its justClicked value. An untouched task is checked for any
        // nonzero status; for example, status 2 with no tap shows as checked.
        if ((justClicked.containsKey(task.id) && justClicked.get(task.id) == 1 ) ||
                (!justClicked.containsKey(task.id) && task.status != 0)) {
            rowView.radioButton.setBackgroundResource(R.drawable.radio_input_checked);
        } else {
            rowView.radioButton.setBackgroundResource(R.drawable.radio_button_bgd);
        }
    }

    private void attachOnClickListeners(View view, Task task, TodoRowView rowView) {
        // One listener serves both the overlay and the whole row; onClick tells them apart by view
        // id.
        TaskClickListener tcl = new TaskClickListener(rowView, task);
        rowView.radioButtonOverlay.setOnClickListener(tcl);
        if (task.attachment != null) {
            rowView.disclosureArrow.setVisibility(View.VISIBLE);
            rowView.todoReference.setVisibility(View.VISIBLE);
            rowView.todoReference.setText(task.attachment.displayText);
            // Visibility and the row listener are set in both branches, so a recycled row does not
            // keep an earlier task's reference text or click handler.
            view.setOnClickListener(tcl);
        } else {
            rowView.disclosureArrow.setVisibility(View.GONE);
            rowView.todoReference.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
    }

    private class TaskClickListener implements View.OnClickListener {
        private final TodoRowView view;
        private final Task mTask;

        private TaskClickListener(TodoRowView view, Task mTask) {
            this.view = view;
            this.mTask = mTask;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.radioButtonOverlay) {
                radioButtonOnClick();
            } else {
                rowViewOnclick(v);
            }
        }

        private void radioButtonOnClick() {
            // Any nonzero status is treated as done, so a tap sets it back to 0.
            if (mTask.status == 0) {
                mTask.status = 1;
                justClicked.put(mTask.id, 1);
                view.radioButton.setBackgroundResource(R.drawable.radio_input_checked);
            }
            else {
                mTask.status = 0;
                justClicked.put(mTask.id, 0);
                view.radioButton.setBackgroundResource(R.drawable.radio_button_bgd);
            }
            // Both stores receive the same updated task, keeping their status in step.
            taskDBAdapter.updateTask(mTask);
            taskDBAdapter_mys.updateTask(mTask);
        }

        private void rowViewOnclick(View v) {
            if (mTask.attachment != null) {
                if (mTask.attachment.type.equals("exhibitor")) {
                    Intent exhibitorDetailIntent = new Intent(v.getContext(), PoiActivity.class);
                    // Looks up the guide by the task's productId in GuideSet, so the detail screen
                    // opens in that guide.
                    new GuideParams(GuideSet.get().get(mTask.productId).getGuideId()).setAsExtras(exhibitorDetailIntent);
                    exhibitorDetailIntent.putExtra("id", mTask.attachment.itemId);                      
                    context.startActivity(exhibitorDetailIntent);
                }
                else {
                    Log.d("Guidebook", "Unsupported todo attachment: " + mTask.attachment.type);
                }
            }
            else {
                Log.d("Guidebook", "Row click on null todo attachment");
            }
        }
    }
    
    public static class TodoRowView {
        public final View disclosureArrow;
        public final TextView todoTitle;
        public final TextView todoReference;
        public final View radioButton;
        public final View radioButtonOverlay;
        
        public TodoRowView(View view) {
            this.disclosureArrow = view.findViewById(R.id.disclosureArrow);
            this.todoTitle = (TextView)view.findViewById(R.id.todoTitle);
            this.todoReference = (TextView)view.findViewById(R.id.todoReference);
            this.radioButton = view.findViewById(R.id.radioButton);
            this.radioButtonOverlay = view.findViewById(R.id.radioButtonOverlay);
            
            // Stores the holder as the row's tag; checkAndGetView and bindView depend on finding
            // it there.
            view.setTag(this);
        }
    }
}
