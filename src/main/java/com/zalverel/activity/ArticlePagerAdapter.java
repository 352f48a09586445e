/*
 * Supplies one ArticleFragment per post id to a view pager, keeping the ids in an ordered list and
 * a position-keyed map of live fragments. Pages are built on demand by getItem, registered by
 * instantiateItem and dropped by destroyItem, so getFragment sees only pages the pager currently
 * holds. Because getItemPosition answers POSITION_NONE for every page, each notifyDataSetChanged
 * after setPostsIds or removePost makes the pager rebuild all pages.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalverel.fragment.ArticleFragment;
import com.zalverel.object.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> mPostsIds = new ArrayList<>();
    private String endpoint;
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, ArticleFragment> mPageReferenceMap = new HashMap<>();

    ArticlePagerAdapter(int post_id, BaseFragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        mPostsIds.add(post_id);
    }

    ArticlePagerAdapter(List<Integer> posts_ids, String e, BaseFragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        endpoint = e;
        if (null != posts_ids) {
            mPostsIds.addAll(posts_ids);
        }
    }

    void setPostsIds(List<Integer> mPostsIds) {
        this.mPostsIds = mPostsIds;
        notifyDataSetChanged();
    }

    void removePost(int position) {
        // The cast makes List.remove match by value, so the entry equal to this number is removed,
        // not the one at this index; if no id matches, the list is unchanged.
        mPostsIds.remove((Integer) position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != mPostsIds ? mPostsIds.size() : 0;
    }

    @Override
    public ArticleFragment getItem(int position) {
        // Reuses a fragment already mapped for this position; otherwise it builds one and starts
        // loading its post before the pager attaches it.
        ArticleFragment f = mPageReferenceMap.get(position);
        Integer id = mPostsIds.get(position);
        if (null == f) {
            f = ArticleFragment.newInstance(id, endpoint);
            f.loadPost(id);
        }
        mPageReferenceMap.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ArticleFragment fragment = (ArticleFragment) super.instantiateItem(container, position);
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    Post getPost(int position) {
        // Out-of-range positions yield null; otherwise this goes through getItem and may create
        // and load a fragment as a side effect.
        return position < mPostsIds.size() ? getItem(position).getPost() : null;
    }

    ArticleFragment getFragment(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
