/*
 * Draws the image as a circle. onDraw scales a bitmap drawable to 400x400, and getRoundedBitmap
 * masks it to a circle under a scale matrix. The scale reads height, width and ptx, which only the
 * constructor that takes them sets; the XML constructors leave them at zero.
 */
package cn.com.fenrovex.darwin.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleMView extends ImageView{
	
	private int height;
	private int width;
	private float ptx;
	Paint paint;
	public PaintFlagsDrawFilter mPaintFlagsDrawFilter;


    public CircleMView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       init();
    }
   
    public CircleMView(Context context, AttributeSet attrs)   {
       super(context, attrs);
       init();
    }
   
    public CircleMView(Context context, int height, int width,double ptx)   {
        super(context);
        this.height = height;
        this.width = width;
        this.ptx = (float)ptx;
        init();
     }

    public void init()  {
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
    }
        

    @Override
    protected  void  onDraw(Canvas cns)  {
        Drawable drawable = getDrawable();
        // Drawables that are not bitmaps, or have no bitmap, fall back to normal ImageView
        // drawing.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable)drawable).getBitmap() == null) {
            super.onDraw(cns);
            return;
        }
        Bitmap b = ((BitmapDrawable)drawable).getBitmap();
        //把bitmap伸缩到固定大小
        b=Bitmap.createScaledBitmap(b, 400,400, false);
        //调用下列方法让布满边框的矩形图片变成圆形图片
        b=getRoundedBitmap(b);
        //绘制圆形图片
        cns.drawBitmap(b, 0, 0, null);
    }
    
    /**
     * 矩形转圆形
     * @param bitmap  需要转的正方形Bitmap
     * @return  返回一个圆形的Bitmap
     */
    
    public Bitmap getRoundedBitmap(Bitmap bitmap) {
		// Each side loses 2 pixels, so the 400x400 input from onDraw yields a 398x398 output.
		float h = bitmap.getHeight()-2;
		float w = bitmap.getWidth()-2;
		Bitmap output = Bitmap.createBitmap((int)w, (int)h,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Matrix matrix = new Matrix();
		float va = (float) Math.min(height, width);
		float ha = Math.min(h, w)/ptx;
		// For example, height=width=200 and ptx=2 give ha=398/2=199 and
		// rate=200/(3*199*ceil(4)/2)=200/1194, about 0.17.
		float rate = va/(float)(3.0f*ha*Math.ceil(ptx*2)/2.0f);      
		matrix.postScale(rate, rate); 
		// The matrix scales from the origin and is applied before drawing, so the circle and the
		// bitmap shrink together into the top-left of the unchanged output.
		canvas.concat(matrix);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);// 先让canvas透明了，不然会出现黑色背景
		canvas.drawCircle(w / 2.0f, h / 2.0f,
				Math.min(w / 2.0f, h / 2.0f), paint);
		// SRC_IN keeps bitmap pixels only where the circle was painted, so the circle must be
		// drawn first; everything else stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

}
