/*
 * Opens the menu of the top IWJSActivity held by SidebarControllerHelper's singleton, and does
 * nothing when none is returned.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable.title;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;

public class RunnableShowSideBar implements Runnable {

    @Override
    public void run() {
        final IWJSActivity activity = SidebarControllerHelper.getInstance().getTopActivity();
        if(activity != null){
            activity.showMenu();
        }
    }
}
