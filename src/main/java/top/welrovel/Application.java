/*
 * Starts the Spring Boot context (Mongo auto-configuration excluded, scanning top.welrovel.jsCss),
 * then blocks the main thread reading standard input until a shutdown command closes the context
 * through SpringApplication.exit.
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

@SpringBootApplication(exclude={MongoAutoConfiguration.class}, scanBasePackages="top.welrovel.jsCss")
public class Application {
	
	protected static final Logger logger = LoggerFactory.getLogger(Application.class);
	
	public static void main(String[] args) {
        ConfigurableApplicationContext applicationContext = SpringApplication.run(Application.class, args);
        if(applicationContext!=null){
        	logger.info("hm_tools.JsCss 已经成功启动！~applicationContext："+applicationContext);
        }
        InputStream in = System.in;
		InputStreamReader isr = new InputStreamReader(in);
		char[] tmp = new char[1024];
		int end = 0;
		try {
			// Each read returns at most 1024 chars, and the whole chunk must equal shutdown after
			// trim and lower-casing, so "Shutdown\n" matches but "shutdown now" does not. When
			// standard input ends, read returns -1 and the loop stops without closing the context.
			while((end  = isr.read(tmp))>-1){
				String cmdStr = new String(tmp,0,end);
				if("shutdown".equals(cmdStr.trim().toLowerCase())){
					logger.info("接收到关闭程序指令，尝试关闭进程。。。");
					// The generator always returns 0, and both branches break, so only the log
					// message depends on the code.
					int exitCode = SpringApplication.exit(applicationContext, new ExitCodeGenerator(){
						@Override
						public int getExitCode() {
							return 0;
						}});
					if(exitCode==0){
						logger.info("成功正常关闭进程。");
						break;
					}else{
						logger.info("关闭进程发生异常，错误码："+exitCode);
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
}
