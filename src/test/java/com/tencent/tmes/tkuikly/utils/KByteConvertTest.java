/*
 * Tests KByteConvert.decompressZip on small zips built here. A good zip is unpacked into its
 * target folder. A zip with an entry whose path leads out through ".." makes the whole call fail
 * and leaves neither the target folder nor its _tmp sibling behind.
 */
package com.tencent.tmes.tkuikly.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class KByteConvertTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A bundle unzips into its folder, replacing the old one; an entry that climbs out fails the whole unzip. */
    @Test
    public void unzipKeepsEntriesInside() throws Exception {
        File dest = new File(tmp.getRoot(), "remote/ABC");
        // Also creates the nested assets/common folder from the entry path.
        assertTrue(KByteConvert.decompressZip(zip("good.zip", "TestPage.apk", "assets/common/Config.json"), dest));
        // The zip helper writes each entry's own name as its content, so the file reads
        // "TestPage.apk".
        assertEquals("TestPage.apk", new String(Files.readAllBytes(new File(dest, "TestPage.apk").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dest, "assets/common/Config.json").isFile());

        File evil = new File(tmp.getRoot(), "remote/evil.txt");
        // The target already holds the good unzip. After this failure it is gone as well, so a
        // failed unzip does not keep the old contents.
        assertFalse(KByteConvert.decompressZip(zip("bad.zip", "TestPage.apk", "../evil.txt"), dest));
        assertFalse(evil.exists());
        assertFalse(dest.exists());
        assertFalse(new File(dest.getPath() + "_tmp").exists());
    }

    /**
     * Builds a zip under the temporary folder with one entry per name, each holding its name as
     * UTF-8 bytes.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }
}
