package top.welrovel.jsManager;

import java.util.List;

/**
 * javascript管理器的接口
 *
 */
public interface IJavascriptManager {

	/**
	 * 初始化js仓库
	 */
	public void init();
	
	/**
	 * 清除js仓库
	 */
	public void destory();
	
	/**
	 * 根据js文件名，获取js文件内容
	 * @param jsNames js文件名，可以用逗号分隔
	 * @return
	 */
	public String getJs(String jsNames);
	
	/**
	 * 根据js文件名，获取js文件内容
	 * @param jsNames 一组js文件文件名
	 * @return
	 */
	public String getJs(List<String> jsNames);
	
	/**
	 * 根据js文件名，获取js文件内容
	 * @param jsNames 一组js文件文件名
	 * @return
	 */
	public String getJs(String[] jsNames);
	
	/**
	 * 刷新js仓库
	 * @return
	 */
	public boolean refresh();
	
	/**
	 * 列出所有js文件名
	 * @return
	 */
	public List<String> listJsFilenames();
}
