/*
 * Wraps the YUI JavaScriptCompressor for Spring callers. The Reader-to-Writer overload does the
 * compression, and both String overloads encode the text in the given charset, with UTF-8 when it
 * is blank, then pass it through that overload. One String overload writes into the caller's
 * Writer, and the other returns a String. The shared error reporter is created in the
 * @PostConstruct method, so a compress call depends on that method having run first. On
 * IndexOutOfBoundsException, each String overload falls back to the uncompressed text.
 */
package top.welrovel.jsCss.yui;

import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.mozilla.javascript.EvaluatorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 调用yui工具，压缩js代码
 *
 */
@Component
public class JsCompressorComponet {
	
	private final Logger logger = LoggerFactory.getLogger(JsCompressorComponet.class);
	
	/**
	 * Shared by every compress call, and null until init runs.
	 */
	private YuiLoggerErrorReporter yuiLoggerErrorReporter = null;
	
	@PostConstruct
	public void init(){
		this.yuiLoggerErrorReporter = new YuiLoggerErrorReporter();
		this.logger.info("初始化OK");
	}
	
	/**
	 *  压缩js代码信息
	 * @param reader js代码Reader
	 * @param writer 写入压缩后javascript的Writer
	 * @param linebreakpos 行尾的line-break阈值, <br/>这是一个整数，行超过这么多字符后，在下一条语句后换行；-1表示不换行，0表示每条语句后都换行
	 * @param munge 是否混淆本地变量
	 * @param verbose 是否输出有关无效JavaScript的警告
	 * @param preserveAllSemiColons 是否保留多余的分号
	 * @param disableOptimizations  是否禁用优化
	 */
	public void compressor(Reader reader,Writer writer,int linebreakpos, boolean munge, boolean verbose,boolean preserveAllSemiColons, boolean disableOptimizations){
		// EvaluatorException, which the compressor raises for script it cannot parse, and
		// IOException are both rethrown as a RuntimeException holding only the message.
		try {
			JavaScriptCompressor javaScriptCompressor = new JavaScriptCompressor(reader, this.yuiLoggerErrorReporter);
			javaScriptCompressor.compress(writer, linebreakpos, munge, verbose, preserveAllSemiColons, disableOptimizations);
		} catch (EvaluatorException | IOException e) {
			this.logger.error("压缩js时发生异常：",e);
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * <p>压缩js代码
	 * @param readerStr js代码字符串
	 * @param writer 写入压缩后javascript的Writer
	 * @param linebreakpos 行尾的line-break阈值, <br/>这是一个整数，行超过这么多字符后，在下一条语句后换行；-1表示不换行，0表示每条语句后都换行
	 * @param munge 是否混淆本地变量
	 * @param verbose 是否输出有关无效JavaScript的警告
	 * @param preserveAllSemiColons 是否保留多余的分号
	 * @param disableOptimizations  是否禁用优化
	 * @param charset 字符集
	 */
	public void compressor(String readerStr,Writer writer,int linebreakpos, boolean munge, boolean verbose,boolean preserveAllSemiColons, boolean disableOptimizations, String charset){
		// Blank input writes nothing to the writer and returns quietly.
		if(readerStr == null || readerStr.trim().length() < 1){
			return;
		}
		if(charset == null || charset.trim().length() < 1){
			charset = "UTF-8";
		}
		
		try {
			InputStream toInputStream = IOUtils.toInputStream(readerStr,charset);
			Reader reader = new InputStreamReader(toInputStream, charset);
			
			this.compressor(reader, writer, linebreakpos, munge, verbose, preserveAllSemiColons, disableOptimizations);
			
		} catch (IOException e) {
			this.logger.error("压缩js时发生异常：{}",e);
			throw new RuntimeException(e.getMessage());
		} catch (IndexOutOfBoundsException e) {
			// The first reader has already been consumed, so the text is encoded again and copied
			// unchanged into the writer.
			try {
				InputStream toInputStream = IOUtils.toInputStream(readerStr,charset);
				Reader reader = new InputStreamReader(toInputStream, charset);
				IOUtils.copy(reader, writer);
			} catch (IOException e1) {
				this.logger.error("压缩js时发生异常后，尝试返回原内容异常：",e1);
				throw new RuntimeException(e1.getMessage());
			}
		}
	}
	
	
	/**
	 * <p>压缩js代码
	 * 
	 * @param readerStr js代码字符串
	 * @param linebreakpos 行尾的line-break阈值, <br/>这是一个整数，行超过这么多字符后，在下一条语句后换行；-1表示不换行，0表示每条语句后都换行
	 * @param munge 是否混淆本地变量
	 * @param verbose 是否输出有关无效JavaScript的警告
	 * @param preserveAllSemiColons 是否保留多余的分号
	 * @param disableOptimizations  是否禁用优化
	 * @param charset 字符集编码
	 * @return
	 */
	public String compressor(String readerStr,int linebreakpos, boolean munge, boolean verbose,boolean preserveAllSemiColons, boolean disableOptimizations, String charset){
		// Null, empty or whitespace-only text returns null.
		if(readerStr == null || readerStr.trim().length() < 1){
			return null;
		}
		
		if(charset == null || charset.trim().length() < 1){
			charset = "UTF-8";
		}
		
		
		
		try {
			InputStream toInputStream = IOUtils.toInputStream(readerStr,charset);
			Reader reader = new InputStreamReader(toInputStream, charset);
			// Collects the compressed output so it can be returned as a String.
			StringWriter writer = new StringWriter();
			
			this.compressor(reader, writer, linebreakpos, munge, verbose, preserveAllSemiColons, disableOptimizations);
			
			return writer.toString();
		} catch (IOException e) {
			this.logger.error("压缩js时发生异常：{}",e);
			throw new RuntimeException(e.getMessage());
		} catch (IndexOutOfBoundsException e) {
			//出现该异常时原文输出
			return readerStr;
		}
	}
	
	
	
	
}
