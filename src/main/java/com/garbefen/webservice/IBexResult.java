/*
 * Read-only view of one bex call's outcome, with its status fields and result data sets.
 */
package com.garbefen.webservice;

import java.util.List;

public interface IBexResult {
  public int getLength();  
  public String getFlag();
  public String getPrompt();
  public String getCode(); 
  public List<IResultData> getData();

}
