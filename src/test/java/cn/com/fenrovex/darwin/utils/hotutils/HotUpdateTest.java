package cn.com.fenrovex.darwin.utils.hotutils;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.com.fenrovex.darwin.TestApp;
import darwinserver.DarwinServer;
import io.sigpipe.jbsdiff.Diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The hot update's public calls, which nothing in the app calls yet: the first H5 package from the
 * assets, then diff patches downloaded from the server stand-in, unpacked by turns into the A/B
 * load folders.
 */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    private final HotUpdateHelper hot = HotUpdateHelper.instance;
    private DarwinServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A zip of name, content pairs; a content is text or bytes. */
    private static byte[] zip(Object... nameAndContent) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndContent.length; i += 2) {
                Object content = nameAndContent[i + 1];
                zip.putNextEntry(new ZipEntry((String) nameAndContent[i]));
                zip.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** Puts a diff patch from one package to the next on the server and starts its download. */
    private void update(byte[] from, byte[] to, String version) throws Exception {
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(from, to, patch);
        String url = server.getBaseUrl() + "hot/" + version + ".patch";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(patch.toByteArray());
        }
        assertEquals(200, put.getResponseCode());
        new HotFileDownloadTask().execute(url, md5(patch.toByteArray()), version, md5(to), "21");
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theFirstPackageAndEachDiffPatchAreUnpackedByTurnsIntoTheLoadFolders() throws Exception {
        byte[] v1 = app.getAssets().open(HotUpdateHelper.DEPLOY_NAME).readAllBytes();
        byte[] v2 = zip("www/index.html", "v2");
        byte[] v3 = zip("www/index.html", "v3");

        assertTrue(hot.copyAssetsH5ToDirFirst(HotUpdateHelper.DEPLOY_NAME, hot.getH5_FOR_KEEP_PATH()));
        String a = hot.getH5_FOR_LOAD_PATH() + "www" + File.separator;
        String b = hot.getH5_FOR_LOAD_PATH_BRO() + "www" + File.separator;
        assertEquals(a, hot.getH5CurrentLoadPath(app));
        assertTrue(read(a + "index.html").contains("<html>"));
        Files.write(new File(a + "old.js").toPath(), new byte[]{1});

        update(v1, v2, "2");
        assertTrue(TestApp.waitFor(() -> b.equals(hot.getH5CurrentLoadPath(app))));
        assertEquals("v2", read(b + "index.html"));
        assertEquals("2", SharedPreferencesUtils.getParam(app, "cv", ""));
        assertEquals(md5(v2), SharedPreferencesUtils.getParam(app, "cvmd5", ""));

        update(v2, v3, "3");
        assertTrue(TestApp.waitFor(() -> a.equals(hot.getH5CurrentLoadPath(app))));
        assertEquals("v3", read(a + "index.html"));
        assertFalse(new File(a + "old.js").exists());

        String copy = app.getCacheDir() + File.separator + "copy" + File.separator;
        assertTrue(hot.copyAssetsH5ToDir(HotUpdateHelper.DEPLOY_NAME, copy));
        assertTrue(read(copy + "www" + File.separator + "index.html").contains("<html>"));
        assertEquals(a, hot.getH5CurrentLoadPath(app));
    }
}
