/*
 * Holds a static, duplicate-free list of post listeners shared by the whole process. addListener,
 * removeListener and the snapshot taken in notifyPostUpdated all lock on the class.
 * notifyPostUpdated copies the list and then calls each copied listener on the main thread,
 * directly when already there and through a posted runnable otherwise, in which case the caller
 * returns before any listener runs.
 */
package com.zalverel.tools;

import android.os.Handler;
import android.os.Looper;

import com.zalverel.object.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes a refreshed post, or null for a post the site no longer returns, to the listeners
 * registered while their screen is in the foreground.
 */
public class PostNetworkStatusCommunicator {

    private static final List<PostUpdateListener> listeners = new ArrayList<>();

    public static synchronized void addListener(PostUpdateListener listener) {
        // The contains check means a listener added twice is still called once per update, and one
        // removeListener call removes it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(PostUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called on the main thread.
     */
    public static void notifyPostUpdated(final Post post, final int postId) {
        final List<PostUpdateListener> current;
        synchronized (PostNetworkStatusCommunicator.class) {
            // Listeners run on this copy, so one can remove itself inside postUpdated without
            // disturbing the loop, and one removed after the copy is taken is still called once.
            current = new ArrayList<>(listeners);
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (PostUpdateListener listener : current) {
                    listener.postUpdated(post, postId);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}
