/*
 * Binds the photo-detail screen's views to ChatPhotoDetailActivity's fields and later clears them.
 * inject finds each view id in the source through the finder, casts it to the field's declared
 * type and assigns it. reset nulls the same ten fields.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.myimageview.PinchImageView;

import com.jude.rollviewpager.RollPagerView;

public class ChatPhotoDetailActivity$$ViewInjector {
  /**
   * Each findRequiredView call passes a description of the target field, which names the field
   * when the id is absent from the layout. A layout whose widget type differs from the field's
   * type fails at the cast with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final ChatPhotoDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview, "field 'imageView'");
    target.imageView = (PinchImageView) view;
    view = finder.findRequiredView(source, R.id.rollpageView, "field 'rollpageView'");
    target.rollpageView = (RollPagerView) view;
    view = finder.findRequiredView(source, R.id.more_button, "field 'more_button'");
    target.more_button = (ImageView) view;
    view = finder.findRequiredView(source, R.id.like_layout, "field 'likeLayout'");
    target.likeLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.like, "field 'like'");
    target.like = (ImageView) view;
    view = finder.findRequiredView(source, R.id.like_count, "field 'likeCount'");
    target.likeCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.like_animation, "field 'likeAnimaition'");
    target.likeAnimaition = (ImageView) view;
    view = finder.findRequiredView(source, R.id.click_layout, "field 'clickLayout'");
    // clickLayout is declared as a plain View, so it needs no cast.
    target.clickLayout = view;
    view = finder.findRequiredView(source, R.id.img_share, "field 'img_share'");
    target.img_share = (ImageView) view;
    view = finder.findRequiredView(source, R.id.exif_button_only, "field 'exifBtn'");
    target.exifBtn = (FrameLayout) view;
  }

  /**
   * Must null every field that inject assigns, so the activity keeps no references to views after
   * they are released.
   */
  public static void reset(ChatPhotoDetailActivity target) {
    target.imageView = null;
    target.rollpageView = null;
    target.more_button = null;
    target.likeLayout = null;
    target.like = null;
    target.likeCount = null;
    target.likeAnimaition = null;
    target.clickLayout = null;
    target.img_share = null;
    target.exifBtn = null;
  }
}
