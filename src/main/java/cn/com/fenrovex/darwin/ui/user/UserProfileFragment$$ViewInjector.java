/*
 * Binds the profile fragment's views and wires their events through ButterKnife. inject looks up
 * each required view in the source, stores it in the matching field of the target, and attaches
 * listeners that pass each event on to one of the fragment's handler methods. reset clears those
 * fields again. inject needs the layout to exist already, because every lookup is required.
 */
package cn.com.fenrovex.darwin.ui.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class UserProfileFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserProfileFragment target, Object source) {
    View view;
    // The description string names the field and method this view serves and appears in
    // ButterKnife's error when the id is missing, so a layout without any of these ids fails here
    // instead of at first use.
    view = finder.findRequiredView(source, R.id.titlebar_back, "field 'backView'");
    target.backView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.profile_sex, "field 'sexSpinner' and method 'onSexSelected'");
    target.sexSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // p2 is the adapter position; position 0 is the sex spinner's first row, which
        // onSexSelected turns into an empty value.
        target.onSexSelected(p2);
      }
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
        
      }
    });
    view = finder.findRequiredView(source, R.id.profile_birthday, "field 'birthdayView' and method 'onBirthdayClick'");
    target.birthdayView = (TextView) view;
    // A tap on the birthday text opens the fragment's date picker; the text itself is only ever
    // set from code.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onBirthdayClick();
        }
      });
    // No listener is attached to the province spinner here; the fragment installs its own in
    // initSpinners.
    view = finder.findRequiredView(source, R.id.profile_province, "field 'provinceSpinner'");
    target.provinceSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.profile_area, "field 'areaSpinner' and method 'onAreaSelected'");
    target.areaSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onAreaSelected(p2);
      }
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
        
      }
    });
    view = finder.findRequiredView(source, R.id.profile_nickname, "field 'nicknameView' and method 'onNicknameChange'");
    target.nicknameView = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.onNicknameChange(p0);
        }
        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
          
        }
        @Override
        public void afterTextChanged(Editable p0) {
          
        }
      });
    view = finder.findRequiredView(source, R.id.profile_description, "field 'descriptionView' and method 'onDescriptionChange'");
    target.descriptionView = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.onDescriptionChange(p0);
        }
        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
          
        }
        @Override
        public void afterTextChanged(Editable p0) {
          
        }
      });
    view = finder.findRequiredView(source, R.id.profile_email, "field 'emailView' and method 'onEmailChange'");
    target.emailView = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.onEmailChange(p0);
        }
        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
          
        }
        @Override
        public void afterTextChanged(Editable p0) {
          
        }
      });
    view = finder.findRequiredView(source, R.id.profile_photo, "field 'photoView' and method 'onProfilePhotoClick'");
    target.photoView = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onProfilePhotoClick();
        }
      });
    // The container is bound without a listener; the fragment hangs its error view and its touch
    // handler on it.
    view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
    target.containerView = view;
    // The save button is not kept in a field, so only its click listener is attached and reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.profile_save_btn, "method 'onSaveClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onSaveClicked();
        }
      });
  }

  /**
   * Nulls each field that inject set, so the fragment keeps no view references afterwards; the
   * listeners stay on the views and are not removed.
   */
  public static void reset(UserProfileFragment target) {
    target.backView = null;
    target.sexSpinner = null;
    target.birthdayView = null;
    target.provinceSpinner = null;
    target.areaSpinner = null;
    target.nicknameView = null;
    target.descriptionView = null;
    target.emailView = null;
    target.photoView = null;
    target.containerView = null;
  }
}
