/*
 * Reads static text resources such as scripts and stylesheets from classpath directories into a
 * map supplied by the caller. loadPaths splits a comma list of directory names, resolves each name
 * to every matching classpath URL through the context class loader, and passes them to
 * loadContent. loadContent reads jar entries or file-system files whose names end in one of the
 * suffixes, guesses each file's charset and falls back to the given encoding, and stores a
 * ResourcesBean under the lowercased file name. Files with the same name in different folders or
 * URLs share one key, so the one loaded last replaces the others.
 */
package top.welrovel.jsCss.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.welrovel.base.CharsetGuessTools;
import top.welrovel.base.StringTools;

public class CommonTools {
	
	private static Logger logger = LoggerFactory.getLogger(CommonTools.class);

	/**
	 * 获取classpath中所有名为dir的目录地址
	 * @param dir classpath中的目录，例如：static
	 */
	public static Enumeration<URL> getURLs(String dir) throws IOException{
		// One URL comes back per classpath root that holds dir, e.g. both a classes folder and a
		// jar may each supply a "static" URL.
		return Thread.currentThread().getContextClassLoader().getResources(dir);
	}

	/**
	 * 从以逗号分隔的各个classpath目录中，加载指定后缀的静态资源文件内容
	 */
	public static void loadPaths(String encoding, String paths, Map<String, ResourcesBean> repertory, String... suffixes){
		//遍历收集的根路径
		for (String dir : paths.split("\\s*,\\s*")) {
			//从classpath中加载
			try {
				// The regex drops whitespace around commas, so "static , public" gives "static"
				// and "public"; an IOException for one directory is logged and the rest still
				// load.
				loadContent(encoding, dir, getURLs(dir), repertory, suffixes);
			} catch (IOException e1) {
				logger.error("尝试从classpath中加载资源失败："+e1.getMessage(),e1);
			}
		}
	}

