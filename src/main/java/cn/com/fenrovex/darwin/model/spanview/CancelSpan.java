/*
 * A dialog row whose tap calls cancel on the target instead of dismiss, so a cancel listener on
 * that dialog also runs; its larger top and bottom padding sets it apart from the rows above it.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public class CancelSpan extends SpanTitleView{
    private DialogInterface target;
    public CancelSpan(Activity context, DialogInterface target) {
        super(context, "取消");
        this.target = target;
        init();
    }

    private void init(){
        setPadding(0,19,0,20);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                target.cancel();
            }
        });
    }
}
