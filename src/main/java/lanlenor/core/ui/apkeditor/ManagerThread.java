/*
 * Keeps one lazily created fixed thread pool for the process, submits runnables to it, and records
 * each Future. stopAll cancels every recorded task and shuts the pool down, and the next
 * submission creates a new pool.
 */
package lanlenor.core.ui.apkeditor;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ManagerThread {
    private static ManagerThread managerThread;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps the count to 2..4: with 8 CPUs min(7,4) gives 4, and with 2 CPUs min(1,4) gives 1,
     * which max raises to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    private ExecutorService executorService;
    private ArrayList<Future<?>> futures = new ArrayList<>();

    private static final int NUMBER_THREAD = 2;

    public static ManagerThread getInstance() {
        if (managerThread == null) {
            managerThread = new ManagerThread();
        }
        return managerThread;
    }

    private ManagerThread() {
        initThread();
    }

    private void initThread() {
        if (executorService == null || executorService.isShutdown() || executorService.isTerminated()) {

            // CORE_POOL_SIZE is at least 2 and NUMBER_THREAD is 2, so the pool always has exactly
            // 2 threads.
            int numberthread = Math.min(CORE_POOL_SIZE, NUMBER_THREAD);
            Log.d("ManagerThread", "number thread:" + numberthread);
            executorService = Executors.newFixedThreadPool(numberthread);
        }
    }

    public Future<?> excuteRunable(Runnable runnable) {
        // Creates the pool again if stopAll shut it down, so the singleton stays usable after a
        // stop.
        initThread();
        Future<?> f = executorService.submit(runnable);
        if (f != null) {
            // The list grows with every submission until stopAll clears it.
            futures.add(f);
        }
        return f;
    }

    public void stopAll() {
        if (futures != null) {
            for (Future<?> f : futures) {
                if (f != null) {
                    // true also interrupts tasks that are already running, not only queued ones.
                    f.cancel(true);
                }
            }
            futures.clear();
        }
        shutdown();
    }

    private void shutdown() {
        if (executorService != null) {
            executorService.shutdownNow();
            executorService.shutdown();

        }
    }
}
