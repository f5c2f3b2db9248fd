/*
 * Declares the INTENT_URL extra key. onCreate only defers to BaseActivity and sets no layout.
 */
package cn.com.fenrovex.darwin;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class ImageScaleActivity extends BaseActivity {

    public static final String INTENT_URL = "ImageScaleActivity.imageurl";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
