/*
 * Builds a dialog row for one report reason: a tap passes content and the reason index, as text,
 * to TouchUmeng.report, then closes the owning DialogView. ShareSpan builds one per reportKbn
 * entry, numbered from 1.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.view.View;

import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.sns.umeng.TouchUmeng;

import org.json.JSONObject;

public class ReportSpan extends SpanTitleView {
    private Activity activity;
    private DialogView dialogView;
    /**
     * Only the six-argument constructor sets this; the five-argument one leaves it false, which
     * gives the row no bottom padding.
     */
    private boolean padding;
    private int index;
    private JSONObject content;
    public ReportSpan(Activity context, DialogView dialogView,String title, int index, JSONObject content) {
        super(context, title);
        this.activity = context;
        this.dialogView = dialogView;
        this.index = index;
        this.content = content;
        init();
    }
    public ReportSpan(Activity context, DialogView dialogView,String title, int index, boolean padding, JSONObject content) {
        super(context, title);
        activity = context;
        this.dialogView = dialogView;
        this.padding = padding;
        this.index = index;
        this.content = content;
        init();
    }

    private void init() {
        if(padding) {
            setPadding(0, 0, 0, 1);
        } else {
            setPadding(0, 0, 0, 0);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is sent as text, so reason 2 is sent as "2".
                TouchUmeng.report(content, String.valueOf(index), activity);
                dialogView.dismiss();
            }
        });
    }
}
