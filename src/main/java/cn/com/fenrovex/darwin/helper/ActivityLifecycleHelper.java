/*
 * Keeps a creation-ordered list of weak references to activities, fed by application lifecycle
 * callbacks. It uses the list to find the most recently created activity and to finish runs of
 * entries. Only onActivityCreated adds entries and only onActivityDestroyed and the removal
 * methods drop them; the other callbacks do nothing. The removal methods finish the activities
 * they select and remove entries through a subList view, which writes through to the shared list.
 * One static instance serves the whole process.
 */
package cn.com.fenrovex.darwin.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 *  Activity Lifecycle Helper
 */
public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak references let activities be collected without this list holding them; an entry whose
     * activity was collected stays until something removes it.
     */
    private List<WeakReference<Activity>> activities = new ArrayList();
    private static ActivityLifecycleHelper activityLifecycleHelper = new ActivityLifecycleHelper();

    /**
     * 获取单例
     */
    public static ActivityLifecycleHelper getInstace() {
        return activityLifecycleHelper;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference(activity));
    }


    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * SaveInstanceState
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * 获取前置Activity
     */
    public Activity getTopActivity() {
        // The last entry is the newest creation, not necessarily the activity in front; null is
        // returned when the list is empty or that activity was collected.
        return activities.size() > 0 ? activities.get(activities.size() - 1).get() : null;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Iterator<WeakReference<Activity>> activityIterator = activities.iterator();
        while (activityIterator.hasNext()) {
            WeakReference<Activity> acRef = activityIterator.next();
            // Compares by identity and removes every matching entry.
            if (acRef.get() == activity) {
                activityIterator.remove();
            }
        }
    }

    /**
     * 调用finish()
     */
    public void removeBackActivities() {
        int activitySize = activities.size();
        if (activitySize > 1) {
            // Every entry but the newest: with [A, B, C], A and B are finished and removed,
            // leaving [C]. Removing through the subList iterator removes from the backing list.
            List<WeakReference<Activity>> backStackActivities = activities.subList(0, activitySize - 1);
            Iterator<WeakReference<Activity>> backStackIt = backStackActivities.iterator();
            while (backStackIt.hasNext()) {
                WeakReference<Activity> backStackActivityRef = backStackIt.next();
                if (backStackActivityRef.get() != null && !backStackActivityRef.get().isFinishing()) {
                    backStackActivityRef.get().finish();
                }
                // The entry is dropped even when its activity was collected or is already
                // finishing.
                backStackIt.remove();
            }
        }
    }

    public void removeAcitivitys() {
        int activitySize = activities.size();
        if (activitySize > 1) {
            // Keeps the oldest entry and finishes the rest, so [A, B, C] becomes [A].
            List<WeakReference<Activity>> backStackActivities = activities.subList(1, activitySize);
            Iterator<WeakReference<Activity>> backStackIt = backStackActivities.iterator();
            while (backStackIt.hasNext()) {
                WeakReference<Activity> backStackActivityRef = backStackIt.next();
                if (backStackActivityRef.get() != null && !backStackActivityRef.get().isFinishing()) {
                    backStackActivityRef.get().finish();
                }
                backStackIt.remove();
            }
        }
    }

    public void removeAcitivitysFromName(String activityName) {
        int activitySize = activities.size();
        if (activitySize > 1) {
            List<WeakReference<Activity>> backStackActivities = activities.subList(1, activitySize);
            Iterator<WeakReference<Activity>> backStackIt = backStackActivities.iterator();
            while (backStackIt.hasNext()) {
                WeakReference<Activity> backStackActivityRef = backStackIt.next();
                if (backStackActivityRef.get() != null && !backStackActivityRef.get().isFinishing()) {
                    // Matching uses getLocalClassName, the class name relative to the app package.
                    // The walk stops at the first match, so it and every later entry survive: [A,
                    // B, C, D] with C's name finishes B and leaves [A, C, D].
                    if (activityName.equals(backStackActivityRef.get().getLocalClassName())) {
                        break;
                    }
                    backStackActivityRef.get().finish();
                    // Entries whose activity was collected or is finishing are neither removed nor
                    // end the walk, unlike in the other removal methods.
                    backStackIt.remove();
                }
            }
        }
    }
}
