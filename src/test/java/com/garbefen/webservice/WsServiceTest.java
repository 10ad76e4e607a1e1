/*
 * Integration tests of the secured IWsService endpoint. Every call goes through a JAX-WS client
 * that adds a WS-Security username token, with the password supplied by a callback. The tests
 * check that the token is verified, that doBexs and its variants return XML or JSON for an
 * authorised BEX user with extra params added by the service, and that a wrong BEX password gives
 * a flag-0 answer and is never printed. They also check that only public BEXs run without user
 * credentials and that name and value arrays must match. Raw SOAP answers are captured in answers
 * so the serialised beans can be checked.
 */
package com.garbefen.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.junit.Test;

public class WsServiceTest {
  /**
   * The %s is filled with the BEX password sent in wspsw, so one template serves both the accepted
   * and the refused cases.
   */
  private static final String USER_BEX = "<BEX id=\"bex.enfun\" wsname=\"user\" wspsw=\"%s\"><custid>1001</custid></BEX>";

  /**
   * JUnit creates a new instance for each test, so the logged answers that plain reads hold only
   * that test's calls.
   */
  private final StringWriter answers = new StringWriter();

  /**
   * Builds a client whose outgoing interceptor adds a UsernameToken for client_a with a digest
   * password, so the server's check decides whether the call is accepted.
   */
  private IWsService client(final String password) throws Exception {
    IWsService client = WebApp.client(new JaxWsProxyFactoryBean(), IWsService.class, "WsService", answers);
    Map<String, Object> props = new HashMap<String, Object>();
    props.put(WSHandlerConstants.ACTION, WSHandlerConstants.USERNAME_TOKEN);
    props.put(WSHandlerConstants.USER, "client_a");
    props.put(WSHandlerConstants.PASSWORD_TYPE, WSConstants.PW_DIGEST);
    // Sets the password on the first callback WSS4J passes, using the value captured from the
    // enclosing call.
    props.put(WSHandlerConstants.PW_CALLBACK_REF, (CallbackHandler) callbacks -> ((WSPasswordCallback) callbacks[0]).setPassword(password));
    ClientProxy.getClient(client).getOutInterceptors().add(new WSS4JOutInterceptor(props));
    return client;
  }

  @Test
  public void usernameTokenIsChecked() throws Exception {
    assertEquals("success", client("<PASSWORD>").testNormalWebService("x"));
    try {
      // A wrong digest must come back as a SOAP fault.
      client("wrong").testNormalWebService("x");
      fail("a wrong password must be refused");
    }
    catch (SOAPFaultException expected) {
    }
  }

  @Test
  public void doBexsRunsTheUsersBexWithGlobalParams() throws Exception {
    IWsService ws = client("<PASSWORD>");
    // Without a response type, doBexs returns the XML form.
    String xml = (String) ws.doBexs(String.format(USER_BEX, "psw"));
    // The expected record starts with kcbp, which the request never sent, so the service must
    // place it ahead of the request's own params.
    assertTrue(xml, xml.contains("<bex.enfun><result><flag>1</flag><prompt>OK</prompt><code>0</code><records><record>"
        + "<kcbp>KCBP01</kcbp>"));
    // g_serverid is likewise added by the service, and custid must survive from the request.
    assertTrue(xml, xml.contains("<g_serverid>1</g_serverid>") && xml.contains("<custid>1001</custid>"));
    // The json type gives an object keyed by bex number, with its fields in flag, prompt, code,
    // records order.
    String json = (String) ws.doBexsWithRspType(String.format(USER_BEX, "psw"), "json");
    assertTrue(json, json.startsWith("{\"bex.enfun\":{\"flag\":\"1\",\"prompt\":\"OK\",\"code\":\"0\",\"records\":[{\"kcbp\":\"KCBP01\""));
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Standard out is swapped for a buffer only around the refused call and restored in finally,
    // so the printed output can be searched for the password.
    System.setOut(new PrintStream(printed, true));
    String refused;
    try {
      refused = (String) ws.doBexsWithRspType(String.format(USER_BEX, "wrong-psw"), "xml");
    }
    finally {
      System.setOut(stdout);
    }
    // A refused BEX yields one bare result, without the response wrapper, with flag 0 and empty
    // records.
    assertEquals("<result><flag>0</flag><prompt>你没有权限访问bex[bex.enfun]</prompt><code>0</code><records/></result>", refused);
    assertFalse(printed.toString(), printed.toString().contains("wrong-psw"));
    // The test expects the type to match after trimming and ignoring case, so " JSON " still
    // selects JSON.
    refused = (String) ws.doBexsWithRspType(String.format(USER_BEX, "bad"), " JSON ");
    assertTrue(refused, refused.startsWith("{\"flag\":\"0\",\"prompt\":\"你没有权限访问bex[bex.enfun]\""));
  }

