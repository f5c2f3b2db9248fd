// Stand-in for HighLight's HighLightInterface (zhy.com.highlight): the callbacks the code registers.
package zhy.com.highlight.interfaces;

public interface HighLightInterface {
    interface OnLayoutCallback {
        void onLayouted();
    }

    interface OnClickCallback {
        void onClick();
    }
}
