/*
 * Binds the intro screen's start button: inject looks up the required view through the ButterKnife
 * Finder and sends its clicks to onStartClicked, while reset has nothing to clear because no view
 * field is kept.
 */
package cn.com.fenrovex.darwin.ui.challenge;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class ChallengeIntroFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChallengeIntroFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.challenge_intro_start, "method \'onStartClicked\'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onStartClicked(p0);
        }
      });
  }

  public static void reset(ChallengeIntroFragment target) {
  }
}
