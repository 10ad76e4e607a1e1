/*
 * Answers web service requests that run named BEX calls, guarded by per-user access rules.
 * setConfigPrivilege has to run first: it reads an XML file of privilege entries into
 * mapPrivileges, keyed by user name, and havePrivilege looks the caller up there. doBexs parses a
 * request, takes its first BEX and fills in a fixed call context. It then checks the caller's
 * wsname and wspsw extras against the map and runs the BEX through the Spring bean core, returning
 * a WebServiceResult. doBexs2 handles every BEX in the request, checks them all before running
 * any, and answers with an XML string.
 */
package com.garbefen.webservice;

import com.garbefen.core.IEntry;
import com.garbefen.core.context.SpringContextHelper;
import com.garbefen.core.exception.WsException;
import com.garbefen.core.request.XMLBex;
import com.garbefen.core.request.XMLBexs;
import com.garbefen.core.response.IResult;
import com.garbefen.core.response.Result;
import com.garbefen.core.response.Results;
import com.garbefen.esb.repository.Bexs;
import com.garbefen.utils.FileUtil;
import com.garbefen.utils.LogUtil;
import com.garbefen.utils.StringUtil;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;
import org.xml.sax.InputSource;

/**
 * 提供webservice服务
 * 
 *
 */
public class WsSimpleService implements IWsSimpleService
{
	// 用户访问权限控制
	private HashMap<String,UserPrivilege> mapPrivileges = new HashMap<String,UserPrivilege>();
	
	/**
	 * 加载对外接口的访问控制配置
	 */
	public void setConfigPrivilege(Resource configPrivilege)
	{
		/**
		 * <?xml version="1.0" encoding="GBK"?>
		 *<services>
		 *
		 *      <!-- 用户访问特权列表 -->
		 *      <privileges>
		 *
		 *              <!-- 最简单的权限配置:用户user的密码为psw,并且能访问bex.enfun和bex.report -->
		 *              <privilege username="user" password="psw">
		 *              	   <bex>bex.enfun</bex>
		 *                     <bex>bex.report</bex>
		 *              </privilege>
		 *      </privileges>
		 *      
		 *      
		 *</services>
		 */

		// 得到WEB服务器部署路径
		String sConfigPrivilege = FileUtil.ToFilePath(configPrivilege);
		String separator = File.separator;
		String[] arrToken = StringUtil.split(separator,sConfigPrivilege);
		String sRoot = "";
		for(int i=0;i<arrToken.length && !arrToken[i].equals("WEB-INF");i++)
		{
			if(i>0)
			{
				sRoot += separator;
			}
			sRoot += arrToken[i];
		}
		
		sConfigPrivilege = FileUtil.ToFilePath(sConfigPrivilege);
		
		SAXReader saxReader = new SAXReader(); 
		try 
		{
			// A file that cannot be parsed raises DocumentException, which is printed below, so
			// mapPrivileges keeps only the entries added before the failure.
			Document doc = saxReader.read(new File(sConfigPrivilege));
			
			// The //privilege path matches privilege elements at any depth, not only those under
			// privileges.
			Iterator itPrivileges = doc.selectNodes("//privilege").iterator();
			while(itPrivileges.hasNext())
			{
				UserPrivilege privilege = new UserPrivilege();
				Element elePrivilege = (Element) itPrivileges.next();
				String sUserName = elePrivilege.attributeValue("username");
				// A blank user name or password throws WsException, which is caught below, so
				// loading stops at this entry: entries already put in mapPrivileges stay, and
				// later ones are never read.
				if(sUserName==null || sUserName.equals(""))
				{
					throw new WsException("配置文件["+sConfigPrivilege+"]中存在[username]为空访问权限控制,请检查!");	
				}
				String sPassword = elePrivilege.attributeValue("password");
				if(sPassword==null || sPassword.equals(""))
				{
					throw new WsException("配置文件["+sConfigPrivilege+"]中存在[password]为空访问权限控制,请检查!");	
				}
				
				privilege.setUserName(sUserName);
				privilege.setPassword(sPassword);
				// Every child element counts as an allowed BEX whatever its tag name, with its
				// text taken as the BEX name; an empty one is logged and skipped rather than
				// stopping the load.
				Iterator itBexs = elePrivilege.elementIterator();
				while(itBexs.hasNext())
				{
					Element eleBex = (Element) itBexs.next();
					String sBex = eleBex.getText();
					if(sBex==null || sBex.equals(""))
					{
						LogUtil.error("配置文件["+sConfigPrivilege+"]中存在[bex]为空访问权限控制,请检查!");
						continue;
					}
					privilege.addBex(sBex);
				}
				
				// The duplicate check runs after the children are read, so a repeated user name
				// ends loading and the first entry for that name is kept.
				if(mapPrivileges.containsKey(sUserName))
				{
					throw new WsException("配置文件["+sConfigPrivilege+"]中存在[username]相同的访问权限控制,请检查!");
				}
				mapPrivileges.put(sUserName, privilege);
			}
			
            LogUtil.info("load webservice access rivilege from "+sConfigPrivilege+"  successful!");
		}
		catch(WsException e)
		{
			e.printStackTrace();
		}
		catch (DocumentException e) 
	    {
	        e.printStackTrace();
	    }
		
	}
	
