/*
 * A FrameLayout row that inflates the title layout with a text view and an image view, sized to
 * the screen width, and can show an SVG icon beside the title. Constructors that take an Activity
 * call init first, which inflates the layout and finds both views, and only then set the title
 * text. The three-argument constructor also reads a stored prefix through UserDAO, parses it
 * together with svg_url, and shows the rendered picture.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class SpanTitleView extends FrameLayout implements SpanView {

	protected TextView textView;

	protected ImageView imageView;

	/**
	 * Skips init, so textView and imageView stay null on an object built this way.
	 */
	public SpanTitleView(Context context) {
		super(context);
	}

	public SpanTitleView(Activity context, String title) {
		super(context);

		init(context);

		textView.setText(title);
	}

	public SpanTitleView(Activity context, String title, String svg_url ) {
		super(context);

		init(context);

		UserDAO userDao = new UserDAO(context);

		textView.setText(title);

		try {
			// The string parsed as SVG markup is the value stored under the url_head key followed
			// by svg_url; a parse failure is only printed and leaves the image view unchanged.
			SVG svg = SVG.getFromString(userDao.readKey(context
					.getString(R.string.url_head)) + svg_url);

			if (svg.getDocumentWidth() != -1) {
				// Render the SVG into a drawable and show it in the image view.

				PictureDrawable pictureDrawable = new PictureDrawable(
						svg.renderToPicture());

				imageView.setImageDrawable(pictureDrawable);

				// android简单分为硬件加速(gpu),GPU加速软件(cpu),普通软件(cpu),这是渲染顺序,有的View只支持其中一种方式，有的支持两种或三种，彼此独立绘图,互不影响.
				imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (SVGParseException e) {
			e.printStackTrace();
		}

	}

	public SpanTitleView(MainActivity context, String[] data) {
		super(context);

	}

	public void init(Activity context) {

		((LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.sns_title_span, this);

		imageView = (ImageView) findViewById(R.id.sns_title_span_image);

		textView = (TextView) findViewById(R.id.sns_title_span_text);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Row width is 19/20 of the screen width, so a 1080-pixel screen gives 1080*19/20 = 1026;
		// height wraps content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dm.widthPixels * 19 / 20, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);

		// The cast expects the image's parent in the inflated layout to be a FrameLayout; its
		// right margin is a twelfth of the screen width, 90 pixels at 1080.
		FrameLayout.LayoutParams image_params = (LayoutParams) imageView.getLayoutParams();
		image_params.setMargins(0, 0, dm.widthPixels / 12, 0);
		imageView.setLayoutParams(image_params);
	}
}
