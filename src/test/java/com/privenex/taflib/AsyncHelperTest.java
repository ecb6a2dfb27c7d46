package com.privenex.taflib;

import static org.junit.Assert.assertEquals;

import com.privenex.taflib.helpers.AsyncHelper;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncHelperTest {

    static class Task extends AsyncHelper.TimeoutRunnable {
        final AtomicInteger mTimeouts = new AtomicInteger();
        final CountDownLatch mTimedOut = new CountDownLatch(1);
        final boolean mTerminate;

        Task(boolean terminate) {
            mTerminate = terminate;
            setTimeout(50);
        }

        @Override
        public void timeoutRun() {
            if (mTerminate) {
                terminate();
                terminate();
            }
        }

        @Override
        protected void onTimeouted() {
            mTimeouts.incrementAndGet();
            terminate();
            mTimedOut.countDown();
        }
    }

    @Test
    public void timeoutFiresOnceUnlessTerminatedFirst() throws Exception {
        Task waiting = new Task(false);
        waiting.run();
        waiting.mTimedOut.await(2, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(1, waiting.mTimeouts.get());

        Task finished = new Task(true);
        finished.run();
        Thread.sleep(200);
        assertEquals(0, finished.mTimeouts.get());
    }
}
