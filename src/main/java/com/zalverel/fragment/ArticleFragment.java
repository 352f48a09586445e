/*
 * Shows one post in a web view, driven by two entry points: the pager calls loadPost, possibly
 * before the fragment has a view, and onViewCreated completes whatever load is still pending. Once
 * a post is held in the post field, showPost binds the JS bridge, starts LoadContentTask for the
 * page HTML and, once per fragment, counts the open and inserts ads. Calling loadPost again with
 * the same id refreshes from the site and shows the post again only when its title, content or
 * comment count changed. The post, postId and loading fields are shared by these paths and decide
 * what onViewCreated does.
 */
package com.zalverel.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalverel.application.AppPreferences;
import com.zalverel.config.AdSettings;
import com.zalverel.config.type.AdPosition;
import com.zalverel.interfaces.IsAddedInterface;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Post;
import com.zalverel.tasks.LoadPostAsyncTask;
import com.zalverel.tasks.LoadPostTaskResultCallback;
import com.zalverel.tools.AdFunctions;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.Constants;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.ZalverelChromeClient;
import com.zalverel.webview.interfaces.ArticleJavascriptInterface;

import zalverel.android.racingbiz.R;

/**
 * One page of ArticleActivity's pager: a post shown in an MLWebView. The post comes from the
 * database, or from the site when the database does not hold it. Its page HTML is fetched from
 * the site, with the post's own content as fallback.
 */
public class ArticleFragment extends Fragment implements IsAddedInterface {
    /**
     * Keys of the arguments Bundle, which survives the fragment being recreated, unlike the plain
     * fields.
     */
    private static final String POST_ID_KEY = "POST_ID";
    private static final String ENDPOINT_KEY = "ENDPOINT";
    /**
     * Page around the post's own content when the page HTML cannot be fetched. MLWebView inserts
     * the dir attribute right after "<html".
     */
    private static final String FALLBACK_PAGE = "<html ><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
            + "<body><h1>%1$s</h1>%2$s</body></html>";
    /**
     * Text zoom (percent) of the normal, medium and large article text sizes.
     */
    private static final int TEXT_ZOOM_NORMAL = 100;
    private static final int TEXT_ZOOM_MEDIUM = 115;
    private static final int TEXT_ZOOM_LARGE = 130;

    /**
     * -1 stands for no post chosen yet.
     */
    private int postId = -1;
    private String endpoint;
    private Post post;
    /**
     * Set by the first showPost and never reset.
     */
    private boolean postOpenCounted = false;
    /**
     * True only while loadPost's first remote fetch runs, so onViewCreated does not start a second
     * one.
     */
    private boolean loading = false;
    private MLWebView webView;
    private View topAd;
    private View bottomAd;

