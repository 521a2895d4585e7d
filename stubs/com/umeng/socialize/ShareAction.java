// Stand-in for the share SDK's ShareAction (no registry serves the SDK). share() hands the text,
// the link and the image on to Android's ACTION_SEND, aimed at the platform's own app, and reports
// onStart, then onResult when that app is installed or onError when it is not. open() offers the
// same content through Android's chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private UMImage image;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** The chooser lists every app that takes ACTION_SEND. */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction setListenerList(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        try {
            activity.getPackageManager().getPackageInfo(platform.packageName, 0);
            activity.startActivity(sendIntent().setPackage(platform.packageName));
            listener.onResult(platform);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }

    public void open() {
        activity.startActivity(Intent.createChooser(sendIntent(), null));
    }

    private Intent sendIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(image == null ? "text/plain" : "image/*");
        StringBuilder content = new StringBuilder(text == null ? "" : text);
        if (web != null) {
            content.append(content.length() == 0 ? "" : "\n").append(web.url);
            intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image.uri);
        }
        return intent;
    }
}
