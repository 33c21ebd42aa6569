/*
 * Draws an mCount by mCount grid of LockGestureView cells and turns a finger drag across them into
 * an ordered list of cell ids, joined by a path drawn over the cells. onMeasure builds the grid
 * once. onTouchEvent collects ids on down and move, and checkChoose fills in any cell the line
 * skips over. On up the gesture is either stored as the answer, compared with it as a second
 * entry, or checked as an unlock attempt, and each outcome goes to OnLockGestureViewListener. The
 * result colours the chosen cells and the path, and a delayed runnable clears everything unless a
 * new touch cancels it first.
 */
package com.tallaria.seven_lockseries.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tallaria.seven_lockseries.R;

import java.util.ArrayList;
import java.util.List;

public class LockGestureViewGroup extends RelativeLayout {
	private static final String TAG = "LockGestureViewGroup";
	/**
	 * Cells per row and per column; the grid holds mCount * mCount cells with ids 1 to mCount *
	 * mCount, numbered row by row.
	 */
	private int mCount = 3;
	// 当前选中的点
	private List<Integer> mChoose = new ArrayList<>();
	private int mLockGestureViewWidth;
	private int mMarginBetweenLockView;

	/**
	 * Ratio of cell width to gap width used in onMeasure; with 1 the gaps are as wide as the
	 * cells.
	 */
	private int marginRate = 1;
	/**
	 * 每个GestureView的状态
	 */
	private LockGestureView[] mLockGestureViews;
	private int mWidth;
	private int mHeight;

	private int mNoFingerInnerCircleColor = 0xFFFFFFFF;
	private int mNoFingerOuterCircleColor = 0xFFFFFFFF;

	private int mFingerOnColor = 0xFFFFFFFF;
	/**
	 * Colour for released cells and the finished path; setViewColor overwrites it with
	 * mFingerRightColor or mFingerWrongColor, so the configured value applies only until the first
	 * reported result.
	 */
	private int mFingerUpColor = 0xFFFF0000;
	private int mFingerWrongColor = 0xFFFF0000;
	private int mFingerRightColor = 0xFF378FC9;

	private Path mPath;
	/**
	 * Centre of the most recently chosen cell, where the guide line to the finger starts;
	 * dispatchDraw skips the guide line while either coordinate is 0.
	 */
	private int mLastPathX;
	private int mLastPathY;
	// 指引线的终点
	private Point mTmpTarget = new Point();
	// 初始密码
	private int[] mAnswer;
	/**
	 * Remaining unlock attempts, decremented once per verification gesture in onTouchEvent and
	 * never raised except by setUnMatchExceedBoundary.
	 */
	private int mTryTimes = 4;
	private Paint mPaint;

	/**
	 * 设置最小保存手势
	 */
	private int minLength = 4;

	/**
	 * 设置回调
	 */
	public interface OnLockGestureViewListener {
		void onGestureEvent(boolean matched);

		void onUnmatchedExceedBoundary();

		void onBlockSelected(int cId);

		void onFirstSetGesture(boolean ok, List<Integer> choose);

		void onSecondSetGesture(boolean ok, List<Integer> choose);
	}

	/**
	 * Read on ACTION_UP: isFirstSet stores the next gesture as the answer and isSecond compares
	 * the next gesture with it. Each flag clears only after a gesture that meets minLength. With
	 * both false the gesture is an unlock attempt.
	 */
	private boolean isFirstSet = false;
	private boolean isSecond = false;

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	/**
	 * Parses each character as one decimal digit, so "1235" becomes {1, 2, 3, 5}; only ids 1 to 9
	 * can be written this way, a non-digit throws NumberFormatException, and null or empty leaves
	 * the answer unchanged.
	 */
	public void setString(String value) {
		if (!TextUtils.isEmpty(value)) {
			char[] chars = value.toCharArray();
			mAnswer = new int[chars.length];
			for (int i = 0; i < chars.length; i++) {
				mAnswer[i] = Integer.parseInt(String.valueOf(chars[i]));
			}
			setAnswer(mAnswer);
		}
	}