    /**
     * postId goes only into the arguments, so the field stays -1 until onCreate or an earlier
     * loadPost sets it.
     */
    public static ArticleFragment newInstance(int postId, String endpoint) {
        ArticleFragment fragment = new ArticleFragment();
        // Also kept in the arguments for a fragment the pager recreates.
        fragment.endpoint = endpoint;
        Bundle args = new Bundle();
        args.putInt(POST_ID_KEY, postId);
        args.putString(ENDPOINT_KEY, endpoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The endpoint is always taken from the arguments.
            endpoint = getArguments().getString(ENDPOINT_KEY);
            // An id set by loadPost before onCreate wins over the argument.
            if (postId == -1) {
                postId = getArguments().getInt(POST_ID_KEY, -1);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topAd = view.findViewById(R.id.article_ad_top);
        bottomAd = view.findViewById(R.id.article_ad_bottom);
        webView = (MLWebView) view.findViewById(R.id.article_webview);
        webView.setup(getActivity(), null);
        webView.setWebChromeClient(new ZalverelChromeClient(getActivity(), webView));
        webView.setImageTouchListener(new ImageSaveListener(getActivity(), webView));
        // The text zoom is read only here, so a size changed in Settings applies when the view is
        // next created.
        applyTextSize();

        // loadPost may have run before the view existed: a post already read is shown now,
        // otherwise the load starts here.
        if (post != null) {
            showPost();
        } else if (postId != -1 && !loading) {
            loadPost(postId);
        }
    }

    /**
     * Called before the fragment is attached (the post is then only read, and shown once the view
     * exists) and again when its page is selected, which refreshes the post from the site.
     */
    public void loadPost(int postId) {
        // The same post again: the view that stopJS paused is resumed, and the site is checked for
        // changes instead of loading anew.
        if (post != null && post.id == postId) {
            if (webView != null) {
                webView.onResume();
            }
            refreshPost();
            return;
        }
        // Stored before the lookup, so onViewCreated can retry the load if the fetch fails or the
        // view comes later.
        this.postId = postId;
        // The database comes first, so a stored post is shown without any network request.
        Post dbPost = DatabaseFunctions.getPostFromDb(postId);
        if (dbPost != null) {
            post = dbPost;
            if (webView != null) {
                showPost();
            }
        } else {
            // Set before the task starts, so an onViewCreated in between does not start a second
            // fetch.
            loading = true;
            new LoadPostAsyncTask(new LoadPostTaskResultCallback() {
                @Override
                public void onPostReceived(Post receivedPost, int postId) {
                    loading = false;
                    post = receivedPost;
                    // The view may be gone or the fragment detached while the fetch ran; the post
                    // is still kept, and onViewCreated shows it if a view is created later.
                    if (webView != null && isAdded()) {
                        showPost();
                    }
                }

                @Override
                public void onPostFailed(int postId, LoadPostAsyncTask.Type type) {
                    // Only the flag is cleared; post stays null, so the next onViewCreated tries
                    // the load again.
                    loading = false;
                }
            }, LoadPostAsyncTask.Type.REMOTE, endpoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId);
        }
    }

    /**
     * Fetches the shown post again. A changed post is shown and reported; a post the site no
     * longer has (its row was removed by the task) is reported as null.
     */
    private void refreshPost() {
        // Captured now, so the reply is compared with the post that was shown when the refresh
        // started, not with whatever post holds by then.
        final Post shownPost = post;
        new LoadPostAsyncTask(new LoadPostTaskResultCallback() {
            @Override
            public void onPostReceived(Post receivedPost, int postId) {
                // An unchanged reply does nothing, so selecting a page again does not reload its
                // web view.
                if (isChanged(shownPost, receivedPost)) {
                    post = receivedPost;
                    if (webView != null && isAdded()) {
                        showPost();
                    }
                    // Reported under the id the task was started with.
                    PostNetworkStatusCommunicator.notifyPostUpdated(receivedPost, postId);
                }
            }

            @Override
            public void onPostFailed(int postId, LoadPostAsyncTask.Type type) {
                // A failure counts as a removal only when the post is also gone from the database;
                // if the row is still there, nothing is sent.
                if (DatabaseFunctions.getPostFromDb(postId) == null) {
                    PostNetworkStatusCommunicator.notifyPostUpdated(null, postId);
                }
            }
        }, LoadPostAsyncTask.Type.REMOTE, endpoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shownPost.id);
    }

    /**
     * TextUtils.equals treats two nulls as equal; for example, comments_count going from 11 to 12
     * counts as a change, while changes in any other field do not.
     */
    private static boolean isChanged(Post oldPost, Post newPost) {
        return !TextUtils.equals(oldPost.title, newPost.title)
                || !TextUtils.equals(oldPost.content, newPost.content)
                || oldPost.comments_count != newPost.comments_count;
    }

    /**
     * Null until the database read or the first fetch has given a post.
     */
    public Post getPost() {
        return post;
    }

    /**
     * Pauses the page's media and the web view when its page is left.
     */
    public void stopJS() {
        if (webView != null) {
            // Runs script in the current page that pauses every video and audio element before the
            // web view itself is paused.
            webView.loadUrl("javascript:(function(){var m=document.querySelectorAll('video,audio');"
                    + "for(var i=0;i<m.length;i++){m[i].pause();}})()");
            // Undone by the webView.onResume in loadPost when the same post's page is selected
            // again, or by onResume.
            webView.onPause();
        }
    }

    @Override
    public boolean isFragmentAdded() {
        // Lets an ad that arrives later check that this fragment is still added before it is
        // placed.
        return isAdded();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The async callbacks check webView for null, so clearing it after destroy makes them skip
        // a view that no longer exists.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private void showPost() {
        // The gallery gets the post's images through the page's JS bridge.
        webView.addJavascriptInterface(new ArticleJavascriptInterface(getActivity(), post.getList_images(), webView),
                ArticleJavascriptInterface.INTERFACE_NAME);
        // The task is given this post, so it can drop its result if another post is shown by the
        // time it finishes.
        new LoadContentTask(post).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // showPost runs again after every changed refresh; this guard limits open tracking, the
        // session count and ad insertion to the first showing.
        if (!postOpenCounted) {
            postOpenCounted = true;
            EventsTracker.getTracker().trackPostOpen(post);
            DatabaseFunctions.addPostOpenCount(post);
            CommonFunctions.addPostsPerSession();
            insertAds();
        }
    }

    /**
     * The text size chosen in Settings is stored as the id of the chosen row of the text size
     * dialog.
     */
    private void applyTextSize() {
        // The default R.id.normal_size applies before any choice is saved, and any stored id that
        // matches neither large nor medium also gives normal zoom.
        int textSize = AppPreferences.getValue(Constants.ARTICLE_TEXT_SIZE, R.id.normal_size);
        if (textSize == R.id.large_size) {
            webView.getSettings().setTextZoom(TEXT_ZOOM_LARGE);
        } else if (textSize == R.id.medium_size) {
            webView.getSettings().setTextZoom(TEXT_ZOOM_MEDIUM);
        } else {
            webView.getSettings().setTextZoom(TEXT_ZOOM_NORMAL);
        }
    }

    /**
     * Article ad slots above and below the page, as the ad settings place them. Subscribers get
     * none unless the settings show them article ads too.
     */
    private void insertAds() {
        if (AuthorizeFunctions.isSubscribed() && !AdSettings.instance().isNativeAdArticleShow()) {
            return;
        }
        // BOTH fills both slots; a position other than TOP, BOTTOM or BOTH inserts nothing.
        AdPosition position = AdSettings.instance().getNativeAdArticlePosition();
        if (position == AdPosition.TOP || position == AdPosition.BOTH) {
            // The cast needs the article_ad_top view in the layout to be a ViewGroup, and the same
            // holds for the bottom slot.
            AdFunctions.insertAd(getActivity(), getContext(), new AdPlace((ViewGroup) topAd),
                    EventsTracker.AdPosition.NATIVE_ARTICLE_TOP, true, this);
        }
        if (position == AdPosition.BOTTOM || position == AdPosition.BOTH) {
            AdFunctions.insertAd(getActivity(), getContext(), new AdPlace((ViewGroup) bottomAd),
                    EventsTracker.AdPosition.NATIVE_ARTICLE_BOTTOM, true, this);
        }
    }

    /**
     * Fetches the post's page HTML off the main thread, then shows it (or the post's own content)
     * and tells ArticleActivity that the article is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadContentTask extends AsyncTask<Void, Void, String> {
        /**
         * The post this task was started for, compared by identity in onPostExecute.
         */
        private final Post contentPost;

        LoadContentTask(Post contentPost) {
            this.contentPost = contentPost;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread; a null or empty result is treated as a failed fetch.
            return new ZalverelAPI().getPostContent(contentPost);
        }

        @Override
        protected void onPostExecute(String html) {
            // Drops the result when the view is gone, the fragment is detached or another post has
            // replaced this one; for example, after a refresh shows a changed post, the HTML of an
            // older task is stale.
            if (webView == null || !isAdded() || contentPost != post) {
                return;
            }
            if (TextUtils.isEmpty(html)) {
                // The title and content are the site's HTML, like the page itself.
                html = String.format(FALLBACK_PAGE, post.title == null ? "" : post.title,
                        post.content == null ? "" : post.content);
            }
            // With the site's root URL as base, relative links and images in the HTML resolve
            // against the site.
            webView.loadDataWithBaseURL(SettingsUtils.getRootUrl(), html, "text/html", "utf-8", null);
            // Sent after every load, including the fallback page and each changed refresh.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(Constants.ARTICLE_LOADED_INTENT));
        }
    }
}
