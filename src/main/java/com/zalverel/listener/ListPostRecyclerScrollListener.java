/*
 * Paging scroll listener for a staggered grid of posts. When the list cannot scroll further down
 * and its first item is off screen, it shows a loading view and locks the UI. It then runs a
 * PostsLoaderTask for the endpoint at the current offset on the thread pool. Every callback branch
 * hides the indicator and unlocks the UI. A successful load also passes the items on and advances
 * the offset by their count.
 */
package com.zalverel.listener;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zalverel.object.PostListItem;
import com.zalverel.tasks.PostsLoaderCallback;
import com.zalverel.tasks.PostsLoaderTask;
import com.zalverel.tools.UiLocker;

import java.util.List;

public class ListPostRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private final String endpoint;
    private final View loadingMore;
    private final UiLocker uiLocker;
    private final OnPostsLoaded onPostsLoaded;
    private final StaggeredGridLayoutManager layoutManager;
    /**
     * Number of posts already loaded; sent with each request as the starting point.
     */
    private int offset;

    public ListPostRecyclerScrollListener(int offset, StaggeredGridLayoutManager layoutManager, String endpoint, View loadingMore, @NonNull UiLocker uiLocker, OnPostsLoaded onPostsLoaded) {
        this.endpoint = endpoint;
        this.layoutManager = layoutManager;
        this.loadingMore = loadingMore;
        this.uiLocker = uiLocker;
        this.onPostsLoaded = onPostsLoaded;
        this.offset = offset;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Sized for two spans; findFirstVisibleItemPositions needs one slot per span, so the grid
        // must have at most two spans.
        int [] lastVisibleItemPositions = new int[2];
        int [] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(lastVisibleItemPositions);
        // canScrollVertically(1) is false at the bottom. The position check skips loading when the
        // first post is still visible, for example when a short list fits entirely on screen.
        if (!recyclerView.canScrollVertically(1) && firstVisibleItemPositions[0] != 0) {
            showLoad();

            uiLocker.lockUI();
            final PostsLoaderTask postsLoaderTask = new PostsLoaderTask(new PostsLoaderCallback() {
                @Override
                public void onLoadSuccessful(List<PostListItem> items) {
                    onPostsLoaded.onLoaded(items);
                    hideLoad();
                    uiLocker.unlockUI();
                    // The task already captured the old offset, so this only affects the next
                    // request. For example, offset 20 with 10 new items asks for 30 next time.
                    offset += items.size();
                }

                @Override
                public void onNoPosts() {
                    hideLoad();
                    uiLocker.unlockUI();
                }

                @Override
                public void onLoadFailed() {
                    hideLoad();
                    uiLocker.unlockUI();
                }
            }, endpoint, offset);
            // Runs on the parallel pool instead of AsyncTask's default serial executor.
            postsLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showLoad() {
        loadingMore.setVisibility(View.VISIBLE);
    }

    private void hideLoad() {
        loadingMore.setVisibility(View.GONE);
    }

    public interface OnPostsLoaded {
        void onLoaded(List<PostListItem> items);
    }
}
