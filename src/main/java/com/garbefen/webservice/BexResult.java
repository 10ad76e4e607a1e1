/*
 * Bean carrying one BEX outcome for the web-service layer: flag, prompt, code and a list of result
 * data blocks.
 */
package com.garbefen.webservice;

import java.util.List;

public class BexResult implements IBexResult {
  private String flag;
  private String prompt;
  private String code;
  private List<IResultData> data;

  /**
   * Reports the number of data blocks; this throws NullPointerException if setData was never
   * called.
   */
  public int getLength() {
    return data.size();
  }

  public String getFlag() {
    return flag;
  }

  public void setFlag(String flag) {
    this.flag = flag;
  }

  public String getPrompt() {
    return prompt;
  }

  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public List<IResultData> getData() {
    return data;
  }

  public void setData(List<IResultData> data) {
    this.data = data;
  }
}
