package top.welrovel.base;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>功能说明: 字符串判空工具</b><br>
 * A value is blank when it is null, empty or whitespace only.
 */
public class StringTools {

	public static boolean isBlank(CharSequence cs) {
		return StringUtils.isBlank(cs);
	}

	public static boolean isNotBlank(CharSequence cs) {
		return StringUtils.isNotBlank(cs);
	}

	public static boolean isAnyBlank(CharSequence... css) {
		return StringUtils.isAnyBlank(css);
	}

	public static boolean isAllBlank(CharSequence... css) {
		return StringUtils.isAllBlank(css);
	}
}
