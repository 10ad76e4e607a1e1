/*
 * Holds one configured caller's user name, password and the bex names that caller may run;
 * havePrivilege grants access only when the given password equals the stored one exactly and the
 * bex is in the list.
 */
package com.garbefen.webservice;

import java.util.ArrayList;
import java.util.List;

public class UserPrivilege extends WsSimpleService {
  private String sUserName;
  private String sPassWord;
  private List<String> listBex = new ArrayList<String>();
  public String getUserName() {
    return sUserName;
  }
  public void setUserName(String sUserName) {
    this.sUserName = sUserName;
  }
  public String getPassword() {
    return sPassWord;
  }
  public void setPassword(String sPassWord) {
    this.sPassWord = sPassWord;
  }
  public void addBex(String sBex) {
    this.listBex.add(sBex);
  }
  public boolean havePrivilege(String sBex,String sPassword) {
    if (this.sPassWord.equals(sPassword)) {
      return (this.listBex.contains(sBex));
    }
    else {
      return false;
    }
  }
}
