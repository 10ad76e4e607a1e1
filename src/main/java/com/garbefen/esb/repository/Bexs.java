/*
 * Looks up configured properties by bex number. The map is injected through setBexs, and asking
 * about an undefined bex throws rather than returning null.
 */
package com.garbefen.esb.repository;

import com.garbefen.core.exception.WsException;

import java.util.Map;
import java.util.Properties;

/**
 * BEX定义: 每个BEX号及其属性(lbm等), 在ws.webservice.xml中配置
 */
public class Bexs {
  private Map<String, Properties> bexs;

  public void setBexs(Map<String, Properties> bexs) {
    this.bexs = bexs;
  }

  public String getPropValue(String bex, String name) {
    Properties props = bexs.get(bex);
    if (props == null) {
      throw new WsException("未定义的bex[" + bex + "]");
    }
    // A defined bex that lacks the property yields null.
    return props.getProperty(name);
  }
}
