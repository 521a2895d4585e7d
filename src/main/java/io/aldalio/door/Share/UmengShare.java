/*
 * Shares text, a web link and an image through the Umeng social SDK to QQ, Qzone, WeChat or WeChat
 * Moments, or opens a share board listing those four. displayShare stores every parameter in
 * fields of the shared instance and posts a message. The sharing itself then runs later on the
 * main thread in share, which picks a platform and builds the ShareAction through setShareAction.
 * Because all state lives in fields of one instance, a second displayShare before the message is
 * handled overwrites the first request's data. Results show a toast in the last stored activity.
 */
package io.aldalio.door.Share;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import io.aldalio.door.R;

import java.io.File;
import java.util.HashMap;

public final class UmengShare {
    /**
     * Created on the first getShareInstance call and then reused, so all callers share the fields
     * below.
     */
    public static UmengShare share;
    private Activity mActivity;
    private final int DISPLAY_SHARE = 101;

    private String shareType;  //分享的平台
    private String shareContent;  //分享的内容
    private String shareUrl;
    private String shareDescription;
    private int shareImage;
    private String imageUrl;
    private HashMap<String,String> mMap;
    private final String KEY_TITLE = "title";
    private final String KEY_TEXT = "text";
    private final String KEY_TARGETURL = "target_url";
    private final String KEY_IMAGE = "image";
    private final String QQ = "QQ";
    private final String Qzone = "Qzone";
    private final String WechatSession = "WechatSession";
    private final String WechatTimeline = "WechatTimeline";
    private String imgPath;//图片的路径
    public static UmengShare getShareInstance() {
        if(share == null){
            share=new UmengShare();
        }
        return share;
    }
    public UmengShare() {
        super();
    }

    public void displayShare(Activity mActivity, String type, String content,String url, String image,String imgPath, String description) {
        this.mActivity = mActivity;
        this.shareType = type;
        this.shareContent = content;
        this.shareDescription=description;
        // The image resource is always the app icon, so shareImage is nonzero and setShareAction
        // falls back to it whenever no image URL is given.
        this.shareImage = R.mipmap.appicon;
        this.shareUrl = url;
        this.imageUrl = image;
        this.imgPath = imgPath;
        // Posting to a Handler on the main Looper moves the SDK calls onto the UI thread, whatever
        // thread called this method.
        handler.sendEmptyMessage(DISPLAY_SHARE);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISPLAY_SHARE) {
                share();
            }

        }
    };
    private void share() {
            // A type string other than the four constants, including null, opens the share board
            // instead of sharing directly.
            if(QQ.equals(shareType)){
                ShareQQ();
            }else if(Qzone.equals(shareType)){
                ShareQzone();
            }else if(WechatSession.equals(shareType)){
                ShareWeixin();
            }else if(WechatTimeline.equals(shareType)){
                ShareWeixinCircle();
            }else{
                displayShare();
            }
    }

    private void displayShare(){  //显示分享
        // The board uses setListenerList while direct shares use setCallback, and both point at
        // the same listener.
        setShareAction(new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .setListenerList(mUMShareListener))
                .open();
    }
    private void ShareQQ(){ //直接分享到QQ
        setShareAction(new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(mUMShareListener))
                .share();
    }
    private void ShareQzone(){ //直接分享到QQ空间
        setShareAction( new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(mUMShareListener))
                .share();
    }
    private void ShareWeixin(){ //直接分享到微信
        setShareAction(new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(mUMShareListener))
                .share();
    }
    private void ShareWeixinCircle(){ //直接分享到微信朋友圈
        setShareAction(new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(mUMShareListener))
                .share();
    }


    private ShareAction setShareAction(ShareAction shareAction) {
        UMImage umImage = null;
        // Media is attached in this order: the remote image (as its own thumbnail) or else the
        // icon bitmap, then the text, then a web link reusing that image as its thumbnail, then a
        // local image file if one resolves.
        if((imageUrl != null && !imageUrl .equals(""))){
            umImage = new UMImage(mActivity, imageUrl );//网络图片
            umImage.setThumb(new UMImage(mActivity, imageUrl)); //缩略图
        }
        else if (shareImage != 0){
            umImage = new UMImage(mActivity,
                    BitmapFactory.decodeResource(mActivity.getResources(),shareImage)); //分享的图标
        }
        if(umImage != null){
            shareAction.withMedia(umImage);
        }

        if(shareContent != null && !"".equals(shareContent)){
            shareAction.withText(shareContent);
        }
        if(shareUrl != null && !"".equals(shareUrl)){
            UMWeb web = new UMWeb(shareUrl);//连接地址
            // The title uses the content, and the description uses shareDescription, falling back
            // to the content and then to an empty string.
            web.setTitle(shareContent==null?"":shareContent); //标题
            if(umImage != null)
                web.setThumb(umImage);  //缩略图
            web.setDescription((shareDescription==null?(shareContent==null?"":shareContent):shareDescription));//描述
            shareAction.withMedia(web);
        }

        if(this.imgPath != null && !this.imgPath.equals("")){
            Log.i("====react=@@=imgPath==",this.imgPath);
            if(this.imgPath.startsWith("content://")){
                this.imgPath =getRealPathFromUri(mActivity.getApplicationContext(),this.imgPath);
            }
            if(this.imgPath == null || this.imgPath.equals("")){
                // If resolution fails, the action is returned with the media attached so far and
                // no local image.
                return shareAction;
            }
            Log.i("====react=@@=imgPath2==",this.imgPath);
            File imgFile = new  File(this.imgPath );
            // A path that is missing or not a regular file is silently ignored.
            if(imgFile.exists() && imgFile.isFile()){
                UMImage image = new UMImage(mActivity, imgFile);
                image.setThumb(image);
                shareAction.withMedia(image);
            }
        }
        return shareAction;
    }

    /**
     * Looks up the MediaStore DATA column for the URI and reads it from the first row. Any
     * exception, such as a null cursor or an empty result, makes it return null, and the cursor is
     * closed either way.
     */
    public String getRealPathFromUri(Context context, String contentUri) {
        Cursor cursor = null;
        try {
            Uri uri=Uri.parse(contentUri);
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj,null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //--分享的回调和监听
    private UMShareListener mUMShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The success and failure toasts use mActivity, the activity from the most recent
            // displayShare call, while the start and cancel callbacks do nothing.
            Toast.makeText(mActivity,"分享成功",Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity,"分享失败",Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            Log.i("UmengShare", "share_media = " + share_media);
            if (share_media != null) {
                share_media.equals(SHARE_MEDIA.SINA);
            }
        }
    };
}
