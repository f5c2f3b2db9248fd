/*
 * Abstract Dialog base that holds an AnimationListener from the gif library for subclasses;
 * setAnimEndListener replaces it, and it stays null until set.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.app.Dialog;
import android.content.Context;

import pl.droidsonroids.gif.AnimationListener;

public abstract class GifDialog extends Dialog {
    public GifDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AnimationListener animationListener;

    public void setAnimEndListener(AnimationListener animationListener){
        this.animationListener=animationListener;
    }
}
