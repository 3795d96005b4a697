package top.welrovel.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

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
	 * Static for the JVM and never cleared: each jar is scanned at most once per suffix set, even
	 * if the repertory is emptied later.
	 */
	private static List<String> readedJarFiles = new ArrayList<>();

	/**
	 * 从指定的资源地址（jar包或文件目录）中，加载指定后缀的静态资源文件内容
	 * @param encoding 无法猜测文件字符编码时，使用的字符编码
	 * @param resources 资源url地址集合，支持 jar: 与 file: 开头的地址
	 * @param repertory 二级资源缓存，用于保存加载出来的静态资源文本内容；<br>key是小写的文件名称String
					<br> value是文件内容String
	 * @param suffixes 要加载的静态资源文件的名称的后缀
	 */
	public static void loadContent(String encoding ,Enumeration<URL> resources,Map<String, String> repertory,String... suffixes){
		// Null or empty input leaves the repertory untouched.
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
			// Only the part before the first "!/" is used, with "jar:" removed and "/" appended.
			// "jar:file:/app.jar!/static" gives "file:/app.jar/".
			if(urlResStr.toUpperCase().startsWith("JAR")){
				JarFile jarFile = null;
				try {
					String[] urlResArr = urlResStr.split("!/");
					URL jarFileURL = new URL(urlResArr[0].replaceFirst("jar:", "") + "/");
					
					//避免重复加载jar包内的静态资源
					String key = jarFileURL.toString().toUpperCase() + Arrays.toString(suffixes).toUpperCase();
					if(readedJarFiles.contains(key)){
						logger.info("已从jarFileURL（{}）加载过静态资源。。。 ",jarFileURL);
						continue;
					}else{
						readedJarFiles.add(key);
					}
					
					logger.info("jarFileURL >> " + jarFileURL);
					URI uri = jarFileURL.toURI();
					logger.info("uri >>> " + uri);
					File file = new File(uri);
					jarFile = new JarFile(file);
					Enumeration<JarEntry> entries = jarFile.entries();
					JarEntry jarEntry = null;
					// The whole outer jar is scanned, not just the path after "!/", so matching
					// entries from every folder are loaded.
					while(entries.hasMoreElements()){
						jarEntry = entries.nextElement();
						String name = jarEntry.getName();
						
						// Nested jars are read one level deep only, as streams.
						if(name.toUpperCase().endsWith("JAR")){//处理spring-boot启动的jar包，无法直接递归读取静态资源文件，在此处进行递归
							logger.debug("尝试从{}中读取静态资源。。。",name);
							InputStream inputStream = jarFile.getInputStream(jarEntry) ;
							JarInputStream jis = new JarInputStream(inputStream);
							JarEntry subJarEntry = null;
							while ((subJarEntry = jis.getNextJarEntry()) != null) {
								String subName = subJarEntry.getName();
								for(String suffix : suffixes){
									if( subName.toUpperCase().endsWith(suffix.toUpperCase()) ){
										// JarInputStream ends at the current entry's boundary, so
										// only this entry's bytes are read.
										byte[] byteArray = IOUtils.toByteArray(jis);
										String guessedEncoding = CharsetGuessTools.doGuess(byteArray);
										if(StringTools.isBlank(guessedEncoding)){
											guessedEncoding = encoding;
										}
										// An unknown charset name throws here, which skips the
										// rest of this URL through the catch below.
										String content = new String(byteArray,guessedEncoding);
										// The key is the lower-case bare file name, so same-named
										// files in different folders or jars overwrite each other
										// and the last one loaded wins.
										repertory.put(FilenameUtils.getName(subName).toLowerCase(), content);
										logger.debug("成功添加资源内容，猜测文件{}的字符编码为：{}，内容摘要有：{}",subName,guessedEncoding,StringTools.isBlank(content)?"":(content.length()<20?content:content.substring(0, 20) + "..."));
										// A name matching several suffixes is stored once.
										break;
									}
								}
			                }
						}else{
							for(String suffix : suffixes){
								if( name.toUpperCase().endsWith(suffix.toUpperCase()) ){
									InputStream inputStream = jarFile.getInputStream(jarEntry);
									byte[] byteArray = IOUtils.toByteArray(inputStream);
									String guessedEncoding = CharsetGuessTools.doGuess(byteArray);
									if(StringTools.isBlank(guessedEncoding)){
										guessedEncoding = encoding;
									}
									String content = new String(byteArray,guessedEncoding);
									repertory.put(FilenameUtils.getName(name).toLowerCase(), content);
									logger.debug("成功添加资源内容，猜测文件{}的字符编码为：{}，内容摘要有：{}",name,guessedEncoding,StringTools.isBlank(content)?"":(content.length()<20?content:content.substring(0, 20) + "..."));
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					// Failures are logged per URL and loading continues with the next one.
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
					String fileStr = urlRes.getFile();
					File file = new File(fileStr);
					if(file.isDirectory()){
						// commons-io matches "." plus each suffix, so suffixes here must be bare
						// extensions like "js"; the jar branch uses plain endsWith instead.
						Collection<File> listFiles = FileUtils.listFiles(file, suffixes, true);
						for(File tmp : listFiles){
							String name = tmp.getName();
							byte[] byteArray = FileUtils.readFileToByteArray(tmp);
							String guessedEncoding = CharsetGuessTools.doGuess(byteArray);
							if(StringTools.isBlank(guessedEncoding)){
								guessedEncoding = encoding;
							}
							String content = new String(byteArray,guessedEncoding);
							repertory.put(FilenameUtils.getName(name).toLowerCase(), content);
							logger.debug("成功添加资源内容，猜测文件{}的字符编码为：{}，内容摘要有：{}",name,guessedEncoding,StringTools.isBlank(content)?"":(content.length()<20?content:content.substring(0, 20) + "..."));
						}
					}else{
						// A single file URL is loaded only when its name ends with one of the
						// suffixes.
						for(String suffix : suffixes){
							String name = file.getName();
							if( name.toUpperCase().endsWith(suffix.toUpperCase()) ){
								byte[] byteArray = FileUtils.readFileToByteArray(file);
								String guessedEncoding = CharsetGuessTools.doGuess(byteArray);
								if(StringTools.isBlank(guessedEncoding)){
									guessedEncoding = encoding;
								}
								String content = new String(byteArray,guessedEncoding);
								repertory.put(FilenameUtils.getName(name).toLowerCase(), content);
								logger.debug("成功添加资源内容，猜测文件{}的字符编码为：{}，内容摘要有：{}",name,guessedEncoding,StringTools.isBlank(content)?"":(content.length()<20?content:content.substring(0, 20) + "..."));
								break;
							}
						}
					}
				} catch (Exception e) {
					logger.error("从" + urlResStr + "加载静态资源。。。" + e.getMessage(), e);
				}
			}
		}
	}
	

	
	
}
