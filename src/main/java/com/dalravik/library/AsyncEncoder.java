/*
 * Base for encoders that write audio chunks to a file on their own worker thread. The constructor
 * starts that thread and blocks until it signals that it is running. The producer then calls
 * start(), enqueue() for each chunk and finally stop(), and the thread hands each counted chunk to
 * writeSamples() in queue order. After stop() the thread leaves its loop, calls finish(), and
 * reports either the output path or state 2 to the listener. The flags and the pending count are
 * guarded by lock, which subclasses also use.
 */
package com.dalravik.library;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AsyncEncoder implements Runnable {

    final Object lock = new Object();
    private final ConcurrentLinkedQueue<AudioChunk> chunks = new ConcurrentLinkedQueue<>();
    /**
     * Number of queued chunks the worker may still take. Only enqueue() raises it and only the
     * worker lowers it, both under lock.
     */
    private int pendingCount;
    volatile boolean paused;
    volatile boolean started;
    volatile boolean stopped;
    final RecordConfig config;
    protected final RecorderCallback listener;
    protected final String outputPath;

    protected AsyncEncoder(RecordConfig config, String path, RecorderCallback listener) {
        this.config = config;
        this.listener = listener;
        this.outputPath = path;
        if (!TextUtils.isEmpty(path)) {
            synchronized (lock) {
                // The thread is started while this constructor holds lock, so its notify in run()
                // can only happen after wait() has released the lock. The signal therefore cannot
                // be missed.
                new Thread(this, getClass().getSimpleName()).start();
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                }
            }
        } else {
            // With an empty path no worker thread is started, so nothing is ever written.
            listener.onState(3);
        }
    }

    public final void enqueue(AudioChunk audioChunk) {
        // The chunk is queued even when the encoder is not running, but it is only counted, and so
        // only written, between start() and stop().
        chunks.add(audioChunk);

        synchronized (lock) {
            if (!started || stopped) return;
            // Counting under the same lock the worker waits on, followed by notifyAll, wakes a
            // worker that found nothing to do.
            pendingCount++;
            lock.notifyAll();
        }
    }

    protected abstract void writeSamples(short[] samples, int length);

    protected abstract boolean finish();

    public void start() {
        synchronized (lock) {
            started = true;
            paused = false;
            stopped = false;
            lock.notifyAll();
        }
    }

    public void pause() {
        synchronized (lock) {
            if (started && !stopped) {
                paused = true;
                lock.notifyAll();
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            if (started && !stopped) {
                paused = false;
                lock.notifyAll();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (started && !stopped) {
                stopped = true;
                lock.notifyAll();
            }
        }
    }

    public boolean isRunning() {
        return started && !stopped;
    }

    public boolean isPaused() {
        return paused;
    }

    public RecorderCallback getListener() {
        return listener;
    }

    public RecordConfig getConfig() {
        return config;
    }

    public void run() {
        boolean processing = false;
        synchronized (lock) {
            // Clearing the flags here and then notifying releases the constructor that is blocked
            // in wait().
            stopped = false;
            pendingCount = 0;
            lock.notify();
        }
        while (true) {
            boolean shouldStop;

            synchronized (lock) {
                // Once stopped is seen the loop ends, so chunks still counted at that moment are
                // not written.
                shouldStop = stopped;
                processing = pendingCount > 0;
                if (processing) {
                    pendingCount--;
                }
            }
            if (shouldStop) {
                break;
            }

            if (processing) {
                // Each count taken above matches one poll. A null result is skipped without
                // writing anything.
                AudioChunk chunk = chunks.poll();
                if (chunk != null) {
                    writeSamples(chunk.samples, chunk.length);
                }
            } else {
                synchronized (lock) {
                    try {
                        // Checked again under the lock, so a stop() or enqueue() since the flags
                        // were read is not missed.
                        if (!stopped && pendingCount == 0)
                            lock.wait();
                    } catch (InterruptedException ie) {
                        // An interrupt ends the thread without calling finish() and without any
                        // callback.
                        return;
                    }
                }
            }
        }

        // finish() runs on the worker thread after the last writeSamples(), so subclasses need no
        // extra locking between the two.
        boolean result = finish();
        if (listener != null) {
            if (result) {
                listener.onFinished(outputPath);
            } else {
                listener.onState(2);
            }
        }
    }

}
