/*
 * Implements Rhino's ErrorReporter so that YUI compressor messages go to SLF4J. Warnings are
 * logged at warn level and errors at error level. Each first logs the source name with the
 * offending line text, then the message with its line and offset when the line number is
 * non-negative.
 */
package top.welrovel.jsCss.yui;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * yui javascript 压缩工具日志转logger输出
 *
 */
public class YuiLoggerErrorReporter implements ErrorReporter{
	private final Logger logger = LoggerFactory.getLogger(YuiLoggerErrorReporter.class);

	@Override
	public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
		this.logger.warn("{}：{}", sourceName, lineSource);
		// A negative line means no position is known, so only the message is logged.
		if (line < 0) {
			this.logger.warn("yui压缩工具警告：{}", message);
		} else {
			this.logger.warn("yui压缩工具警告：line：{}，lineOffset：{}，message：{}",line,lineOffset,message);
			
		}
	}

	@Override
	public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
		this.logger.error("{}：{}", sourceName, lineSource);
		if (line < 0) {
			this.logger.error("yui压缩工具警告：{}", message);
		} else {
			this.logger.error("yui压缩工具警告：line：{}，lineOffset：{}，message：{}",line,lineOffset,message);
		}
	}

	/**
	 * Logs the problem like error, then returns an EvaluatorException holding only the message
	 * instead of throwing it, leaving the Rhino caller to throw it.
	 */
	@Override
	public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource,int lineOffset) {
		this.error(message, sourceName, line, lineSource, lineOffset);
		return new EvaluatorException(message);
	}

}
