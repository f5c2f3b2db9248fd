/*
 * Binds every view field of a SpecialChallengeItemView to the child with the matching id under a
 * source object, and routes clicks on the container to its onImageClick method. The view's init
 * calls inject through ButterKnife.inject(this, this) right after inflating its layout, so every
 * lookup searches the view's own children. reset nulls the same sixteen fields that inject
 * assigns.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class SpecialChallengeItemView$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error built from its quoted description when the id
   * is absent, so the inflated layout must contain all sixteen ids before this runs.
   */
  public static void inject(ButterKnife.Finder finder, final SpecialChallengeItemView target, Object source) {
    View view;
    // The container is the only bound view that gets a listener; the anonymous listener captures
    // the final target and passes the clicked view to onImageClick.
    view = finder.findRequiredView(source, R.id.container, "field 'container' and method 'onImageClick'");
    target.container = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onImageClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_challenge_item_img, "field 'challengeImageView'");
    // These casts require the layout to declare each id with a compatible widget type, otherwise
    // binding throws ClassCastException.
    target.challengeImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_cleard, "field 'challengeCleardView'");
    target.challengeCleardView = view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_cleard_img, "field 'challengeCleardImageView'");
    target.challengeCleardImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.special_line, "field 'special_line'");
    target.special_line = view;
    view = finder.findRequiredView(source, R.id.special_text, "field 'special_text'");
    target.special_text = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_no, "field 'challengeNoView'");
    // The LetterSpacingTextView fields bound here are the ones init later configures with
    // setLetterSpacing, so they must already be assigned when init continues.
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
    target.descContainer = (android.view.ViewGroup) view;
    view = finder.findRequiredView(source, R.id.img_container, "field 'imgContainer'");
    target.imgContainer = (android.view.ViewGroup) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_stage_name, "field 'stageNameView'");
    target.stageNameView = (cn.com.fenrovex.darwin.widget.LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.season_challenge_marker, "field 'markerView'");
    target.markerView = view;
  }

  /**
   * Only the field references are cleared; the click listener set on the container view stays
   * attached.
   */
  public static void reset(SpecialChallengeItemView target) {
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
    target.stageNameView = null;
    target.markerView = null;
  }
}
