/*
 * Runs submitted beans through a callback on a fixed-size thread pool, with one background handler
 * thread feeding the pool. submit wraps a bean in a Runnable, and enqueue adds it to pendingTasks
 * and posts one message. Each message makes the handler take one task, hand it to the executor and
 * then acquire a semaphore slot, so the handler blocks while maxTasks tasks are outstanding until
 * one finishes and releases its slot. Finished beans are kept as weak references for pollFinished.
 * After recycle the handler is null, so submit must not be called again.
 */
package app.resources;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.latin.utils.WeakRefHandler;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/// Queues tasks and dispatches them from a background handler thread to a fixed thread pool
public class TaskRunner<TaskBean>{
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private HandlerThread thread;
    private Handler handler;
    private ExecutorService executor;
    /**
     * Counts free worker slots; the handler acquires one after each dispatch, and each finished
     * task releases one.
     */
    private Semaphore slots;
    TaskCallback<TaskBean> callback;

    /**
     * True takes the oldest pending task first; false takes the newest.
     */
    boolean fifo = true;

    public TaskRunner(int maxTasks){
        init(maxTasks);
    }

    public void setCallback(TaskCallback<TaskBean> callback){
        this.callback = callback;
    }
    private void init(int maxTasks){
        startHandlerThread();
        executor = Executors.newFixedThreadPool(maxTasks);
        slots = new Semaphore(maxTasks);
    }

    private void startHandlerThread() {
        thread = new HandlerThread("");
        thread.start();
        handler = new TaskHandler(this, thread.getLooper());
    }


    public void setFifo(boolean fifo){
        this.fifo = fifo;
    }
    private Runnable takePending(){
        synchronized (pendingTasks) {
            // An empty list makes removeFirst or removeLast throw, which is turned into a null
            // return.
            try {
                if (!fifo){
                    return pendingTasks.removeLast();
                }else {
                    return pendingTasks.removeFirst();
                }

            } catch (Exception e) {
                //No more pending tasks
                return null;
            }
        }
    }

    public void submit(TaskBean message){
        Runnable action = wrapTask(message);
        enqueue(action);
    }

    /**
     * Drops queued dispatch messages and pending tasks; tasks already handed to the executor still
     * run.
     */
    public synchronized void cancelAll(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }
    public void recycle(){
        cancelAll();
        callback = null;
        if(executor != null) {
            // shutdown lets running tasks finish but accepts no new ones.
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
            executor = null;
        }
        if(thread != null) {
            thread.quit();
            thread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private synchronized void enqueue(Runnable action){
        synchronized (pendingTasks) {
            pendingTasks.add(action);
        }
        // One message is sent per task, so each message dispatches at most one pending task.
        handler.sendEmptyMessage(272);

    }

    private Runnable wrapTask(final TaskBean bean){
        return new Runnable() {
            @Override
            public void run() {
                // Reads callback once, so a recycle that nulls it cannot take effect between the
                // check and the call. Beans are recorded as finished only when a callback ran; the
                // slot is released either way.
                TaskCallback<TaskBean> cb = callback;
                if(cb != null) {
                    cb.onTaskComplete(bean);
                    synchronized (finishedTasks) {
                        finishedTasks.add(new WeakReference<>(bean));
                    }
                }
                releaseSlot();
            }
        };
    }
    private static final class TaskHandler extends WeakRefHandler<TaskRunner>{
        TaskHandler(TaskRunner ref,Looper looper){
            super(ref, looper);
        }


        @Override
        public void handleMessage(Message msg) {
            TaskRunner ref = getOwnerInstance();
            if(ref == null)
                return;

            Runnable pendingTask = ref.takePending();
            if(pendingTask != null) {
                // execute runs before acquire, so up to maxTasks tasks run and the next acquire
                // blocks this thread until a task releases a slot. An interrupt ends the wait
                // without taking a slot.
                ref.executor.execute(pendingTask);

                try {
                    ref.slots.acquire();
                } catch (InterruptedException e) {

                }
            }
        }
    }
    private void releaseSlot(){
        slots.release();
    }

    private final LinkedList<WeakReference<TaskBean>> finishedTasks = new LinkedList<>();
    /**
     * Removes entries from the oldest end, skipping beans already garbage collected, and returns
     * the first live one, or null when none remain.
     */
    public TaskBean pollFinished(){
        synchronized (finishedTasks){
            TaskBean finished = null;
            while(finishedTasks.size() >0) {
                finished = finishedTasks.removeFirst().get();
                if(finished == null)
                    continue;
                break;
            }
            return finished;
        }
    }

    public interface TaskCallback<TaskBean>{
        void onTaskComplete(TaskBean task);
    }
}
