/*
 * Shows an advert image in a full-width dialog that the back key and outside touches cannot close.
 * The image is loaded from the advert's photo URL with rounded corners. The dialog closes when the
 * close icon is tapped, when the image fails to load, or when the image itself is tapped. Tapping
 * the image first opens a banner screen with the advert link and records a statistic, but only
 * when the advert has a link. All work happens in the constructor, which wires the views and
 * listeners and starts the load before setView attaches the content.
 */
package cn.com.fenrovex.darwin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.fenrovex.darwin.HomepageBannerActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.response.AdvertBean;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ShowAdvertDialog extends Dialog {

    private View view;

    private Context context;

    private ImageView img_advert;

    private ImageView img_close;

    /**
     * The constructor reads advertBean right away and again later inside the click listener, so it
     * must not be null. The image request starts here, asynchronously, before the dialog is shown.
     */
    public ShowAdvertDialog(@NonNull Context context, @StyleRes int themeResId, AdvertBean advertBean) {
        super(context, themeResId);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_show_advert, null);
        img_close = (ImageView) view.findViewById(R.id.img_close);
        img_advert = (ImageView) view.findViewById(R.id.img_advert);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The load goes into a SimpleTarget instead of straight into img_advert, so the drawable
        // is set by hand once it is ready. GlideRoundTransform gets a radius argument of 15.
        Glide.with(getContext())
                .load(advertBean.getAdPhotoUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)   //缓存相应的图片
                .bitmapTransform(new GlideRoundTransform(context, 15))
                .crossFade(1000)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        img_advert.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // When the load fails, the dialog closes instead of leaving an empty
                        // advert frame on screen.
                        dismiss();
                    }
                });

        img_advert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the advert link is null or empty, tapping the image only closes the dialog,
                // with no navigation and no statistic.
                if (!TextUtils.isEmpty(advertBean.getAdUrl())) {
                    Intent intent = new Intent(context, HomepageBannerActivity.class);
                    intent.putExtra("messageUrl", advertBean.getAdUrl());
                    intent.putExtra("name", advertBean.getAdTitle());
                    context.startActivity(intent);
                    // The statistic is recorded only after navigation has started. The cast
                    // requires the dialog's context to be an Activity.
                    H5StatisticsUtil.addStatistic((Activity) context, "影家首页广告");
                }
                dismiss();
            }
        });
        // setView runs last, after the views are wired. Since the dialog is not cancelable, the
        // only ways out are the close icon, tapping the image, or a failed load.
        setView();
        setCancelable(false);
    }

    /**
     * Attaches the inflated view as content, then centers the window vertically, clears the x/y
     * offsets and stretches the width to the screen.
     */
    private void setView() {
        view.setAlpha(1);
        setContentView(view);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // The width is taken in pixels from the display metrics, e.g. 1080 on a 1080-px-wide
        // screen. The height keeps whatever the window attributes already held.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
    }
}
