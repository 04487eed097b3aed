package com.mitatec.pregnancy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mitatec.pregnancy.R;
import com.mitatec.pregnancy.model.Task;
import com.mitatec.pregnancy.util.AppUtils;

/**
 * Builder to construct a todo item.
 * 
 */
public class TodoItemBuilder {

  private TodoItemBuilder() {
  }

  /**
   * Get the todo item view.
   * 
   * @param context
   *          the context
   * @param task
   *          the task to create item
   * @param onTodoItemChanged
   *          the callback
   * @return the todo item
   */
  public static View getTodoItem(Context context, final Task task, final OnTodoItemChanged onTodoItemChanged) {

    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = li.inflate(R.layout.todo_item, null);
    TextView content = (TextView) view.findViewById(R.id.content);
    content.setText(AppUtils.getResString(context, task.getContent()));

    CheckBox check = (CheckBox) view.findViewById(R.id.mark_complete);
    // Because the listener is attached before the initial setChecked, the callback also fires
    // whenever the task's stored state differs from the inflated checkbox.
    if (onTodoItemChanged != null) {
      check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          // The task is updated before the callback so the listener receives the new completion
          // state.
          task.setCompleted(isChecked);
          onTodoItemChanged.onTodoItemChanged(task);
        }
      });
    }
    check.setChecked(task.isCompleted());
    return view;
  }
}
