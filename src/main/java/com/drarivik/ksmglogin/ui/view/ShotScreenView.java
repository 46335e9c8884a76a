/*
 * Draws a short dimming animation: after startPlay, a handler raises a height every 15 ms and
 * redraws a translucent black rectangle until the height reaches half the screen, then sets
 * isDone, calls the listener and draws a transparent full-screen rectangle instead. The screen
 * size comes only from the three-argument constructor; the other constructors leave both values at
 * 0.
 */
package com.drarivik.ksmglogin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ShotScreenView extends View {

    private int height = 0;
    private int mScreenWidth;
    private int mScreenHeight;
    private Paint mPaint;
    private Handler mHandler;
    private boolean isDone = false;
    private OnShotPlayDoneListener mShotPlayDoneListener;
    private Paint mClearPaint;

    public ShotScreenView(Context context) {
        super(context);
        init();
    }

    public ShotScreenView(Context context, int screenWidth, int screenHeight) {
        super(context);
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        init();
    }

    public ShotScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ShotScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setStyle(Paint.Style.FILL);
        // Alpha 150 of 255 gives a partly see-through black.
        mPaint.setAlpha(150);
        mClearPaint = new Paint();
        mClearPaint.setColor(getResources().getColor(android.R.color.transparent));
        mClearPaint.setStyle(Paint.Style.FILL);
    }

    public void startPlay() {
        height = 0;
        // Example: screenHeight 1600 gives steps of 100, so the height reaches 800 after 8
        // messages, about 120 ms. With height 0 the step is 0 and the first message finishes at
        // once.
        final int plusFactor = mScreenHeight / 16;
        isDone = false;
        // Each call makes a new handler, and the earlier one keeps whatever it has already queued.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                height += plusFactor;
                // Reschedules itself until the height reaches half the screen; the last step marks
                // it done and stops the loop.
                if (height < (mScreenHeight / 2)) {
                    mHandler.sendEmptyMessageDelayed(0, 15);
                } else {
                    isDone = true;
                    if (mShotPlayDoneListener != null) {
                        mShotPlayDoneListener.onShotPlayDone();
                    }
                }
                // Redraws on every step, including the last, so onDraw switches to drawReset.
                ShotScreenView.this.invalidate();
            }
        };
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (!isDone) {
            drawShot(canvas);
        } else {
            drawReset(canvas);
        }
        canvas.restore();
    }

    private void drawShot(Canvas canvas) {
        canvas.drawRect(0, mScreenHeight - height, mScreenWidth, height, mPaint);
    }

    private void drawReset(Canvas canvas) {
        canvas.drawRect(0, 0, mScreenWidth, mScreenHeight, mClearPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHandler != null) {
            // Removes pending steps so the loop stops once the view leaves the window, and the
            // listener is then never called.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    public void setShotPlayDoneListener(OnShotPlayDoneListener shotPlayDoneListener) {
        this.mShotPlayDoneListener = shotPlayDoneListener;
    }

    public interface OnShotPlayDoneListener {
        public void onShotPlayDone();
    }
}
