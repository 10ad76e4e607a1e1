/*
 * Declares the BEX engine contract: run one parsed request, or a whole XMLBexs batch, each call
 * taking opaque context and session objects.
 */
package com.garbefen.core;

import com.garbefen.core.request.XMLBex;
import com.garbefen.core.request.XMLBexs;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Results;

/**
 * BEX执行引擎
 */
public interface IEntry {
  public IResult doBex(Object context, Object session, XMLBex bex);

  public Results doBexs(Object context, Object session, XMLBexs bexs);
}
