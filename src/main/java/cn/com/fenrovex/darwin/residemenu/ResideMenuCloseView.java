/*
 * Menu item whose initViews inflates the residemenu_item_close layout directly into this view, in
 * place of any other content.
 */
package cn.com.fenrovex.darwin.residemenu;

import android.content.Context;
import android.view.LayoutInflater;

import cn.com.fenrovex.darwin.R;

public class ResideMenuCloseView extends ResideMenuItem {


    public ResideMenuCloseView(Context context) {
        super(context);

    }


    @Override
    protected void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item_close, this);
    }

}
