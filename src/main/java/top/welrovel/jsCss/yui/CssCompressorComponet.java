/*
 * Wraps the YUI CssCompressor. The Reader-to-Writer overload does the compression, and the String
 * overload encodes the text in the given charset, reads it back through a reader and collects the
 * output in a StringWriter. Blank input gives null, and a blank charset falls back to UTF-8.
 */
package top.welrovel.jsCss.yui;

import com.yahoo.platform.yui.compressor.CssCompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 调用yui工具，压缩css代码
 *
 */
@Component
public class CssCompressorComponet {
	
	private final Logger logger = LoggerFactory.getLogger(CssCompressorComponet.class);

	
	/**
	 * An IOException is rethrown as a RuntimeException that carries only the message, so the
	 * cause's stack trace survives only in the log.
	 */
	public void compressor(Reader reader, Writer writer,int linebreak){
		try {
			CssCompressor cssCompressor = new CssCompressor(reader);
			cssCompressor.compress(writer, linebreak);
		} catch (IOException e) {
			this.logger.error("压缩css时发生异常：{}",e);
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 传递css文档
	 * @param readerStr css文档字符串
	 * @param linebreak 行尾的line-break阈值。这是一个整数，行超过这么多字符后，在下一条规则后换行；-1表示不换行，0表示每条规则后都换行
	 * @param charset 字符集
	 * @return
	 */
	public String compressor(String readerStr,int linebreak, String charset){
		// Null, empty or whitespace-only text returns null rather than an empty string.
		if(readerStr == null || readerStr.trim().length() < 1){
			return null;
		}
		
		if(charset == null || charset.trim().length() < 1){
			charset = "UTF-8";
		}
		
		try {
			// The text is encoded to bytes and decoded again with the same charset so that it
			// reaches the compressor as a Reader.
			InputStream toInputStream = IOUtils.toInputStream(readerStr,charset);
			Reader reader = new InputStreamReader(toInputStream, charset);
			StringWriter writer = new StringWriter();
			
			this.compressor(reader, writer, linebreak);
			
			return writer.toString();
		} catch (IOException e) {
			this.logger.error("压缩css时发生异常：{}",e);
			throw new RuntimeException(e.getMessage());
		} catch (IndexOutOfBoundsException e) {
			// If the compressor throws IndexOutOfBoundsException, the original text is returned
			// uncompressed.
			return readerStr;
		}
	}
	
}
