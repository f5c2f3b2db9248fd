/*
 * Finishes activities in groups through a local broadcast. Each helper takes its group number from
 * the shared GroupGenerate counter when it is constructed and keeps it. onCreate registers the
 * receiver and onDestory unregisters it, so only helpers between those two calls react. Each close
 * method broadcasts a group number, and every registered helper whose own group is less than or
 * equal to it finishes its activity, so closing a group also closes all older ones.
 */
package cn.com.fenrovex.darwin.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description:清除Activity分组
 */
public class ActivityGroupHelper {
    public static String EXTRA_GROUP = "group";
    private static String ACTION_CLOSE_ACTIVITY = "cn.com.fenrovex.darwin.helper.ActivityGroupHelper.ACTION_CLOSE_ACTIVITY";
    private Activity activity;
    private int group;
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int extraGroup = intent.getIntExtra(EXTRA_GROUP, -1);
            // A missing extra yields -1, which finishes nothing, since the counter starts at 1 and
            // only grows. Example: helpers in groups 1, 2 and 3 receiving 2 finish the first two
            // and keep group 3.
            if (group <= extraGroup) {
                activity.finish();
            }
        }
    };

    public ActivityGroupHelper(Activity activity) {
        this.activity = activity;
        // The number is fixed here; later nextGroup calls do not move this helper into a new
        // group.
        this.group = GroupGenerate.instance.currentGroup();
    }

    /**
     * do first
     */
    public void onCreate() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE_ACTIVITY));
    }

    /**
     * do last
     */
    public void onDestory() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(closeReceiver);
    }

    /**
     * Close current group
     */
    public void closeCurrentGroup() {
        Intent closeIntent = new Intent();
        closeIntent.setAction(ACTION_CLOSE_ACTIVITY);
        // This helper's own activity is finished too, since its group is equal to the one sent.
        closeIntent.putExtra(EXTRA_GROUP, group);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(closeIntent);
    }

    /**
     * Close current group
     */
    public static void closeGroup(Activity activity) {
        Intent closeIntent = new Intent();
        closeIntent.setAction(ACTION_CLOSE_ACTIVITY);
        // Uses the counter's value at call time, which is at least every registered helper's
        // group, so every registered helper finishes.
        closeIntent.putExtra(EXTRA_GROUP, GroupGenerate.instance.currentGroup());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(closeIntent);
    }

    /**
     * Close the given group
     */
    public static void closeGroup(Activity activity, int group) {
        Intent closeIntent = new Intent();
        closeIntent.setAction(ACTION_CLOSE_ACTIVITY);
        closeIntent.putExtra(EXTRA_GROUP, group);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(closeIntent);
    }



    /**
     * Close previous group
     */
    public void closePreGroup() {
        Intent closeIntent = new Intent();
        closeIntent.setAction(ACTION_CLOSE_ACTIVITY);
        // Sending group - 1 finishes older groups but not this one; for example, a helper in group
        // 3 sends 2.
        closeIntent.putExtra(EXTRA_GROUP, group - 1);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(closeIntent);
    }

    public static class GroupGenerate {
        public static GroupGenerate instance = new GroupGenerate();
        /**
         * Starts at 1, so the first nextGroup call returns 2; AtomicInteger keeps increments
         * correct across threads.
         */
        private AtomicInteger group = new AtomicInteger(1);

        public int nextGroup() {
            return group.addAndGet(1);
        }

        public int currentGroup() {
            return group.get();
        }
    }
}
