/*
 * Base fragment that runs background work on its own single-thread executor and posts UI changes,
 * such as the loading indicators, back to the host activity's UI thread. The executor is created
 * in onCreate, recreated on demand by runOtherThread if it has been shut down, and shut down in
 * onDestroy.
 */
package telritra.apkedittor.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseFragmentTab extends Fragment {
    protected void initLoading(View root) {
    }

    private ExecutorService mExecutorService;
    private ProgressBar mProgressBar;
    private FrameLayout mFrameLayoutLoading;

    private void init() {
        // Rebuilds the executor when it is absent or shut down, so work submitted after
        // releaseMemory still runs on a fresh thread.
        if (mExecutorService == null || mExecutorService.isTerminated() || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       init();
    }

    /**
     * Tasks run one at a time, in submission order, on the executor's single thread.
     */
    protected void runOtherThread(Runnable r) {
        init();
       if (mExecutorService!=null) mExecutorService.execute(r);
    }

    protected void runUiThread(Runnable r) {
        // Once the fragment is detached from its activity, the runnable is dropped without
        // running.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(r);
        }
    }

    public void showLoading() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFrameLayoutLoading != null) {
                    mFrameLayoutLoading.setVisibility(View.VISIBLE);
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideLoading() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFrameLayoutLoading != null) {
                    mFrameLayoutLoading.setVisibility(View.GONE);
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void releaseMemory() {
        if (mExecutorService != null) {
            // shutdownNow interrupts the running task and discards queued ones, so the later
            // shutdown call has nothing left to do.
            mExecutorService.shutdownNow();
            mExecutorService.shutdown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMemory();
    }
}
