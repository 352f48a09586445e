/*
 * Holds the comment options read from the top-level configuration JSON: whether to show counts,
 * which comment system to use, and its shortname.
 */
package com.zalverel.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.CommentsSystem;

public class CommentsSettings extends ConfigBase {

    @Expose
    private static CommentsSettings instance;

    @SerializedName("show_comments_count") private boolean countShow;
    @SerializedName("disqus_shortname") private String disqusShortName;
    @SerializedName("comments_system") private CommentsSystem system;

    public boolean isCountShow() {
        return countShow;
    }

    public CommentsSystem getSystem() {
        return system;
    }

    public String getDisqusShortName() {
        return disqusShortName;
    }

    public static CommentsSettings instance() {
        if (instance == null) {
            instance = Config.instance().getCommentsSettings();
        }
        return instance;
    }

    /**
     * A missing or null "comments_system" becomes CommentsSystem.DISABLED and a missing shortname
     * becomes ""; countShow is a primitive and stays false when absent.
     */
    @Override
    public void validateFields() {
        system = checkAndConfigure(system, CommentsSystem.DISABLED);
        disqusShortName = checkAndConfigure(disqusShortName);
    }
}
