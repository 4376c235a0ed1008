/*
 * Image view that draws its drawable clipped to a rounded rectangle and reports every
 * setImageDrawable call to one listener. onDraw converts the drawable to a bitmap, scales it
 * uniformly so it covers the view, and paints it through a clamped bitmap shader into a round rect
 * of the configured radius. super.onDraw is not called, so the drawing here replaces the normal
 * image view drawing, including its scale type. The paint and matrix are reused on every draw,
 * while the shader is rebuilt each time.
 */
package com.garderio.qmlkit.Widget.QMLImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

public class QMLImageView extends AppCompatImageView {
    private Paint mPaint;
    private Matrix mMatrix;
    private BitmapShader mBitmapShader;

    /**
     * Used as both the x and y corner radius in pixels; 0 draws a plain rectangle.
     */
    private int borderRadius = 0;

    public interface SetImageDrawableListener {
        public void didSetImageDrawable(Drawable drawable);
    }

    public QMLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    /**
     * Only one listener is held; setListener replaces any previous one.
     */
    SetImageDrawableListener listener = null;

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The superclass runs first, so getDrawable already returns the new drawable when the
        // listener reacts.
        super.setImageDrawable(drawable);
        Log.i("GImageView", "setImageDrawable: " + drawable);
        if (listener != null) {
            listener.didSetImageDrawable(drawable);
        }
    }

    public SetImageDrawableListener getListener() {
        return listener;
    }

    public void setListener(SetImageDrawableListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(getDrawable());
        if (null == bitmap) return;
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        float scale = 1.0f;
        // The larger of the two ratios makes the bitmap cover the whole view, e.g. a 200x100 view
        // with a 100x100 bitmap gives max(2, 1) = 2. The scale is applied from the top-left, so
        // the overflow (here the lower 100 px) is cropped off the bottom or right, not centred.
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(),
                    getHeight() * 1.0f / bitmap.getHeight());
        }
        mMatrix.setScale(scale,scale);
        mBitmapShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mBitmapShader);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect,borderRadius,borderRadius,mPaint);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }
        // Non-bitmap drawables are rendered into a new ARGB_8888 bitmap on each draw, sized to the
        // view when the drawable reports no intrinsic size.
        int w = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }


}