  @Test
  public void doBexsWithBexRunsPublicBexOnly() throws Exception {
    IWsService ws = client("<PASSWORD>");
    Map<String, String> params = new HashMap<String, String>();
    params.put("month", "202612");
    // doBexsWithBex returns a bean, so its serialised form is checked in the logged answer rather
    // than in a return value.
    ws.doBexsWithBex("bex.report", params);
    // One data block holds one record map, serialised as key and value entries.
    assertTrue(WebApp.plain(answers), WebApp.plain(answers).contains("<return><code>0</code><data><IResultData><length>1</length><records><anyType2anyTypeMap>"));
    // flag, length and prompt follow data; this length of 1 counts the data blocks.
    assertTrue(WebApp.plain(answers), WebApp.plain(answers).contains("<key>month</key><value>202612</value></entry></anyType2anyTypeMap></records></IResultData></data>"
        + "<flag>1</flag><length>1</length><prompt>OK</prompt></return>"));
    String json = (String) ws.doBexsWithBexAndRspType("bex.report", params, "json");
    assertTrue(json, json.contains("\"month\":\"202612\""));
    // bex.enfun is refused without user credentials, both as JSON and, below, as a bean with no
    // data blocks.
    String refused = (String) ws.doBexsWithBexAndRspType("bex.enfun", params, "json");
    assertTrue(refused, refused.startsWith("{\"flag\":\"0\""));
    ws.doBexsWithBex("bex.enfun", params);
    assertTrue(WebApp.plain(answers), WebApp.plain(answers).contains("<flag>0</flag><length>0</length><prompt>你没有权限访问bex[bex.enfun]</prompt>"));
  }

  @Test
  public void noPrivilegeFileGrantsNoUser() {
    // With no privilege file set, a fresh WsService grants nothing to any user.
    assertFalse(new WsService().hasConfigPrivilege("anyone", "x", "bex.enfun"));
  }

  @Test
  public void doBexsWithPrivilegeRunsForConfiguredUser() throws Exception {
    Map<String, String> params = new HashMap<String, String>();
    params.put("custid", "1001");
    // Credentials passed as arguments let doBexsWithPrivilege run bex.enfun and return XML with
    // custid echoed back.
    String xml = (String) client("<PASSWORD>").doBexsWithPrivilege("bex.enfun", params, "user", "psw", "xml");
    assertTrue(xml, xml.contains("<flag>1</flag>") && xml.contains("<custid>1001</custid>"));
  }

  @Test
  public void doBexExPassesNamesAndValues() throws Exception {
    IWsService ws = client("<PASSWORD>");
    // Names and values pair up by index: month with 202612 and market with SH.
    String xml = (String) ws.doBexExWithRspType("bex.report", new String[] {"month", "market"}, new String[] {"202612", "SH"}, "xml");
    assertTrue(xml, xml.contains("<month>202612</month>"));
    assertTrue(xml, xml.contains("<market>SH</market>"));
    ws.doBexEx("bex.report", new String[] {"month"}, new String[] {"202612"});
    assertTrue(WebApp.plain(answers), WebApp.plain(answers).contains("<key>month</key><value>202612</value>"));
    try {
      // Two names with only one value must raise a SOAP fault rather than send a partial request.
      ws.doBexEx("bex.report", new String[] {"month", "market"}, new String[] {"202612"});
      fail("names and values of different lengths must be refused");
    }
    catch (SOAPFaultException expected) {
    }
  }
}
