package com.zaltevo.guessmore.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round answer button: a filled circle with its text and, when set, a picture above the text.
 * It is darker while pressed.
 */
public class CircleButton extends View {

	private static final int DEFAULT_COLOR = Color.rgb(0x1E, 0x6F, 0xB8);
	private static final int PRESSED_COLOR = Color.rgb(0x0D, 0x3A, 0x66);

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CharSequence mText = "";
	private Drawable mImage;

	public CircleButton(Context context) {
		this(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		clrExpressColor();
	}

	public void setText(CharSequence text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	public CharSequence getText() {
		return mText;
	}

	/** Sets the picture by resource id; 0 clears it. */
	public void setImage(int resId) {
		mImage = resId == 0 ? null : getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	/** Back to the plain colour of the button. */
	public void clrExpressColor() {
		mCirclePaint.setColor(DEFAULT_COLOR);
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		int color = mCirclePaint.getColor();
		if (isPressed())
			mCirclePaint.setColor(PRESSED_COLOR);
		canvas.drawCircle(cx, cy, radius, mCirclePaint);
		mCirclePaint.setColor(color);
		float textY = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		if (mImage != null) {
			int size = (int) (radius * 0.8f);
			int left = (int) (cx - size / 2f);
			int top = (int) (cy - size);
			mImage.setBounds(left, top, left + size, top + size);
			mImage.draw(canvas);
			textY = cy + radius / 2;
		}
		canvas.drawText(mText.toString(), cx, textY, mTextPaint);
	}
}
