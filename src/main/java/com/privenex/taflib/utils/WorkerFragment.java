package com.privenex.taflib.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.privenex.taflib.R;

/**
 * A fragment without UI that runs its task on a background thread and hands the result to its
 * callback on the UI thread, then removes itself.
 */
public class WorkerFragment extends Fragment {
    private Task mTask;
    private Callback mCallback;
    private boolean mProgressUi;
    private ProgressDialog mProgressDialog;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Worker mWorker = new Worker();
    private FragmentManager mFragmentManager;

    public interface Task {
        Bundle run(Worker worker, Bundle args);
    }

    public interface Callback {
        void onProgress(int step);

        void onTaskFinished(Bundle result);
    }

    /**
     * The task's handle on its run.
     */
    public class Worker {
        private volatile boolean mCancelled;

        public boolean isCancelled() {
            return mCancelled;
        }
    }

    public WorkerFragment() {
        setRetainInstance(true);
    }

    public void enableProgressUi(boolean enable) {
        mProgressUi = enable;
    }

    public void setTask(Task task) {
        mTask = task;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start(FragmentManager fragmentManager, String tag, final Bundle args) {
        mFragmentManager = fragmentManager;
        fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        if (mProgressUi && getActivity() != null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.msg_please_wait), true, false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bundle result = mTask.run(mWorker, args);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mWorker.isCancelled()) {
                            stop();
                            mCallback.onTaskFinished(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        mWorker.mCancelled = true;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mFragmentManager != null && isAdded()) {
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
