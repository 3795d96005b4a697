/*
 * Runs the application's main method with "shutdown" queued on standard input, then checks the
 * captured console output for the received-command and clean-shutdown messages.
 */
package top.welrovel.jsCss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class JsCssApplicationShutdownTest {

	@Test
	@Timeout(120)
	void shutdownOnStandardInputClosesTheContext(CapturedOutput output) {
		InputStream stdin = System.in;
		System.setIn(new ByteArrayInputStream("shutdown\n".getBytes(StandardCharsets.UTF_8)));
		try {
			// The test relies on main returning once it has handled the shutdown line; the timeout
			// bounds the wait.
			JsCssApplication.main(new String[] { "--server.port=0" });
		} finally {
			// The real stdin is restored in finally so later tests in the same JVM read from it
			// again.
			System.setIn(stdin);
		}
		assertTrue(output.getOut().contains("接收到关闭程序指令"), output.getOut());
		assertTrue(output.getOut().contains("成功正常关闭进程。"), output.getOut());
	}
}
