/*
 * Gradle task that compiles every readable file under a source directory into a mirrored tree
 * under a destination directory, turning a trailing .less into .css. compile first copies the
 * optional compress and encoding settings into the shared LessCompiler. It then compiles the files
 * one by one, and the first failure aborts the task.
 */
package us.zalbelix.david.gradle.less;

import java.io.File;
import java.io.IOException;

import org.gradle.api.DefaultTask;
import org.gradle.api.UncheckedIOException;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.InputDirectory;
import org.gradle.api.tasks.Optional;
import org.gradle.api.tasks.OutputDirectory;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.TaskExecutionException;
import org.lesscss.LessCompiler;
import org.lesscss.LessException;

public class LessCompile extends DefaultTask {
  private Boolean compress;
  private String encoding;
  private File sourceDir;
  private File destinationDir;
  private LessCompiler compiler = new LessCompiler();

  @TaskAction
  void compile() {
    configureCompiler();
    // Every readable file is compiled, not only .less ones, and a file with another extension
    // keeps its name in the output tree.
    for (File sourceFile : Utils.recurseAllReadableFiles(getSourceDir())) {
      File destinationFile = determineDestinationFile(sourceFile);
      destinationFile.getParentFile().mkdirs();

      getLogger().info("Compiling {} to {}", sourceFile, destinationFile);
      try {
        // Passing true asks the compiler to compile even when the output already looks up to date.
        compiler.compile(sourceFile, destinationFile, true);
      } catch(IOException ex) {
        throw new UncheckedIOException("Failed LESS compilation", ex);
      }
      catch(LessException ex) {
        throw new TaskExecutionException(this, ex);
      }
    }

    getLogger().info("All LESS files compiled.");
  }

  /**
   * A null setting is skipped, so the compiler keeps whatever value it already holds.
   */
  private void configureCompiler() {
    if(isCompress() != null)
      compiler.setCompress(isCompress());
    if(getEncoding() != null)
      compiler.setEncoding(getEncoding());
  }

  /**
   * Example: with sourceDir src/site/less, the file src/site/less/a/b.LESS becomes a/b.LESS and
   * then a/b.css under destinationDir, because the match ignores case and must sit at the end.
   */
  File determineDestinationFile(File file) {
    String newPath = Utils.relativePath(getSourceDir(), file);
    newPath = newPath.replaceFirst("(?i)\\.less$", "\\.css");
    return new File(getDestinationDir(), newPath);
  }

  @Input @Optional
  public Boolean isCompress() {
    return compress;
  }

  @Input @Optional
  public String getEncoding() {
    return encoding;
  }

  @OutputDirectory
  public File getDestinationDir() {
    return destinationDir;
  }

  @InputDirectory
  public File getSourceDir() {
    return sourceDir;
  }

  public void setCompress(Boolean compress) {
    this.compress = compress;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public void setDestinationDir(Object destinationPath) {
    // Any path notation that project.file accepts is resolved against the project directory.
    this.destinationDir = getProject().file(destinationPath);
  }

  public void setSourceDir(Object sourcePath) {
    this.sourceDir = getProject().file(sourcePath);
  }

  void setCompiler(LessCompiler compiler) {
    this.compiler = compiler;
  }
}
