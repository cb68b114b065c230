/*
 * Extracts every entry of a zip archive into the folder that holds the archive. It makes a pass
 * that creates the folders for directory entries, then a second pass that writes the file entries.
 * Both passes get their target paths from resolveEntry, which throws if an entry would land
 * outside that folder.
 */
package com.sydato.android.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class Zip {

    public static void unzip(String filename) throws IOException
    {
        ZipFile zipFile = new ZipFile(filename);
        try
        {
            // Folders are made before files, though copyFile also makes parent folders for file
            // entries that have no directory entry.
            makeDirectories(zipFile);
            copyFiles(zipFile);
        }
        finally
        {
            zipFile.close();
        }
    }

    private static void makeDirectories(ZipFile zipFile) throws IOException
    {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        // getFullPath keeps the trailing separator, e.g. "/sdcard/a.zip" gives "/sdcard/", so
        // entry names can be appended directly.
        String parent = FilenameUtils.getFullPath(zipFile.getName());

        while (entries.hasMoreElements())
        {
            ZipEntry entry = entries.nextElement();
            if (entry.isDirectory())
            {
                makeDirectory(parent, entry);
            }
        }
    }

    private static void makeDirectory(String parent, ZipEntry entry) throws IOException
    {
        try
        {
            String name = parent + entry.getName();
            if (name != null)
            {
                File folder = resolveEntry(parent, entry);
                // mkdirs also makes any missing parents, so entry order does not matter.
                folder.mkdirs();
            }
        }
        catch (SecurityException ex)
        {
            // A SecurityException from mkdirs is rethrown as IOException, so callers only need to
            // handle IOException.
            throw new IOException(ex);
        }
    }

    private static void copyFiles(ZipFile zipFile) throws IOException
    {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();

        while (entries.hasMoreElements())
        {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory())
            {
                copyFile(zipFile, entry);
            }
        }
    }

    private static void copyFile(ZipFile zipFile, ZipEntry entry) throws IOException
    {
        String parent = FilenameUtils.getFullPath(zipFile.getName());
        File target = resolveEntry(parent, entry);
        // Archives may list a file without a directory entry for its folder, so the folder is made
        // here too.
        target.getParentFile().mkdirs();
        InputStream in = zipFile.getInputStream(entry);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
        IOUtils.copyLarge(in , out);
        in.close();
        out.close();
    }

    private static File resolveEntry(String parent, ZipEntry entry) throws IOException
    {
        // An empty parent, from a bare file name, means the working directory.
        File base = new File(parent.isEmpty() ? "." : parent).getCanonicalFile();
        File target = new File(parent + entry.getName()).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator))
        {
            // The trailing separator stops a sibling such as "/sdcard2/x" from matching the base
            // "/sdcard/".
            basePath += File.separator;
        }
        // Canonical paths resolve "..": with base "/sdcard/", an entry "../x" resolves to "/x" and
        // is rejected. The base itself is allowed.
        if (!target.equals(base) && !target.getPath().startsWith(basePath))
        {
            throw new IOException("Zip entry outside of target folder: " + entry.getName());
        }
        return target;
    }

}
