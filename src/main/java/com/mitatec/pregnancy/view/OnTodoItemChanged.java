package com.mitatec.pregnancy.view;

import com.mitatec.pregnancy.model.Task;

/**
 * Interface for the todo item changed listener.
 * 
 */
public interface OnTodoItemChanged {

    /**
     * Callback on todo item changed.
     * 
     * @param task
     *            the task
     */
    void onTodoItemChanged(Task task);
}
