/*
 * Centred LinearLayout that inflates the sns_image_span layout into itself, showing one icon over
 * a text label. Its size and the icon's size are fractions of the current screen, measured once at
 * construction.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;

public class SpanImageView extends LinearLayout implements SpanView {

	private String text;
	private int imageId;
	private ImageView imageView;
	private TextView textView;

	public SpanImageView(MainActivity context, String text, int imageId) {
		super(context);
		this.text = text;
		this.imageId = imageId;
		init(context);
	}
	
	private void init(MainActivity activity) {
		setGravity(Gravity.CENTER);
		// Inflating with this as the root attaches the layout to this span and returns the span
		// itself. The layout params set on view below therefore size the span.
		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.sns_image_span, this);
		imageView = (ImageView) findViewById(R.id.sns_image_span_image);
		textView = (TextView) findViewById(R.id.sns_image_span_text);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Multiplication comes before integer division. On a 1080x1920 screen the span is
		// 1080*19/60 = 342 px wide and 1920/5 = 384 px tall.
		view.setLayoutParams(new LayoutParams(metrics.widthPixels * 19 / 60, metrics.heightPixels * 1 / 5));
		// The icon is a square of one tenth of the screen height, 192 px on a 1920 px tall screen.
		imageView.setLayoutParams(new LayoutParams(metrics.heightPixels * 1 / 10, metrics.heightPixels * 1 / 10));
		imageView.setImageResource(imageId);
		textView.setText(text);
	}
}
