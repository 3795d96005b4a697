package top.welrovel.jsCss.common;

import org.apache.commons.io.FilenameUtils;

/**
 * <b>功能说明: 一个加载到内存中的静态资源文件</b><br>
 * For "static/css/site.css": rootPath "static", fileRelativePath "css/site.css",
 * fileRelativeDir "css/", fileBaseName "site".
 */
public class ResourcesBean {

	/** 文件所在的classpath根目录 */
	private final String rootPath;

	/** 文件在根目录下的路径，以“/”分隔 */
	private final String fileRelativePath;

	/** 文件内容 */
	private final String fileContent;

	public ResourcesBean(String rootPath, String fileRelativePath, String fileContent) {
		this.rootPath = rootPath;
		this.fileRelativePath = fileRelativePath;
		this.fileContent = fileContent;
	}

	public String getRootPath() {
		return rootPath;
	}

	public String getFileRelativePath() {
		return fileRelativePath;
	}

	/**
	 * Keeps the trailing "/" ("" at the root), so a relative url resolves inside this folder.
	 */
	public String getFileRelativeDir() {
		return FilenameUtils.getPath(fileRelativePath);
	}

	public String getFileBaseName() {
		return FilenameUtils.getBaseName(fileRelativePath);
	}

	public String getFileContent() {
		return fileContent;
	}
}
