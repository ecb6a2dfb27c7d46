package com.privenex.taflib.helpers;

import java.util.Timer;
import java.util.TimerTask;

public class AsyncHelper {
    public static final long TIMEOUT_SLOW = 5000;
    public static final long TIMEOUT_VERY_SLOW = 10000;
    public static final long TIMEOUT_SLOWEST = 20000;

    /**
     * run() arms the timeout, then runs timeoutRun() on the calling thread. Unless terminate() comes
     * first, onTimeouted() runs once on the timer thread when the timeout expires.
     */
    public abstract static class TimeoutRunnable implements Runnable {
        private long mTimeout = TIMEOUT_SLOW;
        private Timer mTimer;

        public void setTimeout(long timeout) {
            mTimeout = timeout;
        }

        @Override
        public final void run() {
            synchronized (this) {
                mTimer = new Timer(true);
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (cancelTimer()) {
                            onTimeouted();
                        }
                    }
                }, mTimeout);
            }
            timeoutRun();
        }

        public abstract void timeoutRun();

        protected void onTimeouted() {
        }

        protected void terminate() {
            cancelTimer();
        }

        /**
         * True for the one caller that stops an armed timer.
         */
        private synchronized boolean cancelTimer() {
            if (mTimer == null) {
                return false;
            }
            mTimer.cancel();
            mTimer = null;
            return true;
        }
    }
}
