/*
 * Binds the seven view fields of the photo-album detail screen to views in the layout, and later
 * releases them. inject finds each view by its id through the given finder, starting from source,
 * and casts it to the field's declared type. reset sets the same seven fields back to null.
 */
package cn.com.fenrovex.darwin.ui.photoalbums;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.widget.CustomWebView;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class ShowPhotoAlbumDetail$$ViewInjector {
    /**
     * ButterKnife's required lookup rejects an id that is missing from source and names the quoted
     * field in its message. Each cast fails if the view at that id has a different type than the
     * field.
     */
    public static void inject(ButterKnife.Finder finder, final ShowPhotoAlbumDetail target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bottom_menu, "field 'bottomMenu'");
        target.bottomMenu = (BottomMenu) view;
        view = finder.findRequiredView(source, R.id.withmenu_web_view, "field 'webview'");
        target.webview = (WVJBWebView) view;
        view = finder.findRequiredView(source, R.id.customWV, "field 'customWV'");
        target.customWV = (CustomWebView) view;
        view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
        target.containerView = (ViewGroup) view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.titlebar_back, "field 'titlebar_back'");
        target.titlebar_back = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = (TextView) view;
    }

    /**
     * Clears exactly the fields that inject set, so the activity stops holding references to the
     * views.
     */
    public static void reset(ShowPhotoAlbumDetail target) {
        target.bottomMenu = null;
        target.webview = null;
        target.customWV = null;
        target.containerView = null;
        target.toolbar = null;
        target.titlebar_back = null;
        target.tv_title = null;
    }
}
