package top.welrovel.cssManager;

import java.util.List;

/**
 * Css文件管理接口
 *
 */
public interface ICssManager {
	
	/**
	 * 初始化，加载所有的css到缓存中
	 */
	public void init();
	
	/**
	 * 销毁缓存
	 */
	public void destory();
	
	/**
	 * 刷新缓存
	 * @return
	 */
	public boolean refresh();
	
	/**
	 * 根据css文件名，获取一定数量css文件代码
	 * @param cssNames	以逗号分割的css文件名
	 * @return
	 */
	public String getCss(String cssNames);
	
	/**
	 * 根据css文件名，获取一定数量css文件代码
	 * @param cssNames
	 * @return
	 */
	public String getCss(List<String> cssNames);
	
	/**
	 * 根据css文件名，获取一定数量css文件代码
	 * @param cssNames	一组css文件名
	 * @return
	 */
	public String getCss(String[] cssNames);
	
	/**
	 * 列出所有css文件名
	 * @return
	 */
	public List<String> listCssFilenames();
	
	

}
