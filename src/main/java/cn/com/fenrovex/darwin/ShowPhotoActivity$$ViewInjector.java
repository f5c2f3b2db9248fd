/*
 * Binds ShowPhotoActivity's view fields in the static inject/reset form that ButterKnife calls.
 * inject looks up each view by id in the source and casts it onto the matching field, and reset
 * sets those same six fields back to null.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.myimageview.PinchImageView;

public class ShowPhotoActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ShowPhotoActivity target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description in its message when the id is
        // absent, so a layout missing any of these ids stops injection. Each cast must match the
        // widget type declared in the layout.
        view = finder.findRequiredView(source, R.id.show_page_imageview, "field 'mShowPageImageView'");
        target.mShowPageImageView = (PinchImageView) view;
        view = finder.findRequiredView(source, R.id.exif_title_bar_button_only, "field 'backButton'");
        target.backButton = (ImageView) view;
        view = finder.findRequiredView(source, R.id.exif_title_bar_text_only, "field 'textView'");
        target.textView = (TextView) view;
        view = finder.findRequiredView(source, R.id.exif_button_only, "field 'exifBtn'");
        target.exifBtn = (ImageView) view;
        view = finder.findRequiredView(source, R.id.exif_button_only_left_support, "field 'leftSupport'");
        target.leftSupport = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.title_bar_exif, "field 'titleBar'");
        target.titleBar = (FrameLayout) view;
    }

    /**
     * Clears exactly the fields inject set, so the activity drops its view references; using them
     * afterwards needs a fresh inject.
     */
    public static void reset(cn.com.fenrovex.darwin.ShowPhotoActivity target) {
        target.mShowPageImageView = null;
        target.backButton = null;
        target.textView = null;
        target.exifBtn = null;
        target.leftSupport = null;
        target.titleBar = null;
    }
}
