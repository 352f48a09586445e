/*
 * Models a site page and its child pages, built either from a JSON object or from a database row.
 * The JSON constructor recurses into the children array, keeps only children with a usable title,
 * marks them with list type "child" and keeps the array's text in children_json. The Cursor
 * constructor rebuilds the same child list by parsing that text from the children column. A child
 * that fails to parse is logged and skipped rather than aborting its parent.
 */
package com.zalverel.object;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.sqlite.PagesTable;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page {
    /**
     * LIST_TYPE_CHILD is a value, not a key: it marks pages that came from a parent's children
     * array.
     */
    public static class POST_FIELDS {
        static String PAGE_ID = "id";
        static String TITLE = "title";
        static String LINK = "link";
        static String ML_LINK = "ml_link";
        static String ML_IMAGE_URL = "ml_image_url";
        static String LIST_TYPE_CHILD = "child";

        static String CHILDREN = "children";
    }

    public int id = 0;

    public String link = "";

    private String ml_link = "";

    public String title = "";

    private String ml_image_url = "";

    private String list_type;

    public List<Page> list_children;

    /**
     * Raw JSON text of the children array, or "" when the JSON had none; the Cursor constructor
     * parses it back into list_children.
     */
    private String children_json;

    /**
     * Leaves link, ml_link and ml_image_url at "", and list_children and children_json null.
     */
    public Page(int id, String title, String list_type) {
        this.id = id;
        this.title = title;
        this.list_type = list_type;
    }

    public Page(Cursor cursor) {
        this.list_children = new ArrayList<>();
        // Columns are read by PagesTable's index constants rather than by name.
        this.id = cursor.getInt(PagesTable.NUM_COL_ID_PAGE);
        this.title = cursor.getString(PagesTable.NUM_COL_TITLE);
        this.link = cursor.getString(PagesTable.NUM_COL_LINK);
        this.ml_link = cursor.getString(PagesTable.NUM_COL_ML_LINK);
        this.ml_image_url = cursor.getString(PagesTable.NUM_COL_ML_IMAGE_URL);
        this.list_type = cursor.getString(PagesTable.NUM_COL_LIST_TYPE);
        this.children_json = cursor.getString(PagesTable.NUM_COL_CHILDREN);
        // Null or empty text means no children, and list_children then stays empty.
        if (this.children_json != null && !this.children_json.equals("")) {
            try {
                JSONArray children = new JSONArray(this.children_json);
                for (int i = 0; i < children.length(); i++) {
                    Page child_page = null;
                    try {
                        child_page = new Page(children.getJSONObject(i));
                    } catch (JSONException e) {
                        if (Fabric.isInitialized()) {
                            Crashlytics.logException(e);
                        }

                        e.printStackTrace();
                    }
                    // A child is kept only when its title is set and is neither empty nor the
                    // literal text "null"; children without a title are dropped.
                    if (child_page != null && child_page.getTitle() != null && !child_page.getTitle().equals("") && !child_page.getTitle().equals("null")) {
                        child_page.setList_type(POST_FIELDS.LIST_TYPE_CHILD);
                        this.list_children.add(child_page);
                    }
                }
            } catch (JSONException e) {
                // Reached only when the stored text is not a JSON array, since per-child failures
                // are caught inside the loop; list_children stays empty.
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }

                e.printStackTrace();
            }
        }
    }

    public Page(JSONObject json_obj) throws JSONException {
        this.list_children = new ArrayList<>();
        // getString yields "null" for a JSON null, so a null id keeps the default 0 instead of
        // failing in getInt; a missing id key still throws.
        if (!json_obj.getString(POST_FIELDS.PAGE_ID).equals("null")) {
            this.id = json_obj.getInt(POST_FIELDS.PAGE_ID);
        }

        if (!json_obj.getString(POST_FIELDS.TITLE).equals("null")) {
            this.title = json_obj.getString(POST_FIELDS.TITLE);
        }

        // link and ml_link are required: a missing key throws JSONException, and a child page that
        // throws is skipped by its parent.
        this.link = json_obj.getString(POST_FIELDS.LINK);

        if (json_obj.has(POST_FIELDS.ML_IMAGE_URL) && !json_obj.getString(POST_FIELDS.ML_IMAGE_URL).equals("null")) {
            this.ml_image_url = json_obj.getString(POST_FIELDS.ML_IMAGE_URL);
        } else {
            this.ml_image_url = "";
        }

        // Pages built from JSON start with an empty list type; only children receive "child".
        this.list_type = "";
        this.ml_link = json_obj.getString(POST_FIELDS.ML_LINK);
        // Strips every backslash left in the text, so a\b becomes ab.
        this.ml_link = this.ml_link.replace("\\", "");

        if (json_obj.has(POST_FIELDS.CHILDREN)) {
            JSONArray children = json_obj.getJSONArray(ZalverelAPI.JSON_FIELDS.CHILDREN);
            this.children_json = children.toString();
            for (int i = 0; i < children.length(); i++) {
                Page child_page = null;
                try {
                    child_page = new Page(children.getJSONObject(i));
                } catch (JSONException e) {
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                    e.printStackTrace();
                }
                if (child_page != null && child_page.getTitle() != null && !child_page.getTitle().equals("") && !child_page.getTitle().equals("null")) {
                    child_page.setList_type(POST_FIELDS.LIST_TYPE_CHILD);
                    this.list_children.add(child_page);
                }
            }
        } else {
            this.children_json = "";
        }
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMl_link() {
        return ml_link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMl_image_url() {
        return ml_image_url;
    }

    public String getList_type() {
        return list_type;
    }

    private void setList_type(String list_type) {
        this.list_type = list_type;
    }

    public String getChildren_json() {
        return children_json;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("Page [");
        result.append("id=" + id);
        result.append(", link=" + link);
        result.append(", ml_link=" + ml_link);
        result.append(", title=" + title);
        result.append(", ml_image_url=" + ml_image_url);
        result.append(", list_type=" + list_type);
        result.append("]");

        return result.toString();
    }
}
