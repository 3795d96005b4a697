/*
 * Tests CommonTools.loadContent directly on folders written to a JUnit temp directory and on a jar
 * built during the test. Each load gets a fresh map, one root url, the root name "static" and the
 * "css"/"CSS" arguments, and the tests expect only .css files, in either case, to be kept.
 */
package top.welrovel.jsCss.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonToolsTest {

	@TempDir
	Path tmp;

	private Map<String, ResourcesBean> load(String encoding, URL url) {
		Map<String, ResourcesBean> repertory = new HashMap<>();
		// The single url is wrapped in an Enumeration, the form loadContent takes.
		CommonTools.loadContent(encoding, "static", Collections.enumeration(Collections.singletonList(url)), repertory, "css", "CSS");
		return repertory;
	}

	private void write(Path file, byte[] content) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, content);
	}

	@Test
	void loadsEveryFileBelowAFolder() throws Exception {
		write(tmp.resolve("static/site.css"), "a{}".getBytes(StandardCharsets.UTF_8));
		write(tmp.resolve("static/css/sub/Deep.CSS"), "b{}".getBytes(StandardCharsets.UTF_8));
		write(tmp.resolve("static/js/app.js"), "c()".getBytes(StandardCharsets.UTF_8));
		// Files are found at any depth below the root, app.js is left out, and keys are
		// lower-cased names, such as deep.css for Deep.CSS.
		Map<String, ResourcesBean> repertory = load("UTF-8", tmp.resolve("static").toUri().toURL());
		assertEquals(2, repertory.size(), repertory.keySet().toString());
		ResourcesBean deep = repertory.get("deep.css");
		assertEquals("static", deep.getRootPath());
		// The relative path keeps the file's own case.
		assertEquals("css/sub/Deep.CSS", deep.getFileRelativePath());
		assertEquals("css/sub/", deep.getFileRelativeDir());
		assertEquals("Deep", deep.getFileBaseName());
		assertEquals("b{}", deep.getFileContent());
		// A file directly in the root has an empty relative dir.
		assertEquals("", repertory.get("site.css").getFileRelativeDir());
	}

	@Test
	void loadsOnlyTheFolderOfAJarAndAgainOnRefresh() throws Exception {
		File jar = tmp.resolve("files.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// A folder entry, a css file inside static/, and a css file outside it; only the one
			// under static should load.
			for (String name : new String[] { "static/", "static/css/site.css", "other/out.css" }) {
				out.putNextEntry(new JarEntry(name));
				out.write(name.endsWith("/") ? new byte[0] : "a{}".getBytes(StandardCharsets.UTF_8));
			}
		}
		// A jar url that points at the static folder inside the jar.
		URL url = new URL("jar:" + jar.toURI() + "!/static");
		// Loading twice from the same jar url must give the same single entry, as a refresh would.
		for (int load = 0; load < 2; load++) {
			Map<String, ResourcesBean> repertory = load("UTF-8", url);
			assertEquals(Collections.singleton("site.css"), repertory.keySet());
			assertEquals("css/", repertory.get("site.css").getFileRelativeDir());
		}
	}

	@Test
	void undetectedCharsetFallsBackToTheEncodingAndAnUnknownOneSkipsTheFolder() throws Exception {
		// The test expects the detector to give no answer for these GBK bytes, so the encoding
		// passed in is used to decode them.
		write(tmp.resolve("static/gbk.css"), "a{content:\"你好，世界\";}".getBytes(Charset.forName("GBK")));
		URL url = tmp.resolve("static").toUri().toURL();
		assertEquals("a{content:\"你好，世界\";}", load("GBK", url).get("gbk.css").getFileContent());
		// An encoding name that is no known charset makes the folder load nothing rather than
		// throw.
		assertTrue(load("NOPE", url).isEmpty());
	}
}
