// Stand-in for Ultra-Pull-To-Refresh's PtrHandler (in.srain.cube:ultra-ptr): whether a pull down may
// start, and the refresh it starts.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
