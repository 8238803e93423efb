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
 * Text too wide for the circle is broken on a space onto two lines and shrunk to fit.
 * It is darker while pressed.
 */
public class CircleButton extends View {

	private static final int DEFAULT_COLOR = Color.rgb(0x1E, 0x6F, 0xB8);
	private static final int PRESSED_COLOR = Color.rgb(0x0D, 0x3A, 0x66);

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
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
		// This is 14sp converted to pixels. It is the largest size the text is drawn at.
		mTextSize = 14 * getResources().getDisplayMetrics().scaledDensity;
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
		// The pressed colour is used only for this draw. Restoring the colour afterwards keeps the
		// colour that was set on the paint.
		int color = mCirclePaint.getColor();
		if (isPressed())
			mCirclePaint.setColor(PRESSED_COLOR);
		canvas.drawCircle(cx, cy, radius, mCirclePaint);
		mCirclePaint.setColor(color);
		float textY = cy;
		float textWidth = radius * 1.7f;
		if (mImage != null) {
			// With a radius of 100, the picture is an 80-pixel square whose bottom edge sits on
			// the centre line. The text is then centred 45 pixels lower within a width of 130.
			int size = (int) (radius * 0.8f);
			int left = (int) (cx - size / 2f);
			int top = (int) (cy - size);
			mImage.setBounds(left, top, left + size, top + size);
			mImage.draw(canvas);
			textY = cy + radius * 0.45f;
			textWidth = radius * 1.3f;
		}
		drawFittedText(canvas, cx, textY, textWidth, radius * 0.7f);
	}

	/** Draws the text centred on (cx, cy) within the given width and height. */
	private void drawFittedText(Canvas canvas, float cx, float cy, float width, float height) {
		String text = mText.toString();
		mTextPaint.setTextSize(mTextSize);
		String[] lines = { text };
		int mid = text.length() / 2;
		int before = text.lastIndexOf(' ', mid);
		int after = text.indexOf(' ', mid);
		// The split uses the space nearest the middle, and a tie goes to the later space. For
		// example, in "ab cd ef" the middle is index 4, the spaces are at 2 and 5, and the text
		// splits into "ab cd" and "ef".
		int space = after < 0 || (before >= 0 && mid - before < after - mid) ? before : after;
		// The text is split only when it is too wide and has a space after the first character.
		if (space > 0 && mTextPaint.measureText(text) > width)
			lines = new String[] { text.substring(0, space), text.substring(space + 1) };
		float widest = 0;
		for (String line : lines)
			widest = Math.max(widest, mTextPaint.measureText(line));
		float lineHeight = mTextPaint.descent() - mTextPaint.ascent();
		// The scale never goes above 1, so text is only ever shrunk. Empty text measures 0 wide,
		// which gives an infinite ratio, so the scale stays at 1.
		float scale = Math.min(1f, Math.min(width / widest, height / (lineHeight * lines.length)));
		mTextPaint.setTextSize(mTextSize * scale);
		lineHeight = mTextPaint.descent() - mTextPaint.ascent();
		// The ascent is negative, so subtracting it moves the first baseline down to sit below the
		// top of the text block.
		float y = cy - lineHeight * lines.length / 2 - mTextPaint.ascent();
		for (String line : lines) {
			canvas.drawText(line, cx, y, mTextPaint);
			y += lineHeight;
		}
	}
}
