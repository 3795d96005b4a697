/*
 * Feeds the whole byte array to a universalchardet detector in one pass and returns its guess, or
 * null when it cannot decide.
 */
package top.welrovel.base;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * <b>功能说明: 猜测字节内容的字符编码</b><br>
 */
public class CharsetGuessTools {

	/**
	 * @param bytes 文件内容
	 * @return 猜测出的字符编码名称；猜测不出时返回null
	 */
	public static String doGuess(byte[] bytes) {
		UniversalDetector detector = new UniversalDetector();
		detector.handleData(bytes, 0, bytes.length);
		// dataEnd must come after handleData, before the result is read.
		detector.dataEnd();
		return detector.getDetectedCharset();
	}
}
