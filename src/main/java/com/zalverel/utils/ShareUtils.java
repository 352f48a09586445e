package com.zalverel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.zalverel.application.AppResources;
import com.zalverel.object.Post;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import zalverel.android.racingbiz.R;

/**
 * Helpers for sharing posts or their feature image through the system chooser, and for telling
 * which installed apps besides web browsers can open a URL.
 */
public class ShareUtils {
    private static ArrayList<String> glistBrowsers;
    private static List<String> getWebBrowserList(Context ctx){
        // The browser list is built once per process and reused, so browsers installed later are
        // not seen until the process restarts.
        if (glistBrowsers != null){
            return glistBrowsers;
        }

        ArrayList<String> listBrowsers = new ArrayList<String>();

        // It searchs for the web browser list
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
        // Any app that resolves a plain http VIEW intent counts as a browser. One package can
        // appear more than once if several of its activities match.
        List<ResolveInfo> resolveInfoList = ctx.getPackageManager().queryIntentActivities(browserIntent, 0);
        for (int index = 0; index < resolveInfoList.size(); index++) {
            String internalPackageName = resolveInfoList.get(index).activityInfo.packageName;
            listBrowsers.add(internalPackageName);
        }

        glistBrowsers=listBrowsers;
        return glistBrowsers;
    }

    /**
     * Returns the package names of apps that can VIEW the URL, leaving out every package in the
     * browser list. It is empty when only browsers, or nothing, can handle it.
     */
    public static List<String> isUrlOpenableWithExternalApp(Context ctx, String url){
        ArrayList<String> listOpenURLExternalApps = new ArrayList<String>();

        // It searchs for the apps that can open the url, skipping web browsers
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> resolveInfoList = ctx.getPackageManager().queryIntentActivities(browserIntent, 0);
        for (int index = 0; index < resolveInfoList.size(); index++) {
            String internalPackageName = resolveInfoList.get(index).activityInfo.packageName;
            boolean found = false;
            List<String> browserListAccess = getWebBrowserList(ctx);
            for (int index2 = 0; index2 < browserListAccess.size(); index2++) {
                if (browserListAccess.get(index2).equals(internalPackageName)){
                    found = true;
                    break;
                }
            }
            // A package with several matching activities is added once per activity, so duplicates
            // are possible.
            if (found == false){
                listOpenURLExternalApps.add(internalPackageName);
            }
        }
        return listOpenURLExternalApps;
    }

    public static void sharePost(Activity activity, Post post) {
        // A null post has no title or URL to share.
        if (post == null) return;
        String imageUrl = null;
        // The image path is taken only when the first image's big thumbnail has a non-empty URL.
        // Any other case goes to the title and URL share.
        if (post.list_images != null && post.list_images.size() > 0 &&
                post.list_images.get(0).getBig_thumb() != null &&
                post.list_images.get(0).getBig_thumb().url != null &&
                post.list_images.get(0).getBig_thumb().url.length() > 0) {
                imageUrl = post.list_images.get(0).getBig_thumb().url;
        }
        // Both conditions must hold: an image URL and the share_image flag. Otherwise the post's
        // title and URL are shared as text.
        if (imageUrl != null && AppResources.getBoolean(R.bool.share_image)) {
            shareFeatureImage(activity, imageUrl);
        } else {
            sharePostTitleUrl(activity, post);
        }
    }

    private static void sharePostTitleUrl(Activity activity, Post post) {
        // Limited sharing offers an email-typed base intent plus a fixed set of apps chosen by
        // package name, instead of every app that accepts plain text.
        if ( AppResources.getBoolean(R.bool.limited_sharing) == true ){
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND );
            it.putExtra(Intent.EXTRA_TEXT, post.title + ":\n" + post.getURL());
            it.putExtra("EXTRA_URL", post.getURL());
            it.setType("message/rfc822");
            // Create intent to show the chooser dialog
            PackageManager pm = activity.getPackageManager();
            // This intent is only used to list text/plain ACTION_SEND handlers. It is never
            // started.
            Intent openInChrome = new Intent(Intent.ACTION_SEND);
            openInChrome.setType("text/plain");
            Intent chooserIntent = Intent.createChooser(it, AppResources.getString(R.string.msg_share_via));
            // Convert java.util.List<ResolveInfo> to array LabeledIntent[]
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(openInChrome, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfoList.size(); i++) {
                ResolveInfo resInfo = resInfoList.get(i);
                String packageName = resInfo.activityInfo.packageName;
                // Matching is by substring, so any package whose name contains one of these
                // fragments is included.
                if( packageName.contains("android.email") ) {
                    it.setPackage(packageName);
                } else if(packageName.contains("twitter") || packageName.contains("tweetcaster") || packageName.contains("twidroid") || packageName.contains("facebook") || packageName.contains("whatsapp") || packageName.contains("android.gm")) {
                    Intent intent = new Intent();
                    // An explicit component makes each extra entry open that exact activity,
                    // whatever its intent filters declare.
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, post.title + ":\n" + post.getURL());
                    intent.putExtra("EXTRA_URL", post.getURL());
                    intent.setType("text/plain");
                    intentList.add(new LabeledIntent(intent, packageName, resInfo.loadLabel(pm), resInfo.icon));
                }
            }

            LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

            // The extra entries appear in the chooser next to the apps that match the base intent.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            activity.startActivity(chooserIntent);
        } else {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_TEXT, post.title + ":\n" + post.getURL());
            it.putExtra("EXTRA_URL", post.getURL());
            it.setType("text/plain");
            activity.startActivity(Intent.createChooser(it, AppResources.getString(R.string.msg_share_via)));
        }
    }

    public static String EXTRA_IMAGE_URL = "#extra.image.url";
    // Storage Permissions
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static boolean verifyStoragePermissions(Activity activity, String imageUrl) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The URL is stored in the activity's own intent under EXTRA_IMAGE_URL, so it is still
            // there when the result for REQUEST_EXTERNAL_STORAGE arrives. No share happens on this
            // call.
            activity.getIntent().putExtra(EXTRA_IMAGE_URL, imageUrl);
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Downloads the image, writes it as a JPEG to the public Pictures folder, then opens the share
     * chooser for it. Empty URLs and a missing write permission end the call with nothing shared.
     */
    public static void shareFeatureImage(Activity activity, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) return;

        if (!verifyStoragePermissions(activity, imageUrl)) {
            return;
        }

        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file name is everything after the last '/'. For example ".../2018/photo.png?w=1"
        // gives "photo.png?w=1". Two URLs with the same last segment write to the same file.
        final File imageFile = new File(storage, imageUrl.substring(imageUrl.lastIndexOf('/') + 1));

        Glide.with(activity)
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(800, 600) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        try {
                            final OutputStream fOut = new FileOutputStream(imageFile);
                            // The data is always JPEG at quality 90, whatever extension the file
                            // name carries.
                            resource.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                            fOut.flush();
                            fOut.close();

                            final Uri uri = FileProvider.getUriForFile(activity, "zalverel.android.racingbiz.fileprovider", imageFile);

                            if ( AppResources.getBoolean(R.bool.limited_sharing) == true ){
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_SEND);
                                it.putExtra(Intent.EXTRA_STREAM, uri);
                                it.setType("image/*");
                                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Create intent to show the chooser dialog
                                PackageManager pm = activity.getPackageManager();
                                Intent openInChrome = new Intent(Intent.ACTION_SEND);
                                openInChrome.setType("text/plain");
                                Intent chooserIntent = Intent.createChooser(it, AppResources.getString(R.string.msg_share_via));
                                // Convert java.util.List<ResolveInfo> to array LabeledIntent[]
                                List<ResolveInfo> resInfoList = pm.queryIntentActivities(openInChrome, 0);
                                List<LabeledIntent> intentList = new ArrayList<>();
                                for (int i = 0; i < resInfoList.size(); i++) {
                                    ResolveInfo resInfo = resInfoList.get(i);
                                    String packageName = resInfo.activityInfo.packageName;
                                    if( packageName.contains("android.email") ) {
                                        it.setPackage(packageName);
                                    } else if(packageName.contains("twitter") || packageName.contains("tweetcaster") || packageName.contains("twidroid") || packageName.contains("facebook") || packageName.contains("whatsapp") || packageName.contains("android.gm")) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        intent.setType("image/*");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intentList.add(new LabeledIntent(intent, packageName, resInfo.loadLabel(pm), resInfo.icon));
                                    }
                                }

                                LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                                activity.startActivity(chooserIntent);
                            } else {
                                final Intent share = new Intent(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.setType("image/*");
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(Intent.createChooser(share, AppResources.getString(R.string.msg_share_via)));
                            }
                        } catch (IOException e) {
                            // Crashlytics is called only once Fabric has been initialized.
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }
}
