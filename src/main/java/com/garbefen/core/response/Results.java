/*
 * Collects BEX results in insertion order, keyed by bex number, and renders them three ways: one
 * XML element per bex, one merged XML result, or a JSON object keyed by bex number. A second
 * result under the same bex number replaces the first but keeps the first one's position.
 */
package com.garbefen.core.response;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一组BEX的执行结果, 按请求顺序以bex号存放
 */
public class Results {
  private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
  private final Map<String, IResult> results = new LinkedHashMap<String, IResult>();

  public void addResult(String bex, IResult result) {
    results.put(bex, result);
  }

  public IResult getResult(String bex) {
    return results.get(bex);
  }

  // <response><bex号><result>...</result></bex号>...</response>
  public String toXml() {
    StringBuffer sXML = new StringBuffer(XML_HEAD + "<response>");
    for (Map.Entry<String, IResult> entry : results.entrySet()) {
      // The bex number is used directly as the element name, so bex.enfun gives <bex.enfun>.
      sXML.append("<" + entry.getKey() + ">");
      sXML.append(entry.getValue().toXml());
      sXML.append("</" + entry.getKey() + ">");
    }
    return sXML.append("</response>").toString();
  }

  // 合并结果: 所有记录放在一个<result>中, 标志取第一个失败的BEX, 否则取第一个BEX
  public String toXml2() {
    IResult head = null;
    List<Map> records = new ArrayList<Map>();
    for (IResult res : results.values()) {
      records.addAll(Result.records(res));
      // head takes the first result and then moves only to the first failed one; flags 1, 0, 0
      // pick the second result.
      if (head == null || (!"0".equals(head.getErrorCode()) && "0".equals(res.getErrorCode()))) {
        head = res;
      }
    }
    // With no results, the merged response is a default success with no records.
    if (head == null) {
      head = new Result();
    }
    return XML_HEAD + "<response>" + Result.toXml(head.getErrorCode(), head.getErrorMessage(), head.getReturnCode(), records) + "</response>";
  }

  public String toJson() {
    JSONObject json = new JSONObject(true);
    for (Map.Entry<String, IResult> entry : results.entrySet()) {
      // Each value is the same ordered object that Result.toJson renders.
      json.put(entry.getKey(), Result.toJsonObject(entry.getValue()));
    }
    return json.toJSONString();
  }
}
