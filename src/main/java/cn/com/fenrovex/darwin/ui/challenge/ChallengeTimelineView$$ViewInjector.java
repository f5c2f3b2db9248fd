/*
 * Wires the challenge timeline header's views to ChallengeTimelineView by looking each one up by
 * id in the given source and casting it to the field's declared type. It also routes clicks on the
 * photo, start and bottom views to the target's single onClick(View). inject must run before any
 * of those fields are read, and reset only clears the four fields again.
 */
package cn.com.fenrovex.darwin.ui.challenge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChallengeTimelineView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.challenge.ChallengeTimelineView target, Object source) {
        View view;
        // findRequiredView takes a description string naming the field or method that needs this
        // view.
        view = finder.findRequiredView(source, R.id.challenge_status, "field 'challengeStatusView'");
        target.challengeStatusView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.timeline_my_photo, "field 'userHeaderView' and method 'onClick'");
        target.userHeaderView = (CircleImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.timeline_challenge_next_tip, "field 'nextLevelTipView'");
        target.nextLevelTipView = (TextView) view;
        view = finder.findRequiredView(source, R.id.challenge_level_progress, "field 'progerssView'");
        target.progerssView = (ProgressView) view;
        // This view is bound only for clicks and gets no field, so reset has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.challenge_start, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
        // A click on this view reaches the target's default branch, so it gives no navigation.
        view = finder.findRequiredView(source, R.id.time_tine_bottom, "method 'onClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(
                            View p0
                    ) {
                        target.onClick(p0);
                    }
                }
        );
    }

    /**
     * Only the field references are cleared; the click listeners set in inject stay on their
     * views.
     */
    public static void reset(cn.com.fenrovex.darwin.ui.challenge.ChallengeTimelineView target) {
        target.challengeStatusView = null;
        target.userHeaderView = null;
        target.nextLevelTipView = null;
        target.progerssView = null;
    }
}
