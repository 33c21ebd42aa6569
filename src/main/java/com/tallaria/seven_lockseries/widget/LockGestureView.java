/*
 * Draws one dot of the gesture grid as a stroked outer ring and a filled inner dot, with colours
 * chosen by the current Mode. onMeasure sizes the dot from the smaller of the measured width and
 * height, and onDraw centres both circles in that square. setMode stores the mode and redraws.
 * setViewColor only replaces the finger-up colour, which takes effect on the next draw.
 */
package com.tallaria.seven_lockseries.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One dot of LockGestureViewGroup: an outer ring and an inner dot, coloured by its mode.
 */
public class LockGestureView extends View {

	public enum Mode {
		STATUS_NO_FINGER, STATUS_FINGER_ON, STATUS_FINGER_UP
	}

	/**
	 * A new dot starts in STATUS_NO_FINGER, the only mode with separate inner and outer colours.
	 */
	private Mode mCurrentStatus = Mode.STATUS_NO_FINGER;

	private int mWidth;
	private int mRadius;
	private final int mStrokeWidth = 2;
	// 内圆半径占外圆半径的比例
	private final float mInnerCircleRadiusRate = 0.3F;

	private final Paint mPaint;

	private final int mNoFingerInnerCircleColor;
	private final int mNoFingerOuterCircleColor;
	private final int mFingerOnColor;
	/**
	 * Not final, because setViewColor swaps it after construction.
	 */
	private int mFingerUpColor;

	public LockGestureView(Context context, int noFingerInnerCircleColor, int noFingerOuterCircleColor,
						   int fingerOnColor, int fingerUpColor) {
		super(context);
		this.mNoFingerInnerCircleColor = noFingerInnerCircleColor;
		this.mNoFingerOuterCircleColor = noFingerOuterCircleColor;
		this.mFingerOnColor = fingerOnColor;
		this.mFingerUpColor = fingerUpColor;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 取长和宽中的小值
		mWidth = Math.min(width, height);
		// Half the stroke is taken off so the ring stays inside the square. For example, width 100
		// gives radius 50 - 1 = 49, and the 2 px stroke reaches 50.
		mRadius = mWidth / 2 - mStrokeWidth / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int outerColor;
		int innerColor;
		// The default branch covers STATUS_NO_FINGER; the two finger modes paint the ring and the
		// dot in one colour.
		switch (mCurrentStatus) {
			case STATUS_FINGER_ON:
				outerColor = mFingerOnColor;
				innerColor = mFingerOnColor;
				break;
			case STATUS_FINGER_UP:
				outerColor = mFingerUpColor;
				innerColor = mFingerUpColor;
				break;
			default:
				outerColor = mNoFingerOuterCircleColor;
				innerColor = mNoFingerInnerCircleColor;
				break;
		}
		// 外圆
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(outerColor);
		// Both circles are centred at mWidth / 2 on each axis, so they sit in the top-left square
		// of side mWidth.
		canvas.drawCircle(mWidth / 2f, mWidth / 2f, mRadius, mPaint);
		// 内圆
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(innerColor);
		// The inner radius is 0.3 of the ring's radius, e.g. 0.3 × 49 = 14.7.
		canvas.drawCircle(mWidth / 2f, mWidth / 2f, mRadius * mInnerCircleRadiusRate, mPaint);
	}

	/**
	 * 设置当前模式并重绘界面
	 */
	public void setMode(Mode mode) {
		this.mCurrentStatus = mode;
		invalidate();
	}

	/**
	 * 手指抬起后的颜色（验证正确或错误的颜色）
	 */
	public void setViewColor(int color) {
		// No invalidate here: the new colour shows on the next draw, such as the one setMode
		// triggers.
		this.mFingerUpColor = color;
	}
}
