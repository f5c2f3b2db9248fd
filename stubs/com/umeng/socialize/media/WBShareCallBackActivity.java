// Stand-in for Umeng Share's Weibo share return screen (com.umeng.socialize.media.WBShareCallBackActivity).
// No Weibo app hands a result back here, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
