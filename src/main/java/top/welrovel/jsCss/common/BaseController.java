/*
 * Base for controllers that reach the current servlet request, response, session and parameters
 * through the thread-bound RequestContextHolder instead of method arguments.
 */
package top.welrovel.jsCss.common;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class BaseController {
	
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	protected HttpServletRequest getRequest(){
		// Works only on a thread that is serving a request, since the attributes are bound to that
		// thread.
		return ((ServletRequestAttributes)RequestContextHolder
        .getRequestAttributes()).getRequest();
	}
	
	protected HttpServletResponse getResponse(){
		return ((ServletRequestAttributes)RequestContextHolder
        .getRequestAttributes()).getResponse();
	}
	
	protected HttpSession getSession(){
		// getSession() creates a session when the request has none.
		return getRequest().getSession();
	}
	
	protected Map<String, String[]> getParams(){
		return getRequest().getParameterMap();
	}

}
