/*
 * Shares content to WeChat and receives the app's share and login callbacks, on a screen with no
 * visible content. onCreate passes the incoming intent to the shared API from ShareControler,
 * whose handler routes replies with a transaction to wxEntryImpl as share results. It then reads
 * the share extras into entity, starts one matching send method and finishes. Last, it builds its
 * own IWXAPI with the subclass's app id, whose handler treats replies without a transaction as
 * login results. Each send method builds a WXMediaMessage with a JPEG thumbnail on a new thread
 * and sends it through ShareControler's API.
 */
package com.sohu.newsclientshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sohu.newsclient.regist.auth.Authorize;
import com.sohu.newsclient.regist.auth.WechatLoginHandler;
import com.sohu.newsclient.regist.auth.WechatTransitActivity;
import com.sohu.newsclientshare.apiparams.ShareUtil;
import com.sohu.newsclientshare.core.inter.BaseActivity;
import com.sohu.newsclientshare.core.inter.BasicConfig;
import com.sohu.newsclientshare.models.ShareItemBean;
import com.sohu.newsclientshare.models.wx.WXEntity;
import com.sohu.newsclientshare.utils.CustomToast;
import com.sohu.newsclientshare.utils.ImageUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class WXEntryBaseActivity extends BaseActivity{
	/**
	 * Created in onCreate from getAppId and used only to route login callbacks; onDestroy detaches
	 * it.
	 */
	private IWXAPI mIWXAPI;
	/**
	 * Every thumbnail is first scaled to this many pixels on both sides, ignoring aspect ratio,
	 * before any size reduction.
	 */
	private final static int THUMB_SIZE = 150;

	/**
	 * Filled by getWXIntent and later read from the send threads for the title and share source
	 * type.
	 */
	private WXEntity entity = null;
	/**
	 * Parsed from the jsonShareRead extra only when the wxs extra is present; otherwise it stays
	 * null.
	 */
	private ShareItemBean itemBean = null;
	private WXEntryImpl wxEntryImpl = new WXEntryImpl(this);
	/**
	 * Set in onCreate only when Authorize's current handler is a WechatLoginHandler; while null,
	 * login responses are not forwarded.
	 */
	private WechatLoginHandler mLoginHandler;
	
	/**
	 * Handles replies whose transaction is non-empty; every request sent from this class gets one
	 * through buildTransaction.
	 */
	private IWXAPIEventHandler mIWXAPIEventHandler = new IWXAPIEventHandler() {
		@Override
		public void onResp(BaseResp resp) {
			if (!TextUtils.isEmpty(resp.transaction)) {
				wxEntryImpl.onShareResp(resp);
			}
		}
		@Override
		public void onReq(BaseReq req) {
			wxEntryImpl.onShareReq(req);
		}
	};
	
	/**
	 * Handles only replies with an empty transaction: a SendAuth response is forwarded when a
	 * login handler exists, and the transit flag and isRunning are updated. The activity then
	 * finishes whether or not it was forwarded.
	 */
	IWXAPIEventHandler mWechatEventHandler = new IWXAPIEventHandler() {

		@Override
		public void onResp(BaseResp resp)  {
			if (TextUtils.isEmpty(resp.transaction)) {
				if(mLoginHandler != null && resp instanceof SendAuth.Resp){
					wxEntryImpl.onLoginResp(resp , mLoginHandler);
					WechatTransitActivity.isResp = true;
					mLoginHandler.isRunning = false;
				}

				finish();
			}
		}

		@Override
		public void onReq(BaseReq req) {
			wxEntryImpl.onLoginReq(req);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This call has to come before setContentView, which Android rejects afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout layout = new RelativeLayout(this);    
		// A color of 0x00 has alpha zero, so the full-screen layout is transparent.
		layout.setBackgroundColor(0x00);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		setContentView(layout);
		// Assigned before getWXIntent because the send methods, the warning toast and
		// getBitmapBySourcetype all read mContext.
		mContext = this;
		entity = new WXEntity();
		// Skipped when there is no controller or no API, in which case share replies in this
		// intent are not handled.
		if(ShareControler.getInstance()!=null && ShareControler.getInstance().getWechartApi() != null){
			ShareControler.getInstance().getWechartApi().handleIntent(getIntent(), mIWXAPIEventHandler);
		}
		// The share is started and finish is requested here, but finish only schedules closing, so
		// the login setup below still runs.
		getWXIntent();
		
		//登录
		if(Authorize.getInstance() != null && Authorize.getInstance().getCurrentHandler() instanceof WechatLoginHandler)
			mLoginHandler = (WechatLoginHandler) Authorize.getInstance().getCurrentHandler();
		mIWXAPI  = WXAPIFactory.createWXAPI(this, getAppId(), true);
		// The app id is registered only when WeChat is installed; handleIntent below runs either
		// way.
		if(mIWXAPI.isWXAppInstalled()){
			mIWXAPI.registerApp(getAppId());
		}
		// Runs after mLoginHandler is looked up, so a login reply in the launch intent can reach
		// it.
		mIWXAPI.handleIntent(getIntent(), mWechatEventHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIWXAPI.detach();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Must precede the getIntent call below so the shared API sees the new intent, not the one
		// from launch.
		setIntent(intent);
		if(ShareControler.getInstance()!=null && ShareControler.getInstance().getWechartApi() != null){
			ShareControler.getInstance().getWechartApi().handleIntent(getIntent(), mIWXAPIEventHandler);
		}
		if(mIWXAPI != null)
			mIWXAPI.handleIntent(intent, mWechatEventHandler);
	}
	
	/**
	 * Encodes at JPEG quality 100; the bitmap can be recycled only after compress has read it,
	 * which is why that step comes second.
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
	 * Appends the current millisecond count to the type, for example "img" and 12345 give
	 * "img12345"; a null type gives only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Extras are read only when the wxs extra exists. The send method is chosen by the first
	 * non-null flag in this order: local image and text, image, remote image and text, text, music
	 * and text, video. Only the flag's presence matters, not its value.
	 */
	private void getWXIntent(){
		Intent intent = getIntent();
		if(intent != null && (intent.getStringExtra("wxs") != null)){
			entity.setContent(intent.getStringExtra("content"));
			entity.setImgUrl(intent.getStringExtra("imgUrl"));
			entity.setMusic(intent.getStringExtra("music"));
			entity.setContentUrl(intent.getStringExtra("contentUrl"));
			entity.setSendToGroup(intent.getBooleanExtra("isSendToGroup", false));
			entity.setFilePath(intent.getStringExtra("filePath"));
			entity.setSendLocalImageAndText(intent.getStringExtra("sendLocalImageAndText"));
			entity.setSendRemoteImageAndText(intent.getStringExtra("sendRemoteImageAndText"));
			entity.setSendText(intent.getStringExtra("sendText"));
			entity.setSendMusicAndText(intent.getStringExtra("sendMusicAndText"));
			entity.setSendVideo(intent.getStringExtra("sendVideo"));
			entity.setVideoUrl(intent.getStringExtra("videoUrl"));
			entity.setSendImage(intent.getStringExtra("sendImage"));
			entity.setImageByte(intent.getByteArrayExtra("imageByte"));
			entity.setTitle(intent.getStringExtra("titleOfGroup"));
			entity.setJsonShareRead(intent.getStringExtra("jsonShareRead"));
			entity.setShareSourceID(intent.getStringExtra("shareSourceID"));
			// Only set when the extra is present, so the entity's own default remains otherwise.
			if(intent != null && intent.hasExtra("key_sharesourcetype")) {
				entity.setShareSourceType(intent.getStringExtra("key_sharesourcetype"));
			}
			itemBean = ShareUtil.readShareRead(intent.getStringExtra("jsonShareRead"));
		}
		 
		if(entity.getSendLocalImageAndText() != null){
			String title = null;
			// A null parse leaves the title null, so sendLocalImageAndText uses the entity title
			// or the module name.
			ShareItemBean shareItemBean = ShareUtil.readShareRead(entity.getJsonShareRead());
			if(shareItemBean != null){
				title = shareItemBean.title;
			}
			sendLocalImageAndText(entity.getContent(), entity.getFilePath(), 
					entity.getContentUrl(), entity.isSendToGroup(), title);
			finishView();
		}else if(entity.getSendImage() != null){
			Bitmap bitmap = null;
			// Without bytes the bitmap stays null and sendImage falls back to the URL or the file
			// path.
			if(entity.getImageByte() != null){
				bitmap = ImageUtil.Bytes2Bimap(entity.getImageByte());
			}
			sendImage(bitmap, entity.getImgUrl(), entity.getFilePath() , entity.isSendToGroup());
			finishView();
		}else if(entity.getSendRemoteImageAndText() != null){
			sendRemoteImageAndText(entity.getContent(), entity.getImgUrl(), entity.getContentUrl(),
					entity.isSendToGroup());
			finishView();
		}else if(entity.getSendText() != null){
			sendText(entity.getContent(), entity.getContentUrl(), entity.isSendToGroup());
			finishView();
		}else if(entity.getSendMusicAndText() != null){
			// The music-and-text flag is sent through sendText, the same as plain text, using
			// content and contentUrl only.
			sendText(entity.getContent(), entity.getContentUrl(), entity.isSendToGroup());
			finishView();
		}else if(entity.getSendVideo() != null){
			sendVideo(entity.getContent(), entity.getVideoUrl(), entity.getImgUrl(),entity.isSendToGroup());
			finishView();
		}else{
			finishView();
		}
	}

	/**
	 * 点击分享之后自动关闭当前界面
	 */
	private void finishView(){
		// Guards against requesting finish a second time when the activity is already closing.
		if(!isFinishing()){
			finish();
		}
	}

    /**
     * Measures the JPEG size in whole KB by integer division and, above 20 KB, divides both sides
     * by the square root of size/20 so the area shrinks by that ratio. For example, 80 KB gives
     * num 4, and 150x150 becomes 75x75. A 20.9 KB image counts as 20 and stays unchanged.
     */
    private Bitmap imageZoom(Bitmap bitMap) {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b=baos.toByteArray();
		int i= b.length/1024;
		double mid=i;
		double bite = 20;
		if(mid>bite){

			double num = mid/bite; 

			double width = bitMap.getWidth()/Math.sqrt(num);
			double height = bitMap.getHeight()/Math.sqrt(num);

			bitMap = zoomImage(bitMap, width, height);
		}
		return bitMap;
	}
	/**
	 * 图片的缩放方法
	 * @param bgimage ：源图片资源
	 * @param newWidth ：缩放后宽度
	 * @param newHeight ：缩放后高度
	 * @return 缩放后的图片
	 */   
	private Bitmap zoomImage(Bitmap bgimage, double newWidth ,  
			double newHeight) {   
		// 获取这个图片的宽和高   
		float width = bgimage.getWidth();   
		float height = bgimage.getHeight();   
		// 创建操作图片用的matrix对象   
		Matrix matrix = new Matrix();   
		// 计算宽高缩放率   
		float scaleWidth = ((float)newWidth)/width;   
		// Scales are target over source size, so a 150-pixel side with a 75 target gives 0.5.
		float scaleHeight = ((float)newHeight)/height;   
		// 缩放图片动作   
		matrix.postScale(scaleWidth, scaleHeight);   
		// The full source rectangle is drawn through the matrix with filtering, so the result
		// takes the scaled size, not the source's.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width,   
				(int)height, matrix, true);   
		return bitmap;   
	}  

	/**
	 * 发送图片
	 * @param bitmap Bitmap格式，已经获取图片
	 * @param url 图片路径
	 */
	public void sendImage(final Bitmap bitmap , final String url ,final String filePath , boolean isSendToGroup){
		// The work runs on a new thread, so the URL download and the compression stay off the
		// caller's thread; any exception is only printed.
		new Thread(new Runnable() {
			public void run() {
				try {  
					WXImageObject imageObject = null;  
					Bitmap bmp = null;
					if(bitmap != null){
						bmp = bitmap;
						imageObject = new WXImageObject(imageZoom(bmp));   
					}else if(url != null && !url.startsWith("/sdcard") && !url.startsWith("/mnt/sdcard")){
						bmp =  ImageUtil.decodeUrlStream(url); 
						imageObject = new WXImageObject(imageZoom(bmp));   
						imageObject.imageUrl = url; 
					}else if(filePath != null){    //本地直接可以分享
						// For a local file, the image is passed by path unscaled, and the bitmap
						// is decoded only to build the thumbnail.
						imageObject = new WXImageObject();
						imageObject.setImagePath(filePath);
						bmp = BitmapFactory.decodeFile(filePath);
					}
					// If no source gave a bitmap, nothing is sent.
					if(bmp != null){
						WXMediaMessage msg = new WXMediaMessage();   
						msg.mediaObject = imageObject;   

						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);  
						thumbBmp = imageZoom(thumbBmp);
						// The source is recycled once the scaled thumbnail exists; bmpToByteArray
						// then recycles the thumbnail.
						bmp.recycle();     
						msg.thumbData = bmpToByteArray(thumbBmp, true);   

						SendMessageToWX.Req req = new SendMessageToWX.Req();   
						req.transaction = buildTransaction("img");   
						req.message = msg;   
						// True posts to the timeline; false sends to a single chat session.
						req.scene = isSendToGroup ?  SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  

						if(ShareControler.getInstance()!=null && ShareControler.getInstance().getWechartApi() != null){
							ShareControler.getInstance().getWechartApi().sendReq(req); 
						}
					}
				}catch (Exception e) {  
					e.printStackTrace();
				}  
			}    
		}).start();
	}
	
	
	
	
	/** 
	 * 本地文件需要带图标
	 * */
	public void sendLocalImageAndText(final String content , final String filePath, final String contentUrl, 
			boolean isSendToGroup , final String titleOfGroup){
		// Checked on the caller's thread: a missing file shows a warning and nothing is sent. A
		// null path skips the check and uses the source-type icon.
		if(filePath != null && !new File(filePath).exists()){
			CustomToast.showWarning(mContext, R.string.ncs_share_error_file_not_exsit).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {   
					WXWebpageObject webpage = new WXWebpageObject();  
					// A null or empty link falls back to BasicConfig.welcomeUrl.
					webpage.webpageUrl = (contentUrl == null || contentUrl.length() == 0) ? BasicConfig.welcomeUrl : contentUrl;   
					WXMediaMessage msg = new WXMediaMessage(webpage);  
					msg.description = content; 
					// An explicit title wins; otherwise the entity title is used, or the module
					// name when that is empty.
					if(titleOfGroup != null){
						msg.title = titleOfGroup;
					}else{
						msg.title = TextUtils.isEmpty(entity.getTitle()) ? mContext.getString(R.string.ncs_module_name):entity.getTitle();
					}
					
					Bitmap bmp = null;
					if(filePath != null){
						bmp = BitmapFactory.decodeFile(filePath);
					}else{
						bmp = getBitmapBySourcetype(entity.getShareSourceType());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					thumbBmp = imageZoom(thumbBmp);
					bmp.recycle();   
					msg.thumbData = bmpToByteArray(thumbBmp, true);                                         
					SendMessageToWX.Req req = new SendMessageToWX.Req();   
					req.transaction = buildTransaction("webpage");  
					req.message = msg;   
					req.scene = isSendToGroup ?  SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
					
					if(ShareControler.getInstance()!=null && ShareControler.getInstance().getWechartApi() != null){
						ShareControler.getInstance().getWechartApi().sendReq(req); 
					}
				}catch (Exception e) {  
					e.printStackTrace();
				}  
			}    
		}).start();
	}
	
	
	
	
	/**
	 * 微信分享图文（适合网页分享）
	 * @param content
	 * @param picUrl
	 * @param contentUrl
	 */
	public void sendRemoteImageAndText(final String content ,final String picUrl ,
			final String contentUrl , boolean isSendToGroup){
		new Thread(new Runnable() {
			public void run() {
				try {   
					WXMediaMessage msg = new WXMediaMessage();   
					WXWebpageObject webpage = new WXWebpageObject();    
					webpage.webpageUrl = (contentUrl == null || contentUrl.length() == 0) ? BasicConfig.welcomeUrl : contentUrl; 
					msg.description = content;  
					msg.mediaObject = webpage;

					msg.title = TextUtils.isEmpty(entity.getTitle()) ? mContext.getString(R.string.ncs_module_name):entity.getTitle();
					Bitmap bmp = null;
					// Group shares and empty picture URLs use the default icon; otherwise the
					// picture is downloaded, and a failed download falls back to the source-type
					// icon below.
					if(isSendToGroup || TextUtils.isEmpty(picUrl)){
						bmp = BitmapFactory.decodeResource(getResources() , R.drawable.ncs_share_normal);//如果分享到群或者朋友圈，那么使用自己的默认图标
					}else{	
						bmp = ImageUtil.decodeUrlStream(picUrl);
					}
					if(bmp == null){//地址找不到图片直接使用默认图标
						bmp = getBitmapBySourcetype(entity.getShareSourceType());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					thumbBmp = imageZoom(thumbBmp);
					bmp.recycle();    
					msg.thumbData = bmpToByteArray(thumbBmp, true); 

					SendMessageToWX.Req req = new SendMessageToWX.Req();   
					req.transaction = buildTransaction("webpage");
					req.message = msg;   
					req.scene = isSendToGroup ?  SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
					
					if(ShareControler.getInstance()!=null && ShareControler.getInstance().getWechartApi() != null){
						ShareControler.getInstance().getWechartApi().sendReq(req); 
					}
				}catch (Exception e) {  
					e.printStackTrace();
				}  
			}    
		}).start();
	}
	
	
	/**
	 * 发送文字
	 * @param content
	 * @param contentUrl
	 */
	public void sendText(final String content , final String contentUrl , boolean isSendToGroup){
		// Empty or null content returns at once without sending anything.
		if(content == null || content.length() == 0)
			return;
		new Thread(new Runnable() {
			public void run() {
				try {   
					WXMediaMessage msg = new WXMediaMessage();   
					WXWebpageObject webpage = new WXWebpageObject();    
					webpage.webpageUrl = (contentUrl == null || contentUrl.length() == 0) ? BasicConfig.welcomeUrl : contentUrl; 
					msg.mediaObject = webpage; 
					msg.description = content; 
					msg.title = TextUtils.isEmpty(entity.getTitle()) ? mContext.getString(R.string.ncs_module_name):entity.getTitle();
					Bitmap bmp = null;
					bmp = getBitmapBySourcetype(entity.getShareSourceType());
					// No imageZoom step is applied here, so the thumbnail stays at 150x150 JPEG
					// quality 100 whatever its byte size.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();    
					msg.thumbData = bmpToByteArray(thumbBmp, true); 

					SendMessageToWX.Req req = new SendMessageToWX.Req();   
					req.transaction = buildTransaction("webpage");
					req.message = msg;   
					req.scene = isSendToGroup ?  SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
					
					if(ShareControler.getInstance()!=null && ShareControler.getInstance().getWechartApi() != null){
						ShareControler.getInstance().getWechartApi().sendReq(req); 
					}
				}catch (Exception e) {  
					e.printStackTrace();
				}  
			}    
		}).start();
	}
	
	
	
	/** 
	 * 分享音乐
	 * @param content
	 * @param musicPath
	 * @param isSendToGroup
	 */
	@SuppressWarnings("unused")
	private void sendMusicAndText(final String content , final String musicPath , boolean isSendToGroup){
		new Thread(new Runnable() {
			public void run() {
				WXMusicObject music = new WXMusicObject();  
				music.musicUrl = musicPath;   

				WXMediaMessage msg = new WXMediaMessage(music); 
				msg.title = TextUtils.isEmpty(entity.getTitle()) ? mContext.getString(R.string.ncs_module_name):entity.getTitle();
				msg.description = content;  
				Bitmap bmp = null;
				bmp = getBitmapBySourcetype(entity.getShareSourceType());
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();      
				msg.thumbData = bmpToByteArray(thumbBmp, true);  

				SendMessageToWX.Req req = new SendMessageToWX.Req();   
				req.transaction = buildTransaction("music");  
				req.message = msg;   
				req.scene = isSendToGroup ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				
				if(ShareControler.getInstance()!=null && ShareControler.getInstance().getWechartApi() != null){
					ShareControler.getInstance().getWechartApi().sendReq(req); 
				}
			}    
		}).start();
	}


	/**
	 * 视频，暂时只分享网络视频
	 * @param content 文字内容
	 * @param videoUrl 流媒体地址
	 * @param isSendToGroup 是否分享到群，true：群，false：好友
	 */
	private void sendVideo(final String content , final String videoUrl , final String videoPicUrl, boolean isSendToGroup){
		new Thread(new Runnable() {
			public void run() {
				try {  
					WXVideoObject video = new WXVideoObject(); 
					video.videoUrl = videoUrl;  
					WXMediaMessage msg = new WXMediaMessage(video);
					msg.title = TextUtils.isEmpty(entity.getTitle()) ? mContext.getString(R.string.ncs_module_name):entity.getTitle();
					msg.description = content;  

					// The thumbnail comes from the video picture URL, falling back to the
					// source-type icon when decoding gives null. Only URL and IO exceptions are
					// caught.
					Bitmap bmp = ImageUtil.decodeUrlStream(videoPicUrl);
					if(bmp == null){
						bmp = getBitmapBySourcetype(entity.getShareSourceType());
					}
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					thumbBmp = imageZoom(thumbBmp);
					bmp.recycle();    
					msg.thumbData = bmpToByteArray(thumbBmp, true);         

					SendMessageToWX.Req req = new SendMessageToWX.Req();   
					req.transaction = buildTransaction("video");  
					req.message = msg;   
					req.scene = isSendToGroup ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
					
					if(ShareControler.getInstance()!=null && ShareControler.getInstance().getWechartApi() != null){
						ShareControler.getInstance().getWechartApi().sendReq(req); 
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}  
			}    
		}).start();
	}

	
	
	
	
	/**
	 * No views or listeners are set up; the screen is only the transparent layout built in
	 * onCreate.
	 */
	@Override
	protected void setListener() {
		
		
	}

	@Override
	protected void findView() {
		
	}
	
	@Override
	protected void initData() {
		
	}
    
	/**
	 * "live" selects the live icon and "14" the video icon; every other value, including null or
	 * empty, selects the normal icon. It reads mContext, so it relies on onCreate having set it.
	 */
	private Bitmap getBitmapBySourcetype(String shareSourceType) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(shareSourceType)) {
			if ("live".equals(shareSourceType)) {	//视频直播
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ncs_share_live);
			} else if ("14".equals(shareSourceType)) {	//视频点播
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ncs_share_video);
			} else {	//普通图文
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ncs_share_normal);
			}
		} else {	//普通图文
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ncs_share_normal);
		}
		return bitmap;
	}
	
	/**
	 * Called twice in onCreate, once to create mIWXAPI and once to register with WeChat.
	 */
	public abstract String getAppId();
	
	class WXEntity2{
		
		String access_token;
		String expires_in;
		String refresh_token;
		String openid;
		String scope;
	}
}
