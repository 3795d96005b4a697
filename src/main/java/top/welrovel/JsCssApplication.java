/*
 * Starts the Spring Boot application, scanning only top.welrovel.jsCss and leaving out Mongo
 * auto-configuration, then blocks reading standard input. When one read yields "shutdown",
 * ignoring case and surrounding whitespace, it closes the context through SpringApplication.exit
 * and stops reading.
 */
package top.welrovel;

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
 * Excluding MongoAutoConfiguration keeps Spring Boot from setting up a Mongo client.
 */
@SpringBootApplication(exclude = MongoAutoConfiguration.class, scanBasePackages = "top.welrovel.jsCss")
public class JsCssApplication {

	protected final static Logger logger = LoggerFactory.getLogger(JsCssApplication.class);

	private static String appName = "HmJsCss";

	/**
	 * 启动程序，并监听标准输入，收到 shutdown 指令时关闭进程
	 * @param args
	 */
	public static void main(String[] args) {
		ConfigurableApplicationContext applicationContext = SpringApplication.run(JsCssApplication.class, args);
		if (applicationContext != null) {
			logger.info(appName + "已经成功启动！~applicationContext：" + applicationContext);
		}

		InputStream in = System.in;
		InputStreamReader isr = new InputStreamReader(in);
		char[] tmp = new char[1024];
		int end = 0;
		String cmdStr = null;
		try {
			// Each read returns up to 1024 chars and they are compared as a whole, so "  ShutDown
			// \n" matches but "shutdown" split over two reads does not; at end of input (-1) the
			// loop ends and the context stays open.
			while ((end = isr.read(tmp)) > -1) {
				cmdStr = new String(tmp, 0, end);
				if ("shutdown".equals(cmdStr.trim().toLowerCase())) {
					logger.info("接收到关闭程序指令，尝试关闭进程。。。");
					// The generator always supplies 0; both branches stop reading, and the code is
					// only logged, never passed to System.exit.
					int exitCode = SpringApplication.exit(applicationContext, new ExitCodeGenerator() {
						@Override
						public int getExitCode() {
							return 0;
						}
					});
					if (exitCode == 0) {
						logger.info("成功正常关闭进程。");
						break;
					} else {
						logger.info("关闭进程发生异常，错误码：" + exitCode);
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
