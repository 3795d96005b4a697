/*
 * Exposes the JavaScript cache over HTTP through Spring MVC handlers that all go through the
 * injected JavaScript manager. A request names one or more comma-separated files and an optional
 * charset and gets their joined text back as application/javascript; a refresh request reloads the
 * cache and answers with its status, and a list request renders an HTML index whose links point
 * back at the serving handler. URI prefixes come from hm_tools.js_css properties, with '/js',
 * '/refresh/js' and '/list/js' as fallbacks in the mapping expressions.
 */
package top.welrovel.jsCss.jsManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

import top.welrovel.jsCss.autoConfiguration.JsCssAutoConfiguration;

/**
 * javascript相关访问的控制类
 *
 */
@Controller
public class JavascriptController {

	private final Logger logger = LoggerFactory.getLogger(JavascriptController.class);
	
	@Autowired
	private IJavascriptManager javascriptManager;
	
	@Autowired
	private JsCssAutoConfiguration jsCssAutoConfiguration;
	
	@SuppressWarnings("unused")
	@RequestMapping(value="#{'${hm_tools.js_css.js_uri:}'?:'/js'}/{jsNames}/")
	public void getJS(@PathVariable(value="jsNames")String jsNames,HttpServletRequest request,HttpServletResponse response){
		// URLs that end with a slash after the names carry no encoding segment, so UTF-8 is filled
		// in here before the full handler runs.
		this.getJS(jsNames, "UTF-8", request, response);
	}
	
	@SuppressWarnings("unused")
	@RequestMapping(value="#{'${hm_tools.js_css.js_uri:}'?:'/js'}/{jsNames}/{encoding}")
	public void getJS(@PathVariable(value="jsNames")String jsNames,@PathVariable(value="encoding")String encoding,HttpServletRequest request,HttpServletResponse response){
		PrintWriter writer = null;
		try {
			// jsNames can list several files, for example /js/a.js,b.js/GBK returns both
			// concatenated and encoded as GBK.
			String jsContent = javascriptManager.getJs(jsNames);
			response.reset();
			response.setBufferSize(2048);
			response.setCharacterEncoding(encoding);
			// Computing the length with the request's charset keeps it equal to what the writer
			// emits; a charset name getBytes cannot resolve throws here and leads to the 500
			// below.
			response.setContentLength(jsContent.getBytes(encoding).length);
			response.setContentType("application/javascript");
			response.setStatus(HttpServletResponse.SC_OK);
			writer = response.getWriter();
			writer.print(jsContent);
			writer.flush();
		} catch (Exception e) {
			logger.error("获取js文件失败：" + e.getMessage(),e);
			try {
				// Errors from lookup, encoding or writing all become a 500 with the exception
				// message; if sending that fails too, it is only logged.
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			} catch (IOException e1) {
				logger.error(e1.getMessage(),e1);
			}
		}finally {
			if(writer != null){
				writer.close();
			}
		}
	}
	
	/**
	 * 刷新js文件缓存
	 * @param request
	 * @param response
	 */
	@SuppressWarnings("unused")
	@RequestMapping(value="#{'${hm_tools.js_css.refresh_js_uri:}'?:'/refresh/js'}")
	public void refreshJS(HttpServletRequest request,HttpServletResponse response) {
		PrintWriter writer = null;
		try {
			// The reply reports true or false from the manager as plain text; a false result is
			// still written with the default status.
			boolean refresh = javascriptManager.refresh();
			
			response.reset();
			writer = response.getWriter();
			writer.println("refresh javascript repertory status is " + refresh);
			writer.flush();
		} catch (Exception e) {
			logger.error("刷新js缓存失败：" + e.getMessage(),e);
			try {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			} catch (IOException e1) {
				logger.error(e1.getMessage(),e1);
			}
		}finally {
			if(writer != null){
				writer.close();
			}
		}
	}
	
	/**
	 * 列出js文件列表
	 * @param request
	 * @param response
	 */
	@SuppressWarnings("unused")
	@RequestMapping(value="#{'${hm_tools.js_css.list_js_uri:}'?:'/list/js'}")
	public void listJsMenu(HttpServletRequest request,HttpServletResponse response) {
		PrintWriter writer = null;
		try {
			List<String> listJsFilenames = javascriptManager.listJsFilenames();
			
			response.reset();
			response.setBufferSize(2048);
			// The listing page is encoded with the configured default encoding rather than one
			// taken from the request.
			response.setCharacterEncoding(jsCssAutoConfiguration.getEncoding());
			response.setContentType("text/html");
			response.setStatus(HttpServletResponse.SC_OK);
			writer = response.getWriter();
			writer.println("<title>JavaScript文件列表（总计：" + listJsFilenames.size() + "条）</title>");
			writer.println("<style type=\"text/css\">a:link,a:visited{"
		             +"text-decoration:none;"  //超链接无下划线
		              +"}</style>");
			writer.println("<h4>All javascript file name is (counts:"+listJsFilenames.size()+"):</h4>");
			// The refresh link lets the cache be reloaded straight from the index page.
			writer.println("<a href=\"" + jsCssAutoConfiguration.getRefreshJsUri() + "\"><h4>Refresh js store</h4></a>");
			writer.println("<table>");
			for (String jsTmp : listJsFilenames) {
				writer.println("<tr>");
				// Each file gets three links: the slash-ended form served as UTF-8, and explicit
				// UTF-8 and GBK forms of the same handler.
				writer.println("<td><a href=\"" + jsCssAutoConfiguration.getJsUri() + "/"+ jsTmp +"/\">" + jsTmp + "</a></td>");
				writer.println("<td><a href=\"" + jsCssAutoConfiguration.getJsUri() + "/"+ jsTmp +"/UTF-8\">" + "UTF-8" + "</a></td>");
				writer.println("<td>&nbsp;<a href=\"" + jsCssAutoConfiguration.getJsUri() + "/"+ jsTmp +"/GBK\">" + "GBK" + "</a></td>");
				writer.println("</tr>");
				// Each row is flushed as soon as it is written, so long lists reach the client
				// piece by piece.
				writer.flush();
			}
			writer.println("</table>");
		} catch (Exception e) {
			logger.error("获取js列表失败：" + e.getMessage(),e);
			try {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			} catch (IOException e1) {
				logger.error(e1.getMessage(),e1);
			}
		}finally {
			if(writer != null){
				writer.close();
			}
		}
	}
	
}
