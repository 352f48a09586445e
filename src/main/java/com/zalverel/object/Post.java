/*
 * Models a post read from the remote JSON feed or from the local database, and formats a post date
 * as a relative label. The JSON constructor reads plain fields with org.json and passes the images
 * and categories arrays, as text, to Gson with custom adapters for Date and Image.ImageStructure.
 * The Cursor constructor reads one PostsTable row, rebuilds at most one image from three columns
 * and loads categories from PostsEndpointTable by post id. getDateFromRawValue parses the date
 * text for both paths and for PostListItem.
 */
package com.zalverel.object;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalverel.application.AppResources;
import com.zalverel.sqlite.PostsEndpointTable;
import com.zalverel.sqlite.PostsTable;

import io.fabric.sdk.android.Fabric;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import zalverel.android.racingbiz.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * is_favorite is transient, so both Java serialization and Gson skip it.
 */
public class Post implements Serializable {
    public static class POST_FIELDS {
        static String POST_ID = "post_id";
        static String TITLE = "title";
        static String CONTENT = "content";
        static String EXCERPT = "excerpt";
        static String DATE = "date";
        static String CATEGORIES = "categories";
        static String CUSTOM1 = "custom1";
        static String STICKY = "sticky";
        static String COMMENTS_COUNT = "comments-count";
        static String PERMALINK = "permalink";
        static String POST_TYPE = "post_type";
        static String IMAGES = "images";
    }

