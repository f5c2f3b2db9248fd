package cn.com.fenrovex.darwin.myimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A zoomable image view whose starting placement a caller can set through an InnerMatrixDector.
 */
public class PinchImageView extends MatrixImageView {

    /**
     * Sets the drawable's starting matrix (the matrix comes in reset) and returns true, or returns
     * false to keep the fit-centre placement.
     */
    public interface InnerMatrixDector {
        boolean dector(Matrix innerMatrix, PinchImageView view, Drawable imageDrawable);
    }

    private InnerMatrixDector innerMatrixDector;

    public PinchImageView(Context context) {
        super(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInnerMatrixDector(InnerMatrixDector innerMatrixDector) {
        this.innerMatrixDector = innerMatrixDector;
        reset();
    }

    @Override
    protected boolean placeDrawable(Matrix matrix, Drawable drawable) {
        return innerMatrixDector != null && innerMatrixDector.dector(matrix, this, drawable);
    }
}
