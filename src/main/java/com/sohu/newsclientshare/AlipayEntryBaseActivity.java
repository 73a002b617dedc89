/*
 * Takes a share request from its launching Intent, forwards it to Alipay through the API held by
 * ShareControler, and then finishes; its content view is a transparent layout with no title.
 * onCreate first lets that API handle the incoming intent with mAPAPIEventHandler, which turns
 * response codes into toasts and closes the activity. getAliIntent then copies the intent extras
 * into an AliEntity and picks one send method by the first mode extra that is set. Each send
 * method runs on a new thread. It builds an APMediaMessage with a thumbnail that is scaled to a
 * fixed square and then shrunk by imageZoom toward about 20 KB of JPEG. It then sends a
 * SendMessageToZFB.Req with scene 1 for a group and 0 otherwise. getAliIntent calls finishView
 * right after each send starts, so the threads keep running while the activity finishes.
 */
package com.sohu.newsclientshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.sohu.newsclientshare.apiparams.ShareUtil;
import com.sohu.newsclientshare.core.inter.BasicConfig;
import com.sohu.newsclientshare.models.ShareItemBean;
import com.sohu.newsclientshare.models.alifriend.AliEntity;
import com.sohu.newsclientshare.utils.CustomToast;
import com.sohu.newsclientshare.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;

public class AlipayEntryBaseActivity extends Activity {

    public static boolean isLogin = false;
    private Context mContext;
    /**
     * Side in pixels of the square thumbnail for image shares.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Side in pixels of the square thumbnail for webpage-style shares (text, local and remote
     * image with text).
     */
    private static final int WEB_THUMB_SIZE = 100;

    private AliEntity entity;

    private ShareItemBean itemBean = null;
    /**
     * Maps errCode to a toast: 0 shows success, -2 shows cancel, -4 shows deny, and -3 or any
     * other code shows unknown. Every branch then finishes the activity if it is not already
     * finishing.
     */
    private IAPAPIEventHandler mAPAPIEventHandler = new IAPAPIEventHandler() {
        @Override
        public void onResp(BaseResp resp) {
            switch (resp.errCode) {
                case 0:
                    CustomToast.showFinish(getApplicationContext(),
                            R.string.ncs_share_result_success).show();
                    if (!AlipayEntryBaseActivity.this.isFinishing()) {
                        finishView();
                    }
                    break;
                case -2:
                    CustomToast.showMessage(getApplicationContext(),
                            R.string.ncs_share_result_cancel).show();
                    if (!AlipayEntryBaseActivity.this.isFinishing()) {
                        finishView();
                    }
                    break;
                case -3:
                    CustomToast.showWarning(getApplicationContext(),
                            R.string.ncs_share_result_unknown).show();
                    if (!AlipayEntryBaseActivity.this.isFinishing()) {
                        finishView();
                    }
                    break;
                case -4:
                    CustomToast.showWarning(getApplicationContext(),
                            R.string.ncs_share_result_deny).show();
                    if (!AlipayEntryBaseActivity.this.isFinishing()) {
                        finishView();
                    }
                    break;
                default:
                    CustomToast.showWarning(getApplicationContext(),
                            R.string.ncs_share_result_unknown).show();
                    if (!AlipayEntryBaseActivity.this.isFinishing()) {
                        finishView();
                    }
                    break;
            }
        }

        @Override
        public void onReq(BaseReq req) {
        }

    };

    /**
     * Encodes as JPEG at quality 100. When needRecycle is true, bmp is recycled after compressing,
     * so the caller must not touch it afterwards.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes a request id from the type prefix plus the current time in milliseconds, e.g. "img"
     * followed by the millis; a null type gives the millis alone.
     */
    private String buildTransaction(final String type) {
        if (type != null) {
            return type + System.currentTimeMillis();
        }
        return String.valueOf(System.currentTimeMillis());
    }

    private void finishView() {
        if (!this.isFinishing())
            this.finish();
    }

