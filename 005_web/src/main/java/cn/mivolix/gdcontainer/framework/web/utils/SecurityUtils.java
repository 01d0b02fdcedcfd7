/*
 * Returns the username carried in the JWT of the servlet request bound to the current thread, or
 * null if resolving it fails.
 */
package cn.mivolix.gdcontainer.framework.web.utils;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SecurityUtils {

	private static final Logger log = LoggerFactory.getLogger(SecurityUtils.class);

	public static String getCurrentUserLogin() {

		// Needs a servlet request bound to this thread; this lookup sits outside the try, so its
		// failures propagate.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		String userName = null;
		// Any exception from token resolution is logged as a warning, leaving userName null.
		try {
			userName = JWTUtils.resolveToken(request).getUsername();
		} catch (Exception e) {
			log.warn(e.getMessage());
		}

		return userName;

	}

}
