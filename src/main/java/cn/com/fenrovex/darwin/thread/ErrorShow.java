/*
 * Countdown timer that can be given a view and hint text through setView; its tick and finish
 * callbacks do nothing with them.
 */
package cn.com.fenrovex.darwin.thread;

import android.os.CountDownTimer;
import android.view.View;

public class ErrorShow extends CountDownTimer {

    View error_view;
    String error_hints;

    /**
     * Both durations are in milliseconds, as CountDownTimer expects.
     */
    public ErrorShow(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setView(View view, String hints){
        this.error_view = view;
        this.error_hints = hints;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {

    }
}
