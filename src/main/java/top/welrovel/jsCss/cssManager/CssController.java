/*
 * Serves the cached CSS over HTTP through three Spring MVC handlers backed by the injected CSS
 * manager. One writes the joined content of comma-separated file names in a requested charset, one
 * reloads the cache and reports the outcome as text, and one renders an HTML index linking back to
 * the first. Each URI prefix is read from a hm_tools.js_css property through the expression in its
 * mapping, with a literal fallback such as '/css'.
 */
package top.welrovel.jsCss.cssManager;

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
 * css控制类
 *
 */
@Controller
public class CssController{
	
	private final Logger logger = LoggerFactory.getLogger(CssController.class);
	
	@Autowired
	private ICssManager cssManager;
	
	@Autowired
	private JsCssAutoConfiguration jsCssAutoConfiguration;
	
	/**
	 * A trailing slash with no encoding segment selects this variant, which delegates to the full
	 * handler with UTF-8.
	 */
	@RequestMapping(value="#{'${hm_tools.js_css.css_uri:}'?:'/css'}/{cssNames}/")
	public void getCss(@PathVariable(value="cssNames")String cssNames ,HttpServletRequest request,HttpServletResponse response) {
		this.getCss(cssNames, "UTF-8", request, response);
	}
	
	@RequestMapping(value="#{'${hm_tools.js_css.css_uri:}'?:'/css'}/{cssNames}/{encoding}")
	public void getCss(@PathVariable(value="cssNames")String cssNames ,@PathVariable(value="encoding")String encoding,HttpServletRequest request,HttpServletResponse response) {
		PrintWriter writer = null;
		try {
			// The path segment may hold several names, so /css/a.css,b.css/ returns both files
			// joined.
			String cssContent = cssManager.getCss(cssNames);
			
			// reset drops any buffered output and headers before the CSS headers are set.
			response.reset();
			response.setBufferSize(2048);
			response.setCharacterEncoding(encoding);
			// The length is measured in the same charset the writer uses, so it matches the bytes
			// sent; an unknown encoding name makes getBytes throw, which ends in the 500 response
			// below.
			response.setContentLength(cssContent.getBytes(encoding).length);
			response.setContentType("text/css");
			response.setStatus(HttpServletResponse.SC_OK);
			writer = response.getWriter();
			writer.print(cssContent);
			writer.flush();
		} catch (Exception e) {
			logger.error("获取css文件失败：" + e.getMessage(),e);
			try {
				// Any failure, including a lookup or encoding error, is reported as a 500 carrying
				// the exception message.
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
	 * 刷新css文件缓存
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="#{'${hm_tools.js_css.refresh_css_uri:}'?:'/refresh/css'}")
	public void refreshCss(HttpServletRequest request,HttpServletResponse response) {
		PrintWriter writer = null;
		try {
			// The text reply keeps the default status, so a false result from refresh still
			// arrives as a normal response; only a thrown exception produces the 500.
			boolean refresh = cssManager.refresh();
			
			response.reset();
			writer = response.getWriter();
			writer.println("refresh css repertory status is " + refresh);
			writer.flush();
		} catch (Exception e) {
			logger.error("刷新css缓存失败：" + e.getMessage(),e);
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
	 * 列出css文件
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="#{'${hm_tools.js_css.list_css_uri:}'?:'/list/css'}")
	public void listCssMenu(HttpServletRequest request,HttpServletResponse response) {
		PrintWriter writer = null;
		try {
			List<String> listCssFilenames = cssManager.listCssFilenames();
			
			response.reset();
			response.setBufferSize(2048);
			// The index page uses the configured encoding, not a per-request one.
			response.setCharacterEncoding(jsCssAutoConfiguration.getEncoding());
			response.setContentType("text/html");
			response.setStatus(HttpServletResponse.SC_OK);
			writer = response.getWriter();
			writer.println("<title>css文件列表（总计：" + listCssFilenames.size() + "条）</title>");
			writer.println("<style type=\"text/css\">a:link,a:visited{"
		             +"text-decoration:none;"  //超链接无下划线
		              +"}</style>");
			writer.println("<h4>All css file name is (counts:"+listCssFilenames.size()+"):</h4>");
			writer.println("<a href=\"" + jsCssAutoConfiguration.getRefreshCssUri() + "\"><h4>Refresh css store</h4></a>");
			writer.println("<table>");
			// Each row offers three links for the file: the slash-ended URL, which serves UTF-8,
			// plus explicit UTF-8 and GBK variants.
			for (String cssTmp : listCssFilenames) {
				writer.println("<tr>");
				writer.println("<td><a href=\"" + jsCssAutoConfiguration.getCssUri() + "/"+ cssTmp +"/\">" + cssTmp + "</a></td>");
				writer.println("<td><a href=\"" + jsCssAutoConfiguration.getCssUri() + "/"+ cssTmp +"/UTF-8\">" + "UTF-8" + "</a></td>");
				writer.println("<td>&nbsp;<a href=\"" + jsCssAutoConfiguration.getCssUri() + "/"+ cssTmp +"/GBK\">" + "GBK" + "</a></td>");
				writer.println("</tr>");
				// Flushing after each row sends the table out progressively instead of at the end.
				writer.flush();
			}
			writer.println("</table>");
		} catch (Exception e) {
			logger.error("获取css列表失败：" + e.getMessage(),e);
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
