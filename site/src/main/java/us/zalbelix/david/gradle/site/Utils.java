/*
 * Small file helpers: copying a directory tree with IO failures turned into Gradle's unchecked
 * exception, computing relative paths, and lazily walking a directory tree for readable files,
 * which PublishSite uses to choose and name the files it uploads.
 */
package us.zalbelix.david.gradle.site;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.CanReadFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.gradle.api.UncheckedIOException;
import org.gradle.util.RelativePathUtil;

/**
 * Utilities used by the plugin.
 */
class Utils
{
    static void copyDirectory(final File srcDir, final File destDir)
    {
        try
        {
            FileUtils.copyDirectory(srcDir, destDir);
        }
        catch (final IOException e)
        {
            // Wrapping spares callers from handling the checked IOException.
            throw new UncheckedIOException(e);
        }
    }

    static String relativePath(final File from, final File to)
    {
        return RelativePathUtil.relativePath(from, to);
    }

    static Iterable<File> recurseAllReadableFiles(final File dir)
    {
        // Only readable files are returned; unreadable ones are skipped without error.
        return new RecurseFileIterable(dir, CanReadFileFilter.CAN_READ);
    }

    private static class RecurseFileIterable implements Iterable<File>
    {
        private final File dir;
        private final IOFileFilter fileFilter;

        public RecurseFileIterable(final File dir, final IOFileFilter fileFilter)
        {
            this.dir = dir;
            this.fileFilter = fileFilter;
        }

        @Override
        public Iterator<File> iterator()
        {
            // Each call starts a fresh walk, so the iterable can be looped more than once;
            // TrueFileFilter makes the walk descend into every subdirectory.
            return FileUtils.iterateFiles(dir, fileFilter, TrueFileFilter.INSTANCE);
        }
    }
}
