/*
 * Holds the host app's callbacks for the embedded news plugin in one static instance, and routes
 * messages and the launch screen to that plugin through proxy components. Each register method
 * creates the shared instance on first use and stores one listener in its slot. The plugin side
 * reads these listeners through the matching getters, which return null for anything not yet
 * registered, or through trigger methods. The intent helpers either wrap an inner intent inside a
 * ProxyService start or point a launcher intent at ProxyActivity.
 */
package com.sohu.news.mp.newssdk;

import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.app.ProxyActivity;
import com.sohu.android.plugin.app.ProxyService;
import com.sohu.news.mp.newssdk.login.IloginForNewsSDK;
import com.sohu.news.mp.newssdk.login.WechatLoginCallback;

public class SohuNewsAssistant 
{
	private final static String TAG = "SohuNewsAssistant"; 
	/**
	 * Plugin name put both on the inner intent and on the ProxyService intent that carries it.
	 */
	private static final String NEWSSDK_PLUGIN_NAME = "com.sohu.newsclient.lite.channel";
	
	/**
	 * Created lazily by the register methods and getters and never cleared, so registrations last
	 * as long as the class stays loaded.
	 */
	public static SohuNewsAssistant self;
    //分享功能。
    public IShareForNewsSDK mNewsShare;
    
    //新闻客户端主动接收新闻对象
    public INewsObject mNewsReceiver;
    private OnHalfOrScreenListener onHalfScreenListener;
    private OnRefreshSuccessListener onRefreshSuccessListener;
    
    //新闻客户端个需要接收的数据（参数）
    public INewsSDKParam mParamReceiver;
    
    //新闻客户端接收的登陆相关接口
    public IloginForNewsSDK mNewsLogin;
    
    //新闻客户端微信登陆相关接口
    public WechatLoginCallback mWechatLogin;
    private RefreshChannelListener refreshChannelListener;
    
    //控制返回按键
    private OnBackPressedListener mBackPressedListener;
    
    
    /**
     * 新闻客户端初始化调用
     */
    public static void onApplicationStartForNewsShare(Context ctx,IShareForNewsSDK newsShare)
    {
    	// Each register call overwrites the previous listener for its slot; ctx is not used.
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
    	self.mNewsShare = newsShare;
    }
    
    public static void  onApplicationStartForNewsReceive(INewsObject newsReceiver)
    {
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
    	self.mNewsReceiver = newsReceiver;
    }
    
   
  
    public static void  onApplicationStartForParamReceive(INewsSDKParam paramReceiver)
    {
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
    	self.mParamReceiver = paramReceiver;
    }
    
    public static void  onApplicationStartForNewsLogin(IloginForNewsSDK newsLogin)
    {
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
    	self.mNewsLogin = newsLogin;
    }
    
    public static void  onApplicationStartForHalfScreen(OnHalfOrScreenListener onHalfScreenListener)
    {
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
    	self.onHalfScreenListener = onHalfScreenListener;
    }
    public static void  onApplicationStartForRefreshSuccess(OnRefreshSuccessListener onRefreshSuccessListener)
    {
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
    	self.onRefreshSuccessListener = onRefreshSuccessListener;
    }
	public static void onWechatLogin(String result){
		if(self.mWechatLogin != null)
			self.mWechatLogin.onWechatLoginCallback(result);
	}
	public static void setWechatLoginCallback(WechatLoginCallback wechatLogin){
		if(self == null){
			self = new SohuNewsAssistant();
		}
		// Unlike the other setters, this keeps the first non-null callback registered and ignores
		// later ones.
		if(self.mWechatLogin == null){
				self.mWechatLogin = wechatLogin;
		}
	}	  
	
	public static void setOnBackPressedListener (OnBackPressedListener backPressedListener) {
		if (null == self) self = new SohuNewsAssistant();
		self.mBackPressedListener = backPressedListener;
	}
	
