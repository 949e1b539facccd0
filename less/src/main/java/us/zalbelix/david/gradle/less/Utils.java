/*
 * Helpers for LessCompile: path relativizing through Gradle, and a lazy recursive listing of
 * readable files.
 */
package us.zalbelix.david.gradle.less;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.CanReadFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.gradle.util.RelativePathUtil;

class Utils {
  static String relativePath(File from, File to) {
    return RelativePathUtil.relativePath(from, to);
  }

  /**
   * Descends into every subdirectory and returns only files that pass the readability check, never
   * directories.
   */
  static Iterable<File> recurseAllReadableFiles(File dir) {
    return new RecurseFileIterable(dir, CanReadFileFilter.CAN_READ);
  }

  private static class RecurseFileIterable implements Iterable<File> {
    private final File dir;
    private final IOFileFilter fileFilter;

    public RecurseFileIterable(File dir, IOFileFilter fileFilter) {
      this.dir = dir;
      this.fileFilter = fileFilter;
    }

    @Override
    public Iterator<File> iterator() {
      // Each call starts a new walk of the directory tree, so the iterable can be traversed more
      // than once.
      return FileUtils.iterateFiles(dir, fileFilter, TrueFileFilter.INSTANCE);
    }

  }
}
