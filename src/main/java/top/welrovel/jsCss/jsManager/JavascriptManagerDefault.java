/*
 * Holds the loaded JavaScript files in a static map keyed by lower-case file name and serves them
 * merged on request. init fills the map through CommonTools.loadPaths from the configured paths
 * and encoding, destory empties it, and refresh runs the two in that order. All getJs overloads
 * end in the array form, which looks up each name by suffix and joins the bannered contents in
 * request order.
 */
package top.welrovel.jsCss.jsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import top.welrovel.jsCss.autoConfiguration.JsCssAutoConfiguration;
import top.welrovel.jsCss.common.CommonTools;
import top.welrovel.jsCss.common.RepertoryTools;
import top.welrovel.jsCss.common.ResourcesBean;

/**
 * <b>功能说明: js资源文件的管理</b><br>
 *	
 */
@Component
public class JavascriptManagerDefault implements IJavascriptManager{
	protected final Logger logger = LoggerFactory.getLogger(JavascriptManagerDefault.class);
	
	/**
	 * Static, so every instance and every refresh share the same map. The bean's synchronized
	 * methods keep readers out while a refresh empties and refills it.
	 */
	private static Map<String,ResourcesBean> JS_REPERTORY = new HashMap<String, ResourcesBean>();
	
	@Autowired
	private JsCssAutoConfiguration jsCssAutoConfiguration;

	@Override
	@PostConstruct
	public synchronized void init() {
		String jsFilesPathStr = this.jsCssAutoConfiguration.getJsFilesPaths();
		logger.info("监控js的磁盘路径有：{}",jsFilesPathStr);
		// The map is passed in and filled in place; JS_REPERTORY itself is never reassigned, so
		// readers always hold the same map.
		CommonTools.loadPaths(this.jsCssAutoConfiguration.getEncoding(), jsFilesPathStr, JS_REPERTORY, "js", "JS");
		logger.info("当前成功加载js文件总条数是：{}",JS_REPERTORY.size());
	}

	@Override
	@PreDestroy
	public synchronized void destory() {
		JS_REPERTORY.clear();
	}

	@Override
	public synchronized boolean refresh() {
		try {
			// Clearing first makes files removed from disk disappear after a refresh; both calls
			// take the same monitor again, which Java's reentrant locks allow.
			this.destory();
			this.init();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	@Override
	public String getJs(String jsFileNames) {
		// "app,hello" becomes {"app", "hello"}; blanks around names are not stripped here, but
		// findBySuffix trims each one. A null string yields just "\n\r".
		return getJs(jsFileNames == null ? null : jsFileNames.split(","));
	}

	@Override
	public String getJs(List<String> jsFileNames) {
		return getJs(jsFileNames == null ? null : jsFileNames.toArray(new String[0]));
	}

	@Override
	public synchronized String getJs(String[] jsFileNames) {
		// Names with no matching file are skipped silently.
		return RepertoryTools.joinContents(jsFileNames, this::getOneJsContent);
	}

	/**
	 * Null when no key ends with the name plus ".js", which joinContents treats as a skip.
	 */
	private String getOneJsContent(String keyWord){
		ResourcesBean resourcesBean = RepertoryTools.findBySuffix(JS_REPERTORY, keyWord, ".js");
		return resourcesBean == null ? null : RepertoryTools.banner(resourcesBean, resourcesBean.getFileContent());
	}

	@Override
	public synchronized List<String> listJsFilenames() {
		// A new list is built under the lock, so callers may iterate it while a later refresh
		// runs.
		return RepertoryTools.sortedKeys(JS_REPERTORY);
	}

	@Override
	public synchronized List<ResourcesBean> listResourcesBeans() {
		return RepertoryTools.sortedBeans(JS_REPERTORY);
	}

}
