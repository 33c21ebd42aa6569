/*
 * Draws a ring of mCircleCount short radial lines whose alpha rises around the ring and which
 * rotate in fixed steps, with optional text in the centre. A repeating ValueAnimator feeds
 * onAnimationUpdate, which turns each value into a rotation angle and redraws. Changes in
 * visibility and window attach and detach start and stop the animator.
 */
package com.tallaria.seven_lockseries.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tallaria.seven_lockseries.R;

import pers.cxd.corelibrary.util.ScreenUtil;

/**
 * 加载进度
 */
public class ProgressView extends View implements ValueAnimator.AnimatorUpdateListener {
    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Theme);
        mProgressColor = ta.getColor(R.styleable.Theme_progressColor, context.getColor(R.color.primary));
        mCircleCount = ta.getInt(R.styleable.Theme_progressCircleCount, 18);
        mProgressText = ta.getString(R.styleable.Theme_progressText);
        ta.recycle();
        // Values run from 1 to mCircleCount each second, and each becomes a multiple of 360 /
        // mCircleCount; starting here means the ring spins as soon as it is drawn.
        mAnimator = ValueAnimator.ofInt(1, mCircleCount);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(this);
        mAnimator.start();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(ScreenUtil.dip2px(17));
    }

    // 进度颜色
    final int mProgressColor;
    // 动画的线条数量
    final int mCircleCount;
    // 进度文字
    String mProgressText;

    // 动画
    final ValueAnimator mAnimator;
    // 画笔
    final Paint mPaint = new Paint();
    // 文字边界
    final Rect mRect = new Rect();

    // 设置进度文字
    public void setProgressText( String text ){
        mProgressText = text;
        // A running animator redraws on its next step anyway, so only a stopped one needs an
        // explicit invalidate.
        if( !mAnimator.isRunning() )
            invalidate();
    }

    boolean mProgressFinish;
    public void setProgressFinish(boolean finish ){
        mProgressFinish = finish;
        if( !mAnimator.isRunning() )
            invalidate();
    }

    public void stopAnimation(){
        if( mAnimator.isRunning() ) {
            // Removing the listener before end() keeps the jump to the final value from changing
            // mCurProgress, so the stopped ring stays at its last angle.
            mAnimator.removeUpdateListener(this);
            mAnimator.end();
        }
    }

    public void startAnimation(){
        // The isRunning check keeps the listener from being added twice, since the constructor
        // already started the animator with it attached.
        if( !mAnimator.isRunning() ) {
            mAnimator.addUpdateListener(this);
            mAnimator.start();
        }
    }

    // 当前角度
    int mCurProgress;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int angle = (int) animation.getAnimatedValue();
        // With 18 lines each step is 20 degrees, e.g. value 9 gives 9 * 360 / 18 = 162; invalidate
        // runs only when the angle actually changes.
        angle = angle * 360 / mCircleCount;
        if( mCurProgress != angle ){
            mCurProgress = angle;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the measured width, so the ring's size depends only on width.
        int size = getMeasuredWidth();
        // 强制View为正方形
        super.setMeasuredDimension(size, size);
    }


    int mWidth;
    int mHeight;
    int mCenterX;
    int mCenterY;
    int mCircleRadius;
    int mRadius;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;
        // 0.0884 设定圆半径
        mCircleRadius = (int) ( mCenterX * 0.0884 );
        mRadius = mCenterY - mCircleRadius;
    }

    /*
    每条线的透明度比上一条更高，从 25.5 线性增加到 255；
    进度完成时所有线条使用完整的进度颜色。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int lastAngle;
        for( int i=0; i<mCircleCount; i++ ) {
            // Each line sits 360 / mCircleCount degrees after the previous one, shifted by
            // mCurProgress and wrapped once below 360; angle 0 points straight up and angles grow
            // clockwise.
            lastAngle = mCurProgress + i * 360 / mCircleCount;
            if (lastAngle >= 360)
                lastAngle -= 360;

            float sX = (float) (Math.sin(Math.toRadians(lastAngle)) * mRadius + mCenterX);
            float sY = (float) (mCenterY - Math.cos(Math.toRadians(lastAngle)) * mRadius);

            // The inner end lies mHeight * 15 / 210 pixels inward in integer arithmetic, 14 px for
            // a 200 px view.
            float eX = (float) (Math.sin(Math.toRadians(lastAngle)) * (mRadius - mHeight * 15 / 210) + mCenterX);
            float eY = (float) (mCenterY - Math.cos(Math.toRadians(lastAngle)) * (mRadius - mHeight * 15 / 210));

            int colorLevel = mProgressFinish ? mProgressColor : ((int)(25.5f + i * ( 255f - 25.5f ) / (mCircleCount -1 )) << 24 | 0xffffff ) & mProgressColor;
            mPaint.setColor(colorLevel);
            mPaint.setStrokeWidth( ScreenUtil.dip2px(1) );
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawLine(sX, sY, eX, eY, mPaint);
        }
        if( !TextUtils.isEmpty(mProgressText) ) {
            mPaint.setColor(mProgressColor);
            mPaint.getTextBounds(mProgressText, 0, mProgressText.length(), mRect);
            int textRadius = mRect.width();
            int textHeight = mRect.height();
            mPaint.setStyle(Paint.Style.FILL);
            // Shifted left by half the text width, with the baseline half the text height below
            // centre, so the text sits roughly centred.
            canvas.drawText(mProgressText, mCenterX - textRadius / 2, mCenterY + textHeight / 2, mPaint);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if( visibility != VISIBLE )
            stopAnimation();
        else
            startAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if( getVisibility() == VISIBLE )
            startAnimation();
    }

    // A view that leaves its window stops its animator here, which would otherwise keep it alive.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        stopAnimation();
    }
}
