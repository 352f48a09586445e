/*
 * Shows a swipeable set of images whose URLs arrive in the launching intent, with previous/next
 * buttons, a position counter, a grid overlay for jumping to any image, and a share action. URLs
 * beginning with "/" get the root URL from SettingsUtils prepended, both for display and for
 * download. Sharing is split in two: onShareImage enqueues a DownloadManager request into the
 * public Downloads folder, and downloadReceiver, registered only between onResume and onPause,
 * opens a share chooser when the completion broadcast arrives. Without write-storage permission
 * the URL is parked in lastImageUrlToShare and the share resumes from onRequestPermissionsResult.
 */
package com.zalverel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalverel.application.AppResources;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import zalverel.android.racingbiz.R;

public class ImagePagerActivity extends BaseFragmentActivity implements GestureDetector.OnDoubleTapListener, ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys: EXTRA_IMAGES must hold an ArrayList of URL strings, and EXTRA_POSITION
     * holds the index to show first, defaulting to 0.
     */
    public static String EXTRA_IMAGES = "IMAGES";
    public static String EXTRA_POSITION = "POSITION";
    /**
     * True while the grid overlay is visible; onExitGallery uses it to decide whether back closes
     * the overlay or the activity.
     */
    boolean galleryOpen = false;
    /**
     * Tracks whether the toolbar and button bar are on screen; onSingleTapConfirmed reads it to
     * pick show or hide.
     */
    boolean toolsShown = true;
    /**
     * Set true on a single tap and cleared when a tools animation ends.
     */
    boolean animating = false;
    /**
     * Request code matched in onRequestPermissionsResult to resume a pending share.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_CODE = 1;

    /**
     * Bundle key for the page index saved across recreation; when present it overrides
     * EXTRA_POSITION.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    ArrayList<String> imageUrls;
    ViewPager pager;
    RelativeLayout buttonBar;
    ImageButton forward;
    ImageButton back;
    TextView counter;
    RelativeLayout gallery_layout;
    GridView gallery;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private ActionBar actionBar;
    private MaterialProgressBar progressBar;
    /**
     * The URL as passed to saveToGalleryAndShare before the root URL is prepended, kept while the
     * permission dialog is open so the share can be retried after a grant.
     */
    private String lastImageUrlToShare;

    /**
     * Hides the spinner on every broadcast it receives, then looks up the finished download's
     * status and, on success, shares the local file through a chooser.
     */
    BroadcastReceiver downloadReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            progressBar.setVisibility(View.GONE);
            String action = intent.getAction();
            DownloadManager mgr = (DownloadManager)ctxt.getSystemService(Context.DOWNLOAD_SERVICE);

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                // Filtering by the broadcast's id limits the cursor to that one download's row.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = mgr.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Other statuses fall through without sharing; the spinner is already hidden.
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String uriString = c
                                .getString(c
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        if (uriString.substring(0, 7).matches("file://"))
                            uriString = uriString.substring(7);

                        // The authority must match a FileProvider configured for this app, or
                        // getUriForFile throws IllegalArgumentException; the content URI lets the
                        // receiving app read the file.
                        Uri uri = FileProvider.getUriForFile(ctxt,
                                "zalverel.android.racingbiz.fileprovider",
                                new File(uriString));
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.action_share));
                        startActivity(chooserIntent);
                    }
                }
                // Runs whether or not the cursor had a row.
                c.close();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_pager);

        appBar = (AppBarLayout)findViewById(R.id.gallery_app_bar) ;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.gallery_button_bar_color));
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        progressBar = (MaterialProgressBar) findViewById(R.id.progress_image_pager);

        Bundle bundle = getIntent().getExtras();
        // Both adapters and every bounds check read this same list.
        imageUrls = bundle.getStringArrayList(EXTRA_IMAGES);

        int pagerPosition = bundle.getInt(EXTRA_POSITION, 0);

        // A saved position from recreation wins over the one in the intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(imageUrls));
        // The current item is set before the listener is attached, so no callback fires here; the
        // explicit onPageSelected call at the end of onCreate covers the initial page.
        pager.setCurrentItem(pagerPosition);
        pager.setOnPageChangeListener(this);

        gallery = (GridView)findViewById(R.id.gridview);
        gallery.setAdapter(new ImageAdapter());
        // A grid tap slides the overlay away and jumps the pager straight to the tapped index.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                galleryOpen = false;
                hideView(gallery_layout, false, false);

                pager.setCurrentItem(position);
            }
        });

        buttonBar = (RelativeLayout) findViewById(R.id.buttonBar);
        gallery_layout = (RelativeLayout) findViewById(R.id.gallery_layout);
        // The overlay starts hidden; openGallery slides it in.
        gallery_layout.setVisibility(View.GONE);

        forward = (ImageButton) findViewById(R.id.forward_button);
        back = (ImageButton) findViewById(R.id.back_button);
        counter = (TextView) findViewById(R.id.image_count);

        // Must come after forward, back and counter are bound, since onPageSelected dereferences
        // all three.
        onPageSelected(pagerPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with unregisterReceiver in onPause, so a download finishing while the activity is
        // paused does not open the chooser.
        registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_CODE) {
            // On denial nothing further happens; the spinner was already hidden before the
            // request.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                saveToGalleryAndShare(lastImageUrlToShare);
            }
        }
    }

    public void onImageForward(View v) {
        // No wrap-around: on the last page the tap does nothing.
        int nextPage = pager.getCurrentItem() + 1;

        if (nextPage < imageUrls.size()) {
            pager.setCurrentItem(nextPage);
        }
    }

    public void onImageBack (View v) {
        // Pre-decrement moves one page back, for example from 3 to 2; on page 0 nothing happens.
        int backPage = pager.getCurrentItem();

        if (backPage > 0) {
            pager.setCurrentItem(--backPage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate through STATE_POSITION.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    public void openGallery(View v) {
        galleryOpen = true;
        showView(gallery_layout, false, false);
    }

    /**
     * Reached from onBackPressed: the first back press closes an open grid overlay, the next one
     * finishes the activity.
     */
    public void onExitGallery() {
        if (galleryOpen) {
            galleryOpen = false;
            hideView(gallery_layout, false, false);
        } else {
            finish();
        }
    }

    /**
     * Either enqueues the download or asks for permission; the chooser itself is opened later by
     * downloadReceiver.
     */
    private void saveToGalleryAndShare(String imageUrl) {
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // Paths starting with "/" are resolved against the site root, as the pages show them.
            if (imageUrl.startsWith("/")) {
                imageUrl = SettingsUtils.getRootUrl() + imageUrl;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The saved file name is everything after the last slash, so ".../img/photo.jpg" is
            // saved as "photo.jpg" in Downloads.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, imageUrl.substring(imageUrl.lastIndexOf('/')+1));
            downloadManager.enqueue(request);
        } else {
            // The spinner shown by onShareImage is hidden while the user answers the permission
            // dialog.
            progressBar.setVisibility(View.GONE);
            lastImageUrlToShare = imageUrl;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_CODE);
        }
    }

    /**
     * The spinner stays up until downloadReceiver gets a broadcast or the permission request
     * starts.
     */
    public void onShareImage(View v) {
        progressBar.setVisibility(View.VISIBLE);
        int currentItem = pager.getCurrentItem();
        saveToGalleryAndShare(imageUrls.get(currentItem));
    }

    /**
     * Slides a view out, with top_out for the top bar and top_to_bottom otherwise; the view is set
     * to GONE only when the animation ends, so it stays drawn while moving.
     */
    private void hideView(final View view, final boolean tools, boolean top) {
        Animation bottomUp;
        if (top) {
            bottomUp = AnimationUtils.loadAnimation(this, R.anim.top_out);
        } else {
            bottomUp = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        }

        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // Only tool-bar animations clear the animating flag; gallery overlay animations
                // pass tools as false.
                if (tools)
                    animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(bottomUp);
    }

    /**
     * Mirror of hideView: the view becomes VISIBLE when the animation starts, so it is seen
     * sliding in rather than popping in afterwards.
     */
    private void showView(final View view, final boolean tools, boolean top) {
        Animation topDown;
        if (top) {
            topDown = AnimationUtils.loadAnimation(this, R.anim.top_in);
        } else {
            topDown = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        }

        topDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tools)
                    animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(topDown);
    }

    /**
     * Hides only the button bar and leaves the app bar as it is.
     */
    Runnable hideToolsRunnable = new Runnable() {
        @Override
        public void run() {
            toolsShown = false;
            hideView(buttonBar, true, false);
        }
    };

    /**
     * Animates both bars in together; the app bar enters from the top.
     */
    public void showTools() {
        toolsShown = true;
        showView(buttonBar, true, false);
        showView(appBar, true, true);
    }

    public void hideTools() {
        toolsShown = false;
        hideView(buttonBar, true, false);
        hideView(appBar, true, true);
    }

    /**
     * Receives single taps from each page's TouchImageView, which registers this activity as its
     * double-tap listener, and toggles both bars. Returns false so the event is not consumed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        animating = true;
        if (toolsShown) {
            hideTools();
        } else {
            showTools();
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onPageSelected(int position) {
        // Disables back on the first page and forward on the last, then dims disabled buttons to
        // alpha 64 out of 255. Before Jelly Bean ImageView.setAlpha(int) is used; from Jelly Bean
        // on setImageAlpha.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (position == 0) {
            back.setEnabled(false);
        } else {
            back.setEnabled(true);
        }

        if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
            back.setAlpha(back.isEnabled() ? 0xFF : 64);
        } else {
            back.setImageAlpha(back.isEnabled() ? 0xFF : 64);
        }

        // For 5 images, position 4 gives 5 >= 5 and disables forward; with a single image both
        // buttons end up disabled.
        if (position+1 >= imageUrls.size()) {
            forward.setEnabled(false);
        } else {
            forward.setEnabled(true);
        }

        if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
            forward.setAlpha(forward.isEnabled() ? 0xFF : 64);
        } else {
            forward.setImageAlpha(forward.isEnabled() ? 0xFF : 64);
        }

        if (position < 0) position = 0;
        // The counter is one-based: position 2 of 10 images shows 3, the "of" string resource,
        // then 10.
        counter.setText((position+1) + " " + AppResources.getString(R.string.of) + " " + imageUrls.size());

        // Each page is tagged with its adapter position. Zoom is reset only when the page and its
        // image view exist.
        View v = pager.findViewWithTag(position);
        if (v != null) {
           TouchImageView iv = (TouchImageView) v.findViewById(R.id.image);
            if (iv != null) iv.resetZoom();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

        @Override
    public void onBackPressed() {
        // Routes back presses through onExitGallery so an open overlay is closed first.
        onExitGallery();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow finishes the activity directly, even while the grid
                // overlay is open.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds one zoomable page per URL, loads it with Glide, and tags the page view with its
     * position so onPageSelected can find it and reset its zoom. The count comes from images, but
     * URLs are read from imageUrls; onCreate passes the same list as both.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> images;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, so removing it from the container releases the
            // page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

            TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
            // Single taps from the zoomable view reach onSingleTapConfirmed to toggle the bars.
            imageView.setOnDoubleTapListener(ImagePagerActivity.this);

            String url = imageUrls.get(position);
            if (url.startsWith("/")) {
                url = SettingsUtils.getRootUrl() + url;
            }

            // DiskCacheStrategy.ALL keeps both the source and the decoded result on disk; the grid
            // loads the same URLs with the same strategy.
            Glide.with(ImagePagerActivity.this)
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);

            imageLayout.setTag(position);
            // Index 0 inserts the page at the front of the container's children; the ViewPager
            // orders pages by position, not child order.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the inflated layout as the page key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it gets.
            return null;
        }
    }

    /**
     * Thumbnail grid over the same URL list; getItem returns null and the item id is just the
     * position.
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            ViewHolder viewHolder;
            // A recycled cell carries its ViewHolder in its tag, so findViewById runs only when a
            // cell is first inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }

            String url = imageUrls.get(position);
            if (url.startsWith("/")) {
                url = SettingsUtils.getRootUrl()+url;
            }
            Glide.with(ImagePagerActivity.this).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into (viewHolder.imageView);

            return view;
        }
    }

    static class ViewHolder {
        ImageView imageView;
    }

    public static final int FINGER_RELEASED = 0;
    public static final int FINGER_TOUCHED = 1;
    public static final int FINGER_DRAGGING = 2;
    public static final int FINGER_TWOFINGERS = 3;
    public static final int FINGER_UNDEFINED = 4;

    private float oldX;
    private float newX;
    private float oldY;
    private float newY;
    private int fingerState = FINGER_RELEASED;

}
