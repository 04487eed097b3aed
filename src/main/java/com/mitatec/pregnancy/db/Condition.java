/*
 * Collects the clause text in a StringBuilder in call order, so that("_id") then lesserThan(12)
 * yields "_id < 12". The order column and its direction are kept apart and joined in asc or desc.
 */
package com.mitatec.pregnancy.db;

/**
 * Builds the where and order clauses of a Dao query, for example
 * <code>new Condition().that("_id").lesserThan(12).orderBy("_id").desc()</code>. The values are
 * numbers written into the clause, because Dao passes no whereArgs.
 */
public class Condition {
  private final StringBuilder mWhere = new StringBuilder();
  private String mOrder;

  public Condition that(String column) {
    mWhere.append(column);
    return this;
  }

  public Condition equalsTo(long value) {
    mWhere.append(" = ").append(value);
    return this;
  }

  public Condition lesserThan(long value) {
    mWhere.append(" < ").append(value);
    return this;
  }

  public Condition greaterThan(long value) {
    mWhere.append(" > ").append(value);
    return this;
  }

  public Condition orderBy(String column) {
    // Replaces any earlier order column; call asc or desc after it.
    mOrder = column;
    return this;
  }

  public Condition asc() {
    mOrder += " ASC";
    return this;
  }

  public Condition desc() {
    mOrder += " DESC";
    return this;
  }

  public String getWhere() {
    // Pieces are neither separated nor joined, so the text is exactly what was appended.
    return mWhere.toString();
  }

  /**
   * @return the order clause, or null for the table's own order
   */
  public String getOrder() {
    return mOrder;
  }
}
