/*
 * Holds an ordered batch of BEX requests plus a merge flag. The XML constructor reads merge from
 * the root and builds one XMLBex per direct BEX child, while addBex appends requests built in
 * code.
 */
package com.garbefen.core.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * 一组BEX请求: <BEXs merge="true|false"><BEX .../>...</BEXs>
 */
public class XMLBexs {
  private final List<XMLBex> bexs = new ArrayList<XMLBex>();
  private boolean merge;

  public XMLBexs() {
  }

  public XMLBexs(String xml) {
    Element root = XMLBex.parse(xml);
    // Only the text true, in any case, turns merging on; a missing attribute gives false.
    merge = "true".equalsIgnoreCase(root.attributeValue("merge"));
    // Children with other names are skipped, and a root with no BEX children gives an empty batch.
    for (Iterator it = root.elementIterator("BEX"); it.hasNext();) {
      bexs.add(new XMLBex((Element) it.next()));
    }
  }

  public void addBex(XMLBex bex) {
    bexs.add(bex);
  }

  public Iterator<XMLBex> getBexs() {
    return bexs.iterator();
  }

  public boolean needMerge() {
    return merge;
  }
}