	/**
	 * An unknown user name, including null since a null name is rejected before any put, yields
	 * false without looking at the password; otherwise UserPrivilege.havePrivilege for that user
	 * decides.
	 */
	public boolean havePrivilege(String sUserName,String sPassword,String sBex)
	{
		if(mapPrivileges.containsKey(sUserName))
		{
			UserPrivilege privilege = mapPrivileges.get(sUserName);
			return privilege.havePrivilege(sBex, sPassword);
		}
		return false;
	}
	
	@Override
	public WebServiceResult doBexs(String sRequest) 
	{
		// <BEXs><BEX></BEX></BEXs>
		try 
		{
			SAXReader saxReader = new SAXReader();
			// 不解析外部实体
			saxReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			
			// The request is read as characters, so the encoding in its XML declaration is not applied
			// to it again.
			Document doc = saxReader.read(new StringReader(sRequest));
			
		    Element root = doc.getRootElement();//代表节点<BEXs>
		    Iterator it = root.elementIterator();
		    // Only the first child element of the root is executed, and any further BEX elements are
		    // ignored. A root with no child element is answered as a bad request.
		    if(it.hasNext())
		    {
		    	Element ele =(Element)it.next();
		    	// The chosen element gets its own GBK declaration so that XMLBex receives a
		    	// complete document holding just that BEX.
		    	String sXML = "<?xml version=\"1.0\" encoding=\"GBK\"?>";
		    	sXML += ele.asXML();
		    	XMLBex xmlBex = new XMLBex(sXML);
		    	
				//设置BEX调用上下文
				xmlBex.addParam("g_menuid", "0");
			    // The lbm property of the resolved BEX name, read from the Bexs bean, is passed on
			    // as g_funcid; the other context values are fixed.
			    String sBex = xmlBex.getRealBex();
			    Bexs bexs = (Bexs) SpringContextHelper.getBean("Bexs");
			    String sLbm = bexs.getPropValue(sBex, "lbm");
			    xmlBex.addParam("g_funcid", sLbm);
				xmlBex.addParam("g_userid", "8888");
				xmlBex.addParam("g_userpwd", "rdLUfBdXvR8nzZJMaCYXyg==");
				xmlBex.addParam("g_userway", "1");
				xmlBex.addParam("g_stationaddr", "127.0.0.1:127.0.0.1");
				xmlBex.addParam("g_chkuserid", "0");
				xmlBex.addParam("g_checksno", "0");
				xmlBex.addParam("g_confirmaction", "0");
				xmlBex.addParam("g_confirmlevel", "0");
				xmlBex.addParam("hostname", "test");
				xmlBex.addParam("usercode", "admin");
				// Caller credentials come from the request's wsname and wspsw extras, and the
				// check runs before anything executes, so a refused call returns error code 0 with
				// nothing run.
				String sName = xmlBex.getExtra("wsname");
				String sPassword = xmlBex.getExtra("wspsw");
				if(havePrivilege(sName,sPassword,sBex)==false)// 若没有访问特权
				{
					WebServiceResult webServiceResult = new WebServiceResult();
					webServiceResult.setErrorCode("0");
					webServiceResult.setErrorMessage("你没有权限访问bex["+sBex+"],请检查用户名和访问密码是否正确,并向服务提供方确认该用户的访问权限范围");
					return webServiceResult;
				}
				
				
				//执行BEX
				IEntry entry = (IEntry)SpringContextHelper.getBean("core");
				IResult rs = entry.doBex(null, null, xmlBex);
				LogUtil.info(rs.toXml());
			    
			    // Error code 1 marks success and 0 marks every failure path; the result list is
			    // whatever rs.getResult() holds, cast without a check.
			    WebServiceResult webServiceResult = new WebServiceResult();
				webServiceResult.setErrorCode("1");
				webServiceResult.setErrorMessage("OK");
				webServiceResult.setResult((List)rs.getResult());
				return webServiceResult;
		    }
		    else
		    {
		    	WebServiceResult webServiceResult = new WebServiceResult();
				webServiceResult.setErrorCode("0");
				webServiceResult.setErrorMessage("错误的请求参数");
				return webServiceResult;
		    }
		} 
		catch (DocumentException e) 
	    {
			// Only malformed XML ends here, and exceptions other than DocumentException and
			// WsException are not caught, so they leave the method.
			WebServiceResult webServiceResult = new WebServiceResult();
			webServiceResult.setErrorCode("0");
			webServiceResult.setErrorMessage("解析请求XML时错误,请检查请求XML格式是否正确");
			return webServiceResult;
	    }
		catch (WsException e) 
	    {
			e.printStackTrace();
			WebServiceResult webServiceResult = new WebServiceResult();
			webServiceResult.setErrorCode("0");
			webServiceResult.setErrorMessage("处理异常");
			return webServiceResult;
	    }
	}

