/*
 * Custom FrameLayout that inflates a challenge card layout, binds its children, and fills them
 * from a Challenge and its Stage in setData. setData stores the challenge and its id, decides
 * whether the card is locked, and loads the card images through Glide. A tap on the container
 * reaches onImageClick only while the card is clickable; it notifies the listener, caches the
 * challenge as JSON in UserDAO, and posts a ShowScene event with a detail URL built from that id.
 * The click path therefore relies on setData having run first.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Challenge;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.Stage;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.widget.LetterSpacingTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class SpecialChallengeItemView extends FrameLayout {

	@InjectView(R.id.container) View container;

	@InjectView(R.id.view_challenge_item_img) ImageView challengeImageView;

	@InjectView(R.id.view_challenge_item_cleard) View challengeCleardView;
	@InjectView(R.id.view_challenge_item_cleard_img) ImageView challengeCleardImageView;

	@InjectView(R.id.special_line) View special_line;
	@InjectView(R.id.special_text) TextView special_text;

	@InjectView(R.id.view_challenge_item_no) LetterSpacingTextView challengeNoView;
	@InjectView(R.id.challenge_condition) LetterSpacingTextView conditionView;
	@InjectView(R.id.condition_layout) LinearLayout condition_layout;
	@InjectView(R.id.view_challenge_item_desc) LetterSpacingTextView challengeDescView;
	@InjectView(R.id.view_challenge_item_praise) LetterSpacingTextView challengePraiseView;
	@InjectView(R.id.view_challenge_item_praise_teacher) LetterSpacingTextView challengeTeacherPraiseView;

	@InjectView(R.id.desc_container) ViewGroup descContainer;
	@InjectView(R.id.img_container) ViewGroup imgContainer;
	@InjectView(R.id.view_challenge_item_stage_name) LetterSpacingTextView stageNameView;
	@InjectView(R.id.season_challenge_marker) View markerView;

	private Challenge challenge;
	/**
	 * Starts true and is set to false only when setData treats the challenge as locked; no shown
	 * code sets it back to true.
	 */
	private boolean clickable = true;

	private OnSceneChangeListener onSceneChangeListener;

	/**
	 * Copied from the challenge in setData and used only to build the detail URL.
	 */
	private int challengeId;

	private UserDAO userDAO;

	public SpecialChallengeItemView(Context context) {
		super(context);
		init();
	}

	public SpecialChallengeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpecialChallengeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The layout must be inflated into this view before ButterKnife.inject, because injection
	 * looks up children by id; the letter-spacing setup below relies on the fields it binds.
	 */
	private void init() {
		userDAO = new UserDAO(getContext());
		View.inflate(getContext(), R.layout.view_special_challenge_item, this);
		ButterKnife.inject(this, this);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels - 60;
		int screenHeight = (int)Math.round(dm.heightPixels * 0.47);

		challengeDescView.setLetterSpacing(3.0f);
		conditionView.setLetterSpacing(2.0f);
		conditionView.setText("完成条件");
		challengePraiseView.setLetterSpacing(1.0f);
		challengeTeacherPraiseView.setLetterSpacing(1.0f);
	}

	@OnClick(value = {R.id.container})
	public void onImageClick(View view) {
		if (clickable) {
			if (onSceneChangeListener != null) {
				onSceneChangeListener.onChange();
			}
			userDAO.saveKey("challengeDetailCache", new Gson().toJson(challenge));
			// The prefix is read from UserDAO under a key taken from the R.string.url_head
			// resource, not from the resource text itself.
			String prefix = userDAO.readKey(getContext().getString(R.string.url_head));
			String url = prefix + "index_challenge.html#detail-native/" + challengeId + "?from=challengeList";

			EventBus.getDefault().post(new ShowScene(url));
		}
	}

	public void setOnSceneChangeListener(OnSceneChangeListener onSceneChangeListener) {
		this.onSceneChangeListener = onSceneChangeListener;
	}

	/**
	 * Both challenge and stage are dereferenced immediately, so neither may be null; the passed
	 * challenge object is also modified when difficultyLevel is null.
	 */
	public void setData(Challenge challenge, boolean isLocked, Stage stage) {
		Log.e("system", "setData:" + challenge.challengeId);
		this.challenge = challenge;

		// The stage background loads asynchronously and is applied to the container only when
		// Glide delivers a non-null bitmap; for non-special stages the background is left
		// unchanged.
		if (stage.isSpecial) {
			Glide.with(getContext()).load(stage.imageUrlApp).asBitmap().into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					if (resource != null) {
						container.setBackground(new BitmapDrawable(resource));
					}
				}
			});
		}

		if (challenge.difficultyLevel == null) {
			challenge.difficultyLevel = 0;
		}

		// For special challenges, canChallengeFlag replaces the caller's isLocked: 0 locks the
		// card and any other value unlocks it. Non-special challenges keep the value passed in.
		if (challenge.isSpecial) {
			if (challenge.canChallengeFlag == 0){
				isLocked = true;
			}else {
				isLocked = false;
			}
		}

		challengeId = challenge.challengeId;


		if (challenge != null) {
			String imgUrl = challenge.imageUrl;
			if (challenge.challengeStatus != null) {
				if (challenge.challengeStatus == 1) {//cleard
					imgUrl = challenge.photoUrl;
					challengeCleardView.setVisibility(View.VISIBLE);
				}
			}

			// A cleared challenge with a null or blank photoUrl falls back to imageUrl.
			if (imgUrl == null || imgUrl.trim().length() == 0) {
				imgUrl = challenge.imageUrl;
			}
			// Locked cards reuse the cleared overlay with the locked drawable, so a lock shows
			// that icon even on a cleared challenge. INVISIBLE keeps the condition row's space in
			// the layout.
			if (isLocked) {
				challengeCleardView.setVisibility(View.VISIBLE);
				challengeCleardImageView.setImageResource(R.drawable.challenge_locked);
				condition_layout.setVisibility(View.INVISIBLE);
				clickable = false;
				special_line.setVisibility(VISIBLE);
				special_text.setVisibility(VISIBLE);
				special_text.setText(challenge.specialFinalClassical);
			}

			final DisplayMetrics dm = getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels - 60;

			// request the image at 1.5x the usable screen width
			int width = (int)Math.round(screenWidth * 1.5);
			// Example: on a 1080-pixel-wide screen, 1080 - 60 = 1020 and 1020 * 1.5 = 1530 is the
			// width passed to the URL formatter.
			imgUrl = PhotoUrlFormatUtil.photoUrlFormatWidth(getContext(), imgUrl, width);

			// The placeholder stays visible until Glide finishes loading the formatted URL.
			Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.challenge_plachholder).into(challengeImageView);
			challengeNoView.setVisibility(View.VISIBLE);
			// The text is joined by string concatenation, so a null start or end time appears as
			// "null".
			challengeNoView.setText(challenge.showStartTime+"~"+challenge.showEndTime);

			challengeDescView.setText(challenge.name);
			// The user count is always shown, for example " x3"; the teacher count is shown only
			// when it is non-null and non-zero, otherwise its view is removed with GONE.
			challengePraiseView.setText(" x" + challenge.clearConditionUser);
			if (challenge.clearConditionTeacher != null && challenge.clearConditionTeacher != 0) {
				challengeTeacherPraiseView.setText(" x" + challenge.clearConditionTeacher);
			} else {
				challengeTeacherPraiseView.setVisibility(View.GONE);
			}
		}
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	/**
	 * onChange is called from onImageClick before the challenge is cached and the event is posted.
	 */
	public interface OnSceneChangeListener {
		void onChange();
	}

	private int total;
	private int dataSize;
}
