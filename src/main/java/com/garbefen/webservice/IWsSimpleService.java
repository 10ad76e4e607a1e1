package com.garbefen.webservice;

public interface IWsSimpleService {
  /**
   * 执行bexs流程
   * @param params xml格式的请求报文
   * @return WebServiceResult类型 xml或者json格式的结果
   */
  public WebServiceResult doBexs(String params);
  
  /**
   * 执行bexs流程
   * @param params xml格式的请求报文
   * @return String类型 xml或者json格式的结果
   */
  public String doBexs2(String params);
}
