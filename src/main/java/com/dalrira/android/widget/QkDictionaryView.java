/*
 * A vertical A–Z and "#" index bar: each letter is a child TextView, and touch positions are
 * mapped to a letter index using the first child's height as the row height. While the finger
 * moves, the chosen letter is shown in a small non-touchable dialog, the listener gets
 * onCharChanged, and a grey circle jumps behind the letter. On release, onSelected fires and the
 * circle slides to the letter through eased steps driven by mAnimHandler. The dialog closes
 * through a delayed hide message. onLayout must run before touches are handled, because it sets
 * the row height and the circle's first position.
 */
package com.dalrira.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.android.common.R;

public class QkDictionaryView extends LinearLayout {
	private static final String DICTIONARY_STR = "A\nB\nC\nD\nE\nF\nG\nH\nI\nJ\nK\nL\nM\nN\nO\nP\nQ\nR\nS\nT\nU\nV\nW\nX\nY\nZ\n#";
	private static final long DIALOG_DURATION = 1500L;
	private static final int MESSAGE_ANIM = 0;
	private static final int MESSAGE_HIDE = 1;
	private static final int CIRCLE_SPLIT_TIMES = 20;

	/**
	 * Letters split from the dictionary string; a touch index always refers into this array.
	 */
	private String[] mDictionary;
	private int mDictionaryLength;
	/**
	 * Extra vertical pixels per row, split evenly into top and bottom padding on each letter view.
	 */
	private int mLineSpaceExtra;

	private Dialog mDialog;
	private TextView mDialogTextView;
	/**
	 * Time of the last showDialog call; a pending hide message checks it so the dialog stays open
	 * while letters keep changing.
	 */
	private long mLastShowTime;

	/**
	 * Height of one letter row in pixels, taken from the first child and used both to turn touch Y
	 * into an index and to place the circle.
	 */
	private float mUnitTouchArea;
	/**
	 * Top of the circle when it sits on index 0; the top for index i is i * mUnitTouchArea plus
	 * this value.
	 */
	private float mTextTopPadding;
	private float mLastMoveY;
	/**
	 * Eased distances for the slide animation, one per step; the last entry equals the full
	 * distance.
	 */
	public float[] mYOffset;

	/**
	 * Bounds of the drawn circle; null until onLayout finds a laid-out first child.
	 */
	private RectF mCurPos;
	private RectF mLastPos;
	private int mCircleRadius;
	private Paint mCirclePaint;

	private Handler mAnimHandler;
	private boolean mIsInited;
	/**
	 * True when no slide animation is running; the handler stops rescheduling ticks once this is
	 * set.
	 */
	private boolean mIsOver;
	private int mAnimCount;

	private DictionaryListener mListener;
	private int mLastChoiceIndex;

	public interface DictionaryListener {
		void onSelected(String word, int index);

		void onCharChanged(String word, int index);
	}

	public QkDictionaryView(Context context) {
		this(context, null);
	}

