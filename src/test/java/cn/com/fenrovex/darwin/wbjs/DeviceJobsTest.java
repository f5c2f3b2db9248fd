package cn.com.fenrovex.darwin.wbjs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.MainJob;
import cn.com.fenrovex.darwin.TestApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's getPhonebook, downloadApp and bindPush. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends MainJob {
    @Override
    protected void beforeStart() {
        TestApp.provide(ContactsContract.AUTHORITY, uri -> {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                people.addRow(new Object[]{"1"});
                return people;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[]{"+86 138 0013 8000"});
            phones.addRow(new Object[]{"021 6666 0000"});
            return phones;
        });
    }

    private Dialog ask() throws Exception {
        assertNull(TestApp.send(main.web_view, "getPhonebook", new JSONObject().put("allow", "unknown")));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("确认权限", ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        return alert;
    }

    @Test
    public void getPhonebookAsksFirstThenAnswersTheContactsNumbers() throws Exception {
        ask().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(TestApp.waitFor(() -> "{\"isString\":\"true\",\"value\":[\"13800138000\",\"02166660000\"]}"
                .equals(TestApp.lastReply(main.web_view))));

        ask().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(TestApp.waitFor(() -> "{\"error\":\"user_cancel\"}".equals(TestApp.lastReply(main.web_view))));

        assertEquals("[\"13800138000\",\"02166660000\"]",
                TestApp.send(main.web_view, "getPhonebook", new JSONObject().put("allow", "true")));
    }

    @Test
    public void downloadAppHandsTheServersFileToTheInstaller() throws Exception {
        String url = TestApp.urlHead() + "files/p5001.jpg";
        TestApp.send(main.web_view, "downloadApp", new JSONObject().put("url", url));

        Intent[] install = new Intent[1];
        assertTrue(TestApp.waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        }));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = readAll(in);
        }
        assertArrayEquals(served, Files.readAllBytes(Paths.get(install[0].getData().getPath())));

        TestApp.send(main.web_view, "downloadApp", new JSONObject().put("url", TestApp.urlHead() + "files/none.apk"));
        assertTrue(TestApp.waitFor(() -> "下载失败".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString())));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        byte[] buffer = new byte[1 << 16];
        int length = 0;
        for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0; ) {
            length += n;
        }
        return Arrays.copyOf(buffer, length);
    }

    @Test
    public void bindPushBindsTheSignedInUserWithThePushClientAndUnbindsIt() throws Exception {
        String key = "com.netase.pomelo.signature_G7push-domain.example:1001";
        TestApp.send(main.web_view, "bindPush", new JSONObject().put("userId", "1001").put("bind", true)
                .put("product_key", "darwin-app").put("product_signature", "sig-1001").put("nonce", "n1").put("expire_time", "1900000000"));

        Context app = RuntimeEnvironment.getApplication();
        assertEquals("sig-1001", app.getSharedPreferences("netease_pushservice", Context.MODE_PRIVATE).getString(key, null));

        TestApp.send(main.web_view, "bindPush", new JSONObject().put("userId", "1001").put("bind", false));
        assertEquals("", app.getSharedPreferences("netease_pushservice", Context.MODE_PRIVATE).getString(key, null));
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (cancel != null && !cancel.hasExtra("com.netease.pomelo.cancle_bind_G7")) {
            cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("push-domain.example:1001", cancel.getStringExtra("com.netease.pomelo.cancle_bind_G7"));
        assertEquals(main.getPackageName(), cancel.getPackage());
    }
}
