package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;

import org.json.JSONObject;

/**
 * Reports a page view of the registration's first photo pick, with its type, to the server's PV
 * URL. Runs on its own thread; a failed report (no answer or resultCd 1) is retried up to 5 times.
 */
public class RunnableRecordPv implements Runnable {
    private Activity activity;
    private int pvType;
    private int count;

    public RunnableRecordPv(Activity activity, int pvType) {
        this.activity = activity;
        this.pvType = pvType;
    }

    @Override
    public void run() {
        TouchTeamLab teamLab = new TouchTeamLab(activity);
        String url = Uri.parse(teamLab.getFrstChallengeCompletePvURL()).buildUpon()
                .appendQueryParameter("pvType", String.valueOf(pvType)).build().toString();
        try {
            JSONObject result = teamLab.send(url);
            if ((result == null || result.getJSONObject("results").getInt("resultCd") == 1) && count < 5) {
                count++;
                run();
            }
        } catch (Exception e) {
            Log.e("RunnableRecordPv", "" + e.getMessage());
        }
    }
}
