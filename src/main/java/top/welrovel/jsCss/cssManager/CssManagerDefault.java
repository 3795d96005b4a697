/*
 * Loads css files from the configured folders into a static map when the bean starts. It serves
 * their text by name, turning each relative url() value into an absolute URL under the src URI of
 * the server handling the current request. refresh empties and reloads the map under the bean's
 * lock. Serving reads the current request through RequestContextHolder, so getCss works only while
 * a servlet request is being handled.
 */
package top.welrovel.jsCss.cssManager;

import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;

import top.welrovel.base.StringTools;
import top.welrovel.jsCss.autoConfiguration.JsCssAutoConfiguration;
import top.welrovel.jsCss.common.CommonTools;
import top.welrovel.jsCss.common.RepertoryTools;
import top.welrovel.jsCss.common.ResourcesBean;

/**
 * <b>功能说明: css资源文件的管理</b><br>
 *	
 */
@Component
public class CssManagerDefault implements ICssManager{
	protected final Logger logger = LoggerFactory.getLogger(CssManagerDefault.class);
	
	/**
	 * Static, so every instance and every refresh share the same map. The bean's synchronized
	 * methods keep readers out while a refresh empties and refills it.
	 */
	private static Map<String,ResourcesBean> CSS_REPERTORY = new HashMap<String, ResourcesBean>();
	
	@Autowired
	private JsCssAutoConfiguration jsCssAutoConfiguration;
	
	/**
	 * Replaced by the configured encoding at the start of each init, before any file is read.
	 */
	private String encoding = "UTF-8";

	@Override
	@PostConstruct
	public synchronized void init() {
		String cssFilesPathStr = this.jsCssAutoConfiguration.getCssFilesPaths();
		logger.info("监控css的磁盘路径有：{}",cssFilesPathStr);
		//charSet
		this.encoding = this.jsCssAutoConfiguration.getEncoding();
		
		//指定收集过滤的文件扩展名
    	String[] extensions = new String[]{"css","CSS"};
    	// Both spellings of the extension are passed to CommonTools together with the encoding and
    	// the shared map it fills.
    	CommonTools.loadPaths(this.encoding, cssFilesPathStr, CSS_REPERTORY, extensions);
		logger.info("当前成功加载css文件总条数是：{}",CSS_REPERTORY.size());
	}

	@Override
	@PreDestroy
	public synchronized void destory() {
    	if(CSS_REPERTORY != null){
    		CSS_REPERTORY.clear();
    	}
	}