	/**
	 * 从指定的资源地址（jar包或文件目录）中，加载指定后缀的静态资源文件内容
	 * @param encoding 无法猜测文件字符编码时，使用的字符编码
	 * @param dir 资源地址对应的classpath目录，例如：static
	 * @param resources 资源url地址集合，支持 jar: 与 file: 开头的地址
	 * @param repertory 二级资源缓存，用于保存加载出来的静态资源文本内容；<br>key是小写的文件名称String
					<br> value是ResourcesBean
	 * @param suffixes 要加载的静态资源文件的名称的后缀
	 */
	public static void loadContent(String encoding, String dir, Enumeration<URL> resources, Map<String, ResourcesBean> repertory, String... suffixes){
		// Nothing is loaded when there are no URLs or no suffixes.
		if(resources == null || !resources.hasMoreElements()){
			return;
		}
		if(suffixes == null || suffixes.length < 1){//必须有文件后缀
			return;
		}
		while(resources.hasMoreElements()){
			URL urlRes = resources.nextElement();
			String urlResStr = urlRes.toString();
			logger.info("从{}加载静态资源。。。",urlResStr);
			// The connection gives the jar, nested ones included, and the folder's entry name.
			// "jar:file:/app.jar!/static" gives only the entries below "static/".
			if(urlResStr.toUpperCase().startsWith("JAR")){
				JarFile jarFile = null;
				try {
					JarURLConnection connection = (JarURLConnection) urlRes.openConnection();
					// Uncached, the jar is this call's own, so closing it leaves the class
					// loader's copy open.
					connection.setUseCaches(false);
					jarFile = connection.getJarFile();
					String folder = connection.getEntryName();
					// The trailing slash stops "static" from also matching entries under
					// "staticfiles/".
					if(!folder.endsWith("/")){
						folder += "/";
					}
					Enumeration<JarEntry> entries = jarFile.entries();
					JarEntry jarEntry = null;
					while(entries.hasMoreElements()){
						jarEntry = entries.nextElement();
						String name = jarEntry.getName();
						
						// Only the files below the URL's folder are loaded.
						if(!jarEntry.isDirectory() && name.startsWith(folder)){
							for(String suffix : suffixes){
								// Suffixes are compared ignoring case, so ".js" matches "APP.JS";
								// the break stores a file only once even if several suffixes
								// match.
								if( name.toUpperCase().endsWith(suffix.toUpperCase()) ){
									InputStream inputStream = jarFile.getInputStream(jarEntry);
									byte[] byteArray = IOUtils.toByteArray(inputStream);
									String guessedEncoding = CharsetGuessTools.doGuess(byteArray);
									if(StringTools.isBlank(guessedEncoding)){
										guessedEncoding = encoding;
									}
									String content = new String(byteArray,guessedEncoding);
									// Example: entry "static/js/lib/a.js" with folder "static/" is
									// stored under key "a.js" with path "js/lib/a.js".
									repertory.put(FilenameUtils.getName(name).toLowerCase(), new ResourcesBean(dir, name.substring(folder.length()), content));
									// The log shows at most the first 20 chars of the content,
									// followed by "...".
									logger.debug("成功添加资源内容，猜测文件{}的字符编码为：{}，内容摘要有：{}",name,guessedEncoding,StringTools.isBlank(content)?"":(content.length()<20?content:content.substring(0, 20) + "..."));
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					// A failure inside a jar ends the scan of that jar's remaining entries, but
					// the outer loop continues with the next URL.
					logger.error("从" + urlResStr + "加载静态资源。。。" + e.getMessage(), e);
				}finally{
					try {
						if(jarFile != null){
							jarFile.close();
						}
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
			}else if(urlResStr.toUpperCase().startsWith("FILE")){//处理开发时，资源文件所在目录
				try {
					// Converting through toURI decodes escapes such as %20 in the path.
					File file = new File(urlRes.toURI());
					if(file.isDirectory()){
						// listFiles treats each suffix as an extension: it prefixes a dot and
						// matches case-sensitively, searching subfolders too, so "js" finds a.js
						// but not A.JS.
						Collection<File> listFiles = FileUtils.listFiles(file, suffixes, true);
						for(File tmp : listFiles){
							String name = tmp.getName();
							byte[] byteArray = FileUtils.readFileToByteArray(tmp);
							String guessedEncoding = CharsetGuessTools.doGuess(byteArray);
							if(StringTools.isBlank(guessedEncoding)){
								guessedEncoding = encoding;
							}
							String content = new String(byteArray,guessedEncoding);
							// Example: root .../static/ and file .../static/js/a.js give the
							// relative path "js/a.js".
							repertory.put(FilenameUtils.getName(name).toLowerCase(), new ResourcesBean(dir, file.toURI().relativize(tmp.toURI()).getPath(), content));
							logger.debug("成功添加资源内容，猜测文件{}的字符编码为：{}，内容摘要有：{}",name,guessedEncoding,StringTools.isBlank(content)?"":(content.length()<20?content:content.substring(0, 20) + "..."));
						}
					}else{
						// When the URL names a single file, its suffix is matched ignoring case
						// and the stored path is just the file name.
						for(String suffix : suffixes){
							String name = file.getName();
							if( name.toUpperCase().endsWith(suffix.toUpperCase()) ){
								byte[] byteArray = FileUtils.readFileToByteArray(file);
								String guessedEncoding = CharsetGuessTools.doGuess(byteArray);
								if(StringTools.isBlank(guessedEncoding)){
									guessedEncoding = encoding;
								}
								String content = new String(byteArray,guessedEncoding);
								repertory.put(FilenameUtils.getName(name).toLowerCase(), new ResourcesBean(dir, name, content));
								logger.debug("成功添加资源内容，猜测文件{}的字符编码为：{}，内容摘要有：{}",name,guessedEncoding,StringTools.isBlank(content)?"":(content.length()<20?content:content.substring(0, 20) + "..."));
								break;
							}
						}
					}
				} catch (Exception e) {
					// The error is logged and loading goes on with the next URL.
					logger.error("从" + urlResStr + "加载静态资源。。。" + e.getMessage(), e);
				}
			}
		}
	}
}
