/*
 * Loads CSS text into a static map keyed by lowercase file name, first from the classpath roots
 * and then from the comma-separated directories in the configuration, and joins stored entries on
 * request. init runs after injection and again on each refresh, which clears the map first. The
 * getCss lookups trim and lowercase the requested names to match the stored keys, and
 * listCssFilenames returns those keys sorted.
 */
package top.welrovel.cssManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import top.welrovel.autoConfiguration.JsCssAutoConfiguration;
import top.welrovel.base.CharsetGuessTools;
import top.welrovel.base.StringTools;
import top.welrovel.common.CommonTools;

/**
 * 一个简单的Css文件管理类
 *
 */
@Component
public class CssManagerDefault implements ICssManager {

	protected final Logger logger = LoggerFactory.getLogger(CssManagerDefault.class);
	
	/**css代码仓库*/
	// Shared by every instance; the synchronized methods keep readers out during a refresh.
	private static Map<String,String> CSS_REPERTORY =new HashMap<String,String>();
	
	@Autowired
	private JsCssAutoConfiguration jsCssAutoConfiguration;
	
	/**要加载的文件路径*/
	private List<File> filePaths = new ArrayList<File>();
	
	/**css文件默认编码*/
	private String encoding = "UTF-8";

	

	@PostConstruct
	@Override
	public synchronized void init() {
		String cssFilesPathStr = jsCssAutoConfiguration.getCssFilesPaths();
		logger.info("监控css的磁盘路径有：{}",cssFilesPathStr);
		String[] pathsArr = cssFilesPathStr.split(",");
		List<String> pathList = Arrays.asList(pathsArr);
		for (String path : pathList) {
			filePaths.add(new File(path));
		}
		
		encoding = jsCssAutoConfiguration.getEncoding();
		
		String[] extensions={"css"};
		//尝试是从class路径中加载
		try {
			// getResources("") enumerates the classpath root URLs, which are handed with the
			// encoding, the shared map and the css extension to CommonTools.
			Enumeration<URL> resources = Thread.currentThread().getContextClassLoader().getResources("");
			CommonTools.loadContent(encoding,resources, CSS_REPERTORY, extensions);
		} catch (IOException e1) {
			// A classpath failure is only logged, so the configured directories below are still
			// loaded.
			logger.error("尝试从classpath中加载资源失败：" + e1.getMessage(),e1);
		}
		
		//尝试从配置的路径中加载
		for(File pathTmp:filePaths){
			try {
				if(pathTmp.isDirectory() && pathTmp.exists()){
					Collection<File> cssFilesTmp = FileUtils.listFiles(pathTmp, extensions,true);
					for(File fileTmp:cssFilesTmp){
						String fileName = fileTmp.getName();
						//猜测文件编码，猜测不出时使用默认编码
						byte[] byteArray = FileUtils.readFileToByteArray(fileTmp);
						String guessedEncoding = CharsetGuessTools.doGuess(byteArray);
						// A blank guess falls back to the configured encoding.
						if(StringTools.isBlank(guessedEncoding)){
							guessedEncoding = encoding;
						}
						String fileContent = FileUtils.readFileToString(fileTmp, guessedEncoding);
						// Logs at most 20 characters: a 50-character file shows its first 20
						// followed by "...", while a 12-character file shows all 12.
						logger.debug("猜测文件{}的字符编码为：{}，内容摘要有：{}",fileName,guessedEncoding,StringTools.isBlank(fileContent)?"":fileContent.length()<20?fileContent:(fileContent.substring(0, 20))+"...");
						
						// Only the file name forms the key, so a later file with the same
						// lowercase name, from another directory or from the classpath pass,
						// replaces the earlier entry.
						CSS_REPERTORY.put(fileName.toLowerCase(), fileContent);
					}
				}
			} catch (Exception e) {
				// A failing file ends the loop for its own directory only; entries stored before
				// the failure stay, and the next directory is still tried.
				logger.error("获取" + pathTmp.getAbsolutePath() +"目录下的css文件失败" + e.getMessage(),e);
			}
		}
		
		logger.info("当前成功加载css文件总条数是：{}",CSS_REPERTORY.size());
	}
	
	
	public synchronized void destory(){
		if(CSS_REPERTORY != null){
			CSS_REPERTORY.clear();
		}
	}
	

	@Override
	public synchronized boolean refresh() {
		// Stays false only when destory or init throws out of here; loading errors that init
		// catches itself still give true.
		boolean result = false;
		try {
			this.destory();
			this.init();
			result = true;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return result;
	}

	@Override
	public String getCss(String cssNames) {
		if(cssNames != null && !"".equals(cssNames)){
			String[] cssNamesArr = cssNames.split(",");
			return this.getCss(cssNamesArr);
		}
		return "\n\r";
	}

	@Override
	public String getCss(List<String> cssNames) {
		if(cssNames != null && cssNames.size()>0){
			String[] cssNamesArr = cssNames.toArray(new String[]{});
			return this.getCss(cssNamesArr);
		}
		return "\n\r";
	}

	@Override
	public synchronized String getCss(String[] cssNames) {
		StringBuffer sb_result = new StringBuffer("\n\r");
		if(cssNames != null && cssNames.length>0){
			for (String fileName : cssNames) {
				// Trimming and lowercasing match the keys written by init, so " Main.CSS" finds
				// "main.css".
				String css_content_tmp = CSS_REPERTORY.get(fileName.trim().toLowerCase());
				// Unknown names and empty contents are skipped; for ["a.css","x.css"] with only
				// a.css stored, the result is "\n\r", then a.css content, then "\n\r".
				if(css_content_tmp != null && !"".equals(css_content_tmp)){
					sb_result.append(css_content_tmp + "\n\r");
				}
			}
			return sb_result.toString();
		}
		return "\n\r";
	}
	
	
	public synchronized List<String> listCssFilenames(){
		List<String> result = new ArrayList<String>();
		if(CSS_REPERTORY != null){
			Set<String> keySet = CSS_REPERTORY.keySet();
			result.addAll(keySet);
			// Returns a sorted copy, so callers can change the list without touching the map.
			Collections.sort(result);
		}
		return result;
	}
}
