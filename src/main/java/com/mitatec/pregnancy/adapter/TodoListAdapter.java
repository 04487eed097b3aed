package com.mitatec.pregnancy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.model.Task;
import com.mitatec.pregnancy.util.AppUtils;
import com.mitatec.pregnancy.view.OnTodoItemChanged;

import java.util.List;

/**
 * Lists a week's tasks, each with its text and a checkbox that marks it complete.
 */
public class TodoListAdapter extends BaseAdapter {

  private final Context mContext;
  /**
   * Must not be null, since getCount reads its size.
   */
  private List<Task> mTasks;
  private OnTodoItemChanged mOnTodoItemChanged;

  public TodoListAdapter(Context context, List<Task> tasks) {
    mContext = context;
    mTasks = tasks;
  }

  public void setOnTodoItemChanged(OnTodoItemChanged onTodoItemChanged) {
    mOnTodoItemChanged = onTodoItemChanged;
  }

  public void setTasks(List<Task> tasks) {
    mTasks = tasks;
    notifyDataSetChanged();
  }

  public int getCount() {
    return mTasks.size();
  }

  public Task getItem(int position) {
    return mTasks.get(position);
  }

  public long getItemId(int position) {
    // The row's _id from the tasks table, so list item ids follow the database.
    return mTasks.get(position).getId();
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuses a recycled row when one is given.
    View view = convertView;
    if (view == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.todo_list_item, parent, false);
    }
    // task is captured on every bind, so on a recycled row the listener set below always refers to
    // the task now shown.
    final Task task = getItem(position);
    ((TextView) view.findViewById(R.id.text)).setText(AppUtils.getResString(mContext, task.getContent()));
    final CheckBox check = (CheckBox) view.findViewById(R.id.checkbox);
    // setChecked does not fire the click listener, so binding never reports a change.
    check.setChecked(task.isCompleted());
    // The checkbox is not focusable, so a click elsewhere on the row still reaches the list.
    check.setOnClickListener(new View.OnClickListener() {

      public void onClick(View view) {
        // The checkbox has already toggled when onClick runs, so its state is the new value, and
        // mTasks holds this same object.
        task.setCompleted(check.isChecked());
        if (mOnTodoItemChanged != null) {
          mOnTodoItemChanged.onTodoItemChanged(task);
        }
      }
    });
    return view;
  }
}