	/**
	 * 是否为首次设置
	 */
	public void isFirstSet(boolean isFirstSet) {
		this.isFirstSet = isFirstSet;
	}

	/**
	 * 第2次设置
	 */
	public void isSecondSet(boolean isSecond) {
		this.isSecond = isSecond;
	}

	public LockGestureViewGroup(Context context) {
		this(context, null);
		isFirstSet = false;
		isSecond = false;
	}

	public LockGestureViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LockGestureViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		isFirstSet = false;
		isSecond = false;
		// Only indexes actually present in the attributes are visited, so any attribute left out
		// keeps its field default.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LockGestureViewGroup, defStyle, 0);

		int n = ta.getIndexCount();

		for (int i = 0; i < n; i++) {
			int attr = ta.getIndex(i);
			switch (attr) {
				case R.styleable.LockGestureViewGroup_color_finger_on:
					mFingerOnColor = ta.getColor(attr, mFingerOnColor);
					break;

				case R.styleable.LockGestureViewGroup_color_finger_up:
					mFingerUpColor = ta.getColor(attr, mFingerUpColor);
					break;
				case R.styleable.LockGestureViewGroup_color_mFingerRightColor:
					mFingerRightColor = ta.getColor(attr, mFingerRightColor);
					break;
				case R.styleable.LockGestureViewGroup_color_mFingerWrongColor:
					mFingerWrongColor = ta.getColor(attr, mFingerWrongColor);
					break;
				case R.styleable.LockGestureViewGroup_color_no_finger_inner_circle:
					mNoFingerInnerCircleColor = ta.getColor(attr, mNoFingerInnerCircleColor);
					break;
				case R.styleable.LockGestureViewGroup_color_no_finger_outer_circle:
					mNoFingerOuterCircleColor = ta.getColor(attr, mNoFingerOuterCircleColor);
					break;
				case R.styleable.LockGestureViewGroup_count:
					// Read only when the grid is built on the first onMeasure; nothing rebuilds
					// the cells afterwards.
					mCount = ta.getInt(attr, 3);
					break;
				case R.styleable.LockGestureViewGroup_min_length:
					minLength = ta.getInt(attr, 4);
					break;
				case R.styleable.LockGestureViewGroup_tryTimes:
					mTryTimes = ta.getInt(attr, 5);
					break;
			}
		}
		ta.recycle();
		// One paint draws both the path and the guide line; onTouchEvent and setViewColor change
		// its colour for each phase of a gesture.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		// 线条靠近的地方的形状
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);

		mPath = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		int tmpWidth = Math.min(mWidth, mHeight);

		mWidth = tmpWidth;
		mHeight = tmpWidth;

		// Cells are created only on the first measure pass; later passes at another size keep the
		// original cell width and margins.
		if (mLockGestureViews == null) {
			mLockGestureViews = new LockGestureView[mCount * mCount];

			// With marginRate 1 a row spans mCount cells plus mCount + 1 equal gaps, so a 700 px
			// side with mCount 3 gives 700 / 7 = 100 px cells and 100 px gaps.
			float per = (tmpWidth * 1.0f * marginRate / (((marginRate + 1) * mCount) + 1));

			mLockGestureViewWidth = (int) (per);

			mMarginBetweenLockView = mLockGestureViewWidth / marginRate;
			mPaint.setStrokeWidth(10);
			for (int i = 0; i < mLockGestureViews.length; i++) {
				// 初始化每个GestureView
				mLockGestureViews[i] =
						new LockGestureView(getContext(), mNoFingerInnerCircleColor, mNoFingerOuterCircleColor,
								mFingerOnColor, mFingerUpColor);
				// Ids start at 1 and map back to array index id - 1, which mLockGestureViews[index
				// - 1] and findViewById in onTouchEvent depend on.
				mLockGestureViews[i].setId(i + 1);

				// 设置参数
				RelativeLayout.LayoutParams lockerParams = new RelativeLayout.LayoutParams(mLockGestureViewWidth,
						mLockGestureViewWidth);

				// x
				if (i % mCount != 0) {
					// 不是第一个
					lockerParams.addRule(RelativeLayout.RIGHT_OF, mLockGestureViews[i - 1].getId());
				}

				// y
				if (i > mCount - 1) {
					// 不是第一行
					// 上间距
					lockerParams.addRule(RelativeLayout.BELOW, mLockGestureViews[i - mCount].getId());
				}

				// Every cell gets a right and bottom gap, and only the first column and first row
				// add a left and top gap, so each gap appears once and the outer edges match the
				// inner gaps.
				int leftMargin = 0;
				int topMargin = 0;
				int rightMargin = mMarginBetweenLockView;
				int bottomMargin = mMarginBetweenLockView;
				if (i >= 0 && i < mCount) {
					topMargin = mMarginBetweenLockView;
				}

				if (i % mCount == 0) {
					leftMargin = mMarginBetweenLockView;
				}

				lockerParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
				mLockGestureViews[i].setMode(LockGestureView.Mode.STATUS_NO_FINGER);
				addView(mLockGestureViews[i], lockerParams);
			}

			Log.e(TAG, "mWidth = " + mWidth + " ,  mGestureViewWidth = " + mLockGestureViewWidth
					+ " , mMarginBetweenLockView = " + mMarginBetweenLockView);

		}
	}

	/**
	 * Paint.setColor also sets alpha, so this replaces the alpha of 50 set earlier on ACTION_UP
	 * and the finished path is drawn in the result colour's own alpha.
	 */
	private void setViewColor(boolean isOk) {
		Log.e("isOk", isOk + "");
		if (isOk)
			mFingerUpColor = mFingerRightColor;
		else
			mFingerUpColor = mFingerWrongColor;
		mPaint.setColor(mFingerUpColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = 0;
		int y = 0;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// reset also cancels a pending delayed reset, so the previous gesture's timer
				// cannot clear this new gesture.
				reset();
				// 继续按移动处理
			case MotionEvent.ACTION_MOVE:
				x = (int) event.getX();
				y = (int) event.getY();

				mPaint.setColor(mFingerOnColor);
				mPaint.setAlpha(50);
				LockGestureView child = getChildIdByPos(x, y);
				if (child != null) {
					int cId = child.getId();
					if (!mChoose.contains(cId)) {
						// checkChoose returns one cell lying between the last chosen cell and cId
						// at a time; the loop adds it and asks again until -1, so dragging from 1
						// to 9 on a 3 by 3 grid adds 5 before 9.
						int index = checkChoose(cId);
						// 一条直线上
						while (index != -1) {
							mChoose.add(index);
							LockGestureView indexView = mLockGestureViews[index - 1];
							indexView.setMode(LockGestureView.Mode.STATUS_FINGER_ON);
							if (mOnLockGestureViewListener != null) {
								mOnLockGestureViewListener.onBlockSelected(index);
							}
							// Cell centre with each edge halved separately, e.g. left 100 and
							// right 200 give 50 + 100 = 150.
							mLastPathX = indexView.getLeft() / 2 + indexView.getRight() / 2;
							mLastPathY = indexView.getTop() / 2 + indexView.getBottom() / 2;
							mPath.lineTo(mLastPathX, mLastPathY);
							index = checkChoose(cId);
						}

						mChoose.add(cId);
						child.setMode(LockGestureView.Mode.STATUS_FINGER_ON);
						if (mOnLockGestureViewListener != null)
							mOnLockGestureViewListener.onBlockSelected(cId);

						mLastPathX = child.getLeft() / 2 + child.getRight() / 2;
						mLastPathY = child.getTop() / 2 + child.getBottom() / 2;
						if (mChoose.size() == 1)  // 当前添加为第一个
						{
							mPath.moveTo(mLastPathX, mLastPathY);
						} else  // 非第一个，将之前的点连线
						{
							mPath.lineTo(mLastPathX, mLastPathY);
						}
					}
				}
				// 指引线的终点
				mTmpTarget.x = x;
				mTmpTarget.y = y;

				break;
			case MotionEvent.ACTION_UP:
				mPaint.setColor(mFingerUpColor);
				mPaint.setAlpha(50);
				boolean isOk = false;
				// Without a listener or with nothing chosen, no mode is evaluated, no attempt is
				// counted and the mode flags stay set.
				if (mOnLockGestureViewListener != null && mChoose.size() > 0) {

					if (isFirstSet) {
						isOk = mChoose.size() >= minLength;
						if (isOk) {
							int[] a = new int[mChoose.size()];
							for (int i = 0; i < mChoose.size(); i++) {
								a[i] = mChoose.get(i);
							}
							// 重置密码
							isFirstSet = false;
							// The stored answer is the id list just drawn, which the next isSecond
							// gesture is compared against.
							setAnswer(a);
						}

						setViewColor(isOk);
						mOnLockGestureViewListener.onFirstSetGesture(isOk, mChoose);
					} else if (isSecond) {
						isOk = mChoose.size() >= minLength;
						if (isOk) {
							// compare reads mAnswer, so a first-set gesture or setString must have
							// supplied it.
							isOk = compare(mChoose);
							isSecond = false;
						}

						setViewColor(isOk);
						mOnLockGestureViewListener.onSecondSetGesture(isOk, mChoose);
					} else { // 只有一次验证
						mTryTimes--;
						// checkAnswer reads mAnswer too, so an answer must already be set before
						// an unlock attempt.
						isOk = checkAnswer();
						mOnLockGestureViewListener.onGestureEvent(isOk);
						setViewColor(isOk);
						// Fires only on an unmatched attempt that brings the count to exactly zero.
						// Further attempts go negative without firing again until
						// setUnMatchExceedBoundary sets a new count.
						if (!isOk && mTryTimes == 0) {
							mOnLockGestureViewListener.onUnmatchedExceedBoundary();
						}
					}

				}

				Log.e(TAG, "mUnMatchExceedBoundary = " + mTryTimes);
				Log.e(TAG, "mChoose size = " + mChoose.size());
				// 改变对应选中时的颜色
				mTmpTarget.x = mLastPathX;
				mTmpTarget.y = mLastPathY;

				// Uses the mFingerUpColor just chosen by setViewColor, so the chosen cells show
				// the right or wrong colour.
				changeItemMode();
				// 计算每个圆圈之间的旋转角度
				for (int i = 0; i + 1 < mChoose.size(); i++) {
					int childId = mChoose.get(i);
					int nextChildId = mChoose.get(i + 1);

					LockGestureView startChild = findViewById(childId);
					LockGestureView endChild = findViewById(nextChildId);

					int leftx = endChild.getLeft() - startChild.getLeft();

					int rightDegrees = (int) Math.toDegrees(Math.atan2((endChild.getTop() - startChild.getTop()), leftx));

				}
				// Leaves the result visible for delayMillins before the runnable clears the grid
				// and path.
				delayReset();
				this.invalidate();

				break;
		}
		invalidate();
		// Returning true keeps this view receiving the MOVE and UP events of the same gesture.
		return true;
	}

	/**
	 * 与图案比较
	 */
	private boolean compare(List<Integer> choose) {
		boolean mode = false;
		if (mAnswer.length != choose.size()) {
			setViewColor(mode);
			return mode;
		}
		for (int i = 0; i < choose.size(); i++) {
			int data = mAnswer[i];
			if (data != choose.get(i)) {
				setViewColor(mode);
				return mode;
			}
		}
		return true;
	}

	/**
	 * 判断是否存在一条直线
	 */
	private int checkChoose(int cId) {
		if (null != mChoose && mChoose.size() >= 1) {
			int lastChoose = mChoose.get(mChoose.size() - 1) - 1;

			int startRolum = lastChoose % mCount;
			int startRow = lastChoose / mCount;
			int rolum = (cId - 1) % mCount;
			int row = (cId - 1) / mCount;

			// Each denominator is the sign of the step from the last cell toward cId, and xs and
			// ys are the absolute column and row distances.
			int denominator1 = compare(startRolum, rolum);
			int denominator2 = compare(startRow, row);
			int xs = (rolum - startRolum) * denominator1;
			int ys = (row - startRow) * denominator2;

			int min = 0;
			if (xs > ys) {
				min = ys;
			} else
				min = xs;
			// A distance of exactly 1 on either axis leaves no cell strictly between on a straight
			// line, e.g. a diagonal neighbour or one column and two rows away.
			if (xs == 1 || ys == 1) {
				return -1;
			} else if (denominator1 == 0 || denominator2 == 0) {
				return (startRolum + denominator1) + ((startRow) + denominator2) * mCount + 1;
			} else if (min > 1 && xs % min == 0 && ys % min == 0) {
				int rx = startRolum + xs / min * denominator1;
				int ry = startRow + ys / min * denominator2;
				return rx + ry * mCount + 1;
			} else {
				return -1;
			}
		}
		return -1;
	}

	// 改变点的颜色
	private void changeItemMode() {
		for (LockGestureView lockerGestureView : mLockGestureViews) {
			if (mChoose.contains(lockerGestureView.getId())) {
				lockerGestureView.setViewColor(mFingerUpColor);
				lockerGestureView.setMode(LockGestureView.Mode.STATUS_FINGER_UP);
			}
		}
	}

	/**
	 * Clears the choice and path and returns every cell to STATUS_NO_FINGER; it walks
	 * mLockGestureViews, so the grid from onMeasure must exist.
	 */
	private void reset() {
		if (mHandler != null && runnable != null)
			mHandler.removeCallbacks(runnable);
		mChoose.clear();
		mPath.reset();
		for (LockGestureView lockerGestureView : mLockGestureViews) {
			lockerGestureView.setMode(LockGestureView.Mode.STATUS_NO_FINGER);
		}
	}

	/**
	 * A Handler created without a Looper uses the creating thread's Looper, so the reset runs on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			reset();
			LockGestureViewGroup.this.invalidate();
		}
	};

	private int delayMillins = 1000;

	/**
	 * 延迟1s重置
	 */
	private void delayReset() {
		mHandler.postDelayed(runnable, delayMillins);
	}

	/**
	 * 比较密码
	 */
	private boolean checkAnswer() {
		boolean result = true;
		if (mAnswer.length != mChoose.size()) {
			return false;
		}

		for (int i = 0; i < mAnswer.length; i++) {
			if (mAnswer[i] != mChoose.get(i)) {
				result = false;
				break;
			}
		}
		return result;
	}

	private boolean checkPositionInChild(View gestureView, int x, int y) {
		// 设置了内边距，即x,y必须落入下GestureView的内部中间的小区域中
		int padding = (int) (mLockGestureViewWidth * 0.15);

		if (x >= gestureView.getLeft() + padding && x <= gestureView.getRight() - padding
				&& y >= gestureView.getTop() + padding && y <= gestureView.getBottom() - padding) {
			return true;
		}
		return false;
	}

	private LockGestureView getChildIdByPos(int x, int y) {
		// Returns the first cell whose inset area holds the point, or null when the point is
		// between cells.
		for (LockGestureView lockerGestureView : mLockGestureViews) {
			if (checkPositionInChild(lockerGestureView, x, y)) {
				return lockerGestureView;
			}
		}
		return null;
	}

	private OnLockGestureViewListener mOnLockGestureViewListener;

	public void setOnLockGestureViewListener(OnLockGestureViewListener mOnLockGestureViewListener) {
		this.mOnLockGestureViewListener = mOnLockGestureViewListener;
	}

	private void setAnswer(int[] answer) {
		mAnswer = answer;
	}

	/**
	 * 重置错误次数
	 */
	public void setUnMatchExceedBoundary(int mTryTimes) {
		this.mTryTimes = mTryTimes;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// The path is drawn after the children, so it lies over the cells.
		super.dispatchDraw(canvas);
		if (mPath != null)
			canvas.drawPath(mPath, mPaint);
		// 指引线
		if (mChoose.size() > 0 && mLastPathX != 0 && mLastPathY != 0) {
			canvas.drawLine(mLastPathX, mLastPathY, mTmpTarget.x, mTmpTarget.y, mPaint);
		}
	}

	/**
	 * 判断 两点 的大小
	 */
	private int compare(int startRolum, int rolum) {
		if (rolum > startRolum) {
			return 1;
		} else if (rolum < startRolum) {
			return -1;
		}
		return 0;
	}
}
