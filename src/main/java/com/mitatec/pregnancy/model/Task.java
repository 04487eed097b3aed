package com.mitatec.pregnancy.model;

/**
 * A row of the tasks table. The content is the name of the task's string resource.
 */
public class Task {

  private long mId;
  /**
   * The week's row _id, one more than the week number: week 5's tasks have 6.
   */
  private long mWeekId;
  private String mContent;
  private boolean mCompleted;

  public long getId() {
    return mId;
  }

  public void setId(long id) {
    mId = id;
  }

  public long getWeekId() {
    return mWeekId;
  }

  public void setWeekId(long weekId) {
    mWeekId = weekId;
  }

  public String getContent() {
    return mContent;
  }

  public void setContent(String content) {
    mContent = content;
  }

  public boolean isCompleted() {
    return mCompleted;
  }

  public void setCompleted(boolean completed) {
    mCompleted = completed;
  }
}
