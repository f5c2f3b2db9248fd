/*
 * Common RecyclerView holder base that just passes the item view to the superclass.
 */
package cn.com.fenrovex.darwin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View view) {
        super(view);
    }
}