	public QkDictionaryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.QkDictionaryView);
		mLineSpaceExtra = a.getDimensionPixelOffset(
				R.styleable.QkDictionaryView_lineSpacingExtra, dp2px(
						getContext(), 1.8f));
		a.recycle();
		setOrientation(LinearLayout.VERTICAL);

		setGravity(Gravity.CENTER);
		// The setting order matters: mLineSpaceExtra must be read before the letter views are
		// built, because their padding uses it.
		setBackgroundColor(0xff);
		initSpannableString(DICTIONARY_STR);
		initDialog();
		initCircleBkg();
	}

	private void initSpannableString(String dictionary) {
		// Rebuilding drops every old child, so an index stays valid only for the current string.
		mDictionary = dictionary.split("\n");
		mDictionaryLength = mDictionary.length;
		removeAllViews();
		for (int i = 0; i != mDictionary.length; ++i) {
			TextView item = new TextView(getContext());
			item.setTextColor(0xff007aff);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
			item.setText(mDictionary[i]);
			/**
			 * 补偿由于修改mLineSpaceExtra的行间距差距。
			 */
			item.setPadding(0, mLineSpaceExtra/2, 0, mLineSpaceExtra/2);
			item.setGravity(android.view.Gravity.CENTER);
			item.setOnTouchListener(null);
			addView(item, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private void initDialog() {
		mDialogTextView = new TextView(getContext());
		int dimens = dp2px(getContext(), 60.0f);
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dimens,
				dimens);
		mDialogTextView.setLayoutParams(params);
		mDialogTextView.setBackground(getResources().getDrawable(
				R.drawable.qkwidget_dictionary_toast));
		mDialogTextView.setTextColor(Color.WHITE);
		mDialogTextView.setTextSize(28.0f);
		mDialogTextView.setGravity(Gravity.CENTER);

		// The dialog window is neither focusable nor touchable, so the finger keeps sending events
		// to this view while the letter is shown.
		mDialog = new Dialog(getContext(), R.style.qkwidget_Dictionary_Dialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		final WindowManager.LayoutParams attributes = mDialog.getWindow()
				.getAttributes();
		attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		attributes.width = dimens;
		attributes.height = dimens;
		attributes.windowAnimations = R.style.qkwidget_Dictionary_DialogAnim;
		mDialog.getWindow().setAttributes(attributes);
		mDialog.setContentView(mDialogTextView, params);
	}

	private void initCircleBkg() {
		mIsOver = true;
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(0xffd8d8d8);
		mCircleRadius = dp2px(getContext(), 8);
		mAnimHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// MESSAGE_ANIM moves the circle one step every 16 ms until mAnimCount reaches
				// CIRCLE_SPLIT_TIMES - 1 (19). Index 19 holds the full distance, so the circle
				// ends exactly on its target. MESSAGE_HIDE closes the dialog only if a full
				// DIALOG_DURATION has passed since the last show.
				switch (msg.what) {
				case MESSAGE_ANIM:
					if (!mIsOver && ++mAnimCount < (CIRCLE_SPLIT_TIMES - 1)) {
						mAnimHandler.sendEmptyMessageDelayed(MESSAGE_ANIM, 16);
					} else {
						mIsOver = true;
					}
					mCurPos.top = mLastPos.top + mYOffset[mAnimCount];
					mCurPos.bottom = mLastPos.bottom + mYOffset[mAnimCount];

					invalidate();
					break;
				case MESSAGE_HIDE:
					if (System.currentTimeMillis() - mLastShowTime >= DIALOG_DURATION)
						mDialog.dismiss();
					break;
				}
				return true;
			}
		});
	}

	private void updateCirclePosition(boolean needAnim) {
		// The target top is one row per index below the first row. For example, with 30 px rows,
		// index 3 and a start of 5 px, the target is 95 px. If the circle is already there,
		// nothing happens.
		final float terminalY = mLastChoiceIndex * mUnitTouchArea
				+ mTextTopPadding;
		if (terminalY == mCurPos.top) {
			return;
		}
		if (needAnim) {
			mIsOver = true;
			mAnimHandler.removeMessages(MESSAGE_ANIM);
			// The slide starts after 50 ms. The runnable posts the first tick and then sets
			// mAnimCount to 0 and mIsOver to false. Because the tick runs later on the same
			// handler, it sees these reset values.
			mAnimHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mLastPos == null) {
						mLastPos = new RectF();
					}
					mLastPos.top = mCurPos.top;
					mLastPos.bottom = mCurPos.bottom;

					calcAnimFraction(terminalY - mCurPos.top);
					if (mIsOver)
						mAnimHandler.sendEmptyMessage(MESSAGE_ANIM);

					mAnimCount = 0;
					mIsOver = false;
				}
			}, 50);
		} else {
			// With no animation, the circle jumps to the target and keeps its height.
			float delta = mCurPos.bottom - mCurPos.top;
			mCurPos.top = terminalY;
			mCurPos.bottom = terminalY + delta;
			invalidate();
		}
	}

	/**
	 * Offsets follow sin from 45° to 90° in 2.25° steps, scaled so that sin 90° maps to the full
	 * height, which makes the motion fast at first and slow at the end. For a height of 100, step
	 * 0 (47.25°) gives (0.7343 - 0.7071) / 0.2929 * 100 ≈ 9.3, and step 19 gives 100.
	 */
	private void calcAnimFraction(float totalHeight) {
		final double start = Math.sin(Math.PI / 4);
		final double end = Math.sin(Math.PI / 2);
		final double total = end - start;
		if (mYOffset == null) {
			mYOffset = new float[CIRCLE_SPLIT_TIMES];
		}
		for (int i = 0; i != CIRCLE_SPLIT_TIMES; ++i) {
			mYOffset[i] = (float) ((Math.sin((45.0 + (1 + i) * 2.25) * Math.PI / 180.0) - start)
					/ total * totalHeight);
		}
	}

	private void showDialog(String word) {
		mLastShowTime = System.currentTimeMillis();
		mDialogTextView.setText(word);
		mDialog.show();
	}

	private int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 1.8 dp at density 3 gives (int)(5.4 + 0.5) =
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mIsOver = true;
		// Dropping every pending tick and hide message keeps the handler from touching the view or
		// dialog after detach.
		mAnimHandler.removeCallbacksAndMessages(null);
		mDialog.dismiss();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Prepare the circle region.
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if (width < 2 * mCircleRadius) {
			width = 2 * mCircleRadius + getPaddingLeft() + getPaddingRight();
		} else {
			width = getMeasuredWidth();
		}
		setMeasuredDimension(width, getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The row height and the circle's start are taken once, from the first child that has been
		// laid out, centering the circle on that letter. This assumes every row has that child's
		// height.
		if (mCurPos == null) {
			final View view = getChildAt(0);
			if (view != null && view.getWidth() > 0) {
				mUnitTouchArea = view.getHeight();
				final float x = view.getX()
						+ (float) (view.getWidth() / 2);
				final float y = view.getY()
						+ (float) (view.getHeight() / 2);
				mCurPos = new RectF(x - mCircleRadius, y - mCircleRadius, x
						+ mCircleRadius, y + mCircleRadius);
				mTextTopPadding = y - mCircleRadius;
			}
		}
		mIsInited = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCurPos != null) {
			canvas.drawOval(mCurPos, mCirclePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v("test9", "----toucnh==");
		if (!mIsInited) {
			return super.onTouchEvent(event);
		}
		// Touch Y is measured from the top padding and clamped to 0 at the top. For example, with
		// 30 px rows, y = 95 gives index 3 ("D"), and anything past the end clamps to the last
		// index ("#").
		float y = event.getY() - getPaddingTop();
		if (y < 0)
			y = 0;
		int pos = (int) (y / mUnitTouchArea);
		Log.v("test9", "----index==" + pos + "---length==" + mDictionaryLength);
		if (pos > mDictionaryLength - 1)
			pos = mDictionaryLength - 1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMoveY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = Math.abs(mLastMoveY - y);
			// Moves of 1.5 px or less, or moves within the same row, are ignored, so the listener
			// and dialog fire once per new letter.
			if (deltaY > 1.5f && mLastChoiceIndex != pos) {
				mLastChoiceIndex = pos;
				showDialog(mDictionary[mLastChoiceIndex]);
				if (mListener != null)
					mListener.onCharChanged(mDictionary[mLastChoiceIndex],
							mLastChoiceIndex);
				updateCirclePosition(false);
			}
			mLastMoveY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (mLastChoiceIndex != pos) {
				mLastChoiceIndex = pos;
			}
			// Release always reports the final letter, even if it did not change, and queues the
			// dialog hide.
			showDialog(mDictionary[mLastChoiceIndex]);
			mAnimHandler.sendEmptyMessageDelayed(MESSAGE_HIDE, DIALOG_DURATION);
			if (mListener != null)
				mListener.onSelected(mDictionary[mLastChoiceIndex],
						mLastChoiceIndex);
			updateCirclePosition(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			mAnimHandler.sendEmptyMessageDelayed(MESSAGE_HIDE, DIALOG_DURATION);
			break;
		}

		return true;
	}

	/**
	 * Sets the text string and rebuilds the dictionary items.
	 */
	public void setText(CharSequence text) {
		initSpannableString(text.toString());
	}

	/**
	 * Register a listener that will be executed when the dictionary index has
	 * changed.
	 */
	public void setDictionaryListener(DictionaryListener l) {
		mListener = l;
	}

	/**
	 * Sets the additional space between lines in pixels.
	 */
	public void setLineSpaceExtra(int px) {
		// The new value takes effect only when the letter views are rebuilt, for example through
		// setText.
		mLineSpaceExtra = px;
	}
}