    private void getAliIntent() {
        Intent getintent = getIntent();
        // Extras are copied only when an "aps" extra is present; otherwise the entity keeps
        // whatever AliEntity holds by default when the mode checks below run.
        if (getintent != null && getintent.getStringExtra("aps") != null) {
            entity.setContent(getintent.getStringExtra("content"));
            entity.setImgUrl(getintent.getStringExtra("imgUrl"));
            entity.setMusic(getintent.getStringExtra("music"));
            entity.setContentUrl(getintent.getStringExtra("contentUrl"));
            entity.setSendToGroup(getintent.getBooleanExtra("isSendToGroup", false));
            entity.setFilePath(getintent.getStringExtra("filePath"));
            entity.setSendLocalImageAndText(getintent.getStringExtra("sendLocalImageAndText"));
            entity.setSendRemoteImageAndText(getintent.getStringExtra("sendRemoteImageAndText"));
            entity.setSendText(getintent.getStringExtra("sendText"));
            entity.setSendMusicAndText(getintent.getStringExtra("sendMusicAndText"));
            entity.setSendVideo(getintent.getStringExtra("sendVideo"));
            entity.setVideoUrl(getintent.getStringExtra("videoUrl"));
            entity.setSendImage(getintent.getStringExtra("sendImage"));
            entity.setImageByte(getintent.getByteArrayExtra("imageByte"));
            entity.setTitle(getintent.getStringExtra("titleOfGroup"));
            entity.setJsonShareRead(getintent.getStringExtra("jsonShareRead"));
            entity.setShareSourceID(getintent.getStringExtra("shareSourceID"));
            // Parsed into itemBean here; the local-image branch below parses the same JSON again
            // to take its title.
            itemBean = ShareUtil.readShareRead(getintent.getStringExtra("jsonShareRead"));
        }

        // The order of checks sets the priority: local image with text, then image, remote image
        // with text, text, music (sent as text), video (unsupported toast), and otherwise just
        // finish.
        if (entity.getSendLocalImageAndText() != null) {
            String title = null;

            ShareItemBean item = ShareUtil.readShareRead(entity.getJsonShareRead());
            if (item != null) {
                title = item.title;
            }

            sendLocalImageAndText(entity.getContent(),
                    entity.getFilePath(), entity.getContentUrl(),
                    title, entity.isSendToGroup());
            // Finishes right after starting the background send; the send thread keeps running
            // while the activity closes.
            finishView();
        } else if (entity.getSendImage() != null) {
            Bitmap bitmap = null;
            if (entity.getImageByte() != null) {
                bitmap = ImageUtil.Bytes2Bimap(entity
                        .getImageByte());
            }
            sendImage(bitmap, entity.getImgUrl(), entity.getFilePath(), entity.isSendToGroup());
            finishView();
        } else if (entity.getSendRemoteImageAndText() != null) {
            sendRemoteImageAndText(entity.getContent(),
                    entity.getImgUrl(), entity.getContentUrl(), entity.isSendToGroup());
            finishView();
        } else if (entity.getSendText() != null) {
            sendText(entity.getContent(), entity.getContentUrl(), entity.isSendToGroup());
            finishView();
        } else if (entity.getSendMusicAndText() != null) {
            // Music shares have no own message type here and are sent through sendText as a
            // webpage message.
            sendText(entity.getContent(), entity.getContentUrl(), entity.isSendToGroup());
            finishView();
        } else if (entity.getSendVideo() != null) {
            CustomToast.showWarning(this, R.string.ncs_share_error_alipay_unsupport).show();
            finishView();
        } else {
            finishView();
        }
    }

