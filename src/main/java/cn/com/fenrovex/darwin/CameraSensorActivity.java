/*
 * Creates a DarwinCamera directory in app-internal storage, logs whether the external cache
 * directory exists and launches the image capture action with request code 1. No output file is
 * passed with the intent.
 */
package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CameraSensorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_sensor);

        String path = this.getApplicationContext().getFilesDir()
                .getAbsolutePath()+"/DarwinCamera";
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdir();
        }


        File externalCacheDir = this.getExternalCacheDir();

        System.out.println("!!!!!! camera " + (externalCacheDir != null && externalCacheDir.exists()));
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // camerasensortype is not a platform-defined extra; the value 2 is passed on as given.
        intent.putExtra("camerasensortype", 2);

        // Without EXTRA_OUTPUT, a camera app usually returns only a small thumbnail in the result
        // data.
        startActivityForResult(intent, 1);
        System.out.println("!!2camera click1");

    }

    /**
     * Builds the same 14-digit MMddyyyyHHmmss stamp as CameraActivity, using the default locale
     * and time zone.
     */
    private String getDateString(){
        String dateString;
        DateFormat df = new SimpleDateFormat("MMddyyyyHHmmss");
        Date today = Calendar.getInstance().getTime();
        dateString = df.format(today);
        System.out.println("!!!! dd"+dateString);
        return dateString;
    }
}
