package cn.com.fenrovex.darwin.utils;

import android.content.Context;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The built-in defaults the code falls back on when a stored config key is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultConfigUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyKeyTheCodeFallsBackOnHasADefault() {
        String[] keys = {"challenge_clear_sp_page_url", "challenge_clear_share_title", "must_follow_count",
                "photo_sp_page_url", "group_sp_page_url", "group_share_title",
                context.getString(R.string.use_policy_page_url_app), context.getString(R.string.private_policy_page_url_app),
                context.getString(R.string.help_page_url_app),
                context.getString(R.string.photo_upload_image_size), context.getString(R.string.photo_upload_image_type),
                context.getString(R.string.photo_upload_image_size_display),
                context.getString(R.string.avatar_upload_image_size), context.getString(R.string.avatar_upload_image_type),
                context.getString(R.string.avatar_upload_image_size_display)};
        for (String key : keys) {
            assertFalse(key, TextUtils.isEmpty(DefaultConfigUtils.readKey(context, key)));
        }
        assertNull(DefaultConfigUtils.readKey(context, "no_such_key"));
    }

    @Test
    public void defaultPagesFollowTheStoredUrlHeadAndNumbersStayNumbers() {
        new UserDAO(context).saveKey(context.getString(R.string.url_head), "http://pages.test/app/");

        assertEquals("http://pages.test/app/index_mypage.html#photo/", DefaultConfigUtils.readKey(context, "photo_sp_page_url"));
        assertEquals(20, Integer.parseInt(DefaultConfigUtils.readKey(context, "must_follow_count")));
        Integer.parseInt(DefaultConfigUtils.readKey(context, context.getString(R.string.photo_upload_image_size)));
        Integer.parseInt(DefaultConfigUtils.readKey(context, context.getString(R.string.avatar_upload_image_size)));
    }
}
