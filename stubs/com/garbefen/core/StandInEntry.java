/*
 * Stand-in for the BEX engine. The real engine runs each BEX on a back-end server that is not
 * part of this project; this one runs a BEX by answering its own params: a BEX that Bexs does
 * not define fails, any other answers one result set whose one record is the params it came with.
 */
package com.garbefen.core;

import com.garbefen.core.context.SpringContextHelper;
import com.garbefen.core.exception.WsException;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.request.XMLBexs;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Result;
import com.garbefen.core.response.Results;
import com.garbefen.esb.repository.Bexs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInEntry implements IEntry {
  public IResult doBex(Object context, Object session, XMLBex bex) {
    Result rs = new Result();
    try {
      ((Bexs) SpringContextHelper.getBean("Bexs")).getPropValue(bex.getRealBex(), "lbm");
    }
    catch (WsException e) {
      rs.failed(e.getMessage());
      return rs;
    }
    List<Map> records = new ArrayList<Map>();
    records.add(new LinkedHashMap<String, String>(bex.getParams()));
    rs.setResType(4);
    rs.setResult(records);
    return rs;
  }

  public Results doBexs(Object context, Object session, XMLBexs bexs) {
    Results rss = new Results();
    for (Iterator<XMLBex> it = bexs.getBexs(); it.hasNext();) {
      XMLBex bex = it.next();
      rss.addResult(bex.getRealBex(), doBex(context, session, bex));
    }
    return rss;
  }
}
