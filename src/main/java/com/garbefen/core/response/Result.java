/*
 * Default IResult. It starts as a success with flag 1, prompt OK and code 0, and failed switches
 * it to flag 0 with a message. The static helpers flatten the records of any IResult and render
 * them as XML or JSON. Results reuses them to build whole responses.
 */
package com.garbefen.core.response;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Result implements IResult {
  private String errorCode = "1";
  private String errorMessage = "OK";
  private String returnCode = "0";
  /**
   * Stays 0 until setResType is called, and records then treats the result as holding no records.
   */
  private int resType;
  private Object result;

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public String getReturnCode() {
    return returnCode;
  }

  public int getResType() {
    return resType;
  }

  public void setResType(int resType) {
    this.resType = resType;
  }

  public Object getResult() {
    return result;
  }

  public void setResult(Object result) {
    this.result = result;
  }

  public void failed(String message) {
    this.errorCode = "0";
    this.errorMessage = message;
  }

  public StringBuffer toXml() {
    // Renders this result's own fields through the shared static form.
    return toXml(errorCode, errorMessage, returnCode, records(this));
  }

  public StringBuffer toJson() {
    return new StringBuffer(toJsonObject(this).toJSONString());
  }

  // 结果中的全部记录, 多个结果集时依次相连
  static List<Map> records(IResult res) {
    // Type 4: the result is itself the list of record maps.
    if (res.getResType() == 4) {
      return (List<Map>) res.getResult();
    }
    // Type 6: the result is a list of record lists, joined in order; lists of 2 and 3 records give
    // 5.
    if (res.getResType() == 6) {
      List<Map> records = new ArrayList<Map>();
      for (Object list : (List) res.getResult()) {
        records.addAll((List<Map>) list);
      }
      return records;
    }
    // Any other type, including the default 0, yields no records, so a failed result renders an
    // empty records element.
    return Collections.emptyList();
  }

  // <result><flag/><prompt/><code/><records><record><name>value</name>...</record>...</records></result>
  static StringBuffer toXml(String flag, String prompt, String code, List<Map> records) {
    Element eleResult = DocumentHelper.createElement("result");
    eleResult.addElement("flag").setText(flag);
    eleResult.addElement("prompt").setText(prompt);
    eleResult.addElement("code").setText(code);
    Element eleRecords = eleResult.addElement("records");
    for (Map record : records) {
      Element eleRecord = eleRecords.addElement("record");
      for (Iterator it = record.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        // Keys and values are cast to String, so a record holding other types throws
        // ClassCastException here.
        eleRecord.addElement((String) entry.getKey()).setText((String) entry.getValue());
      }
    }
    // asXML writes the element alone, with no XML declaration; Results adds its own head.
    return new StringBuffer(eleResult.asXML());
  }

  static JSONObject toJsonObject(IResult res) {
    // true keeps insertion order, so the JSON fields appear as flag, prompt, code, records.
    JSONObject json = new JSONObject(true);
    json.put("flag", res.getErrorCode());
    json.put("prompt", res.getErrorMessage());
    json.put("code", res.getReturnCode());
    json.put("records", records(res));
    return json;
  }
}
