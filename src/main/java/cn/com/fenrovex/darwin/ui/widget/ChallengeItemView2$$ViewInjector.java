/*
 * Binds the views of a ChallengeItemView2's inflated layout to its package-private fields and
 * connects the container's click to onImageClick; reset clears those fields again. inject looks up
 * each id with findRequiredView, whose description string names the field in the error raised when
 * an id is missing, and then casts the result to the field's type. ChallengeItemView2.init reaches
 * inject through ButterKnife.inject after inflating view_challenge_item2, so every id listed here
 * must exist in that layout.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class ChallengeItemView2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.widget.ChallengeItemView2 target, Object source) {
    View view;
    // container is both a field and a click source, so its description names the method as well.
    // The listener below captures target, which is why the parameter is final.
    view = finder.findRequiredView(source, R.id.container, "field 'container' and method 'onImageClick'");
    target.container = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onImageClick(p0);
        }
      });
    // The ImageView and TextView fields are cast straight from the lookup, while the others go
    // through view first, with the same result. A view of the wrong class fails here with
    // ClassCastException.
    target.challengeImageView = (android.widget.ImageView) finder.findRequiredView(source, R.id.view_challenge_item_img, "field 'challengeImageView'");
    view = finder.findRequiredView(source, R.id.view_challenge_item_cleard, "field 'challengeCleardView'");
    target.challengeCleardView = view;
    target.challengeCleardImageView = (android.widget.ImageView) finder.findRequiredView(source, R.id.view_challenge_item_cleard_img, "field 'challengeCleardImageView'");
    view = finder.findRequiredView(source, R.id.special_line, "field 'special_line'");
    target.special_line = view;
    target.special_text = (android.widget.TextView) finder.findRequiredView(source, R.id.special_text, "field 'special_text'");
    view = finder.findRequiredView(source, R.id.view_challenge_item_no, "field 'challengeNoView'");
    target.challengeNoView = (cn.com.fenrovex.darwin.widget.LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.challenge_condition, "field 'conditionView'");
    target.conditionView = (cn.com.fenrovex.darwin.widget.LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.condition_layout, "field 'condition_layout'");
    target.condition_layout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_desc, "field 'challengeDescView'");
    target.challengeDescView = (cn.com.fenrovex.darwin.widget.LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_praise, "field 'challengePraiseView'");
    target.challengePraiseView = (cn.com.fenrovex.darwin.widget.LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_praise_teacher, "field 'challengeTeacherPraiseView'");
    target.challengeTeacherPraiseView = (cn.com.fenrovex.darwin.widget.LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.desc_container, "field 'descContainer'");
    target.descContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.img_container, "field 'imgContainer'");
    target.imgContainer = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.view_challenge_star, "field 'starView'");
    target.starView = (cn.com.fenrovex.darwin.ui.widget.StarView) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_stage_name, "field 'stageNameView'");
    target.stageNameView = (cn.com.fenrovex.darwin.widget.LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.challenge_item_go_challenge_container, "field 'goChallengeContainerView'");
    target.goChallengeContainerView = view;
    target.nextLevelView = (android.widget.TextView) finder.findRequiredView(source, R.id.challenge_item_next_level, "field 'nextLevelView'");
  }

  /**
   * Nulls all 18 fields that inject set. The click listener stays attached to the container view,
   * so a click after reset still reaches onImageClick.
   */
  public static void reset(cn.com.fenrovex.darwin.ui.widget.ChallengeItemView2 target) {
    target.container = null;
    target.challengeImageView = null;
    target.challengeCleardView = null;
    target.challengeCleardImageView = null;
    target.special_line = null;
    target.special_text = null;
    target.challengeNoView = null;
    target.conditionView = null;
    target.condition_layout = null;
    target.challengeDescView = null;
    target.challengePraiseView = null;
    target.challengeTeacherPraiseView = null;
    target.descContainer = null;
    target.imgContainer = null;
    target.starView = null;
    target.stageNameView = null;
    target.goChallengeContainerView = null;
    target.nextLevelView = null;
  }
}