	@Override
	public synchronized boolean refresh() {
		boolean result = false;
		try {
			// Java locks are reentrant, so the synchronized destory and init can run inside this
			// synchronized method. Any exception is logged and reported as false.
			this.destory();
			this.init();
			result = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public String getCss(String cssNames) {
		// A null or empty name string yields a newline and carriage return rather than null.
		if(cssNames == null || "".equals(cssNames)){
			return "\n\r";
		}
		// 'base,theme' becomes two names; spaces around a name are kept, because split does not
		// trim.
		String[] cssNamesArr = cssNames.split(",");
		return getCss(cssNamesArr);
	}

	@Override
	public String getCss(List<String> cssNames) {
		if(cssNames == null || cssNames.size() <= 0){
			return "\n\r";
		}
		String[] cssNamesArr = cssNames.toArray(new String[0]);
		return getCss(cssNamesArr);
	}

	@Override
	public String getCss(String[] cssNames) {
		return RepertoryTools.joinContents(cssNames, this::getOneCssContent);
	}
	
	private String getOneCssContent(String keyWord){
		String result = null;
		// "main" matches "main.css" and also "domain.css"; the last in sorted order wins.
		ResourcesBean resourcesBean;
		// Only the lookup holds the lock; the parse below runs while other requests read.
		synchronized (this) {
			resourcesBean = RepertoryTools.findBySuffix(CSS_REPERTORY, keyWord, ".css");
		}
		if(resourcesBean != null){
			 // The file's root path and folder, joined by '/', form the folder part of the base
			 // URL for the file's relative url() values.
			 String content = replaceRelativeURI(resourcesBean.getRootPath()+"/"+resourcesBean.getFileRelativeDir(), resourcesBean.getFileContent());
			 result = RepertoryTools.banner(resourcesBean, content);
		}
		return result;
	}
	
	private String replaceRelativeURI(String relativePath,String cssContent){
		//request
    	HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder
                .getRequestAttributes()).getRequest();
    	String path = getServerRootURL()+"/"+this.jsCssAutoConfiguration.getSrcUri()+"/"+relativePath;
    	path = path.replaceAll("\\\\", "/");
    	// Slashes are collapsed before the scheme is added, so the '//' after the scheme survives.
    	// Backslashes in file paths were turned into '/' first.
    	path = request.getScheme()+"://"+path.replaceAll("/+", "/");
        
		InputSource is = new InputSource(new StringReader(cssContent));
    	CSSOMParser cssomParser = new CSSOMParser(new SACParserCSS3());
    	
    	try {
			// Parsing only locates url(...) values rule by rule. Each value is then rewritten
			// wherever it stands whole in the sheet, between "(", quotes or blanks, so a value
			// met again in a later rule, or inside a longer one, is left alone.
			CSSStyleSheet sheet = cssomParser.parseStyleSheet(is, null, null);
			
			CSSRuleList cssRules = sheet.getCssRules();
			for (int i = 0; i < cssRules.getLength(); i++) {
				 CSSRule item = cssRules.item(i);
			     String cssText = item.getCssText();
			     
			     String patternUrl="url\\(\\S*\\)"; 
			     Pattern compileUrl = Pattern.compile(patternUrl);
			     Matcher matcherUrl = compileUrl.matcher(cssText);
			     while(matcherUrl.find()){
			    	 String substring = cssText.substring(matcherUrl.start(),matcherUrl.end());
			    	 
			    	 // Strips the optional quotes: for url("img/a.png") or url(img/a.png), group 1
			    	 // is img/a.png.
			    	 String patternPath = "\\(['\"]?([^ \\f\\n\\r\\t\\v'\"]+)['\"]?\\)";
			    	 Pattern compilePath = Pattern.compile(patternPath);
			    	 Matcher matcherPath = compilePath.matcher(substring);
			    	 while(matcherPath.find()){
			    		 String finalOldSRC = matcherPath.group(1);
			    		 logger.debug("原始url：{}",finalOldSRC);
			    		 
			    		 //当前url属性值如果是绝对地址，则不作转换
			    		 try {
							// A value with a scheme, such as an https: address, is left as it is.
							// A value that cannot be parsed is only logged and still goes on to
							// resolution.
							URI oldSrcUri = new URI(finalOldSRC);
							boolean isAbsolute = oldSrcUri.isAbsolute();
							if(isAbsolute){
								continue;
							}
						} catch (URISyntaxException ee) {
							logger.error("验证是否是绝对uri异常："+ee.getMessage(),ee);
						}
			    		 
			    		 try {
							URI base = new URI(path);
							logger.debug("基本url:{}",base);
				    		// The base ends with the file's folder and "/", so ".../src/static/css/"
				    		// with "img/a.png" gives ".../src/static/css/img/a.png".
				    		URI abs = base.resolve(finalOldSRC );
				    		logger.debug("资源uri：{}",abs);
				    		URL absURL = abs.toURL();
				    		logger.debug("绝对url：{}",absURL);
				    		
				    		// Pattern.quote and Matcher.quoteReplacement keep characters such as
				    		// '.', '?' or '$' in the old and new paths literal.
				    		cssContent = cssContent.replaceAll("(?<=[(\\s'\"])" + Pattern.quote(finalOldSRC) + "(?=[)\\s'\"])", Matcher.quoteReplacement(absURL.toString()));
						} catch (URISyntaxException e) {
							logger.error("css相对路径转换异常："+e.getMessage(),e);
						}
			    	 }
			     }
			}
			return cssContent;
		} catch (IOException e) {
			logger.error("处理CSS中的URL相对路径异常："+e.getMessage(),e);
			// If parsing fails, or a resolved URI cannot become a URL, the text is returned with
			// only the rewrites made before the failure.
			return cssContent;
		}
    }
	
	/**
	 * Builds the host, then ':port' unless the port is 80, then '/' and the context path. A
	 * context path of '/app' gives 'host:8080//app', and replaceRelativeURI collapses that double
	 * slash.
	 */
	private String getServerRootURL(){
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder
				.getRequestAttributes()).getRequest();
		StringBuffer sbTmp = new StringBuffer();
		sbTmp.append(request.getServerName());
		int port = request.getServerPort();
		if(port != 80){
			sbTmp.append(":"+port);
		}
		String contextPath = request.getContextPath();
		if(StringTools.isNotBlank(contextPath)){
			sbTmp.append("/"+contextPath);
		}
		return sbTmp.toString();
	}

	@Override
	public synchronized List<String> listCssFilenames() {
		// Takes the bean lock, so a listing never runs while refresh has the map cleared or half
		// reloaded.
		return RepertoryTools.sortedKeys(CSS_REPERTORY);
	}

	@Override
	public synchronized List<ResourcesBean> listResourcesBeans() {
		return RepertoryTools.sortedBeans(CSS_REPERTORY);
	}

}
