/*
 * Wires the challenge item page's views to their fields on ChallengeItemFragment and sets up the
 * stage tip click. inject must run after the layout is inflated, since every lookup is required;
 * reset nulls each bound field so the fragment holds no views once they are released.
 */
package cn.com.fenrovex.darwin.ui.challenge;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.widget.CircleIndicator;
import cn.com.fenrovex.darwin.widget.ViewPager;

public class ChallengeItemFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChallengeItemFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.challenge_item_viewpager, "field 'challengeItemViewpager'");
    // The casts rely on the layout declaring these ids with matching widget types; any other type
    // fails here with ClassCastException.
    target.challengeItemViewpager = (ViewPager) view;
    // The stage tip is both stored and made clickable, so its single lookup serves the field and
    // onChallengeEntranceClicked.
    view = finder.findRequiredView(source, R.id.challenge_item_stage_tip, "field 'stageTipView' and method 'onChallengeEntranceClicked'");
    target.stageTipView = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onChallengeEntranceClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.circlePageIndicatorView, "field 'circleIndicator'");
    target.circleIndicator = (CircleIndicator) view;
    view = finder.findRequiredView(source, R.id.bottom_color_indicator, "field 'bottomColorIndicatorView'");
    target.bottomColorIndicatorView = view;
    view = finder.findRequiredView(source, R.id.top_color_indicator, "field 'topColorIndicatorView'");
    target.topColorIndicatorView = view;
    view = finder.findRequiredView(source, R.id.challenge_item_level_tip, "field 'nextLevelTipView'");
    target.nextLevelTipView = (TextView) view;
  }

  public static void reset(ChallengeItemFragment target) {
    target.challengeItemViewpager = null;
    target.stageTipView = null;
    target.circleIndicator = null;
    target.bottomColorIndicatorView = null;
    target.topColorIndicatorView = null;
    target.nextLevelTipView = null;
  }
}
