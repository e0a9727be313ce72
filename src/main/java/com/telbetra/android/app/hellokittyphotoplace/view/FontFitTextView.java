package com.telbetra.android.app.hellokittyphotoplace.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line label whose text shrinks from its layout size until it fits its width.
 */
public class FontFitTextView extends TextView {

	private static final float MIN_SIZE = 2;
	private float maxSize;
	private final Paint testPaint = new Paint();

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxSize = getTextSize();
		setSingleLine(true);
	}

	/** Sets the text size so that text fits in width pixels, never above the layout's size. */
	void refitText(String text, int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0)
			return;
		float size = maxSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		while (size > MIN_SIZE && testPaint.measureText(text) > available) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			refitText(getText().toString(), w);
	}
}
