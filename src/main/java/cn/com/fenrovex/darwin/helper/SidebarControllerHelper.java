/*
 * Keeps a process-wide list of weak references to activities that host a sidebar. Profile changes
 * are pushed to every live sidebar, and the most recently registered one can be looked up. Callers
 * register with put; each update or lookup first prunes entries that are cleared or whose activity
 * is finishing.
 */
package cn.com.fenrovex.darwin.helper;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.model.ISidebar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SidebarControllerHelper {

    /**
     * Created eagerly; getInstance returns this field.
     */
    public static SidebarControllerHelper helper = new SidebarControllerHelper();

    public static SidebarControllerHelper getInstance() {
        return helper;
    }

    private SidebarControllerHelper() {}


    /**
     * Insertion order matters: the last entry is treated as the top activity.
     */
    private List<WeakReference<IWJSActivity>> activities = new ArrayList<>();


    public void put(IWJSActivity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Removes entries that are cleared, whose activity is finishing, or whose hosted activity is
     * the given object; passing null removes only cleared or finishing entries.
     */
    public void clearUnReference(IWJSActivity activity) {
        Iterator<WeakReference<IWJSActivity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<IWJSActivity> target = iterator.next();
            IWJSActivity targetActivity = target.get();
            if (targetActivity == null || targetActivity.getActivity().isFinishing() || targetActivity.getActivity() == activity) {
                iterator.remove();
            }
        }
    }

    public void setSidebarProfile(Integer level, String name, String photoUrl, Integer officalFlg) {
        clearUnReference(null);
        if (activities.size() > 0) {
            for (WeakReference<IWJSActivity> activity : activities) {
                IWJSActivity sidebarActivity = activity.get();
                if (sidebarActivity != null) {
                    ISidebar sidebar = sidebarActivity.getSidebar();
                    // Reassigns level itself, so an official account's -1 applies to this sidebar
                    // and every later one in the loop.
                    if (officalFlg != null && officalFlg == 1) {   //官方账号 等级设为-1
                        level = -1;
                    }

                    sidebar.setSidebarProfile(level, name, photoUrl);
                }
            }
        }
    }

    public void setSidebarProfile(String name, String photoUrl) {
        clearUnReference(null);
        if (activities.size() > 0) {
            for (WeakReference<IWJSActivity> activity : activities) {
                IWJSActivity sidebarActivity = activity.get();
                if (sidebarActivity != null) {
                    ISidebar sidebar = sidebarActivity.getSidebar();
                    sidebar.setSidebarProfile(name, photoUrl);
                }
            }
        }
    }

    public IWJSActivity getTopActivity() {
        clearUnReference(null);
        // Returns null when the list is empty; after pruning, the last entry is live unless it was
        // collected in between.
        return activities.size() > 0 ? activities.get(activities.size() - 1).get() : null;
    }
}