    /**
     * Picks a built-in placeholder thumbnail: "live" gives ncs_share_live, "14" gives
     * ncs_share_video, and anything else, including null or empty, gives ncs_share_normal. It uses
     * mContext, which onCreate sets before any send starts.
     */
    private Bitmap getBitmapBySourcetype(String sourceType) {

        if (!TextUtils.isEmpty(sourceType)) {
            if ("live".equals(sourceType)) {
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ncs_share_live);
            } else if ("14".equals(sourceType)) {
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ncs_share_video);
            } else {
                return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ncs_share_normal);
            }
        } else {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ncs_share_normal);
        }
    }

    /**
     * Returns the same bitmap when its JPEG size is 20 KB or less. Otherwise it returns a new one
     * scaled on each side by 1/sqrt(size/20), so the area, and roughly the bytes, drop by size/20.
     * Example: 80 KB gives a ratio of 4, so each side is divided by 2, and 150x150 becomes 75x75.
     */
    private Bitmap imageZoom(Bitmap bitMap) {
        //图片允许最大空间   单位：KB
        double maxSize = 20.00;
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The size is measured on a quality-100 JPEG, the same encoding bmpToByteArray later uses.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        //将字节换成KB
        double mid = b.length / 1024;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double i = mid / maxSize;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            //（1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            bitMap = zoomImage(bitMap, bitMap.getWidth() / Math.sqrt(i),
                    bitMap.getHeight() / Math.sqrt(i));
        }
        return bitMap;
    }

    /**
     * Scales the whole source with a filtered matrix into a new bitmap; the source is not recycled
     * here. Example: 150 wide with newWidth 75 gives a scaleWidth of 0.5.
     */
    private Bitmap zoomImage(Bitmap bgimage, double newWidth,
                             double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature cannot be applied.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout view = new RelativeLayout(this);
        view.setBackgroundColor(Color.TRANSPARENT);

        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(view);

        mContext = this;
        entity = new AliEntity();
        // Lets the Alipay API pass any response carried by the launching intent to
        // mAPAPIEventHandler before the share extras are read.
        ShareControler.getInstance().getAlipayApi().handleIntent(getIntent(), mAPAPIEventHandler);
        getAliIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it; only a response is handled here,
        // and no new share is started.
        setIntent(intent);
        ShareControler.getInstance().getAlipayApi().handleIntent(intent, mAPAPIEventHandler);
    }

    /**
     * Picks the image source in order: the given bitmap, then a remote imageUrl (downloaded), then
     * a local file path. The main image object is limited with zoomBitmapToLimitedSize(…, 20.0),
     * while the thumbnail goes through the 150px square and imageZoom.
     */
    public void sendImage(final Bitmap bitmap, final String imageUrl, final String path, final boolean isSendToGroup) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    Bitmap thumbAlipayBitmap = null;
                    APImageObject imgObj = null;

                    if (bitmap != null) {
                        imgObj = new APImageObject(ImageUtil.zoomBitmapToLimitedSize(bitmap, 20.0));
                        thumbAlipayBitmap = bitmap;
                    } else {
                        // A url that starts with "/sdcard" or "/mnt/sdcard" is not downloaded; it
                        // falls through to the path branch.
                        if (imageUrl != null && !imageUrl.startsWith("/sdcard") && !imageUrl.startsWith("/mnt/sdcard")) {
                            thumbAlipayBitmap = ImageUtil.decodeUrlStream(imageUrl);
                            imgObj = new APImageObject(ImageUtil.zoomBitmapToLimitedSize(thumbAlipayBitmap, 20.0));
                            imgObj.imageUrl = imageUrl;
                        } else if (path != null) {
                            imgObj = new APImageObject();
                            imgObj.setImagePath(path);
                            thumbAlipayBitmap = BitmapFactory.decodeFile(path);
                        }
                    }

                    // When no bitmap could be obtained, nothing is sent. Exceptions on this thread
                    // are only printed, so a failed share shows no toast from here.
                    if (thumbAlipayBitmap != null) {
                        APMediaMessage mediaMsg = new APMediaMessage();
                        mediaMsg.mediaObject = imgObj;

                        Bitmap thumbAlipayBitmaps = Bitmap.createScaledBitmap(thumbAlipayBitmap, THUMB_SIZE,
                                THUMB_SIZE, true);
                        Bitmap result = imageZoom(thumbAlipayBitmaps);
                        // The full-size bitmap is recycled unless it is the same object as the
                        // result; the result itself is recycled inside bmpToByteArray.
                        if (thumbAlipayBitmap != result) {
                            thumbAlipayBitmap.recycle();
                        }
                        mediaMsg.thumbData = bmpToByteArray(result, true);

                        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                        req.transaction = buildTransaction("img");
                        req.message = mediaMsg;
                        // 1 targets a group and 0 a single chat, as chosen by the isSendToGroup
                        // extra.
                        req.scene = isSendToGroup ? 1 : 0;
                        ShareControler.getInstance().getAlipayApi().sendReq(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendLocalImageAndText(final String content,
                                      final String path, final String url, final String title, final boolean isSendToGroup) {

        // A path that does not exist gives a warning toast and no send. A null path is allowed and
        // uses the source-type placeholder for the thumbnail.
        if (path != null && !new File(path).exists()) {
            CustomToast.showWarning(mContext, R.string.ncs_share_error_file_not_exsit).show();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        APWebPageObject webpage = new APWebPageObject();
                        // An empty or null url falls back to BasicConfig.welcomeUrl, so the
                        // webpage object always has a link.
                        webpage.webpageUrl = TextUtils.isEmpty(url) ? BasicConfig.welcomeUrl : url;

                        APMediaMessage mediaMsg = new APMediaMessage();
                        mediaMsg.mediaObject = webpage;
                        mediaMsg.description = content;
                        // The title parsed from jsonShareRead wins. Otherwise the entity's group
                        // title is used, and if that is empty, the module name string.
                        if (title != null) {
                            mediaMsg.title = title;
                        } else {
                            mediaMsg.title = TextUtils.isEmpty(entity.getTitle()) ? mContext.getString(R.string.ncs_module_name) : entity.getTitle();
                        }
                        Bitmap bmp = null;

                        if (path != null) {
                            bmp = BitmapFactory.decodeFile(path);
                        } else {
                            bmp = getBitmapBySourcetype(entity.getShareSourceType());
                        }

                        // The thumbnail is scaled to 100x100 before imageZoom, so imageZoom only
                        // shrinks it further if its JPEG is still over 20 KB.
                        Bitmap thumbAlipayBitmap = Bitmap.createScaledBitmap(bmp, WEB_THUMB_SIZE, WEB_THUMB_SIZE, true);
                        Bitmap result = imageZoom(thumbAlipayBitmap);
                        if (bmp != result) {
                            bmp.recycle();
                        }
                        mediaMsg.thumbData = bmpToByteArray(result, true);

                        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = mediaMsg;
                        req.scene = isSendToGroup ? 1 : 0;
                        ShareControler.getInstance().getAlipayApi().sendReq(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void sendRemoteImageAndText(final String content,
                                       final String picUrl, final String url, final boolean isSendToGroup) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    APMediaMessage mediaMsg = new APMediaMessage();
                    APWebPageObject webpage = new APWebPageObject();
                    webpage.webpageUrl = TextUtils.isEmpty(url) ? BasicConfig.welcomeUrl : url;
                    mediaMsg.mediaObject = webpage;
                    mediaMsg.description = content;
                    mediaMsg.title = TextUtils.isEmpty(entity.getTitle()) ? mContext.getString(R.string.ncs_module_name) : entity.getTitle();
                    Bitmap bmp = null;
                    // thumbUrl is set whenever picUrl is given, even if the download returns null
                    // and the placeholder is used for thumbData.
                    if (picUrl != null) {
                        bmp = ImageUtil.decodeUrlStream(picUrl);
                        mediaMsg.thumbUrl = picUrl;
                    }
                    if (bmp == null) {
                        bmp = getBitmapBySourcetype(entity.getShareSourceType());
                    }

                    Bitmap thumbAlipayBitmap = Bitmap.createScaledBitmap(bmp, WEB_THUMB_SIZE, WEB_THUMB_SIZE, true);
                    Bitmap result = imageZoom(thumbAlipayBitmap);
                    if (bmp != result) {
                        bmp.recycle();
                    }
                    mediaMsg.thumbData = bmpToByteArray(result, true);

                    // 构造Req
                    SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = mediaMsg;
                    req.scene = isSendToGroup ? 1 : 0;
                    ShareControler.getInstance().getAlipayApi().sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendText(final String text, final String url, final boolean isSendToGroup) {
        // Null or empty text sends nothing; getAliIntent still finishes the activity after this
        // returns.
        if (text == null || text.length() == 0) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    APMediaMessage mediaMsg = new APMediaMessage();
                    APWebPageObject webpage = new APWebPageObject();
                    webpage.webpageUrl = TextUtils.isEmpty(url) ? BasicConfig.welcomeUrl : url;
                    mediaMsg.mediaObject = webpage;
                    mediaMsg.description = text;
                    mediaMsg.title = TextUtils.isEmpty(entity.getTitle()) ? mContext.getString(R.string.ncs_module_name) : entity.getTitle();
                    Bitmap bmp = getBitmapBySourcetype(entity.getShareSourceType());
                    // Text shares use the placeholder drawable at 100x100 with no imageZoom pass.
                    Bitmap result = Bitmap.createScaledBitmap(bmp, WEB_THUMB_SIZE, WEB_THUMB_SIZE, true);
                    // The drawable bitmap is recycled when scaling made a new object; the scaled
                    // one is recycled by bmpToByteArray.
                    if (bmp != result) {
                        bmp.recycle();
                    }
                    mediaMsg.thumbData = bmpToByteArray(result, true);

                    SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = mediaMsg;
                    req.scene = isSendToGroup ? 1 : 0;
                    ShareControler.getInstance().getAlipayApi().sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
