package cn.com.fenrovex.darwin.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.ActivityLifecycleHelper;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;

public class MyApplication extends Application {
    public static String TAG = "darwin";
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(ActivityLifecycleHelper.getInstace());
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build());
        UserDAO dao = new UserDAO(this);
        storeSettings(dao);
        ApiManager.init(dao.readKey(getString(R.string.url_head)));
    }

    /** Stores each setting of res/raw/settings whose key is not stored yet. */
    private void storeSettings(UserDAO dao) {
        Properties settings = new Properties();
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String key : settings.stringPropertyNames()) {
            if (TextUtils.isEmpty(dao.readKey(key))) {
                dao.saveKey(key, settings.getProperty(key));
            }
        }
    }
}
