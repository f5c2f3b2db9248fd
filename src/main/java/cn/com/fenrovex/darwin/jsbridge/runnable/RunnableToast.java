/*
 * Shows a custom toast described by a JSON object with message, position and duration keys. The
 * String constructor builds that object with centre position and a 2.0 second duration, and the
 * JSONObject constructor uses the caller's object as given. run() builds views and a Handler, so
 * it has to run on a thread with a Looper, normally the UI thread. The shown length is set by
 * posting a cancel after the duration rather than by the toast's own length.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenrovex.darwin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RunnableToast implements Runnable {

    /**
     * Stays as the default text when "message" is missing, because getString then throws; position
     * and duration parsing are skipped too, since they sit after it in the same try.
     */
    String message = "it's a toast";
    Toast toast;
    private Activity activity;
    private JSONObject toastMessage;

    public RunnableToast(Activity act, String message) {
        this.activity = act;
        toastMessage = new JSONObject();
        try {
            toastMessage.put("message", message);
            toastMessage.put("position", "center");
            toastMessage.put("duration", "2.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RunnableToast(Activity act, JSONObject Jmessage) {
        this.activity = act;
        toastMessage = Jmessage;
    }

    @TargetApi(21)
    @Override
    public void run() {
        // Defaults used when the JSON omits or garbles a value: 2 seconds, centred, no offset.
        double dur = 2;
        int position = Gravity.CENTER;
        int offSetY = 0;
        //获得parent的高
        Display display = activity.getWindowManager().getDefaultDisplay();
        int pHeight = display.getHeight();
        try {
            message = toastMessage.getString("message");
            // A non-numeric duration such as "abc" is caught below and leaves dur at 2.
            if (toastMessage.has("duration") && !TextUtils.isEmpty(toastMessage.getString("duration"))) {
                try {
                    dur = Double.parseDouble(toastMessage.getString("duration"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // optString returns an empty string for a missing key, so getString inside the switch
            // only runs when "position" exists.
            if (!TextUtils.isEmpty(toastMessage.optString("position"))) {
                switch (toastMessage.getString("position")) {
                    case "top":
                        position = Gravity.TOP;
                        // The offset is a fifth of the display height; for example, a
                        // 1920-pixel-high display gives 384 pixels from the top edge.
                        offSetY = pHeight/5;
                        break;
                    case "bottom":
                        position = Gravity.BOTTOM;
                        offSetY = pHeight/5;
                        break;
                    case "center":
                        position = Gravity.CENTER;
                        break;
                    default:
                        position = Gravity.CENTER;
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        toast = new Toast(activity);
        TextView tv_tast = new TextView(activity);
        tv_tast.setText(message);
        tv_tast.setGravity(Gravity.CENTER);
        tv_tast.setTextColor(activity.getResources().getColor(R.color.white));
        tv_tast.setPadding(30, 20, 30, 20);
        tv_tast.setBackgroundResource(R.drawable.bg_toast);
        toast.setView(tv_tast);
        // LENGTH_LONG is an upper bound; the delayed cancel can only shorten the display, so a
        // duration longer than it does not extend the toast.
        toast.setDuration(Toast.LENGTH_LONG);
        // A Handler made with no arguments binds to the calling thread's Looper, which is why
        // run() needs such a thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }
        }, (int) (dur * 1000));//dur秒后取消该提示

        toast.setGravity(position, 0/*xoffset*/, offSetY/*yoffset*/);
        toast.show();
    }

}
