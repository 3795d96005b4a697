/*
 * Boots the full application on a random port and checks it end to end: merged js and css,
 * re-encoding, raw file serving, the list pages, refresh, and the compressor beans. Requests go
 * through the autowired TestRestTemplate, which resolves relative uris against the running server,
 * while the managers and compressors are called directly as beans.
 */
package top.welrovel.jsCss;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;

import top.welrovel.jsCss.cssManager.ICssManager;
import top.welrovel.jsCss.jsManager.IJavascriptManager;
import top.welrovel.jsCss.yui.CssCompressorComponet;
import top.welrovel.jsCss.yui.JsCompressorComponet;

/**
 * The service as JsCssApplication starts it, on the files under src/test/resources/static.
 */
@SpringBootTest(classes = JsCssApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT)
class JsCssServiceTest {

	@Autowired
	private TestRestTemplate rest;

	@LocalServerPort
	private int port;

	@Autowired
	private JsCompressorComponet jsCompressor;

	@Autowired
	private CssCompressorComponet cssCompressor;

	@Autowired
	private ICssManager cssManager;

	@Autowired
	private IJavascriptManager jsManager;

	private ResponseEntity<String> get(String uri) {
		return rest.getForEntity(uri, String.class);
	}

	@Test
	void mergesJsInOrderAndEncodesOnRequest() throws Exception {
		// The trailing "/" leaves the encoding segment empty; "hello.js" already ends in ".js", so
		// nothing is appended to it.
		ResponseEntity<String> merged = get("/js/app,hello.js/");
		assertEquals(200, merged.getStatusCodeValue());
		assertTrue(merged.getHeaders().getContentType().toString().startsWith("application/javascript"));
		String body = merged.getBody();
		// The content follows the start banner with no line break, as RepertoryTools.banner joins
		// them.
		assertTrue(body.contains("/**  file :: js/app.js :: start **/function app()"), body);
		assertTrue(body.contains("\"你好，世界\""), body);
		// Files are joined in request order, so app's end banner comes before hello's start
		// banner.
		assertTrue(body.indexOf("js/app.js :: end") < body.indexOf("js/hello.js :: start"), body);

		// Read as bytes so the GBK body is decoded here and not by the template's string
		// conversion.
		ResponseEntity<byte[]> gbk = rest.getForEntity("/js/hello.js/GBK", byte[].class);
		String decoded = new String(gbk.getBody(), Charset.forName("GBK"));
		assertTrue(decoded.contains("中文测试内容"), decoded);
		// Content-Length must count the re-encoded bytes, not the characters.
		assertEquals(gbk.getBody().length, gbk.getHeaders().getContentLength());

		// An encoding segment that is no known charset gives 500.
		assertEquals(500, get("/js/app.js/NOPE").getStatusCodeValue());
		// An unmatched name is dropped from the merge, with no error and no mention in the body.
		String missing = get("/js/app,nothere/").getBody();
		assertTrue(missing.contains("js/app.js :: start") && !missing.contains("nothere"), missing);
	}

	@Test
	void mergesCssWithUrlsPointingAtTheServedFile() throws Exception {
		// "domain" gets ".css" added; site.css is named in full.
		String body = get("/css/site.css,domain/").getBody();
		// Relative urls in site.css are expected as absolute links to the raw-file route, resolved
		// from the file's folder: css/ plus img/a.png.
		String png = "http://localhost:" + port + "/src/static/css/img/a.png";
		// Both the bare and the double-quoted url forms must be rewritten.
		assertTrue(body.contains("url(" + png + ")") && body.contains("url(\"" + png + "\")"), body);
		// The absolute url must not get the css route prefixed to it.
		assertFalse(body.contains("/css/http:"), body);
		assertTrue(body.indexOf("css/site.css :: end") < body.indexOf("css/domain.css :: start"), body);

		// The rewritten link is fetched to prove it serves the same bytes as the classpath file,
		// typed image/png.
		ResponseEntity<byte[]> image = rest.getForEntity(png, byte[].class);
		assertEquals("image/png", image.getHeaders().getContentType().toString());
		assertArrayEquals(StreamUtils.copyToByteArray(new ClassPathResource("static/css/img/a.png").getInputStream()), image.getBody());
	}