	public static boolean onBackpressed (int currentIndex) {
		// Returns true when there is no instance or no listener; otherwise it returns whatever the
		// listener decides for currentIndex.
		return (null != self && null != self.mBackPressedListener ? self.mBackPressedListener.onBackpressed(currentIndex) : true);
	}
	 /** 清理角标刷新栏目监听 */
    public static void setOnRefreshChannelListener(RefreshChannelListener refreshChannelListener){
    	if(self == null)
    		self = new SohuNewsAssistant();
    	self.refreshChannelListener = refreshChannelListener;
    }
    /** 清理角标刷新栏目 */
    public static void onRefreshChannel(boolean refresh){
    	// Does nothing when no listener is registered, and does not create the instance.
    	if(self != null && self.refreshChannelListener != null)
    		self.refreshChannelListener.onRefreshChannel(refresh);
    }
    
    /**
     * 提供给分享模块的调用
     */
    public static IShareForNewsSDK getNews()
	{
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
		return self.mNewsShare;
	}

	
	
	public static INewsObject getNewsReceiver()
	{
		if(self == null)
    		self = new SohuNewsAssistant();
		
		return self.mNewsReceiver;
	}
    public static OnHalfOrScreenListener getHalfScreen()
    {
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
		return self.onHalfScreenListener;
    }
    public static OnRefreshSuccessListener getIsSuccess()
    {
    	if(self == null)
    		self = new SohuNewsAssistant();
    	
		return self.onRefreshSuccessListener;
	}
	
	
	public static INewsSDKParam getParamReceiver()
	{
		if(self == null)
    		self = new SohuNewsAssistant();
		
		return self.mParamReceiver;
	}
	
	public static IloginForNewsSDK getNewsLogin(){
		if(self == null)
    		self = new SohuNewsAssistant();
		
		return self.mNewsLogin;
	}


	//展示单篇新闻接口调用
	public static void showArticle(Context context, String link) {
		Intent intent = new Intent();
		// Sent as an ordinary broadcast with the article link in the link extra; no receiver is
		// named, so any receiver registered for this action gets it.
		intent.setAction("com.sohu.push.action.THIRDPARTY_NEWS");
		intent.putExtra("link", link);
		context.sendBroadcast(intent);
	}
	
    /**
     * 透传消息给新闻SDK
     */
	public static void sendMsgToNewsSDK (Context context, String pushData) {
		Intent receivedIntent = new Intent ("com.sohu.push.action.MESSAGE_RECEIVED");
		receivedIntent.putExtra("pluginName", NEWSSDK_PLUGIN_NAME);
		receivedIntent.putExtra("extra_push_entity", pushData);
		// The push data travels inside pluginIntent; the outer intent starts the host's own
		// ProxyService and carries the plugin name and the wrapped intent as extras.
		Intent intent = new Intent (context, ProxyService.class);
		intent.setPackage(context.getPackageName());
		intent.putExtra("pluginName", NEWSSDK_PLUGIN_NAME);
		intent.putExtra("pluginIntent", receivedIntent);
		context.startService(intent);
	}
	
	/**
	 * 将通知点击消息透传给新闻sdk
	 */
	public static void notifyMsgClickToNewsSDK (Context context, String pushData) {
		// Same wrapping as sendMsgToNewsSDK, but with the notification-click action.
		Intent clickIntent = new Intent ("com.sohu.push.action.NOTIFICATION_CLICK");
		clickIntent.putExtra("pluginName", NEWSSDK_PLUGIN_NAME);
		clickIntent.putExtra("extra_push_entity", pushData);
		Intent intent = new Intent (context, ProxyService.class);
		intent.setPackage(context.getPackageName());
		intent.putExtra("pluginName", NEWSSDK_PLUGIN_NAME);
		intent.putExtra("pluginIntent", clickIntent);
		context.startService(intent);
	}
	
	/**
	 * 获取新闻sdk启动界面的activity intent
	 */
	public static Intent getNewsSDKLauncherIntent (Context context) {
		// The intent only names ProxyActivity with MAIN and LAUNCHER and carries no plugin name;
		// the caller must start it.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, ProxyActivity.class);
		return intent;
	}
	
}
