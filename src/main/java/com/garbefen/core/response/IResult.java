/*
 * Describes one BEX outcome: a status flag and message, a return code, a result-set type that
 * tells how to read getResult, and XML and JSON renderings.
 */
package com.garbefen.core.response;

/**
 * 一个BEX的执行结果
 */
public interface IResult {
  /** "1": 成功, "0": 失败 */
  public String getErrorCode();

  public String getErrorMessage();

  public String getReturnCode();

  /** 4: 单个结果集, 6: 多个结果集 */
  public int getResType();

  public Object getResult();

  public void failed(String message);

  public StringBuffer toXml();

  public StringBuffer toJson();
}
