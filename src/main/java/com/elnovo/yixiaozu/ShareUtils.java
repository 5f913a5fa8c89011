/*
 * Shares images, web pages and music to WeChat through its open SDK, and uses the system share
 * sheet for images as a fallback. Each send first checks that WeChat is installed and new enough,
 * showing a toast and stopping if not. It then wraps the media object in a message with an
 * optional thumbnail and posts a request to the chosen scene. Images are written to a cache file
 * and passed as a FileProvider content Uri, with read access granted to the WeChat package. Web
 * shares load their cover image on a background thread before sending.
 */
package com.elnovo.yixiaozu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 微信分享：0 会话，1 朋友圈。图片按微信对 Android 11 的要求以 FileProvider 的 Uri 分享
 */
public class ShareUtils {
    /** 微信开放平台的 AppID，由发布方配置 */
    public static String WX_APP_ID = "";
    /**
     * Must match the authority of the FileProvider declared for this app; otherwise getUriForFile
     * throws.
     */
    public static final String AUTHORITY = "com.elnovo.yixiaozu.fileprovider";
    /** 支持 FileProvider 分享的微信版本(7.0.13) */
    private static final int OS11_SUPPORT_API = 0x27000D00;

    /**
     * Creates and registers a new API object on every call, using the application context so that
     * no activity is held.
     */
    private static IWXAPI api(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    public static boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** 装了微信且版本支持 FileProvider 分享 */
    public static boolean checkWeixinApp(Context context) {
        IWXAPI api = api(context);
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= OS11_SUPPORT_API;
    }

    public static boolean checkToastWeixinApp(Context context, boolean showToast) {
        boolean ok = checkWeixinApp(context);
        if (!ok && showToast) {
            Toast.makeText(context, "您还没有安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
        }
        return ok;
    }

    private static void send(Context context, WXMediaMessage message, String type, int scene) {
        if (!checkToastWeixinApp(context, true)) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix plus the millisecond clock gives each request its own transaction id,
        // such as "img" followed by the current time.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        // Scene 1 goes to the timeline; any other value, including 0, goes to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api(context).sendReq(req);
    }

    private static WXMediaMessage message(WXMediaMessage.IMediaObject object, String title, String description, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            // Scales the thumbnail to 120 px wide and keeps the aspect ratio in integer math:
            // 600x400 becomes 120x80. Math.max prevents division by zero.
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120 * thumb.getHeight() / Math.max(1, thumb.getWidth()), true));
        }
        return message;
    }

    /** 图片写入缓存目录，返回给微信读取的 Uri */
    private static Uri shareUri(Context context, Bitmap bitmap) throws IOException {
        // Files go under cache/share with a name stamped in milliseconds, so each call writes a
        // new file.
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream even if compress throws; the JPEG quality is 90.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        // The explicit grant lets the WeChat app read the file, because the Uri is handed over
        // through the SDK and not through an intent that carries the grant flag.
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    public static void sendImageToWeiXinOs11(Context context, Bitmap bitmap, int scene) {
        try {
            WXImageObject image = new WXImageObject();
            // imagePath receives the content Uri as a string rather than a file path.
            image.imagePath = shareUri(context, bitmap).toString();
            send(context, message(image, null, null, bitmap), "img", scene);
        } catch (IOException e) {
            // The IOException comes from writing the cache file; after the toast, nothing is sent.
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendWebUrlToWeiXin(Context context, String title, String description, String webUrl, Bitmap thumb, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = webUrl;
        send(context, message(page, title, description, thumb), "webpage", scene);
    }

    public static void sendMusicToWeiXinOs11(Context context, String title, String description, String musicUrl, Bitmap thumb, int scene) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        send(context, message(music, title, description, thumb), "music", scene);
    }

    /** 分享网页(封面图下载后作为缩略图)到会话或朋友圈 */
    public static void shareToPYQ(Context context, ShareConfig config, int scene) {
        // Checking here first means no thread starts and no cover is downloaded when WeChat is
        // missing or too old.
        if (!checkToastWeixinApp(context, true)) {
            return;
        }
        new Thread(() -> {
            Bitmap cover = null;
            try {
                // submit().get() blocks until the cover is decoded, which is why this runs on its
                // own thread.
                cover = Glide.with(context).asBitmap().load(config.cover).submit().get();
            } catch (Exception e) {
                // 封面取不到时不带缩略图
            }
            sendWebUrlToWeiXin(context, config.title, config.desc, config.url, cover, scene);
        }).start();
    }

    /** 分享图片：isAll 为系统分享面板，否则发给微信好友(没有微信时也用系统分享) */
    public static void ShareBitmap(FragmentActivity activity, Bitmap bitmap, boolean isAll) {
        // When WeChat is present and isAll is false, the image goes straight to a chat; in every
        // other case the system chooser is used.
        if (!isAll && checkWeixinApp(activity)) {
            sendImageToWeiXinOs11(activity, bitmap, SendMessageToWX.Req.WXSceneSession);
            return;
        }
        try {
            // FLAG_GRANT_READ_URI_PERMISSION lets whichever target is chosen read the cache file
            // through the Uri.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, shareUri(activity, bitmap)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "分享图片"));
        } catch (IOException e) {
            Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
