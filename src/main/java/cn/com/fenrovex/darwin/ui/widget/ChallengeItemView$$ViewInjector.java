/*
 * Binds the views of a ChallengeItemView's inflated layout to its annotated fields and later
 * clears them. inject looks up each id through the ButterKnife finder, casts it to the field's
 * declared type, and attaches a click listener on the image that forwards to onImageClick; reset
 * nulls the same fourteen fields, dropping the references.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.widget.LetterSpacingTextView;

public class ChallengeItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.widget.ChallengeItemView target, Object source) {
    View view;
    // findRequiredView fails with the quoted field and method description when the id is absent
    // from source, so every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.view_challenge_item_img, "field 'challengeImageView' and method 'onImageClick'");
    target.challengeImageView = (ImageView) view;
    // The image view is both a field and a click source; the listener captures the final target so
    // taps reach onImageClick of the view being bound.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onImageClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.view_challenge_item_cleard, "field 'challengeCleardView'");
    target.challengeCleardView = view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_cleard_img, "field 'challengeCleardImageView'");
    target.challengeCleardImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.special_line, "field 'special_line'");
    target.special_line = view;
    view = finder.findRequiredView(source, R.id.special_text, "field 'special_text'");
    target.special_text = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_no, "field 'challengeNoView'");
    // Each cast assumes the layout declares this exact view type for the id; a different type
    // makes the cast throw.
    target.challengeNoView = (LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.challenge_condition, "field 'conditionView'");
    target.conditionView = (LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.condition_layout, "field 'condition_layout'");
    target.condition_layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_desc, "field 'challengeDescView'");
    target.challengeDescView = (LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_praise, "field 'challengePraiseView'");
    target.challengePraiseView = (LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.view_challenge_item_praise_teacher, "field 'challengeTeacherPraiseView'");
    target.challengeTeacherPraiseView = (LetterSpacingTextView) view;
    view = finder.findRequiredView(source, R.id.desc_container, "field 'descContainer'");
    target.descContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.img_container, "field 'imgContainer'");
    target.imgContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.view_challenge_star, "field 'starView'");
    target.starView = (StarView) view;
  }

  /**
   * Only the fields are nulled; the click listener set in inject stays on the image view.
   */
  public static void reset(cn.com.fenrovex.darwin.ui.widget.ChallengeItemView target) {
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
  }
}
