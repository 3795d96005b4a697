/*
 * Builds a CSS manager and a JavaScript manager when hm_tools.js_css.enabled is missing or true.
 * Each manager loads from the directories named in JsCssProperties, and its controller is bound to
 * URLs registered at run time on RequestMappingHandlerMapping rather than by annotations. Each
 * manager bean method takes its controller bean as a parameter, so Spring creates the controller
 * first. The manager is loaded from disk, and then three routes (get, refresh, list) are bound to
 * controller methods found by reflection. The managers are kept in fields so destroy can call them
 * when the context closes, and the accessors pass straight through to JsCssProperties.
 */
package top.welrovel.configurationManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PreDestroy;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import top.welrovel.cssManager.CssController;
import top.welrovel.cssManager.CssManagerDefault;
import top.welrovel.cssManager.ICssManager;
import top.welrovel.jsManager.IJavascriptManager;
import top.welrovel.jsManager.JavascriptController;
import top.welrovel.jsManager.JavascriptManagerDefault;

@Configuration
@ConditionalOnClass({IJavascriptManager.class,ICssManager.class})
@EnableConfigurationProperties(JsCssProperties.class)
@ConditionalOnProperty(prefix = "hm_tools.js_css",value = "enabled",matchIfMissing=true)
public class JsCssAutoConfiguration{
	
	protected final Logger logger = LoggerFactory.getLogger(JsCssAutoConfiguration.class);
	
	@Autowired
	private JsCssProperties jsCssProperties;
	
	@Autowired
	private RequestMappingHandlerMapping requestMappingHandlerMapping;
	
	// Set by the javascriptManager bean method; it stays null if that method never ran, which
	// destroy checks.
	private IJavascriptManager javascriptManager;
	
	// Set by the cssManager bean method; null until then, and destroy checks for that.
	private ICssManager cssManager;
	
	/**
	 * 项目关闭 销毁时被调用
	 */
	@PreDestroy
    public void destroy() {
    	logger.info("销毁前执行》》》》》》");
    	if(this.javascriptManager!=null){
    		this.javascriptManager.destory();
    	}
    	if(this.cssManager!=null){
    		this.cssManager.destory();
    	}
    	logger.info("销毁前执行完毕！！再见~~");
    }

	@Bean
	public CssController cssController(){
		return new CssController();
	}
	
	@Bean
	public ICssManager cssManager(CssController cssController){
		// The manager is created here rather than injected, and it is stored in the field before
		// loading so destroy can reach it.
		this.cssManager = new CssManagerDefault();
		//初始加载css文件
		List<File> filePaths = new ArrayList<>();
		String css_files_paths =  getCss_files_paths();
		// The setting is comma-separated. For "a/css, b/none", each entry is trimmed, and b/none
		// is dropped silently unless it is an existing directory. If no entry is a directory, init
		// receives an empty list.
		String[] css_files_paths_arr = css_files_paths.split(",");
		for(String pathStrTmp : css_files_paths_arr){
			File pathTmp = new File(pathStrTmp.trim());
			if(pathTmp.isDirectory()){
				filePaths.add(pathTmp);
			}
		}
		// Loading happens before any route is registered, so the first request to the get URL
		// already finds the files read.
		this.cssManager.init(filePaths, getEncoding());
		//动态注册url、方法映射
		try {
			PatternsRequestCondition patternsGetCss = new PatternsRequestCondition("/" + getCss_uri());
			// The null conditions leave HTTP method, parameters, headers and content types
			// unconstrained; only the path decides the match.
			RequestMappingInfo infoGetCss = new RequestMappingInfo(patternsGetCss, null, null, null, null, null, null); 
			// getMethod finds only a public method with exactly (HttpServletRequest,
			// HttpServletResponse) parameters. Renaming or changing that controller method raises
			// NoSuchMethodException, which the catch turns into a startup failure.
			Method methodGetCSS = cssController.getClass().getMethod("getCss", HttpServletRequest.class,HttpServletResponse.class);
			// The route is bound to this controller instance; a path already mapped, for example
			// css_uri equal to list_css_uri, makes registration throw and startup abort.
			requestMappingHandlerMapping.registerMapping(infoGetCss, cssController, methodGetCSS);
			
			PatternsRequestCondition patternsRefreshCss = new PatternsRequestCondition("/" + getRefresh_css_uri());
			RequestMappingInfo infoRefreshCss = new RequestMappingInfo(patternsRefreshCss, null, null, null, null, null, null);
			Method methodRefreshCSS = cssController.getClass().getMethod("refreshCss", HttpServletRequest.class,HttpServletResponse.class);
			requestMappingHandlerMapping.registerMapping(infoRefreshCss, cssController, methodRefreshCSS);
			
			PatternsRequestCondition patternsListCss = new PatternsRequestCondition("/" + getList_css_uri());
			RequestMappingInfo infoListCss = new RequestMappingInfo(patternsListCss, null, null, null, null, null, null); 
			Method methodListCSS = cssController.getClass().getMethod("listCssMenu", HttpServletRequest.class,HttpServletResponse.class);
			requestMappingHandlerMapping.registerMapping(infoListCss, cssController, methodListCSS);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// A route that can't be registered fails the start instead of going missing.
			throw new IllegalStateException(e);
		}
		return this.cssManager;
	}
	
