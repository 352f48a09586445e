/*
 * Rewrites the incoming intent so the inherited comments screen gets the address of Facebook's
 * comments plugin for the post, not the post's permalink.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Facebook comments of a post: the comments screen of DiscussCommentsActivity, showing Facebook's
 * comments plugin for the permalink given in EXTRA_URL.
 */
public class FacebookCommentsActivity extends DiscussCommentsActivity {
    /**
     * The permalink is appended encoded, so its own ?, & and = stay inside the href value; for
     * example a permalink ending in ?p=5 is added ending in %3Fp%3D5.
     */
    private static final String COMMENTS_PLUGIN_URL = "https://www.facebook.com/plugins/comments.php?numposts=10&href=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent loads EXTRA_URL, so it gets the plugin page of the permalink. A copy of the
        // intent is changed, so a recreated screen starts again from the permalink.
        String permalink = getIntent().getStringExtra(EXTRA_URL);
        setIntent(new Intent(getIntent()).putExtra(EXTRA_URL, COMMENTS_PLUGIN_URL + Uri.encode(permalink)));
        // Runs after setIntent, so the parent's getIntent returns the rewritten extra.
        super.onCreate(savedInstanceState);
    }
}
