/*
 * Bean wrapping one block of record maps; getLength is the record count and needs setRecords to
 * have been called first.
 */
package com.garbefen.webservice;

import java.util.List;
import java.util.Map;

public class ResultData implements IResultData {
  private List<Map> records;

  public int getLength() {
    return records.size();
  }

  public List<Map> getRecords() {
    return records;
  }

  public void setRecords(List<Map> records) {
    this.records = records;
  }
}