	@Bean
	public JavascriptController javascriptController(){
		return new JavascriptController();
	}

	@Bean
	public IJavascriptManager javascriptManager(JavascriptController javascriptController){
		this.javascriptManager = new JavascriptManagerDefault();
		//初期加载js文件
		List<File> filePaths = new ArrayList<>();
		String js_files_paths =  getJs_files_paths();
		// Same path rules as for CSS: trimmed entries, non-directories dropped.
		String[] js_files_paths_arr = js_files_paths.split(",");
		for(String pathStrTmp : js_files_paths_arr){
			File pathTmp = new File(pathStrTmp.trim());
			if(pathTmp.isDirectory()){
				filePaths.add(pathTmp);
			}
		}
		// As with CSS, init runs with the charset from getEncoding before the routes exist.
		this.javascriptManager.init(filePaths, getEncoding());
		
		//动态注册url、方法映射
		try {
			PatternsRequestCondition patternsGetJs = new PatternsRequestCondition("/" + getJs_uri());
			RequestMappingInfo infoGetJs = new RequestMappingInfo(patternsGetJs, null, null, null, null, null, null); 
			// The looked-up names must match the controller's public methods exactly, including
			// the capitalised JS in getJS and refreshJS.
			Method methodGetJS = javascriptController.getClass().getMethod("getJS", HttpServletRequest.class,HttpServletResponse.class);
			requestMappingHandlerMapping.registerMapping(infoGetJs, javascriptController, methodGetJS);
			
			PatternsRequestCondition patternsRefreshJs = new PatternsRequestCondition("/" + getRefresh_js_uri());
			RequestMappingInfo infoRefreshJs = new RequestMappingInfo(patternsRefreshJs, null, null, null, null, null, null);
			Method methodRefreshJs = javascriptController.getClass().getMethod("refreshJS", HttpServletRequest.class,HttpServletResponse.class);
			requestMappingHandlerMapping.registerMapping(infoRefreshJs, javascriptController, methodRefreshJs);
			
			PatternsRequestCondition patternsListJs = new PatternsRequestCondition("/" + getList_js_uri());
			RequestMappingInfo infoListJs = new RequestMappingInfo(patternsListJs, null, null, null, null, null, null); 
			Method methodListJs = javascriptController.getClass().getMethod("listJsMenu", HttpServletRequest.class,HttpServletResponse.class);
			requestMappingHandlerMapping.registerMapping(infoListJs, javascriptController, methodListJs);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// A route that can't be registered fails the start instead of going missing.
			throw new IllegalStateException(e);
		}
		return this.javascriptManager;
	}
	

	// Every accessor delegates to the injected JsCssProperties, so getters return its defaults for
	// unset values and setters change that shared bean.
	public String getJs_uri() {
		return this.jsCssProperties.getJs_uri();
	}
	
	public void setJs_uri(String js_uri) {
		this.jsCssProperties.setJs_uri(js_uri);
	}

	public String getCss_uri() {
		return this.jsCssProperties.getCss_uri();
	}
	
	public void setCss_uri(String css_uri) {
		this.jsCssProperties.setCss_uri(css_uri);
	}
	
	public String getRefresh_js_uri() {
		return this.jsCssProperties.getRefresh_js_uri();
	}
	
	public void setRefresh_js_uri(String refresh_js_uri) {
		this.jsCssProperties.setRefresh_js_uri(refresh_js_uri);
	}
	
	public String getRefresh_css_uri() {
		return this.jsCssProperties.getRefresh_css_uri();
	}
	
	public void setRefresh_css_uri(String refresh_css_uri) {
		this.jsCssProperties.setRefresh_css_uri(refresh_css_uri);
	}

	public String getJs_files_paths() {
		return this.jsCssProperties.getJs_files_paths();
	}

	public void setJs_files_paths(String js_files_paths) {
		this.jsCssProperties.setJs_files_paths(js_files_paths);
	}

	public String getCss_files_paths() {
		return this.jsCssProperties.getCss_files_paths();
	}
	
	public void setCss_files_paths(String css_files_paths) {
		this.jsCssProperties.setCss_files_paths(css_files_paths);
	}

	public String getEncoding() {
		return this.jsCssProperties.getEncoding();
	}

	public void setEncoding(String encoding) {
		this.jsCssProperties.setEncoding(encoding);
	}
	
	public String getList_js_uri() {
		return this.jsCssProperties.getList_js_uri();
	}
	
	public void setList_js_uri(String list_js_uri) {
		this.jsCssProperties.setList_js_uri(list_js_uri);
	}
	
	public String getList_css_uri() {
		return this.jsCssProperties.getList_css_uri();
	}
	
	public void setList_css_uri(String list_css_uri) {
		this.jsCssProperties.setList_css_uri(list_css_uri);
	}

}
