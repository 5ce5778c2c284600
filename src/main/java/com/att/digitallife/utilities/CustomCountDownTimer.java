/*
 * Counts down by firing onTick at a fixed interval and onFinish once the elapsed-realtime deadline
 * passes, driven by handler messages that reschedule themselves. start() sets the deadline and
 * posts the first message. Each message then either finishes or ticks and schedules the next one,
 * and cancel() removes pending messages.
 */
package com.att.digitallife.utilities;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CustomCountDownTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private static final int MSG = 1;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the timer.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CustomCountDownTimer.this) {
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {

                    final long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // Example: with a 1000 ms interval and an onTick that takes 2300 ms, delay
                    // starts at -1300 and the loop raises it to 700, so the next tick lands on the
                    // next whole interval.
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // skip intervals that were missed while onTick ran
                    while (delay < 0)
                        delay += mCountdownInterval;

                    // never wait past the stop time
                    delay = Math.min(delay, mStopTimeInFuture - SystemClock.elapsedRealtime());

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public final void cancel() {
        mHandler.removeMessages(MSG);
    }

    public synchronized final CustomCountDownTimer start() {
        // A zero or negative duration calls onFinish at once and posts nothing.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }

        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }
}
