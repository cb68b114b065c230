package com.sydato.android.app.guide.module.todo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.app.guide.module.details.view.CreateTodoDialog;
import com.sydato.android.guide.TaskDBAdapter;
import com.sydato.android.guide.TaskDBAdapter_mys;
import com.sydato.android.xml.types.Task;

import java.util.ArrayList;

public class TodoFragment extends GuideFragment {
    private TodoFragmentView fragmentView;
    private TodoDialog dialog;
    private TaskDBAdapter taskDBAdapter;
    private TaskDBAdapter_mys taskDBAdapter_mys;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater Inflater) {

        addNewTodoToMenu(menu);
        addClearCompletedToMenu(menu);

    }
    
    private void addNewTodoToMenu(Menu menu) {
        // Shown always as an action bar icon, while "clear completed" stays in the overflow menu.
        menu.add(200, R.id.add_new_todo, 0, getString(R.string.ADD_NEW)).setIcon(R.drawable.action_bar_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    
    private void addClearCompletedToMenu(Menu menu) {
        menu.add(300, R.id.clear_compelted_todo, 0, getString(R.string.TODO_CLEAR_COMPLETED)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case R.id.add_new_todo:
                addNew();
                break;
            case R.id.clear_compelted_todo:
                clearCompleted();
                break;
            default:
                break;
        }

        // Super is called even for handled items, so the result comes from the parent class.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newView = inflater.inflate(R.layout.fragment_todo, container, false);
        dialog = new TodoDialog(getActivity());
        fragmentView = new TodoFragmentView(newView);
        setDBAdapter();
        return newView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog so it does not stay on screen after the fragment's view is gone.
        dialog.dismiss();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The stores must be open before refreshList reads from them.
        taskDBAdapter.open();
        taskDBAdapter_mys.open();
        refreshList();
    }

    @Override
    public void onPause() {
        taskDBAdapter.close();
        taskDBAdapter_mys.close();
        super.onPause();
    }

    private void setDBAdapter() {
        // Uses the application context, so the adapters do not hold on to the activity.
        taskDBAdapter = new TaskDBAdapter(getActivity().getApplicationContext());
        taskDBAdapter_mys = new TaskDBAdapter_mys(getActivity().getApplicationContext());
    }
    
    private void addNew() {     
        dialog.show();
    }


    private void clearCompleted() {
        taskDBAdapter.deleteCompletedTasks(getGuide().getProductIdentifier());
        taskDBAdapter_mys.deleteCompletedTasks(getGuide().getProductIdentifier());
        refreshList();
    }
    
    private void refreshList() {
        
        ArrayList<Task> tasks = taskDBAdapter.getTasksForProduct(getGuide().getProductIdentifier());
        ArrayList<Task> tasks_mys = taskDBAdapter_mys.getTasksForProduct(getGuide().getProductIdentifier());
        
        // merge in tasks from the second store that are not already listed
        for(Task task:tasks_mys) {
            // Duplicates are judged by Task.equals; a task found in both stores is listed once,
            // taking the first store's copy.
            if (!tasks.contains(task))
                tasks.add(task);
        }
        
        // A new adapter each time also resets its record of tapped tasks.
        fragmentView.setAdapter(new TodoAdapter(tasks, getActivity(), taskDBAdapter, taskDBAdapter_mys));
    }

    private class TodoDialog extends CreateTodoDialog {
        private TodoDialog(Context context) {
            super(context);
        }

        @Override
        protected int getContentLayout() {
            return R.layout.view_todo_add;
        }

        @Override
        protected void onAdd(String text) {
            // Created with status 0, which the adapter shows as not completed, and only in the
            // first store.
            taskDBAdapter.createTask(getGuide().getProductIdentifier(), text, 0, null);
            refreshList();
        }

        @Override
        protected String getPrepopulateText() {
            return null;
        }
    }
}
