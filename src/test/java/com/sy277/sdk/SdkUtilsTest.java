/*
 * Builds throwaway APK zips with a given comment and entries, points the app's sourceDir at each
 * one, and checks what SdkUtils reads from them.
 */
package com.sy277.sdk;

import static org.junit.Assert.*;

import android.app.Application;

import com.sy277.sdk.utils.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Entries are empty, and the comment goes into the zip's end record; the result joins
     * readApkComment's answer, the tgid and the pf.
     */
    private String read(String comment, String... entries) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String e : entries) zip.putNextEntry(new ZipEntry(e));
            zip.setComment(comment);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        return SdkUtils.readApkComment(app) + " " + SdkUtils.getTgid() + " " + SdkUtils.getPf();
    }

    @Test
    public void tgidAndPfFromCommentElseEntriesElseDefaults() throws Exception {
        // A JSON comment wins and the cychannel entry is ignored.
        assertEquals("true t9 p9", read("{\"tgid\":\"t9\",\"pf\":\"p9\"}", "META-INF/cychannel_x"));
        // Without a comment, tgid comes from the META-INF/cychannel_ suffix and pf from the
        // META-INF/pf_ suffix.
        assertEquals("false abc_1 pfx", read(null, "META-INF/MANIFEST.MF", "META-INF/cychannel_abc_1", "META-INF/pf_pfx"));
        // With neither source present, the fixed defaults apply.
        assertEquals("false ea0000002 277sy", read(null, "classes.dex"));
    }
}
