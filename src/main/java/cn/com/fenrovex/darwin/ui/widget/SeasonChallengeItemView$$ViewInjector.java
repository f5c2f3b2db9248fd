/*
 * Binds each view field of SeasonChallengeItemView to the view with the matching id under source,
 * and routes clicks on the container to onImageClick. reset clears the same fields. inject must
 * run before setData or any click, because both read these fields. Each lookup passes a
 * description naming the field, and the finder uses it in its failure message when a required id
 * is absent, so a layout missing any of these ids fails at inject time rather than later.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.widget.LetterSpacingTextView;

public class SeasonChallengeItemView$$ViewInjector
{
    /**
     * source is the view that SeasonChallengeItemView.init inflates into itself, so the lookups
     * search that view's hierarchy.
     */
    public static void inject(final ButterKnife.Finder finder, final SeasonChallengeItemView target, Object source)
    {
        View view;
        
        // container is the only binding that is both stored in a field and given a listener; its
        // description names both the field and the method.
        view = finder.findRequiredView(source, R.id.container, "field \'container\' and method \'onImageClick\'");
        target.container = view;
        // The anonymous listener captures target and passes the clicked view on unchanged, so the
        // click flag in onImageClick decides whether anything happens.
        view.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View p0)
            {
                target.onImageClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.view_challenge_item_img, "field \'challengeImageView\'");
        // Each cast must match the element type in the layout; a mismatch throws
        // ClassCastException here, during injection.
        target.challengeImageView = (ImageView)view;
        view = finder.findRequiredView(source, R.id.view_challenge_item_cleard, "field \'challengeCleardView\'");
        target.challengeCleardView = view;
        view = finder.findRequiredView(source, R.id.view_challenge_item_cleard_img, "field \'challengeCleardImageView\'");
        target.challengeCleardImageView = (ImageView)view;
        view = finder.findRequiredView(source, R.id.special_line, "field \'special_line\'");
        target.special_line = view;
        view = finder.findRequiredView(source, R.id.special_text, "field \'special_text\'");
        target.special_text = (TextView)view;
        view = finder.findRequiredView(source, R.id.view_challenge_item_no, "field \'challengeNoView\'");
        // These text views are cast to LetterSpacingTextView because the item view calls
        // setLetterSpacing on some of them right after injection.
        target.challengeNoView = (LetterSpacingTextView)view;
        view = finder.findRequiredView(source, R.id.challenge_condition, "field \'conditionView\'");
        target.conditionView = (LetterSpacingTextView)view;
        view = finder.findRequiredView(source, R.id.condition_layout, "field \'condition_layout\'");
        target.condition_layout = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.view_challenge_item_desc, "field \'challengeDescView\'");
        target.challengeDescView = (LetterSpacingTextView)view;
        view = finder.findRequiredView(source, R.id.view_challenge_item_praise, "field \'challengePraiseView\'");
        target.challengePraiseView = (LetterSpacingTextView)view;
        view = finder.findRequiredView(source, R.id.view_challenge_item_praise_teacher, "field \'challengeTeacherPraiseView\'");
        target.challengeTeacherPraiseView = (LetterSpacingTextView)view;
        view = finder.findRequiredView(source, R.id.desc_container, "field \'descContainer\'");
        target.descContainer = (ViewGroup)view;
        view = finder.findRequiredView(source, R.id.img_container, "field \'imgContainer\'");
        target.imgContainer = (ViewGroup)view;
        view = finder.findRequiredView(source, R.id.view_challenge_item_stage_name, "field \'stageNameView\'");
        target.stageNameView = (LetterSpacingTextView)view;
        view = finder.findRequiredView(source, R.id.season_challenge_marker, "field \'markerView\'");
        target.markerView = view;
        view = finder.findRequiredView(source, R.id.rel_challenge_time, "field \'rel_challenge_time\'");
        target.rel_challenge_time = (RelativeLayout)view;
    }
    
    /**
     * Only the fields are cleared and the listener set on container stays attached, so a later
     * setData on the same target would dereference null fields.
     */
    public static void reset(SeasonChallengeItemView target)
    {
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
        target.rel_challenge_time = null;
    }
}
