package com.lanmerix.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Checks that unZipFiles extracts only entries under assets/doc/, keeping their subfolders
 * relative to that prefix, and writes nothing else.
 */
public class unzipAPKTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheAssetsDocEntriesWithTheirFoldersAndNothingElse() throws Exception {
        File apk = folder.newFile("game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Each entry holds its own name as content, so a written file shows which entry it
            // came from.
            for (String name : new String[] {"classes.dex", "assets/doc/", "assets/doc/units.txt",
                    "assets/doc/maps/kyoto.txt", "assets/other/doc/skip.txt", "res/doc/skip.xml"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        // The output folder does not exist yet, so unZipFiles must create it and its subfolders.
        File out = new File(folder.getRoot(), "doc/data");

        // The destination is given with a trailing slash.
        unzipAPK.unZipFiles(apk.getPath(), out.getPath() + "/");

        assertEquals("assets/doc/units.txt", Files.readString(new File(out, "units.txt").toPath()));
        assertEquals("assets/doc/maps/kyoto.txt", Files.readString(new File(out, "maps/kyoto.txt").toPath()));
        try (Stream<Path> files = Files.walk(out.toPath())) {
            // Only two files may exist: the directory entry writes no file, and assets/other/doc
            // and res/doc are skipped although their paths contain doc.
            assertEquals(2, files.filter(Files::isRegularFile).count());
        }
    }
}
