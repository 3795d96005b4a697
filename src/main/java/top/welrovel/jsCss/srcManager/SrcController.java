/*
 * Serves classpath files for GET requests under a prefix taken from hm_tools.js_css.src_uri, or
 * /src. The handler takes the whole path after that prefix and normalizes it. It then checks that
 * the path lies below one of the configured css or js roots and streams the file from the thread
 * context class loader, with a MIME type looked up from its extension. A missing or rejected file
 * gets a 404, and an IOException while copying gets a 500.
 */
package top.welrovel.jsCss.srcManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.HandlerMapping;

import top.welrovel.base.StringTools;
import top.welrovel.conversion.Extension2MimeTools;
import top.welrovel.jsCss.autoConfiguration.JsCssAutoConfiguration;

@Controller
public class SrcController {
	
	private final Logger logger = LoggerFactory.getLogger(SrcController.class);
	
	/**
	 * Supplies the comma-separated css and js root lists, which are read again on each request.
	 */
	@Autowired
	private JsCssAutoConfiguration jsCssAutoConfiguration;
	
	/**
	 * 根据js或css文件名获取文件
	 * @param srcName 文件名，例如：hm-tools-jsCss.css
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "#{'${hm_tools.js_css.src_uri:}'?:'/src'}/**/{srcName}", method = RequestMethod.GET)
	public void getSrc(@PathVariable("srcName") String srcName,HttpServletRequest request,HttpServletResponse response) {
		// The path-variable value is replaced by the full path after the prefix, so a request for
		// /src/static/css/a.css gives "static/css/a.css", not just "a.css".
		srcName = extractPathFromPattern(request);
		logger.debug("当前请求的静态资源是：{}", srcName);
		String cssFilesPaths = this.jsCssAutoConfiguration.getCssFilesPaths();
		String jsFilesPaths = this.jsCssAutoConfiguration.getJsFilesPaths();
		
		///如果css或者js目录都没有配置
		if(StringTools.isAllBlank(cssFilesPaths,jsFilesPaths)){
			// An IOException from sendError is ignored, and the method returns in any case.
			try {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (IOException e) {
			}
			return;
		}
		
		///设置合法的文件路径
		Set<String> srcPaths = new HashSet<>();
		// Css and js roots go into one set, so a root listed in both counts once and any root can
		// serve any file type; for example "static/css , static/js" gives {"static/css",
		// "static/js"}.
		if(StringTools.isNotBlank(cssFilesPaths)){
			// Roots are split on commas, with the blanks around each comma dropped.
			String[] cssPathsArr = cssFilesPaths.split("\\s*,\\s*");
			srcPaths.addAll(Arrays.asList(cssPathsArr));
		}
		if(StringTools.isNotBlank(jsFilesPaths)){
			String[] jsPathsArr = jsFilesPaths.split("\\s*,\\s*");
			srcPaths.addAll(Arrays.asList(jsPathsArr));
		}
		logger.debug("合法的根路径有：{}",srcPaths);
		
		///验证合法性
		boolean isSrcValideOK = false;
		// With unix separators, normalize resolves "." and ".." segments, so
		// "static/css/../js/a.js" becomes "static/js/a.js"; it returns null when ".." climbs above
		// the start, as in "static/../../x".
		srcName = srcName == null ? null : FilenameUtils.normalize(srcName, true);
		if(srcName == null){
			try {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (IOException e) {
			}
			return;
		}
		// A root is accepted when the normalized path lies below it, so "static" does not let
		// "staticx/..." through. The first match wins.
		for(String root:srcPaths){
			// With root "static" and path "static/css/a.css", the tested prefix is "static/", so
			// the path matches.
			boolean startsWith = srcName.startsWith(root.endsWith("/") ? root : root + "/");
			if(startsWith){
				isSrcValideOK = true;
				break;
			}
		}
		
		// When no root contains the path, the response is a 404 and the class loader is never
		// consulted.
		if(!isSrcValideOK){
			try {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (IOException e) {
			}
			return;
		}
		
		// The lookup uses the thread context class loader, so roots are classpath-relative names
		// such as "static/css", not file-system directories.
		InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(srcName);
		ServletOutputStream outputStream = null;
		try {
			// This check sits inside the try, so the finally block still runs after the early
			// return.
			if(inputStream == null){
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			// reset clears any headers and buffered content, and the buffer size must be set
			// before any body is written.
			response.reset();
			response.setBufferSize(1024 * 2);
			
			// If the MIME lookup fails, the exception is dropped and the file is sent with no
			// content type set here.
			try {
				//通过文件扩展名获取
				String extension = FilenameUtils.getExtension(srcName);
				String mime = Extension2MimeTools.getMimeByExtension(extension);
				response.setContentType(mime);
			} catch (Exception e) {
			}
			
			outputStream = response.getOutputStream();
			// copyLarge copies in chunks and returns the byte count as a long, so the length stays
			// correct for files past the int range.
			long contentLength = IOUtils.copyLarge(inputStream, outputStream);
			
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentLengthLong(contentLength);
		} catch (IOException e) {
			// A second IOException from sendError is only logged.
			logger.error("获取静态资源文件失败："+e.getMessage(),e);
			try {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
			} catch (IOException e1) {
				logger.error(e1.getMessage(), e1);
			}
		}finally{
			// Both streams are closed on every path that opened them, including the 404 return
			// above, and close failures are only logged.
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error("关闭静态资源文件失败："+e.getMessage(),e);
				}
			}
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error("关闭输出流失败："+e.getMessage(),e);
				}
			}
		}
	}
	
	private String extractPathFromPattern(final HttpServletRequest request){
	    String path = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
	    String bestMatchPattern = (String ) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);

	    AntPathMatcher apm = new AntPathMatcher();
	    return apm.extractPathWithinPattern(bestMatchPattern, path);
	}
}
