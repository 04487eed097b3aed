/*
 * Plain holder that a screen can show directly, with the picture as a Drawable and the week's
 * tasks attached.
 */
package com.mitatec.pregnancy.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A row of the weeks table with its texts resolved and its tasks loaded.
 */
public class Week {

  /**
   * Row _id: 1 is the prelude and N + 1 is week N.
   */
  private long mId;
  private String mTitle;
  private String mContent;
  private Drawable mImage;
  private List<Task> mTasks;

  public long getId() {
    return mId;
  }

  public void setId(long id) {
    mId = id;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getContent() {
    return mContent;
  }

  public void setContent(String content) {
    mContent = content;
  }

  /**
   * @return the week's picture, or null when it has none
   */
  public Drawable getImage() {
    return mImage;
  }

  public void setImage(Drawable image) {
    mImage = image;
  }

  public List<Task> getTasks() {
    return mTasks;
  }

  public void setTasks(List<Task> tasks) {
    mTasks = tasks;
  }
}
