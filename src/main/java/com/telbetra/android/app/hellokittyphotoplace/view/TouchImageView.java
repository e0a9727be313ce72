package com.telbetra.android.app.hellokittyphotoplace.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted in the centre, pinch-zoomed between 1x and the maximum
 * zoom and dragged while zoomed, never leaving a gap at an edge.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float maxZoom = 3;
	private float zoom = 1;
	private float lastX, lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	public void setMaxZoom(float x) {
		maxZoom = x;
	}

	/** Zooms by factor around (x, y), kept between 1x and the maximum zoom. */
	public void zoomBy(float factor, float x, float y) {
		float target = Math.max(1, Math.min(maxZoom, zoom * factor));
		matrix.postScale(target / zoom, target / zoom, x, y);
		zoom = target;
		keepInside();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && zoom > 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** The whole picture centred in the view at 1x. */
	private void fit() {
		Drawable d = getDrawable();
		if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2,
				(getHeight() - scale * d.getIntrinsicHeight()) / 2);
		zoom = 1;
		setImageMatrix(matrix);
	}

	/** Moves the picture back so that it covers the view where it is large enough to. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d != null) {
			float[] v = new float[9];
			matrix.getValues(v);
			float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
			float h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
			matrix.postTranslate(shift(v[Matrix.MTRANS_X], w, getWidth()),
					shift(v[Matrix.MTRANS_Y], h, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private static float shift(float pos, float size, float view) {
		if (size <= view)
			return (view - size) / 2 - pos;
		if (pos > 0)
			return -pos;
		if (pos + size < view)
			return view - (pos + size);
		return 0;
	}
}
