/*
 * Web service entry point that runs one named bex through the Spring bean "core" after an access
 * check. All doBex* methods funnel into doBexsWithPrivilege, starting from an XML request whose
 * extra entries carry wsname and wspsw, from a name and map, or from parallel name and value
 * arrays. Access comes from the per-user privileges that setConfigPrivilege loads from an XML
 * file, or from the public list of bex names. The answer is a JSON or XML string when rspType is
 * json or xml, and otherwise an IBexResult built by toBexResult.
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
import com.garbefen.utils.FileUtil;
import com.garbefen.utils.LogUtil;
import com.garbefen.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;
import org.xml.sax.SAXException;

public class WsService implements IWsService {
	
	/**
	 * Extra parameters added to every bex call, after kcbp and before the caller's own parameters.
	 */
	private  Properties globalParams;
	/**
	 * Bex names any caller may run without credentials; when the list is empty, only configured
	 * users get access.
	 */
	private  List publicPrivilege = new ArrayList();
	/**
	 * When set, sent to every bex as the parameter named kcbp.
	 */
	private  String kcbp ;
	
	public void setGlobalParams(Properties globalParams){
		this.globalParams = globalParams;
	}
	
	public  Properties getGlobalParams(){
		return this.globalParams;
	}
	
	public  String getKcbp(){
		return this.kcbp;
	}
	
	public  void setKcbp(String kcbp){
		this.kcbp = kcbp;
	}
	
	public  List getPublicPrivilege(){
		return this.publicPrivilege;
	}
	
	public  void setPublicPrivilege(List publicPrivilege){
		this.publicPrivilege = publicPrivilege;
	}
	
	/**
	 * Converts params with toString and asks for an XML string response.
	 */
	public Object doBexs(Object params) {
		return this.doBexsWithRspType(params.toString(), "xml");
	}
	
	public Object doBexsWithRspType(String params, String rspType) {
        System.out.println("Received Web service client request param [rspType]="+rspType);

		XMLBex xmlBex = new XMLBex(params);
		String bexName = xmlBex.getRealBex();
		
		String wsName = null;
		String wsPsw = null;
		Map wsParams = xmlBex.getParams();
		// Credentials travel in the request's extra entries; the keys wsname and wspsw match
		// ignoring case, and if a key repeats, the last value wins.
		Iterator it = xmlBex.getExtra();
		while(it.hasNext()){
			Map.Entry<String,String> entry = (Map.Entry<String, String>)it.next();
			String key = entry.getKey();
			if ("wsname".equalsIgnoreCase(key)){
				wsName = entry.getValue();
			}
			if ("wspsw".equalsIgnoreCase(key)){
				wsPsw = entry.getValue();
			}
		}
		

		
		// Missing credentials stay null, so only the public list can then allow the bex.
		return this.doBexsWithPrivilege(bexName,wsParams,wsName,wsPsw,rspType);
	}	

	/**
	 * With no credentials and no rspType, only public bex names are allowed, and the answer is an
	 * IBexResult.
	 */
	public Object doBexsWithBex(String bexname, Map<String,String> param) {
		return this.doBexsWithPrivilege(bexname,param,null,null,null);
	}
	
	public Object doBexsWithBexAndRspType(String bexname, Map<String,String> param,String rspType) {
		return this.doBexsWithPrivilege(bexname,param,null,null,rspType);
	}
	
	/**
	 * Checks access, builds a one-bex request from kcbp, global and caller parameters, runs it on
	 * the "core" bean and shapes the answer by rspType.
	 */
	public Object doBexsWithPrivilege(String bexname, Map<String,String> params, String privilegeUserName,String privilegePassword,String rspType) {
		
        LogUtil.info("bexName="+bexname);
        LogUtil.info("privilege user name param [wsname]="+privilegeUserName+", privilege password param [wspsw]="+(privilegePassword == null ? "null" : "******"));

        // Denied unless the configured user check or the public list allows the bex; a denial
        // returns a failed result rather than throwing, as an IBexResult when rspType is null.
        if(false == hasConfigPrivilege(privilegeUserName,privilegePassword,bexname) && false == hasPublicPrivilege(bexname)){
        	IResult rs = new Result();
        	StringBuffer rsStringBuff = new StringBuffer();
        	rs.failed("你没有权限访问bex["+bexname+"]");
        	if(rspType == null){
        		return toBexResult(rs);
        	}
        	// rspType is trimmed and lowercased, so " JSON " selects JSON; any other value leaves
        	// the buffer empty and an empty string is returned.
        	rspType = rspType.trim().toLowerCase();
        	if("json".equals(rspType)){
        		rsStringBuff = rs.toJson();
        	}
			if("xml".equals(rspType)){
				rsStringBuff = rs.toXml();
			}

        	LogUtil.info(rsStringBuff.toString());
        	return rsStringBuff.toString();
        }
		
		// Parameters are added in a fixed order: kcbp, then every global parameter, then each
		// caller parameter.
		XMLBex bex = new XMLBex();
		bex.putBex(bexname);
		if(null != kcbp){
			bex.addParam("kcbp", kcbp);
		}

		if(null != globalParams){
			Iterator ite = globalParams.keySet().iterator();
			while(ite.hasNext()){
				String name = (String)ite.next();
				bex.addParam(name, globalParams.getProperty(name));
			}
		}
		if (params != null){
			Iterator keySetIte = params.keySet().iterator();
			while(keySetIte.hasNext()){
				String key = (String)keySetIte.next();
				String sValue = params.get(key);
				LogUtil.info("call webservice param "+key+":"+sValue);
				bex.addParam(key, sValue);
			}
		}
		
		XMLBexs xmlBexs = new XMLBexs();
		xmlBexs.addBex(bex);
		
		// The request runs through the Spring bean named core, with null for the first two
		// arguments.
		IEntry entry = (IEntry)SpringContextHelper.getBean("core");
		Results rss = entry.doBexs(null, null, xmlBexs);

		// json or xml returns the whole Results serialized; null or any other type falls through
		// to the IBexResult for this bex name.
		if(rspType != null){
			rspType = rspType.trim().toLowerCase();
			if("json".equals(rspType)){
				return rss.toJson();
			}
			if("xml".equals(rspType)){
				return rss.toXml();
			}			
		}
		return toBexResult(rss.getResult(bexname));
	}
	
	/**
	 * Copies flag, prompt and code, then wraps records by result type: type 4 gives one data entry
	 * holding the whole list, and type 6 gives one entry per inner list, so two inner lists yield
	 * two entries; any other type leaves the data list empty.
	 */
	private static IBexResult toBexResult(IResult res){
		BexResult result = new BexResult();
		
		result.setFlag(res.getErrorCode());
		result.setPrompt(res.getErrorMessage());
		result.setCode(res.getReturnCode());
		List<IResultData> datas = new LinkedList<IResultData>();
		// 4: 单个结果集, 6: 多个结果集
		if(res.getResType() == 4){
			List oResult = (List)res.getResult();
			ResultData data = new ResultData();
			data.setRecords(oResult);
			datas.add(data);
		}else if(res.getResType() == 6){
			List oResult = (List)res.getResult();
			for(int i=0;i<oResult.size();i++){
				List oList = (List) oResult.get(i);
				ResultData data = new ResultData();
				data.setRecords(oList);
				datas.add(data);
			}
		}
		result.setData(datas);
		return result;
	}
	


	/**
	 * Null rspType, so the caller gets an IBexResult.
	 */
	public Object doBexEx(String bexName, String[] paramNames,	String[] paramValues) {
		return this.doBexExWithRspType(bexName, paramNames, paramValues, null);
	}

	/**
	 * Zips the two arrays into a map; a length mismatch throws WsException, and a repeated name
	 * keeps its last value, so names [a, a] with values [1, 2] send a=2.
	 */
	public Object doBexExWithRspType(String bexName, String[] paramNames, String[] paramValues, String rspType) {
		Map<String,String> params = new HashMap<String,String>();
		if(paramNames.length == paramValues.length){
			for(int i=0;i<paramNames.length;i++){
				params.put(paramNames[i], paramValues[i]);
			}
		}else{
			throw new WsException("参数名个数["+paramNames.length+"]与参数值个数["+paramValues.length+"]不一致");
		}

		return this.doBexsWithPrivilege(bexName, params,null, null,rspType);
	}
	
	public String test(String key){
		return key;
	}	
	
    /**
     * Configured users keyed by user name, filled by setConfigPrivilege and read by
     * hasConfigPrivilege.
     */
    private HashMap<String,UserPrivilege> mapPrivileges = new HashMap<String,UserPrivilege>();
    
    /**
     * Loads per-user privileges from an XML file; call it before requests arrive, since
     * hasConfigPrivilege denies every user while the map is empty.
     */
    public void setConfigPrivilege(Resource configPrivilege) {
      String sConfigPrivilege = FileUtil.ToFilePath(configPrivilege);
      String separator = File.separator;
      String[] arrToken = StringUtil.split(separator,sConfigPrivilege);
      String sRoot = "";
      for (int i = 0;i<arrToken.length;i++) {
        if (arrToken[i].equals("WEB-INF"))
          break;
        if (i > 0)
          sRoot += separator;
        sRoot += arrToken[i];
      }
      sConfigPrivilege = FileUtil.ToFilePath(sConfigPrivilege);
      SAXReader saxReader = new SAXReader();
      try {
        // External general and parameter entities are not resolved while the file is read.
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = saxReader.read(new File(sConfigPrivilege));
        // Each privilege element, at any depth, needs non-empty username and password attributes;
        // the text of each child element is one allowed bex name.
        Iterator itPrivileges = doc.selectNodes("//privilege").iterator();
        while (itPrivileges.hasNext()) {
          UserPrivilege privilege = new UserPrivilege();
          Element elePrivilege = (Element)itPrivileges.next();
          String sUserName = elePrivilege.attributeValue("username");
          if (sUserName == null || sUserName.equals("")) {
            throw new WsException("配置文件[" + sConfigPrivilege + "]中存在[username]为空访问权限控制,请检查!");  
          }
          String sPassword = elePrivilege.attributeValue("password");
          if (sPassword == null || sPassword.equals("")) {
            throw new WsException("配置文件[" + sConfigPrivilege + "]中存在[password]为空访问权限控制,请检查!");  
          }
          privilege.setUserName(sUserName);
          privilege.setPassword(sPassword);
          Iterator itBexs = elePrivilege.elementIterator();
          while (itBexs.hasNext()) {
            Element eleBex = (Element)itBexs.next();
            String sBex = eleBex.getText();
            // A child with empty text is logged and skipped instead of stopping the load.
            if (sBex != null && !sBex.equals(""))
              privilege.addBex(sBex);
            else
              LogUtil.error("配置文件[" + sConfigPrivilege + "]中存在[bex]为空访问权限控制,请检查!");
          }
          if (mapPrivileges.containsKey(sUserName)) {
            throw new WsException("配置文件[" + sConfigPrivilege + "]中存在[username]相同的访问权限控制,请检查!");  
          }
          mapPrivileges.put(sUserName,privilege);
        }
        LogUtil.info("load webservice access rivilege from " + sConfigPrivilege + "  successful!");
      }
      catch (WsException e) {
        // Errors are printed, not rethrown, so users put before the failing element stay loaded
        // and later ones are skipped; if the third element repeats the first user name, only the
        // first two users are loaded.
        e.printStackTrace();
      }
      catch (DocumentException e) {
        e.printStackTrace();
      }
      catch (SAXException e) {
        e.printStackTrace();
      }
    }
    
    //检查XML中的权控控制
    public boolean hasConfigPrivilege(String sUserName,String sPassword,String sBex) {
      // Stays false unless the user name is non-blank, is found as given without trimming, and
      // that user's password and bex list match.
      boolean hasConfigPrivilege = false;
      if(sUserName != null && sUserName.trim().length() > 0){  //用户名有输入
        // 如果配置文件中没有权限配置，返回false
        if(mapPrivileges.size() > 0){
          if (mapPrivileges.containsKey(sUserName)) {
            UserPrivilege privilege = mapPrivileges.get(sUserName);
            hasConfigPrivilege = privilege.havePrivilege(sBex, sPassword);
          }else{
            // 配置文件中没有该用户
            LogUtil.info("Can not found privilege username=\""+sUserName+"\" in privilege file. Privilege file size: "+mapPrivileges.size());
            hasConfigPrivilege = false;
          }
        }else{
          // 配置文件中没有用户也没有bex号
          LogUtil.info("Privilege file size: "+mapPrivileges.size()+", no private privilege can be checked.");
          hasConfigPrivilege = false;
        }
      }else{  //用户名没有输入,跳过检查,直接进行下一步
    	  LogUtil.info("Privilege param [wsname] is empty, ignore to check with private privilege.");
    	  hasConfigPrivilege = false;
      }
      if (hasConfigPrivilege) {
        LogUtil.info("Private privilege checked for bex id=["+sBex+"], wsname=["+sUserName+"], wspsw=[******]");
      }
      else {
        LogUtil.info("No Private privilege found for bex id=["+sBex+"], wsname=["+sUserName+"], wspsw=[******]");
      }
      return hasConfigPrivilege;
  }
    
    public boolean hasPublicPrivilege(String bexName) {
      // The bex name must equal an entry of the public list; an empty list only adds a log hint
      // before returning false.
      if(0 == this.publicPrivilege.size()){
    	  LogUtil.info("No public privilege list found! If you like to call a bex as public role, you must define bex id list in ws.webservice.xml.");
      }
      boolean hasPublicPrivilege = this.publicPrivilege.contains(bexName);
      if(hasPublicPrivilege){
        LogUtil.info("Public privilege checked for bex id=["+bexName+"]");
      }else{
        LogUtil.info("No public privilege found for bex id=["+bexName+"]");
      }
      return hasPublicPrivilege;
   }
    
    /**
     * Connectivity check that ignores its argument.
     */
    public Object testNormalWebService(String param){
  		return "success";
  	}
}
