/*
 * Integration tests of the plain IWsSimpleService endpoint, reached through a simple-frontend
 * client with Aegis databinding. They check that doBexs answers a one-BEX batch with a
 * WebServiceResult, and gives fixed messages for bad XML, empty batches, undefined BEXs and wrong
 * passwords. They also check that a privilege entry without a password is ignored, and that
 * doBexs2 renders BEXs separately or merged, with a refused BEX leading the response.
 */
package com.garbefen.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;

public class WsSimpleServiceTest {
  /**
   * Both requests carry the same user credentials; replacing the text psw" with bad" makes the
   * password wrong.
   */
  private static final String ENFUN = "<BEX id=\"bex.enfun\" wsname=\"user\" wspsw=\"psw\"><custid>1001</custid></BEX>";
  private static final String REPORT = "<BEX id=\"bex.report\" wsname=\"user\" wspsw=\"psw\"><month>202612</month></BEX>";

  private final StringWriter answers = new StringWriter();

  private IWsSimpleService client() throws Exception {
    return WebApp.client(new ClientProxyFactoryBean(), IWsSimpleService.class, "WsSimpleService", answers);
  }

  /**
   * Reduces a result to its code and message for compact assertions, such as "1 OK".
   */
  private static String answer(WebServiceResult result) {
    return result.getErrorCode() + " " + result.getErrorMessage();
  }

  @Test
  public void doBexsRunsTheFirstBexOfItsUser() throws Exception {
    IWsSimpleService ws = client();
    WebServiceResult result = ws.doBexs("<BEXs>\n  " + ENFUN + "\n</BEXs>");
    assertEquals("1 OK", answer(result));
    // The record serialises as a map: custid from the request, followed by g_menuid and g_funcid
    // added by the service.
    assertTrue(WebApp.plain(answers), WebApp.plain(answers).contains("<result><anyType><entry><key>custid</key><value>1001</value></entry>"
        + "<entry><key>g_menuid</key><value>0</value></entry><entry><key>g_funcid</key><value>410301</value></entry>"));
    assertTrue(answer(ws.doBexs("<BEXs>" + ENFUN.replace("psw\"", "bad\"") + "</BEXs>")).startsWith("0 你没有权限访问bex[bex.enfun]"));
    // Unclosed XML gives the parse-error message with flag 0.
    assertEquals("0 解析请求XML时错误,请检查请求XML格式是否正确", answer(ws.doBexs("<BEXs>")));
    // A BEXs root with no BEX children is rejected as bad request parameters.
    assertEquals("0 错误的请求参数", answer(ws.doBexs("<BEXs> </BEXs>")));
    // An undefined bex number ends in the generic processing error rather than in the lookup's own
    // message.
    assertEquals("0 处理异常", answer(ws.doBexs("<BEXs><BEX id=\"bex.none\" wsname=\"user\" wspsw=\"psw\"/></BEXs>")));
  }

  @Test
  public void privilegeWithoutPasswordIsNotLoaded() throws Exception {
    File config = File.createTempFile("ws.privilege", ".xml");
    config.deleteOnExit();
    // The temporary privilege file lists user nopsw with a bex but no password attribute.
    Files.write(config.toPath(), "<privileges><privilege username=\"nopsw\"><bex>bex.enfun</bex></privilege></privileges>".getBytes("UTF-8"));
    WsSimpleService service = new WsSimpleService();
    service.setConfigPrivilege(new FileSystemResource(config));
    // Such an entry must grant nothing, whatever password is tried.
    assertFalse(service.havePrivilege("nopsw", "x", "bex.enfun"));
  }

  @Test
  public void doBexs2RunsAllBexsOrNone() throws Exception {
    IWsSimpleService ws = client();
    String xml = ws.doBexs2("<BEXs>" + ENFUN + REPORT + "</BEXs>");
    // Without merge, each bex gets its own element named by its bex number, in request order,
    // after the GBK declaration.
    assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?><response><bex.enfun><result><flag>1</flag>"));
    assertTrue(xml, xml.contains("<custid>1001</custid>") && xml.contains("</record></records></result></bex.enfun><bex.report><result><flag>1</flag>"));
    String merged = ws.doBexs2("<BEXs merge=\"true\">" + ENFUN + REPORT + "</BEXs>");
    // With merge set to true, both records sit in one result, whose flag comes from the first BEX
    // because none failed.
    assertTrue(merged, merged.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?><response><result><flag>1</flag><prompt>OK</prompt><code>0</code><records><record>"));
    assertTrue(merged, merged.contains("<custid>1001</custid>") && merged.contains("</record><record><month>202612</month>") && merged.endsWith("</record></records></result></response>"));
    // REPORT comes first and succeeds, yet the response must open with the refused bex.enfun, so
    // the successful result is not rendered ahead of it.
    String refused = ws.doBexs2("<BEXs>" + REPORT + ENFUN.replace("psw\"", "bad\"") + "</BEXs>");
    assertTrue(refused, refused.matches("<\\?xml version=\"1.0\" encoding=\"GBK\"\\?><response><bex.enfun><result><flag>0</flag><prompt>你没有权限访问.*</response>"));
  }
}
