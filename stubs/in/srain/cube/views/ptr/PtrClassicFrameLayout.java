// Stand-in for Ultra-Pull-To-Refresh's PtrClassicFrameLayout (in.srain.cube:ultra-ptr): a PtrFrameLayout
// around one content child that makes its own PtrClassicDefaultHeader and footer.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setHeaderView(new PtrClassicDefaultHeader(getContext()));
        setFooterView(new PtrClassicDefaultHeader(getContext()));
    }
}
