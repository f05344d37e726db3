/*
 * Runs callables through a priority queue. add wraps each callable in a FutureTask stored under
 * its tag, and returns the existing future when the tag is already present. A single worker thread
 * takes entries in priority order and submits them to a fixed pool. A watcher thread per task
 * releases the tag once the task finishes, or after 60 seconds. start must run before queued tasks
 * are taken. stop cancels queued work, wakes the worker with an end marker and shuts the pool
 * down, restarting if asked.
 */
package com.belmevia.sdk.runtime;

import com.belmevia.lib.androidlog.Ln;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Queues tasks by priority and runs them on a thread pool.
 * A shared instance is available via {@link #getInstance()}.
 */
public class TaskManager {

    /**
     * Shared instance: initial queue capacity 1024, which the priority queue can grow past, and
     * five pool threads.
     */
    private static final TaskManager instance = new TaskManager(1024, 5);

    private Worker worker;

    private ExecutorService executor;

    /**
     * Maps tags to unfinished futures; entries are removed only together with their own future, so
     * an older watcher never drops a newer task added under the same tag.
     */
    private Map<String, FutureTask<?>> tasksByTag = new ConcurrentHashMap<>();

    private int poolSize;

    private final PriorityBlockingQueue<PrioritizedTask<?, ? extends FutureTask<?>>> queue;

    /**
     * Read by the worker under the instance lock; once false, the worker exits on its next pass.
     */
    private boolean running = false;

    /**
     * Set for the duration of start; a call that finds it already set returns at once.
     */
    private AtomicBoolean starting = new AtomicBoolean(false);

    /**
     * Checked only while running: fails if the worker thread is gone, or the executor is shut down
     * or terminated. With restart true, a failed check calls stop with a 10-second wait and then
     * start, which cancels queued tasks and replaces both the executor and the worker.
     */
    private boolean sanityCheck(boolean restart) {
        boolean result = true;
        if (running == true) {
            if (worker == null || worker.isAlive() == false) {
                Ln.w("fc_task", "* * * Warning: SCTaskManager.sanityCheck() - worker thread is dead");
                result = false;
            }
            if (executor == null || executor.isShutdown() == true || executor.isTerminated() == true) {
                Ln.w("fc_task", "* * * Warning: SCTaskManager.sanityCheck() - executor is dead");
                result = false;
            }
        }
        Ln.d("fc_task", "SCTaskManager.sanityCheck() - passed: %b", result);

        if (result == false && restart == true) {
            stop(false, 10000, true);
        }

        return result;
    }

    public TaskManager(int queueSize, int poolSize) {
        this.queue = new PriorityBlockingQueue<>(queueSize);
        this.poolSize = poolSize;

    }

    public static final TaskManager getInstance() {
        return instance;
    }

    public synchronized void start() {
        try {
            Ln.d("fc_task", "TaskManager.start()");
            if (starting.getAndSet(true) == true) {
                Ln.w("fc_task", "* * * Warning: SCTaskManager.start() - already starting -> ignore this.");
                return;
            }
            running = true;
            executor = Executors.newFixedThreadPool(poolSize);
            // Drops anything left over, including an end marker a previous stop added.
            queue.clear();
            // A worker that is still alive is kept; it reads running and executor on every pass,
            // so it continues with the new pool.
            if (worker == null || worker.isAlive() == false) {
                worker = new Worker();
                worker.start();
                Ln.d("fc_task", "TaskManager.start() - done.");
            }
            else {
                Ln.d("fc_task", "TaskManager.start() - already running!");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            starting.set(false);
        }
    }

    public synchronized boolean stop(boolean wait, long timeout, boolean restart) {
        Ln.d("fc_task", "TaskManager.stop() - join: %b, restart: %b", wait, restart);
        try {
            running = false;

            // Cancels queued tasks before the end marker is added, so the marker is not cleared
            // along with them.
            clear();

            // Wakes the worker blocked in take so it re-checks running and leaves its loop.
            queue.add(PrioritizedTask.END);
            executor.shutdownNow();
            if (wait == true) {
                try {
                    executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException ex) {
                    Ln.d("fc_task", "TaskManager.stop() - awaitTermination interrupted!.");
                    // Returns false without logging completion; the finally block still restarts
                    // if asked.
                    return false;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (restart) {
                start();
            }
        }
        Ln.d("fc_task", "TaskManager.stop() - done.");
        return true;
    }

    public synchronized void clear() {
        Ln.d("fc_task", "TaskManager.clear()");
        // cancel(false) only marks entries that were never submitted, so they do nothing if run
        // later.
        for (PrioritizedTask task : queue) {
            task.task.cancel(false);
        }
        queue.clear();
        tasksByTag.clear();
    }

    public synchronized <T> FutureTask<T> add(final Callable<T> c, int prio, final String tag) {
        Ln.d("fc_task", String.format("TaskManager.add() - task: %s, prio: %d, tag: %s", c, prio, tag));
        sanityCheck(true);

        // An unfinished task with this tag wins: the new callable is discarded and the caller gets
        // the earlier future.
        FutureTask<T> task = (FutureTask<T>) tasksByTag.get(tag);
        if (task != null) {
            Ln.d("fc_task", "TaskManager.add() - task already queued: " + tag);
            return task;
        }

        final FutureTask<T> future = new FutureTask<T>(c);

        tasksByTag.put(tag, future);

        // Releases the tag once the task has finished or the wait timed out
        new Thread() {
            public void run() {
                Ln.d("fc_task", "TaskManager.add() - wait for task to finish: " + tag);
                try {
                    // Waits up to 60 seconds; after a timeout the tag is released even if the task
                    // is still queued or running, so the same tag can be added again.
                    future.get(60, TimeUnit.SECONDS);
                }
                catch (InterruptedException e) {
                    Ln.d("fc_task", "TaskManager.add() - wait for task to finish (interrupted): " + tag);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                ((ConcurrentHashMap<String, FutureTask<?>>) tasksByTag).remove(tag, future);
                Ln.d("fc_task", "TaskManager.add() - finished task: " + tag);
            }

        }.start();

        PrioritizedTask t = new PrioritizedTask<T, FutureTask<T>>(future, prio);
        queue.add(t);
        return future;
    }

    private static class PrioritizedTask<T, E extends FutureTask<T>> implements Comparable<PrioritizedTask<T, E>> {

        static final AtomicLong sequenceCounter = new AtomicLong(0);
        /**
         * Marker with no task and priority 0, recognised by identity in isEndMarker.
         */
        public static final PrioritizedTask<?, ?> END = new PrioritizedTask<>(null, 0);
        final E task;
        final int priority;
        final long sequence = sequenceCounter.getAndIncrement();

        public PrioritizedTask(E task, int priority) {
            this.task = task;
            this.priority = priority;
        }

        @Override
        public int compareTo(PrioritizedTask<T, E> o) {
            // Lower values sort first and leave the queue first. Example: priorities 1 and 4 give
            // -3, so the priority-1 task is taken first. Two tasks at equal priority are ordered
            // by sequence, earliest added first.
            int compare = this.priority - o.priority;
            if (compare == 0 && o.task != this.task) {
                // In case of equal priority, compare the sequence
                compare = this.sequence < o.sequence ? -1 : 1;

            }
            return compare;
        }

        public boolean isEndMarker() {
            return this == END;
        }
    }

    private class Worker extends Thread {

        public void run() {
            try {
                while (true) {
                    synchronized (TaskManager.this) {
                        if (running == false) {
                            if (worker == this) {
                                worker = null;
                            }
                            break;
                        }
                    }
                    PrioritizedTask<?, ? extends FutureTask<?>> task = queue.take();
                    if (task.isEndMarker()) {
                        Ln.d("fc_task", "EOS -> break");
                        // After the marker the loop returns to the running check, which ends the
                        // thread once stop has cleared the flag.
                        continue; // Poison.
                    }

                    // Priority 4 marks a high-priority task whose completion is awaited
                    boolean highPrio = task.priority == 4;

                    // Submission does not block, so up to poolSize ordinary tasks can run at the
                    // same time.
                    executor.submit(task.task);
                    if (highPrio) {
                        Ln.d("fc_task", "TaskManager.worker() - wait for HighPriority Task to finish: " + task.task);
                        try {
                            // The worker waits here for up to 60 seconds, and submits no later
                            // entry until this task ends or the wait gives up.
                            task.task.get(60, TimeUnit.SECONDS);
                        }
                        catch (InterruptedException e) {
                            Ln.d("fc_task", "TaskManager.worker() - HighPriority Task Interrupted: " + task.task);
                        }
                        catch (Exception e) {
                            Ln.e("fc_task", "TaskManager.worker() - HighPriority Task Exception", e);
                        }
                    }
                }
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
