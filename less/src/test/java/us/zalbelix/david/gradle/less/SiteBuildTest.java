/*
 * Integration tests that run an external gradle process on a throwaway project. They check the
 * compiled CSS, the task order, the published files and the HTTP uploads. project writes a build
 * script that applies both plugins, plus two LESS sources (one in a subfolder) and one HTML
 * resource. gradle runs a task and checks the exit status against the expected outcome. A gradle
 * command must be on the PATH.
 */
package us.zalbelix.david.gradle.less;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the real {@code gradle} on small builds that apply the site and LESS plugins.
 */
public class SiteBuildTest {
  /**
   * Each test gets a fresh folder, which is also the Gradle project root.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The plugins and their runtime dependencies, with the test's wagons; not the Gradle API or Groovy. */
  private static String buildscriptClasspath() {
    StringBuilder files = new StringBuilder();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      // Matching is by substring anywhere in the path. For example, any entry containing "junit"
      // is dropped. This keeps Gradle's own API, Groovy and test-only entries off the build's
      // classpath.
      if (!entry.matches(".*(gradle-api|groovy|junit|hamcrest|test-classes).*")) {
        files.append(files.length() == 0 ? "" : ", ").append('\'').append(entry).append('\'');
      }
    }
    return files.toString();
  }

  private File project(String configuration) throws IOException {
    File dir = folder.getRoot();
    // The per-test configuration comes after both plugins are applied, so it can set their
    // extensions and tasks.
    write("build.gradle", "buildscript { dependencies { classpath files(" + buildscriptClasspath() + ") } }\n"
        + "apply plugin: us.zalbelix.david.gradle.site.SitePlugin\n"
        + "apply plugin: us.zalbelix.david.gradle.less.LessPlugin\n" + configuration);
    write("src/site/less/site.less", "@accent: #1a6fb0;\na { color: @accent; }\n");
    // The mixin is defined after its use and, having parentheses, produces no rule of its own. The
    // expected output therefore contains only .button.
    write("src/site/less/parts/buttons.less", ".button {\n  .mixin();\n}\n.mixin() { margin: 0 auto; }\n");
    write("src/site/resources/index.html", "<html></html>\n");
    return dir;
  }

  private void write(String path, String text) throws IOException {
    FileUtils.writeStringToFile(new File(folder.getRoot(), path), text, StandardCharsets.UTF_8);
  }

  private String read(String path) throws IOException {
    return FileUtils.readFileToString(new File(folder.getRoot(), path), StandardCharsets.UTF_8);
  }

  /** Runs gradle with the task; gives its output, or throws it when the build fails and should not. */
  private String gradle(String task, boolean succeeds) throws Exception {
    // --no-daemon makes each call start and stop its own Gradle process.
    Process process = new ProcessBuilder("gradle", "--no-daemon", "--stacktrace", "-p", folder.getRoot().getPath(), task)
        .redirectErrorStream(true).start();
    // The output is read to the end before waitFor, so the child cannot stall on a full pipe.
    String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
    // The assertion message is the build log, so a failure shows why.
    assertEquals(output, succeeds, process.waitFor() == 0);
    return output;
  }

  @Test
  public void lessCompilesIntoTheSiteResourcesKeepingFolders() throws Exception {
    // With compress on, the CSS is minified, and parts/buttons.less lands under css/parts/.
    project("lessCompileSite { compress = true }\n");
    gradle("lessCompileSite", true);
    assertEquals("a{color:#1a6fb0}", read("build/resources/site/css/site.css").trim());
    assertEquals(".button{margin:0 auto}", read("build/resources/site/css/parts/buttons.css").trim());

    // Adding an invalid file must make the second run fail at the LESS task.
    write("src/site/less/broken.less", "a { color: ; ");
    assertTrue(gradle("lessCompileSite", false).contains("Execution failed for task ':lessCompileSite'"));
  }

  @Test
  public void publishSiteBuildsAndUploadsOverFile() throws Exception {
    File target = new File(folder.getRoot(), "published");
    // A file: URL publishes into a local folder. Without compress, the CSS keeps its expanded
    // formatting, as the checks below expect.
    project("site { url = '" + target.toURI() + "' }\n");
    String output = gradle("publishSite", true);
    // The position of each task name in the log shows that both producing tasks ran before
    // publishing.
    assertTrue(output.indexOf(":lessCompileSite") < output.indexOf(":publishSite"));
    assertTrue(output.indexOf(":processSiteResources") < output.indexOf(":publishSite"));
    assertEquals("<html></html>\n", read("published/index.html"));
    assertTrue(read("published/css/site.css").contains("a {\n  color: #1a6fb0;\n}"));
    assertTrue(read("published/css/parts/buttons.css").contains("margin: 0 auto;"));
  }

  @Test
  public void publishSiteSendsTheCredentials() throws Exception {
    Map<String, String> received = new TreeMap<>();
    String expected = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
    // Port 0 makes the system pick a free port on the loopback address.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      // Any request without the expected Basic header gets a 401 challenge, so only requests sent
      // with the credentials are recorded.
      if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"site\"");
        // A length of -1 means the response has no body.
        exchange.sendResponseHeaders(401, -1);
      } else {
        try (InputStream body = exchange.getRequestBody()) {
          // Each accepted request is keyed as "METHOD URI" and mapped to its body.
          received.put(exchange.getRequestMethod() + " " + exchange.getRequestURI(), IOUtils.toString(body, StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(201, -1);
      }
      exchange.close();
    });
    server.start();
    try {
      project("site {\n  url = 'http://127.0.0.1:" + server.getAddress().getPort() + "/site'\n"
          + "  authenticationInfo { userName = 'alice'; password = 'secret' }\n}\n");
      gradle("publishSite", true);
    } finally {
      // The server stops in finally, so it is shut down even when the build fails.
      server.stop(0);
    }
    assertEquals("<html></html>\n", received.get("PUT /site/index.html"));
    assertTrue(received.containsKey("PUT /site/css/parts/buttons.css"));
    // Three matches the files the project produces: the HTML page and the two CSS files.
    assertEquals(3, received.size());
  }

  @Test
  public void publishSiteFailsWithoutAWagonForTheProtocol() throws Exception {
    // A protocol that has no wagon must fail the publish with a component lookup error in the log.
    project("site { url = 'nowagon://example/site' }\n");
    String output = gradle("publishSite", false);
    assertTrue(output, output.contains("ComponentLookupException"));
  }
}
