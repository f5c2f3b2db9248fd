/*
 * Builds one row in a list of sort options. It shows the title and shows a selection icon when its
 * orderType equals the current one. On click it reports its orderType to the listener.
 */
package cn.com.fenrovex.darwin.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.model.spanview.SpanTitleView;

public class GroupAtUserSortTypeView extends SpanTitleView {
    public GroupAtUserSortTypeView(Activity context, String title, final OnItemClickListener clickListener, final String orderType, String currernt) {
        super(context, title);
        setPadding(0, 0, 0, 1);
        // The comparison calls equals on currernt, so currernt must not be null, while orderType
        // may be.
        if (currernt.equals(orderType)) {
            ImageView imageView = (ImageView) findViewById(R.id.icon_img);
            imageView.setImageResource(R.drawable.order_type_select);
            imageView.setVisibility(View.VISIBLE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(orderType);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(String orderType);
    }
}
