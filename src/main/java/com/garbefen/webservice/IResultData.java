/*
 * One result data set: its records as maps, plus a length.
 */
package com.garbefen.webservice;

import java.util.List;
import java.util.Map;

public interface IResultData {
  public int getLength();
  public List<Map> getRecords();
}
