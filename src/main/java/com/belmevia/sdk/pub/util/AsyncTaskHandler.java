package com.belmevia.sdk.pub.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * AsyncTaskHandler used to manage multiple async tasks
 * under a unique name. All tasks running with the same name
 * will have only one running task instance and all others will
 * be cancelled when added.
 *
 * @see SimpleAsyncTask
 */
public class AsyncTaskHandler {

    // +++ Fields
    private ConcurrentHashMap<String, TaskData> tasks = new ConcurrentHashMap<>();
    // --- Fields

    // +++ Public Methods
    /**
     * Add a new task to the handler, cancelling the task previously added with the same name.
     *
     * The task will be cancelled through @link{SimpleAsyncTask.doCancel} with mayInterrupt = false.
     *
     * @param name  task name
     * @param task  task to register
     * @return task for further handling
     */
    public SimpleAsyncTask<?> add(final String name, final SimpleAsyncTask<?> task){
        // Defaults mayInterrupt to false, so doCancel for this task will not ask to interrupt it.
        return add(name, task, false);
    }

    /**
     * Cancel the task registered with the given name and remove it from the handler.
     *
     * @param name  task name
     * @return true if a task with the given name was registered, else false
     */
    public boolean cancel(final String name){
        TaskData d = tasks.remove(name);
        if(d == null)
            return false;
        // Skips doCancel for a task already cancelled, for example by cancelAll, but still drops
        // its entry above.
        if(!d.task.isCancelled())
            d.task.doCancel(d.mayInterrupt);
        return true;
    }

    /**
     * Cancel all running tasks.
     */
    public void cancelAll(){
        // Entries stay registered after this; a later cancel or add with the same name removes
        // them without cancelling again.
        for(TaskData d : tasks.values()){
            if(!d.task.isCancelled()){
                d.task.doCancel(d.mayInterrupt);
            }
        }
    }

    /**
     * Add a new task to the handler, cancelling the task previously added with the same name.
     *
     * The given mayInterrupt flag is passed to @link{SimpleAsyncTask.doCancel}
     * when the task gets cancelled.
     *
     * @param name  task name
     * @param task  task to register
     * @param mayInterrupt  passed to doCancel when cancelling this task
     * @return task for further handling
     */
    public SimpleAsyncTask<?> add(final String name, final SimpleAsyncTask<?> task, final boolean mayInterrupt){
        // Cancel runs before put so the replaced task is stopped with the mayInterrupt flag it was
        // added with, not the new one.
        cancel(name);
        TaskData d = new TaskData(name, task, mayInterrupt);
        tasks.put(name, d);
        return task;
    }
    // --- Public Methods

    // +++ Nested Classes
    private static class TaskData{

        // +++ Fields
        public String name;
        public SimpleAsyncTask<?> task;
        public boolean mayInterrupt;
        // --- Fields

        // +++ Constructors
        public TaskData(String name, SimpleAsyncTask<?> task, boolean mayInterrupt) {
            super();
            this.name = name;
            this.task = task;
            this.mayInterrupt = mayInterrupt;
        }
        // --- Constructors

        // +++ Base Overrides
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TaskData taskData = (TaskData) o;

            return !(name != null ? !name.equals(taskData.name) : taskData.name != null);

        }

        /**
         * Equality and hash use only the name, matching the one entry per name kept in the map.
         */
        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }
        // --- Base Overrides

    }
    // --- Nested Classes
}
