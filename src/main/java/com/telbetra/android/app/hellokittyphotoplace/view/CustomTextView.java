package com.telbetra.android.app.hellokittyphotoplace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The caption under a sticker pack in the editor's sticker panel.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
