package top.welrovel.jsCss.jsManager;

import java.util.List;

import top.welrovel.jsCss.common.ResourcesBean;

/**
 * Contract for serving js files: each getJs overload takes the same file names as a
 * comma-separated string, a list or an array. refresh reports success as a boolean.
 */
public interface IJavascriptManager {

	/**
	 * 初始化
	 */
	public void init();
	
	/**
	 * 销毁
	 */
	public void destory();
	
	/**
	 *	获取js 
	 * @param jsFileNames js文件名称。
	 * <br/>例如："common.js,main.js" 表示获取 common.js 和 main.js
	 * <br/>例如："common.js" 或者 "common" 表示获取 common.js
	 * @return
	 */
	public String getJs(String jsFileNames);
	
	/**
	 * 获取js
	 * @param jsFileNames js文件名称
	 * @return
	 */
	public String getJs(List<String> jsFileNames);
	
	/**
	 * 获取js
	 * @param jsFileNames js文件名称
	 * @return
	 */
	public String getJs(String[] jsFileNames);

	/**
	 * 刷新
	 * @return 刷新成功则会返回 true，否则刷新失败会返回 false
	 */
	public boolean refresh();
	
	/**
	 * 将js目录及子目录下所有文件名称列出来
	 * @return
	 */
	public List<String> listJsFilenames();
	
	/**
	 * 将js目录及子目录下所有文件名称列出来
	 * @return
	 */
	public List<ResourcesBean> listResourcesBeans();
}
