/*
 * Turns a bare file extension into a MIME type string by asking Spring's MediaTypeFactory.
 */
package top.welrovel.conversion;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * <b>功能说明: 根据文件扩展名获取mime类型</b><br>
 */
public class Extension2MimeTools {

	/**
	 * @param extension 文件扩展名，例如：png
	 * @return mime类型，例如：image/png；未知的扩展名返回null
	 */
	public static String getMimeByExtension(String extension) {
		// The extension is given without its dot, so "png" becomes "file.png"; an unknown type
		// gives an empty Optional and so null.
		return MediaTypeFactory.getMediaType("file." + extension).map(MediaType::toString).orElse(null);
	}
}
