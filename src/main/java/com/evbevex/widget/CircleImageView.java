/*
 * Draws the drawable as a circle filling the view's shorter side minus the border, with an
 * optional stroke ring around it. onDraw renders the drawable once into an ARGB bitmap at its
 * intrinsic size and reuses that bitmap until getDrawable returns another object. On each draw, a
 * BitmapShader is scaled so that the bitmap's shorter side spans the inner diameter, centred in
 * the view.
 */
package com.evbevex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evbevex.user.R;

/**
 * An ImageView that draws its image cropped to the largest centred circle, inside a ring of
 * border_width (default 0) in border_color (default black).
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// The drawable whose bitmap the shader holds, to rebuild it only when the image changes.
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		// Nothing is drawn before layout, or for a drawable with no positive intrinsic size, since
		// that size sets the bitmap.
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		if (d != mShaderDrawable) {
			mBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mBitmap);
			Rect bounds = d.copyBounds();
			d.setBounds(0, 0, c.getWidth(), c.getHeight());
			d.draw(c);
			// The old bounds are put back, so the ImageView's own placement of the drawable is
			// unchanged.
			d.setBounds(bounds);
			mShaderDrawable = d;
		}
		float radius = Math.min(w, h) / 2f;
		float imageRadius = radius - mBorderWidth;
		// Scale the bitmap to cover the inner circle and centre it.
		float scale = 2 * imageRadius / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(w / 2f, h / 2f, imageRadius, mBitmapPaint);
		if (mBorderWidth > 0) {
			// A stroke straddles its path, so a radius less half the width fills the band from
			// imageRadius out to radius: with radius 40 and width 4, it covers 36 to 40.
			canvas.drawCircle(w / 2f, h / 2f, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
