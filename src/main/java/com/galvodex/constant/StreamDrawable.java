/*
 * Paints a bitmap into a rounded rectangle through a shader rather than drawing it directly.
 * onBoundsChange computes the inset rectangle and a matrix that maps the whole bitmap onto it.
 * draw then only fills that rectangle, and drawRoundRect produces the corners.
 */
package com.galvodex.constant;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap with rounded corners, stretched to the bounds less margin on every side.
 */
public class StreamDrawable extends Drawable {

	private final Bitmap bitmap;
	private final float cornerRadius;
	private final int margin;
	private final BitmapShader shader;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public StreamDrawable(Bitmap bitmap, float cornerRadius, int margin) {
		this.bitmap = bitmap;
		this.cornerRadius = cornerRadius;
		this.margin = margin;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// For example, bounds (0,0,300,200) with margin 10 give the rectangle (10,10,290,190).
		rect.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
		Matrix matrix = new Matrix();
		// FILL scales each axis on its own. A 100×50 bitmap placed in a 280×180 rectangle is
		// stretched 2.8× across and 3.6× down, so its aspect ratio is not kept.
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		// Until bounds are set, rect is empty and nothing visible is painted.
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}
}
