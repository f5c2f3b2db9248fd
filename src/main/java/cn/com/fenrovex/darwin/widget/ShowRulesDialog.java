/*
 * Shows a consent dialog that cannot be cancelled. Its text line holds two clickable links, one
 * for the usage rules and one for the privacy policy, and each opens a page in an HTML screen.
 * Each link's URL is read from UserDAO under a string-resource key, and DefaultConfigUtils
 * supplies it when the stored value is empty. The agree button is enabled only while the checkbox
 * is checked. Pressing it calls the AgreeRule callback, so callers should register one with
 * setAgreeRule before showing the dialog. After the callback runs, the dialog dismisses itself.
 */
package cn.com.fenrovex.darwin.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.utils.DefaultConfigUtils;

public class ShowRulesDialog extends Dialog {

    private View view;

    private CheckBox checkbox;

    private TextView checkbox_text;

    private Button btn_agree;

    private Context context;

    private UserDAO dao;

    /**
     * Holds the callback registered through setAgreeRule. It is invoked only from the agree
     * button's handler.
     */
    AgreeRule agreeRule;

    public ShowRulesDialog(@NonNull final Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        dao = new UserDAO(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_show_rules, null);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        checkbox_text = (TextView) view.findViewById(R.id.checkbox_text);
        btn_agree = (Button) view.findViewById(R.id.btn_agree);

        // The text line is built in this order: intro, rules link, connector, privacy link, then a
        // closing full stop.
        final String introText = "我们更新了部分条款，需要您同意我们的";
        final String rulesLinkText = "使用规则";
        final String connectorText = "以及";
        final String privacyLinkText = "隐私政策";

        // setText resets the text line, and each later append adds one piece. Each link is its own
        // SpannableString whose span runs from 0 to its own length, so the whole link word is
        // clickable.
        checkbox_text.setText(introText);
        SpannableString rulesLink = new SpannableString(rulesLinkText);
        rulesLink.setSpan(new ClickableSpan() {
            // Draws the link in the userstage_red color with an underline, in place of the default
            // link style.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.userstage_red));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // Reads the rules URL stored under the resource key. If it is null or empty, the
                // same key is looked up in DefaultConfigUtils, which requires the context to be an
                // Activity.
                String router = dao.readKey(context.getString(R.string.use_policy_page_url_app));
                if (TextUtils.isEmpty(router)) {
                    router = DefaultConfigUtils.readKey((Activity) context, context.getString(R.string.use_policy_page_url_app));
                }
                // The label string is passed as the page title under the "name" extra.
                transferToNextScene(router, "使用规则");
            }
        }, 0, rulesLinkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkbox_text.append(rulesLink);
        checkbox_text.append(connectorText);
        SpannableString privacyLink = new SpannableString(privacyLinkText);
        privacyLink.setSpan(new ClickableSpan() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.userstage_red));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // Uses the same lookup and fallback as the rules link, but with the privacy-policy
                // key.
                String router = dao.readKey(context.getString(R.string.private_policy_page_url_app));
                if (TextUtils.isEmpty(router)) {
                    router = DefaultConfigUtils.readKey((Activity) context, context.getString(R.string.private_policy_page_url_app));
                }
                transferToNextScene(router, "隐私政策");
            }
        }, 0, privacyLinkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkbox_text.append(privacyLink);
        // Without LinkMovementMethod, the ClickableSpans would be drawn but would not receive
        // taps.
        checkbox_text.setMovementMethod(LinkMovementMethod.getInstance());
        // The full stop is plain text with no span, so tapping it does nothing.
        checkbox_text.append("。");

        setView();
        this.setCancelable(false);

        // The agree button starts disabled, and the listener below keeps its enabled state equal
        // to the checkbox's checked state.
        btn_agree.setEnabled(false);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_agree.setEnabled(true);
                } else {
                    btn_agree.setEnabled(false);
                }
            }
        });
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is checked again here, so the callback fires only while consent is
                // ticked. The callback runs before the dialog is dismissed.
                if (checkbox.isChecked()) {
                    agreeRule.agreeRule();
                    dismiss();
                }
            }
        });
    }

    /**
     * Starts ShowHtmlWithMenuActivity with the URL as "messageUrl" and the title as "name". The
     * dialog itself stays open.
     */
    private void transferToNextScene(String url, String name) {
        Intent intent = new Intent(context, ShowHtmlWithMenuActivity.class);
        intent.putExtra("messageUrl", url);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * Sets the content view, then centers the window vertically at zero offsets and stretches it
     * to the screen width in pixels.
     */
    private void setView() {
        view.setAlpha(1);
        setContentView(view);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Replaces any callback set earlier; the agree button uses whichever callback is set when it
     * is pressed.
     */
    public void setAgreeRule(AgreeRule agreeRule) {
        this.agreeRule = agreeRule;
    }

    /**
     * Callback fired once the user has ticked the checkbox and pressed the agree button.
     */
    public interface AgreeRule {
        void agreeRule();
    }
}
