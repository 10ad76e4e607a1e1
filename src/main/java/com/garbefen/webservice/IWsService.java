package com.garbefen.webservice;

import java.util.Map;

import javax.jws.WebService;

@WebService
public interface IWsService {
  public Object testNormalWebService(String param);
  /**
   * 执行bexs流程
   * @param params xml格式的请求报文
   * @return String类型 xml或者json格式的结果
   */
  public Object doBexs(Object params);
  
  /**
   * 执行bexs流程
   * @param params xml格式的请求报文
   * @param rspType 响应信息类型
   * @return String类型 xml或者json格式的结果
   */
  public Object doBexsWithRspType(String params,String rspType);
  
  public Object doBexsWithBex(String bexname, Map<String,String> param);
  
  public Object doBexsWithBexAndRspType(String bexname, Map<String,String> param,String rspType);
  
  /**
   * 
   * @param bexname
   * @param param
   * @param privilegeUserName privilege user name
   * @param privilegePassword privilege password
   * @param rspType (xml|json|null)
   * @return
   */
  public Object doBexsWithPrivilege(String bexname, Map<String,String> param, String privilegeUserName,String privilegePassword,String rspType);
  
  /**
   * @param bexName 事务号
   * @param paramNames 参数名列表
   * @param paramValues 参数值列表
   * @return
   */
  public Object doBexEx(String bexName, String[] paramNames,String[] paramValues);
  
  /**
   * 
   * @param bexName 事务号
   * @param paramNames 参数名列表
   * @param paramValues 参数值列表
   * @param rspType (xml|json|null)
   * @return
   */
  public Object doBexExWithRspType(String bexName, String[] paramNames,String[] paramValues, String rspType);
}