	@Test
	void rawFilesOnlyFromTheConfiguredRoots() {
		// Only paths under the configured root "static" are served; another folder, a name that
		// merely starts with "static", and a missing file all give 404.
		assertEquals(200, get("/src/static/js/app.js").getStatusCodeValue());
		assertEquals(404, get("/src/other/x.png").getStatusCodeValue());
		assertEquals(404, get("/src/staticx/x.txt").getStatusCodeValue());
		assertEquals(404, get("/src/static/none.png").getStatusCodeValue());
	}

	@Test
	void listsLinkToWorkingRoutes() {
		for (String kind : new String[] { "js", "css" }) {
			String list = get("/list/" + kind).getBody();
			assertTrue(list.contains("href=\"/refresh/" + kind + "\""), list);
			// Every link on the list page is followed and must return a bannered body; each kind's
			// page must hold exactly six such links.
			Matcher links = Pattern.compile("href=\"(/" + kind + "/[^\"]+)\"").matcher(list);
			int count = 0;
			while (links.find()) {
				count++;
				ResponseEntity<String> linked = get(links.group(1));
				assertEquals(200, linked.getStatusCodeValue(), links.group(1));
				assertTrue(linked.getBody().contains(":: start **/"), links.group(1));
			}
			assertEquals(6, count, list);
		}
	}

	@Test
	void refreshFindsFilesAddedAfterStart() throws Exception {
		// getFile needs the test resources to be a folder on disk, not a jar, for the new file to
		// be written beside the others.
		File late = new File(new ClassPathResource("static/js").getFile(), "late.js");
		try {
			Files.write(late.toPath(), "function late(){}".getBytes(StandardCharsets.UTF_8));
			// Before the refresh the new file is not in the map, so the merge leaves it out.
			assertFalse(get("/js/late/").getBody().contains("function late"));
			assertEquals("refresh javascript repertory status is true", get("/refresh/js").getBody().trim());
			assertTrue(get("/js/late/").getBody().contains("function late"));
			assertEquals("refresh css repertory status is true", get("/refresh/css").getBody().trim());
			assertTrue(get("/css/site/").getBody().contains("css/site.css :: start"));
		} finally {
			// Deleting the file and refreshing again keeps late.js out of the map for the other
			// tests.
			late.delete();
			get("/refresh/js");
		}
	}

	@Test
	void readersSeeTheCssDuringARefresh() throws Exception {
		// One thread refreshes both managers a hundred times while this thread keeps reading; each
		// read must still find site.css and app, so no read may land between a clear and the
		// reload.
		Thread refresher = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				cssManager.refresh();
				jsManager.refresh();
			}
		});
		refresher.start();
		while (refresher.isAlive()) {
			assertTrue(cssManager.listCssFilenames().contains("site.css"));
			assertTrue(jsManager.getJs("app").contains("function app()"));
		}
	}

	@Test
	void compressorsAreBeansOfTheProgram() {
		// The test expects the local names renamed away and the output to start with the function
		// header.
		String js = jsCompressor.compressor("function add(first, second){ var total = first + second; return total; }", -1, true, false, false, false, "UTF-8");
		assertTrue(js.startsWith("function add(") && !js.contains("total") && !js.contains("first"), js);
		// Malformed js must raise a RuntimeException.
		assertThrows(RuntimeException.class, () -> jsCompressor.compressor("function (", -1, true, false, false, false, "UTF-8"));
		// Blanks and the last semicolon are removed.
		assertEquals(".a{color:red}", cssCompressor.compressor(".a { color : red ; }\n", -1, "UTF-8"));
	}
}
