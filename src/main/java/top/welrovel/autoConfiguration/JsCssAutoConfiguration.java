/*
 * Spring MVC configuration that turns the hm_tools.js_css.* settings into getters with defaults;
 * it is active only when IJavascriptManager and ICssManager are on the classpath and the enabled
 * flag is not set to false (a missing flag counts as on). Spring injects the context through
 * setApplicationContext, and every getter reads the environment through getProperty, which trims
 * the value and falls back to the default when it is blank. getApplicationConfig merges the
 * Properties-backed property sources into one Properties and supplies the user.dir default for the
 * file-path getters.
 */
package top.welrovel.autoConfiguration;

import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import top.welrovel.base.StringTools;
import top.welrovel.cssManager.ICssManager;
import top.welrovel.jsManager.IJavascriptManager;

/**
 * 通过springboot构建的自动配置文件
 *
 */
@Configuration
@ConditionalOnClass({IJavascriptManager.class,ICssManager.class})
@ConditionalOnProperty(prefix = "hm_tools.js_css", value = "enabled",matchIfMissing = true )
public class JsCssAutoConfiguration extends WebMvcConfigurerAdapter implements ApplicationContextAware
{
	// Logs each property source that getApplicationConfig visits.
	private final Logger logger = LoggerFactory.getLogger(JsCssAutoConfiguration.class);
	
	// Null until setApplicationContext runs; getProperty dereferences it unchecked, so any getter
	// called earlier throws NullPointerException, while getApplicationConfig returns an empty
	// Properties.
	private ApplicationContext applicationContext;
	
	//property 配置前缀
	public final static String prefix = "hm_tools.js_css.";
	
	//property 配置项
	public final static String enabled = prefix + "enabled";//开关
	// Each key is the prefix plus its name, e.g. js_uri is "hm_tools.js_css.js_uri".
	public final static String js_uri = prefix + "js_uri";//访问js的路径
	public final static String css_uri = prefix + "css_uri";//访问css的路径
	public final static String refresh_js_uri = prefix + "refresh_js_uri";//手动刷新JS内存资源，的路径
	public final static String refresh_css_uri = prefix + "refresh_css_uri";//手动刷新CSS内存资源，的路径
	public final static String js_files_paths = prefix + "js_files_paths";//查找JS文件路径
	public final static String css_files_paths = prefix + "css_files_paths";//查找css文件路径
	public final static String encoding = prefix + "encoding";//查找静态资源，使用的字符编码
	public final static String list_js_uri = prefix + "list_js_uri";//获取当前系统的所有js资源列表的路径
	public final static String list_css_uri = prefix + "list_css_uri";//获取当前系统的所有css资源列表的路径
	
