/*
 * Asks TouchTeamLab for splash data for the given identifier string and, when that yields a
 * non-empty image URL, stores the skip time in preferences and saves the image as
 * Splash/splash.jpg under the app's files directory. All work, including the network download,
 * happens on whatever thread calls run(). Download and file errors are caught and printed inside
 * run(). Any other throwable is rethrown unwrapped through sneakyThrow.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RunnableSplashGet implements Runnable {
    private Activity activity;
    private String imeiStr;
    /**
     * Static, so it is shared by every instance; each run points it first at the Splash directory
     * and then at splash.jpg inside it.
     */
    private static File file;

    public RunnableSplashGet(Activity act, String imeiStr) {
        this.activity = act;
        this.imeiStr = imeiStr;
    }

    public void run() {
        try {
            TouchTeamLab teamLab = new TouchTeamLab( activity );
            // getSplashJPGURL and getSkipTime are read only after this send, on the same
            // TouchTeamLab instance.
            teamLab.send( teamLab.getSplashURL(imeiStr) );
            System.out.println("!!! splash get " + teamLab.getSplashJPGURL());
            // A null or empty image URL skips everything below, so the skip time is not stored
            // either.
            if (! TextUtils.isEmpty( teamLab.getSplashJPGURL() )) {

                int skipTime = teamLab.getSkipTime();
                PreferenceUtil.setIntValue( "splash_skip_time", skipTime, activity);
                String path = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/Splash";
                System.out.println("!!! path " + path);
                file  = new File(path);
                // mkdir creates only the last path segment and its result is ignored; if it fails,
                // opening the output stream below throws and is caught there.
                if (!file.exists()) {
                    file.mkdir();
                }
                // The fixed name means each successful download replaces the previous splash
                // image.
                file = new File(path,"splash.jpg");

                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    URL picUrl = new URL( teamLab.getSplashJPGURL() );
                    URLConnection conn = picUrl.openConnection();
                    is = conn.getInputStream();
                    Bitmap bm = BitmapFactory.decodeStream(is);
                    // Data that cannot be decoded returns before the output stream is opened, so
                    // an existing splash.jpg is left as it was; the finally block still closes the
                    // input stream.
                    if (bm == null) {
                        return;
                    }
                    fos = new FileOutputStream(file);
                    // The bitmap is always re-encoded as JPEG at quality 100, whatever format was
                    // downloaded; for example, a PNG source is stored as JPEG.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    System.out.println("!!!! splash done");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions from run() without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable, checked or not,
        // propagates as it is and this method never returns normally.
        throw (T) thrown;
    }
}
