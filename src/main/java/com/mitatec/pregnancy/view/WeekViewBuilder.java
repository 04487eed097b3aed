package com.mitatec.pregnancy.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.adapter.TodoListAdapter;
import com.mitatec.pregnancy.model.Task;
import com.mitatec.pregnancy.model.Week;

import java.util.List;

/**
 * Builder to create week view.
 * 
 */
public class WeekViewBuilder {

    /**
     * Get the week view.
     * 
     * @param activity
     *            the activity
     * @param week
     *            the week
     * @param showTasks
     *            show the task
     * @return the week view
     */
    public static View getWeekView(Activity activity, Week week, boolean showTasks) {

        View view = activity.getLayoutInflater().inflate(R.layout.week_view, null);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.container);
        container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageDrawable(week.getImage());
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(week.getContent());
        List<Task> tasks = week.getTasks();
        TodoListAdapter adapter = new TodoListAdapter(activity, tasks);
        // The activity must implement both OnTodoItemChanged and AdapterView.OnItemClickListener,
        // otherwise these casts throw ClassCastException.
        adapter.setOnTodoItemChanged((OnTodoItemChanged) activity);

        ListView todoList = (ListView) view.findViewById(R.id.todo_list);
        // The header is added before setAdapter because older platform versions reject header
        // views added after an adapter is set. It is not selectable, since it stands for no task.
        if (tasks.size() == 0) {
            TextView header = new TextView(activity);
            header.setText(R.string.no_tasks_this_week);
            todoList.addHeaderView(header, null, false);
        }
        todoList.setAdapter(adapter);
        todoList.setTag(tasks);
        todoList.setOnItemClickListener((AdapterView.OnItemClickListener) activity);
        // Exactly one of the task list and the content scroll is visible.
        if (showTasks) {
            todoList.setVisibility(View.VISIBLE);
            view.findViewById(R.id.content_scroll).setVisibility(View.GONE);
        } else {
            todoList.setVisibility(View.GONE);
            view.findViewById(R.id.content_scroll).setVisibility(View.VISIBLE);
        }
        // Callers can read the week title from the returned view's tag.
        view.setTag(week.getTitle());
        return view;
    }

}
