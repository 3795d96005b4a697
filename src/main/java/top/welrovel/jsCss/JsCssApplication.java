/*
 * Starts the Spring Boot application with Mongo auto-configuration left out and logs the context.
 * It then blocks the main thread reading standard input until the text shutdown arrives, closes
 * the context through SpringApplication.exit and returns.
 */
package top.welrovel.jsCss;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * <b>项目名称：</b>HmJsCss<br>
 * <b>功能说明：</b>springBoot启动类<br>
 * 
 */
@SpringBootApplication(exclude={MongoAutoConfiguration.class})
public class JsCssApplication {
	
    protected static final Logger logger = LoggerFactory.getLogger(JsCssApplication.class);
	
	private static String appName = "HmJsCss";

	public static void main(String[] args) {
        ConfigurableApplicationContext applicationContext =  SpringApplication.run(JsCssApplication.class, args);
        if(applicationContext != null){
            logger.info(appName+"已经成功启动！~applicationContext："+applicationContext);
        }
        //在命令行上接收shutdown，断开进程
        InputStream in = System.in;
		InputStreamReader isr = new InputStreamReader(in);
		char[] tmp = new char[1024];
		int end = 0;
		String cmdStr;
		try {
			// Input is checked one read at a time, not line by line. A read of 'Shutdown \n' trims
			// and lowercases to a match, but a command split over two reads, or sent in one read
			// with other text, does not. At end of input the loop ends and the context is left
			// running.
			while((end = isr.read(tmp)) > -1){
				cmdStr =  new String(tmp, 0, end);
				switch (cmdStr.trim().toLowerCase()) {
				case "shutdown":
					logger.info("接收到关闭程序指令，尝试关闭进程。。。");
					int exitCode = SpringApplication.exit(applicationContext, new ExitCodeGenerator() {
						@Override
						public int getExitCode() {
							return 0;
						}
					});
					if(exitCode == 0){
						logger.info("成功正常关闭进程。");
					}else{
						logger.info("关闭进程发生异常，错误码："+exitCode);
					}
					return;
				default:
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
