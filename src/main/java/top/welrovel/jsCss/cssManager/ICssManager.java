/*
 * Contract for loading, reloading, listing and serving css resources by name, as CssManagerDefault
 * implements it.
 */
package top.welrovel.jsCss.cssManager;

import java.util.List;

import top.welrovel.jsCss.common.ResourcesBean;

/**
 * <b>功能说明: css资源文件的管理</b><br>
 *	
 */
public interface ICssManager {
	
	void init();
	
	void destory();
	
	boolean refresh();
	
	String getCss(String cssNames);
	
	String getCss(List<String> cssNames);
	
	String getCss(String[] cssNames);

	List<String> listCssFilenames();
	
	List<ResourcesBean> listResourcesBeans();
}
