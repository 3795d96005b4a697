/*
 * Supplies the settings for the js/css resource managers and scans the css, js and src manager
 * packages. EnableJsCss imports it, and it applies unless hm_tools.js_css.enabled is false; a
 * missing key counts as on. Spring hands it the ApplicationContext through setApplicationContext.
 * Each getter then reads one hm_tools.js_css.* key from that context's Environment through
 * getProperty, falling back to a built-in default. getApplicationConfig returns a merged copy of
 * every Properties-backed configuration source.
 */
package top.welrovel.jsCss.autoConfiguration;

import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

import top.welrovel.base.StringTools;

/**
 * <b>功能说明: HmJsCss自动配置类</b><br>
 */
@Configuration
@ComponentScan(basePackages={
		"top.welrovel.jsCss.cssManager",
		"top.welrovel.jsCss.jsManager",
		"top.welrovel.jsCss.srcManager"
})
@ConditionalOnProperty(prefix="hm_tools.js_css", value="enabled", matchIfMissing=true)
public class JsCssAutoConfiguration extends WebMvcConfigurerAdapter implements ApplicationContextAware{

	private final Logger logger = LoggerFactory.getLogger(JsCssAutoConfiguration.class);
	
	private ApplicationContext applicationContext;
	
	// Every key is this prefix plus a suffix, so js_uri reads hm_tools.js_css.js_uri; the trailing
	// dot lets the suffixes be appended directly.
	public static final String prefix = "hm_tools.js_css.";
	
	public static final String enabled = prefix+"enabled";
	
	/**
	 *	application.properties
	 */
	public static final String js_uri = prefix+"js_uri";
	
	public static final String yui_js_uri = prefix+"yui.js_uri";
	
	public static final String css_uri = prefix+"css_uri";
	
	public static final String yui_css_uri = prefix+"yui.css_uri";
	
	public static final String refresh_js_uri = prefix+"refresh_js_uri";
	
	public static final String refresh_css_uri = prefix+"refresh_css_uri";
	
	public static final String js_files_paths = prefix+"js_files_paths";
	
	public static final String css_files_paths = prefix+"css_files_paths";
	
	public static final String encoding = prefix+"encoding";
	
	public static final String list_js_uri = prefix+"list_js_uri";
	
	public static final String list_css_uri = prefix+"list_css_uri";
	
	public static final String src_uri = prefix+"src_uri";
	/**
	 * 默认在哪一些目录下搜索js/css静态资源文件
	 */
	private static final String DEFAULT_STATIC_PATHS = "static,resources";
	
	public String getSrcUri(){
		// Base of the src URI; CssManagerDefault places it between the server root and a file's
		// folder when it rewrites url() values.
		return getProperty(src_uri, "/src");
	}
	
	/**
	 * 获取jscss是否开启的状态值
	 * @return
	 */
	public boolean getEnabled(){
		// parseBoolean gives true only for 'true' in any letter case, so 'yes' or '1' makes this
		// false, while a missing or blank key keeps true.
		boolean result = true;
		String property = getProperty(enabled, String.valueOf(result));
		try {
			result = Boolean.parseBoolean(property);
		} catch (Exception e) {
		}
		return result;
	}
	
	public  String getJsUri(){
		return getProperty(js_uri, "/js");
	}
	
	public String getYuiJsUri(){
		return getProperty(yui_js_uri,"/yui/js");
	}
	
	public String getCssUri(){
		return getProperty(css_uri, "/css");
	}
	
	public String getYuiCssUri(){
		return getProperty(yui_css_uri, "/yui/css");
	}
	
	public String getRefreshJsUri(){
		return getProperty(refresh_js_uri, "/refresh/js");
	}
	
	public String getRefreshCssUri(){
		return getProperty(refresh_css_uri, "/refresh/css");
	}
	
	public String getJsFilesPaths(){
		// The js and css path getters share DEFAULT_STATIC_PATHS, so both search the same folders
		// unless their own key is set.
		return getProperty(js_files_paths,DEFAULT_STATIC_PATHS);
	}
	
	public String getCssFilesPaths(){
		return getProperty(css_files_paths,DEFAULT_STATIC_PATHS);
	}
	
	public String getEncoding(){
		return getProperty(encoding,"UTF-8");
	}
	
	public String getListJsUri(){
		return getProperty(list_js_uri,"/list/js");
	}
	
	public String getListCssUri(){
		return getProperty(list_css_uri,"/list/css");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	/**
	 *	获取application中key对应的String属性值。 
	 *	若key在applicaion中找不到，则返回defaultValue 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	private String getProperty(String key,String defaultValue){
		// The Environment returns defaultValue when the key is absent. A present value is trimmed,
		// and if only blanks remain, as with 'js_uri=   ', the default is used too.
		String result = applicationContext.getEnvironment().getProperty(key, defaultValue).trim();
		if (StringTools.isBlank(result)) {
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * 获取所有Properties类型配置源中的属性和属性值
	 * @return
	 */
	public Properties getApplicationConfig(){
		// With no context yet, this returns an empty Properties instead of failing.
		Properties result = new Properties();
		if(applicationContext == null){
			return result;
		}
		MutablePropertySources propertySources = ((ConfigurableApplicationContext) applicationContext).getEnvironment().getPropertySources();  
		Iterator<PropertySource<?>> iterator = propertySources.iterator();  
        // Sources are walked in the Environment's order and merged with putAll, so a key found in
        // several sources ends up with the value from the one met last. Sources not backed by
        // java.util.Properties are only logged.
        while (iterator.hasNext()) {  
            PropertySource<?> ps = iterator.next();  
            logger.info("PropertySource ==>>" +ps.toString());
            Object source = ps.getSource();
            if (Properties.class.isInstance(source)) {
				logger.debug("成功加载配置信息："+ps.getName());
				result.putAll((Properties)source);
			}
        }
		return result;
	}
    
    /**
     * 配置路径映射
     */
    @Override 
    public void configurePathMatch(PathMatchConfigurer configurer) {
        super.configurePathMatch(configurer); 
    }
	
}
