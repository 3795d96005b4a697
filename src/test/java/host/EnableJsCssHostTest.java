/*
 * Starts a separate Spring Boot application that takes the service in through @EnableJsCss and
 * checks its HTTP routes on a random port. Each test boots the app with different command-line
 * properties inside try-with-resources, so every context is closed before the next one starts.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.ResponseEntity;

import top.welrovel.jsCss.EnableJsCss;

/**
 * Another Spring Boot app, outside top.welrovel, that takes the service in with @EnableJsCss.
 */
class EnableJsCssHostTest {

	@SpringBootApplication
	@EnableJsCss
	static class HostApp {
	}

	private final TestRestTemplate rest = new TestRestTemplate();

	private ResponseEntity<String> get(ConfigurableApplicationContext context, String uri) {
		// With port 0 the real port is known only after startup, read back from local.server.port.
		return rest.getForEntity("http://localhost:" + context.getEnvironment().getProperty("local.server.port") + uri, String.class);
	}

	@Test
	void servesTheRoutesUnlessDisabled() {
		try (ConfigurableApplicationContext context = SpringApplication.run(HostApp.class, "--server.port=0")) {
			// The list page links each file under /js/ with an empty encoding segment after the
			// name.
			assertTrue(get(context, "/list/js").getBody().contains("href=\"/js/hello.js/\""));
			// The ".js" extension is added by the lookup, and the merged body holds a start banner
			// for each of the two files.
			String merged = get(context, "/js/app,hello/").getBody();
			assertTrue(merged.contains("js/app.js :: start") && merged.contains("js/hello.js :: start"), merged);
		}
		// With the enabled flag false the list route is not mapped at all and answers 404.
		try (ConfigurableApplicationContext context = SpringApplication.run(HostApp.class, "--server.port=0", "--hm_tools.js_css.enabled=false")) {
			assertEquals(404, get(context, "/list/js").getStatusCodeValue());
		}
	}

	@Test
	void movedJsUriMovesTheRouteAndTheListLinks() {
		// The folder lists have a blank after the comma.
		try (ConfigurableApplicationContext context = SpringApplication.run(HostApp.class, "--server.port=0", "--hm_tools.js_css.js_uri=/scripts",
				"--hm_tools.js_css.js_files_paths=nothere, static", "--hm_tools.js_css.css_files_paths=nothere, static")) {
			// With js_uri moved to /scripts, list links use that prefix and end in the UTF-8
			// encoding segment.
			assertTrue(get(context, "/list/js").getBody().contains("href=\"/scripts/app.js/UTF-8\""));
			assertTrue(get(context, "/scripts/app.js/UTF-8").getBody().contains("js/app.js :: start"));
			// The old /js route is no longer mapped.
			assertEquals(404, get(context, "/js/app,hello/").getStatusCodeValue());
			// Raw files are still served, so "static" was found despite the blank before it and
			// the missing "nothere" folder.
			assertEquals(200, get(context, "/src/static/js/app.js").getStatusCodeValue());
		}
	}
}
