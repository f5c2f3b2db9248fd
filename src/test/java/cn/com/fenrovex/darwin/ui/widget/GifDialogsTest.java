package cn.com.fenrovex.darwin.ui.widget;

import android.app.Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.droidsonroids.gif.AnimationListener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GifDialogsTest {
    private int completed;

    @Test
    public void clearDialogReportsTheEndOfItsAnimationOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        playAndCheck(new ChallengeClearDialog(activity), 2000);
    }

    @Test
    public void levelUpDialogReportsTheEndAfterTheStageTransition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        playAndCheck(new LevelUpDialog(activity), 3500);
    }

    private void playAndCheck(GifDialog dialog, long duration) {
        dialog.setAnimEndListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                completed++;
            }
        });
        dialog.show();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(duration - 100));
        assertEquals(0, completed);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, completed);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(duration * 2));
        assertEquals(1, completed);
    }
}
