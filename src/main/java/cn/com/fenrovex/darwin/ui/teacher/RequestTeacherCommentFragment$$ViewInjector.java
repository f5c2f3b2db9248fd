/*
 * Binds the comment fragment's view fields and click handlers from a view hierarchy. inject looks
 * up each id through the finder, casts it into the matching field, and wires four views to click
 * callbacks. Three of them (the comment container, the toolbar and the photo container) call
 * onCommentInputContainerClick, and comment_add calls onCommentAddClick. reset clears only the
 * four stored fields, so the listeners stay on the views themselves.
 */
package cn.com.fenrovex.darwin.ui.teacher;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class RequestTeacherCommentFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final RequestTeacherCommentFragment target, Object source) {
        View view;
        // findRequiredView fails with an error built from the description string when the id is
        // missing from the source, so each of these ids must be present in the layout.
        view = finder.findRequiredView(source, R.id.titlebar_back, "field 'backView'");
        target.backView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
        target.gridview = (XRecyclerView) view;
        // This view is both stored in a field and given a listener, which is why the description
        // names a field and a method.
        view = finder.findRequiredView(source, R.id.comment_container, "field 'commentContainer' and method 'onCommentInputContainerClick'");
        target.commentContainer = (View) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onCommentInputContainerClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.comment_input, "field 'commentInputView'");
        target.commentInputView = (EditText) view;
        // The toolbar is not kept in any field; it is looked up only to attach the keyboard-hiding
        // click listener.
        view = finder.findRequiredView(source, R.id.toolbar, "method 'onCommentInputContainerClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onCommentInputContainerClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.comment_photo_container, "method 'onCommentInputContainerClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onCommentInputContainerClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.comment_add, "method 'onCommentAddClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onCommentAddClick();
                    }
                });
    }

    /**
     * Only fields are nulled here; the anonymous listeners still hold the target until their views
     * are released.
     */
    public static void reset(RequestTeacherCommentFragment target) {
        target.backView = null;
        target.gridview = null;
        target.commentContainer = null;
        target.commentInputView = null;
    }
}
