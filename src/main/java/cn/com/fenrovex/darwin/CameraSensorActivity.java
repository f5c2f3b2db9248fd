package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Starts image capture with a custom "camerasensortype" extra and no EXTRA_OUTPUT. The camera app
 * therefore picks where the photo goes.
 */
public class CameraSensorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_sensor);

        // Creates a private "DarwinCamera" folder under the app's files directory, one level only.
        String path = this.getApplicationContext().getFilesDir()
                .getAbsolutePath()+"/DarwinCamera";
        File fp = new File(path);
        if(!fp.exists()) {
            fp.mkdir();
        }


        File img = this.getExternalCacheDir();

        System.out.println("!!!!!! camera " + (img != null && img.exists()));
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
        i.putExtra("camerasensortype", 2);

        startActivityForResult(i, 1);
        System.out.println("!!2camera click1");

    }

    private String getDateString(){
        String dd;
        DateFormat df = new SimpleDateFormat("MMddyyyyHHmmss");
        Date today = Calendar.getInstance().getTime();
        dd = df.format(today);
        System.out.println("!!!! dd"+dd);
        return dd;
    }
}