    @SerializedName("post_id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("excerpt")
    private String excerpt;

    @SerializedName("date")
    public Date date;

    @SerializedName("categories")
    public List<PostCategory> list_categories;

    private transient boolean is_favorite;

    @SerializedName("custom1")
    private String custom1;

    @SerializedName("sticky")
    public boolean sticky;

    @SerializedName("comments-count")
    public int comments_count;

    @SerializedName("permalink")
    public String url;

    @SerializedName("post_type")
    public String type;

    @SerializedName("images")
    public List<Image> list_images;

    public Post(JSONObject json_obj) {
        // A new Gson is built for each post; this.date is not read through it but through
        // getDateFromRawValue, in the device zone.
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer())
                .create();

        // Any JSONException, such as a missing title, content, permalink, comments-count, date,
        // images or categories key, ends parsing here; fields set before it keep their values and
        // later ones stay at their defaults.
        try {

            this.title = json_obj.getString(POST_FIELDS.TITLE);
            this.content = json_obj.getString(POST_FIELDS.CONTENT);
            this.url = json_obj.getString(POST_FIELDS.PERMALINK);
            this.is_favorite = false;
            try {
                this.comments_count = json_obj.getInt(POST_FIELDS.COMMENTS_COUNT);
            } catch(NumberFormatException e) {
                e.printStackTrace();
                this.comments_count = 0;
            }
            try {
                // optInt returns 0 when post_id is missing or not a number.
                this.id = json_obj.optInt(POST_FIELDS.POST_ID);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.id = 0;
            }
            this.type = json_obj.optString(POST_FIELDS.POST_TYPE);

            this.date = getDateFromRawValue(json_obj.getString(POST_FIELDS.DATE));

            Type imageListType = new TypeToken<ArrayList<Image>>(){}.getType();
            // getString returns the images array as JSON text, which Gson parses into Image
            // objects; each thumbnail object goes through ImageDeserializer.
            this.list_images = gson.fromJson(json_obj.getString(POST_FIELDS.IMAGES), imageListType);
            Type categoryListType = new TypeToken<ArrayList<PostCategory>>(){}.getType();
            this.list_categories = gson.fromJson(json_obj.getString(POST_FIELDS.CATEGORIES), categoryListType);
            // custom1, excerpt and sticky are optional and default to "", "" and false.
            this.custom1 = json_obj.optString(POST_FIELDS.CUSTOM1, "");

            this.excerpt = json_obj.optString(POST_FIELDS.EXCERPT, "");

            this.sticky = json_obj.optBoolean(POST_FIELDS.STICKY);
        } catch (JSONException e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }

            e.printStackTrace();
        }
    }

    /**
     * Reads one PostsTable row and opens PostsEndpointTable through context to fetch the post's
     * categories.
     */
    public Post(Cursor cursor, Context context) {
        this.id = cursor.getInt(PostsTable.NUM_COL_ID_POST);
        this.title = cursor.getString(PostsTable.NUM_COL_TITLE);
        this.content = cursor.getString(PostsTable.NUM_COL_CONTENT);
        this.url = cursor.getString(PostsTable.NUM_COL_PERMALINK);

        this.is_favorite = false;

        try {
            // Falls back to 0 if the cursor reports an index error for this column.
            this.comments_count = cursor.getInt(PostsTable.NUM_COL_COMMENTS_COUNT);
        } catch (CursorIndexOutOfBoundsException ex) {
            this.comments_count = 0;
            ex.printStackTrace();
        }
        this.custom1 = cursor.getString(PostsTable.NUM_COL_CUSTOM1);
        this.excerpt = cursor.getString(PostsTable.NUM_COL_EXCERPT);

        // Sticky is stored as text; only "true", in any letter case, gives true, and null gives
        // false.
        this.sticky = Boolean.parseBoolean(cursor.getString(PostsTable.NUM_COL_STICKY));
        // The date column must not be null, because getDateFromRawValue throws
        // NullPointerException for null text.
        this.date = getDateFromRawValue(cursor.getString(PostsTable.NUM_COL_DATE));
        this.type = cursor.getString(PostsTable.NUM_COL_TYPE);

        String imageUrl = cursor.getString(PostsTable.NUM_COL_IMAGES);
        int imageWidth = cursor.getInt(PostsTable.NUM_COL_IMAGES_WIDTH);
        int imageHeight = cursor.getInt(PostsTable.NUM_COL_IMAGES_HEIGHT);
        // A null or empty URL means no image, and list_images then stays null.
        if (imageUrl != null && !imageUrl.equals("")) {
            this.list_images = new ArrayList<>();
            this.list_images.add(new Image(imageUrl, imageWidth, imageHeight));
        }

        this.list_categories = new ArrayList<>();

        // Must run after id is read, since categories are looked up by this.id; the table is
        // opened, queried and closed within this call.
        PostsEndpointTable posts_endpoint_table = new PostsEndpointTable(context);
        posts_endpoint_table.open();
        this.list_categories = posts_endpoint_table.getForPostId(this.id);
        PostsEndpointTable.close();
    }

    public boolean isPostType() {
        // True for any non-null type other than "page"; a null type counts as not a post.
        return type != null && !type.equals("page");
    }

    /**
     * Parses "yyyy-MM-dd kk:mm:ss" text with the US locale in the device's default time zone.
     * Returns null when the text does not match, after logging to Crashlytics if Fabric is
     * running, and throws NullPointerException for null input.
     */
    static Date getDateFromRawValue(String rawValue) throws NullPointerException {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        try {
            return sdf.parse(rawValue);
        } catch (ParseException e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns a date into a relative label from string resources, whose _X_ placeholder takes the
     * count, by testing coarse units first: years, months, weeks, days, hours, then minutes. Years
     * and months count calendar boundaries crossed, while the other units are whole elapsed
     * periods, truncated. A date at least a minute in the future gets an absolute dd/MM/yy date
     * instead, and a null date gives "".
     */
    public static String setDateString(Date date) {
        if (date == null) {
            return "";
        }

        String result = "";

        Date currentDate = new Date();

        Calendar calendarDate = new GregorianCalendar();
        calendarDate.setTime(date);

        Calendar calendarCurrentDate = new GregorianCalendar();
        calendarCurrentDate.setTime(currentDate);

        long deltaYear = calendarCurrentDate.get(Calendar.YEAR) - calendarDate.get(Calendar.YEAR);
        // Counts month boundaries crossed, not elapsed time: a date two months back in the
        // previous calendar year gives deltaYear 1 and deltaMonth 2, so the months label is used
        // rather than one year.
        long deltaMonth = deltaYear * 12 + calendarCurrentDate.get(Calendar.MONTH) - calendarDate.get(Calendar.MONTH);

        long deltaMinutes = (currentDate.getTime() - date.getTime()) / (60 * 1000);
        long deltaHours = (currentDate.getTime() - date.getTime()) / (60 * 60 * 1000);
        long deltaDays = (currentDate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000);
        // Worked example: a post 15 days old whose month has just changed gives deltaMonth 1 but
        // deltaDays 15, failing the one-month test (deltaDays > 30), so deltaWeeks 2 selects the
        // weeks label; at 10 days deltaWeeks is 1 and the one-week label applies.
        long deltaWeeks = deltaDays / 7;

        // Only dates at least a minute ahead reach this branch; one 30 seconds ahead gives
        // deltaMinutes 0, because division truncates toward zero, and ends at the one-minute
        // label.
        if (deltaMinutes < 0) {
            result = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(date);
        } else if (deltaYear > 1) {
            //multiple years
            result = AppResources.getString(R.string.years_ago).replace("_X_", "" + deltaYear);
        } else if (deltaYear == 1 && deltaMonth >= 12) {
            //one year
            result = AppResources.getString(R.string.one_year_ago);
        } else if (deltaMonth > 1) {
            //multiple months
            result = AppResources.getString(R.string.months_ago).replace("_X_", "" + deltaMonth);
        } else if (deltaMonth == 1 && deltaWeeks != 1 && deltaDays > 30) {
            //one month
            result = AppResources.getString(R.string.one_month_ago);
        } else if (deltaWeeks > 1) {
            //multiple weeks
            result = AppResources.getString(R.string.weeks_ago).replace("_X_", "" + deltaWeeks);
        } else if (deltaWeeks == 1 && deltaDays >= 7) {
            //one week
            result = AppResources.getString(R.string.one_week_ago);
        } else if (deltaDays > 1) {
            //multiple days
            result = AppResources.getString(R.string.days_ago).replace("_X_", "" + deltaDays);
        } else if (deltaDays == 1 && deltaHours >= 24) {
            //one day
            result = AppResources.getString(R.string.one_day_ago);
        } else if (deltaHours > 1) {
            //multiple hours
            result = AppResources.getString(R.string.hours_ago).replace("_X_", "" + deltaHours);
        } else if (deltaHours == 1 && deltaMinutes >= 60) {
            //one hour
            result = AppResources.getString(R.string.one_hour_ago);
        } else if (deltaMinutes > 1) {
            //multiple minutes
            result = AppResources.getString(R.string.minutes_ago).replace("_X_", "" + deltaMinutes);
        } else {
            result = AppResources.getString(R.string.one_minute_ago);
        }

        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public int getComments_count() {
        return comments_count;
    }

    public List<PostCategory> getList_categories() {
        return list_categories;
    }

    public String getCustom1() {
        return custom1;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public List<Image> getList_images() {
        return list_images;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("Post [");
        result.append("id=" + id);
        result.append(", title=" + title);
        result.append(", content=" + content);
        result.append(", date=" + date);
        result.append(", list_comments=" + list_categories);
        result.append(", is_favorite=" + is_favorite);
        result.append(", url=" + url);
        result.append(", comments_count=" + comments_count);
        result.append("]");

        return result.toString();
    }
}
