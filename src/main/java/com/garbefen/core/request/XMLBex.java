/*
 * Holds one BEX request. The id attribute becomes the bex number, every other root attribute goes
 * into extras, and each direct child element becomes a name-to-text param. Both maps are
 * LinkedHashMaps, so iteration keeps document order. A request comes either from an XML string,
 * read by the static parse that XMLBexs also uses, or is built up through putBex and addParam.
 */
package com.garbefen.core.request;

import com.garbefen.core.exception.WsException;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 一个BEX请求: <BEX id="bex号" 其它属性(wsname, wspsw)><参数名>参数值</参数名>...</BEX>
 */
public class XMLBex {
  private String bex;
  private final Map<String, String> params = new LinkedHashMap<String, String>();
  private final Map<String, String> extras = new LinkedHashMap<String, String>();

  public XMLBex() {
  }

  public XMLBex(String xml) {
    this(parse(xml));
  }

  XMLBex(Element eleBex) {
    // A root without an id leaves bex null.
    for (Iterator it = eleBex.attributeIterator(); it.hasNext();) {
      Attribute attr = (Attribute) it.next();
      if ("id".equals(attr.getName())) {
        bex = attr.getValue();
      }
      else {
        extras.put(attr.getName(), attr.getValue());
      }
    }
    for (Iterator it = eleBex.elementIterator(); it.hasNext();) {
      Element param = (Element) it.next();
      // getText keeps only the child's own text, not that of deeper elements, and a repeated child
      // name keeps its last value.
      params.put(param.getName(), param.getText());
    }
  }

  // 从字符读取, 文本不受XML声明中编码的影响
  static Element parse(String xml) {
    try {
      return new SAXReader().read(new StringReader(xml)).getRootElement();
    }
    catch (DocumentException e) {
      // Wraps dom4j's checked failure so callers see one unchecked WsException.
      throw new WsException("解析请求XML时错误: " + e.getMessage(), e);
    }
  }

  public String getRealBex() {
    return bex;
  }

  public void putBex(String bex) {
    this.bex = bex;
  }

  public void addParam(String name, String value) {
    params.put(name, value);
  }

  /**
   * Returns the live map, so a caller's changes alter this request.
   */
  public Map<String, String> getParams() {
    return params;
  }

  public Iterator<Map.Entry<String, String>> getExtra() {
    return extras.entrySet().iterator();
  }

  public String getExtra(String name) {
    return extras.get(name);
  }
}