	@Override
	public String doBexs2(String sRequest) 
	{
		StringBuffer sXML = new StringBuffer();
		try 
		{
			// XMLBexs parses the whole request, and a WsException from it or from any later step
			// is answered by the catch below.
			XMLBexs xmlBexs = new XMLBexs(sRequest);
			
			// BEX
			Iterator itBexs = xmlBexs.getBexs();
			// Every BEX is checked before any runs: with three BEXs where the second is refused,
			// the loop returns an error naming the second, and none of the three is executed.
			while(itBexs.hasNext())
			{
				XMLBex xmlBex =(XMLBex)itBexs.next();
				
				//设置BEX调用上下文
				xmlBex.addParam("g_menuid", "0");
			    String sBex = xmlBex.getRealBex();
			    Bexs bexs = (Bexs) SpringContextHelper.getBean("Bexs");
			    String sLbm = bexs.getPropValue(sBex, "lbm");
			    xmlBex.addParam("g_funcid", sLbm);
				xmlBex.addParam("g_userid", "8888");
				xmlBex.addParam("g_userpwd", "rdLUfBdXvR8nzZJMaCYXyg==");
				xmlBex.addParam("g_userway", "1");
				xmlBex.addParam("g_stationaddr", "127.0.0.1:127.0.0.1");
				xmlBex.addParam("g_chkuserid", "0");
				xmlBex.addParam("g_checksno", "0");
				xmlBex.addParam("g_confirmaction", "0");
				xmlBex.addParam("g_confirmlevel", "0");
				xmlBex.addParam("hostname", "test");
				xmlBex.addParam("usercode", "admin");
				String sName = xmlBex.getExtra("wsname");
				String sPassword = xmlBex.getExtra("wspsw");
				if(havePrivilege(sName,sPassword,sBex)==false)// 若没有访问特权
				{
					sXML.append("<?xml version=\"1.0\" encoding=\"GBK\"?><response>");
					IResult rs = new Result();
					rs.failed("你没有权限访问bex["+sBex+"],请检查用户名和访问密码是否正确,并向服务提供方确认该用户的访问权限范围");
					// The failure result is wrapped in an element named after the refused BEX,
					// inside a response root.
					sXML.append("<"+sBex+">");
					sXML.append(rs.toXml());
					sXML.append("</"+sBex+">");
					sXML.append("</response>");
					LogUtil.info(sXML);
					return sXML.toString();
				}
			}
			
			
			//执行BEXs
			IEntry entry = (IEntry)SpringContextHelper.getBean("core");
			// All BEXs run together in one call, and needMerge picks toXml2 over toXml for the
			// combined output.
			Results rss = entry.doBexs(null, null, xmlBexs);
			if(xmlBexs.needMerge())
			{
				sXML.append(rss.toXml2());
			}
			else
			{
				sXML.append(rss.toXml());
			}
		}	
		catch (WsException e) 
	    {
			// After a WsException sXML holds nothing appended by this method, so a failed result
			// is answered in its place.
			e.printStackTrace();
			IResult rs = new Result();
			rs.failed("处理异常");
			sXML.append("<?xml version=\"1.0\" encoding=\"GBK\"?><response>").append(rs.toXml()).append("</response>");
	    }
		// Both the successful output and the failure response built in the catch are logged before
		// being returned.
		LogUtil.info(sXML);
		return sXML.toString();
	}

}