	/**
	 * 在配置文件中开启js、css服务
	 * <pre>
	hm_tools.js_css.enabled = true
	 </pre>
	 * 
	 * @return
	 */
	public boolean getEnabled() {
		// Default is true when the key is absent; parseBoolean gives true only for "true" in any
		// case, so "TRUE" yields true and "yes" or "1" yields false.
		boolean result = true;
		String property = this.getProperty(enabled, String.valueOf(result));
		try {
			result = Boolean.parseBoolean(property);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 在配置文件中配置访问js的路径
	 * <pre>
	hm_tools.js_css.js_uri = /js
	 </pre>
	 * 
	 * @return
	 */
	public String getJsUri() {
		return this.getProperty(js_uri, "/js");
	}
	
	/**
	 * 在配置文件中配置访问css的路径
	 * <pre>
	hm_tools.js_css.css_uri = /css
	 </pre>
	 * 
	 * @return
	 */
	public String getCssUri() {
		return this.getProperty(css_uri, "/css");
	}
	
	/**
	 * 在配置文件中配置手动刷新JS内存资源的路径
	 * <pre>
	hm_tools.js_css.refresh_js_uri = /refresh/js
	 </pre>
	 * 
	 * @return
	 */
	public String getRefreshJsUri() {
		return this.getProperty(refresh_js_uri, "/refresh/js");
	}
	
	/**
	 * 在配置文件中配置手动刷新CSS内存资源的路径
	 * <pre>
	hm_tools.js_css.refresh_css_uri = /refresh/css
	 </pre>
	 * 
	 * @return
	 */
	public String getRefreshCssUri() {
		return this.getProperty(refresh_css_uri, "/refresh/css");
	}
	
	
	/**
	 * 在配置文件中配置查找JS文件路径
	 * <pre>
	hm_tools.js_css.js_files_paths =
	 </pre>
	 * 
	 * 若无，则使用user.dir
	 * 
	 * 
	 * @return
	 */
	public String getJsFilesPaths() {
		// The default is computed on every call by walking all property sources, so the configured
		// value wins and user.dir is used only when the key is absent or blank.
		return this.getProperty(js_files_paths, this.getApplicationConfig().getProperty("user.dir"));
	}
	
	/**
	 * 在配置文件中配置查找css文件路径
	 * <pre>
	hm_tools.js_css.css_files_paths =
	 </pre>
	 * 
	 * 若无，则使用user.dir
	 * 
	 * 
	 * @return
	 */
	public String getCssFilesPaths() {
		return this.getProperty(css_files_paths, this.getApplicationConfig().getProperty("user.dir"));
	}
	
	/**
	 * 在配置文件中配置字符集，，若无，则使用默认字符集：UTF-8
	 * <pre>
	hm_tools.js_css.encoding = UTF-8
	 </pre>
	 * 
	 * 查找静态资源，使用的字符编码：UTF-8
	 * 
	 * @return
	 */
	public String getEncoding() {
		return this.getProperty(encoding, "UTF-8");
	}
	
	/**
	 * 在配置文件中配置获取js资源列表的路径
	 * <pre>
	hm_tools.js_css.list_js_uri='/list/js'
	 </pre>
	 * 
	 * 获取当前系统的所有js资源列表的路径
	 * 
	 * @return 默认值为/list/js
	 */
	public String getListJsUri() {
		return this.getProperty(list_js_uri, "/list/js");
	}
	
	/**
	 * 在配置文件中配置获取css资源列表的路径
	 * <pre>
	hm_tools.js_css.list_css_uri='/list/css'
	 </pre>
	 * 
	 * 获取当前系统的所有css资源列表的路径
	 * 
	 * @return 默认值为/list/css
	 */
	public String getListCssUri() {
		return this.getProperty(list_css_uri, "/list/css");
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	/**
	 * 获取property
	 * @param key
	 * @param defaultValue 默认值
	 * @return
	 */
	private String getProperty(String key,String defaultValue){
		// Example: a value of " /js " becomes "/js", and a value of "   " trims to blank and
		// becomes the default "/js".
		String result = this.applicationContext.getEnvironment().getProperty(key, defaultValue).trim();
		if(StringTools.isBlank(result)){
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * 获取配置文件对象属性
	 * @return 失败，返回空的Properties；
	 */
	public Properties getApplicationConfig(){
		Properties result = new Properties();
		if(this.applicationContext == null){
			return result;
		}
		// The cast requires a ConfigurableApplicationContext; any other context type throws
		// ClassCastException.
		ConfigurableApplicationContext cac = (ConfigurableApplicationContext)applicationContext;
		ConfigurableEnvironment env = cac.getEnvironment();
		MutablePropertySources propertySources = env.getPropertySources();
		Iterator<PropertySource<?>> iterator = propertySources.iterator();
		while(iterator.hasNext()){
			PropertySource<?> ps = iterator.next();
			// Every source is logged at info level on each call, so each path getter logs the
			// whole source list.
			logger.info("PropertySource ==>>" + ps.toString());
			Object source = ps.getSource();
			// Only sources whose backing object is a Properties contribute; map-backed sources are
			// skipped. For a key in several sources, putAll keeps the one met last in iteration
			// order.
			if(Properties.class.isInstance(source)){
				logger.debug("成功加载配置信息：" + source.toString());
				result.putAll((Properties)source);
			}
		}
		return result;
	}
	
	@Override
	public void configurePathMatch(PathMatchConfigurer configurer) {
		// Only delegates to the default, so Spring's path matching is left unchanged.
		super.configurePathMatch(configurer);
		
		
	}
	

}
