/*
 * Holds the hm_tools.js_css settings bound by Spring Boot; every getter substitutes a default when
 * its value is null or empty. URI defaults are fixed paths, while the two file-path getters
 * default to a subdirectory of the working directory and create it when it is read. Values are
 * otherwise returned as set, untrimmed; the auto-configuration splits the path lists on commas.
 */
package top.welrovel.configurationManager;

import java.io.File;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix="hm_tools.js_css")
public class JsCssProperties {
	
	//处理js文件的url地址
	private String js_uri;
	
	//处理css文件的url地址
	private String css_uri;
	
	//重新加载js文件的url地址
	private String refresh_js_uri;
	
	//重新加载css文件的url地址
	private String refresh_css_uri;
	
	//js文件所在地址（可以有多个）
	private String js_files_paths;
	
	//css文件所在地址（可以有多个）
	private String css_files_paths;
	
	//文件编码方式
	private String encoding;
	
	//查看系统加载的所有js文件列表
	private String list_js_uri;
	
	//查看系统加载的所有css文件列表
	private String list_css_uri;
	
	

	public String getJs_uri() {
		// Only null or exactly empty falls back, so an unset value gives "/get_js", while a blank
		// "  " is returned unchanged; the other URI getters follow the same rule.
		return js_uri == null || "".equals(js_uri)?"/get_js":js_uri;
	}

	public void setJs_uri(String js_uri) {
		this.js_uri = js_uri;
	}

	public String getCss_uri() {
		return css_uri == null || "".equals(css_uri)?"/get_css":css_uri;
	}

	public void setCss_uri(String css_uri) {
		this.css_uri = css_uri;
	}

	public String getRefresh_js_uri() {
		return refresh_js_uri == null || "".equals(refresh_js_uri)?"/refresh_js":refresh_js_uri;
	}

	public void setRefresh_js_uri(String refresh_js_uri) {
		this.refresh_js_uri = refresh_js_uri;
	}

	public String getRefresh_css_uri() {
		return refresh_css_uri == null || "".equals(refresh_css_uri)?"/refresh_css":refresh_css_uri;
	}

	public void setRefresh_css_uri(String refresh_css_uri) {
		this.refresh_css_uri = refresh_css_uri;
	}

	public String getJs_files_paths() {
		// With user.dir /srv/app and "/" as separator, the default is /srv/app/hm_javascript/.
		if(js_files_paths == null || "".equals(js_files_paths)){
			String projectPath = System.getProperty("user.dir");
			String result = projectPath+File.separator+"hm_javascript"+File.separator;
			//若目录不存在，则自动创建
			File tmp = new File(result);
			// Checked on every read that falls back, so a directory deleted at run time is created
			// again by the next call.
			if(!tmp.exists()){
				// mkdirs also creates missing parents. Its result is not checked, so a failed
				// creation shows up only as the path being dropped by the auto-configuration's
				// isDirectory test.
				tmp.mkdirs();
			}
			return result;
		}
		return js_files_paths;
	}

	public void setJs_files_paths(String js_files_paths) {
		this.js_files_paths = js_files_paths;
	}

	public String getCss_files_paths() {
		if(css_files_paths == null || "".equals(css_files_paths)){
			String projectPath = System.getProperty("user.dir");
			// Same rule as the JavaScript paths, with hm_css as the default subdirectory.
			String result = projectPath+File.separator+"hm_css"+File.separator;
			//若目录不存在，则自动创建
			File tmp = new File(result);
			if(!tmp.exists()){
				tmp.mkdirs();
			}
			return result;
		}
		return css_files_paths;
	}

	public void setCss_files_paths(String css_files_paths) {
		this.css_files_paths = css_files_paths;
	}

	public String getEncoding() {
		// Passed to both managers' init as the charset name; only null or empty gives UTF-8.
		return encoding == null || "".equals(encoding)?"UTF-8":encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getList_js_uri() {
		return list_js_uri == null || "".equals(list_js_uri)?"/list_js":list_js_uri;
	}

	public void setList_js_uri(String list_js_uri) {
		this.list_js_uri = list_js_uri;
	}

	public String getList_css_uri() {
		return list_css_uri == null || "".equals(list_css_uri)?"/list_css":list_css_uri;
	}

	public void setList_css_uri(String list_css_uri) {
		this.list_css_uri = list_css_uri;
	}

}
