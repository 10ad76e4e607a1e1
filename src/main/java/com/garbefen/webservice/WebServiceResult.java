/*
 * Simple result holder with an error code, an error message and a result collection; a new
 * instance reports code "1" and message "OK", and its result stays null until setResult is called.
 */
package com.garbefen.webservice;

import java.util.Collection;

public class WebServiceResult {
  private String sErrorCode  = "1";
  private String sErrorMessage = "OK";
  private Collection result;
 
  public String getErrorCode() {
    return sErrorCode;
  }
  public void setErrorCode(String sErrorCode) {
    this.sErrorCode = sErrorCode;
  }
  public String getErrorMessage() {
    return sErrorMessage;
  }
  public void setErrorMessage(String sErrorMessage) {
    this.sErrorMessage = sErrorMessage;
  }
  public Collection getResult() {
    return result;
  }
  public void setResult(Collection result) {
    this.result = result;
  }

}
