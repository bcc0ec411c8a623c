/*
 * Runs the game's main activity on a Cocos2dx surface and acts as the Java side of the native game
 * library, with static helpers that native code can call. onCreate picks a storage root, starts
 * crash dumping, push registration and a memory-polling thread, and shows a cover image or an
 * intro video. The lifecycle methods pair platform SDK, payment service and wake lock calls.
 * startCopyFiles reads an asset list and copies resources on a thread pool while a second thread
 * streams the percent into native code. State lives in static fields, so onCreate must have set
 * context before any static helper touching the UI or assets runs.
 */
package com.dravalix.fanxian;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravalix.xsm.tencent.ThirdPartTencent;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.tools.Logger;
import com.tencent.tmgp.haowanxsm.R;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FanXian extends Cocos2dxActivity{
    public static native void exit();
    /**
     * Set to this activity in onCreate; static helpers cast it to Activity for runOnUiThread and
     * use it for assets and system services, so they need onCreate to have run first.
     */
    public static Context context;
    public static final String s_listFile = "base_res";
    public static native void setPlatform(int platform);
    public static Platform m_platform;
    public static RelativeLayout sRLContent; 
    public static WebView sWebView;
    public static ImageView s_coverImageView;
    static View publicView;
    /**
     * Lets clearCoverImage show the cover again only once after it has been hidden.
     */
    static boolean hasShowed = false;
    
    /**
     * Values returned by getConnectedType; 0 and 1 match ConnectivityManager.TYPE_MOBILE and
     * TYPE_WIFI, which getType returns as they are.
     */
    public final static int MOBILE = 0; 	// 移动网络
    public final static int WIFI = 1;	// 无线网络(WIFI)    
    public final static int NO_NET = -1;// 无网络
	
	static {
	    // Runs once when the class is loaded, so the native methods declared here can be bound.
	    System.loadLibrary("iconv"); 
		System.loadLibrary("game");
	}
	
	
    public static String sdcardPath;
    public static String sdRoot = "/xiaoshimei_tencent/Release_Res/";
    public static String DEFAULT_PATH = "default_tencent";
    /**
     * Passed to native setPlatform by checkPlatform and returned by getPlatformID.
     */
    public static int s_platformID = 123;
	private static ActivityManager mActivityManager = null;		
	SharedPreferences preferences;
	String readedPath;
	PowerManager powerManager = null;   
	PowerManager.WakeLock wakeLock = null;
	public static int g_clickCount = 0;
	private Thread mMemoryThread; // polls memory until onDestroy interrupts it
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   		// Everything else in onCreate is skipped in that case, so static fields such as context
   		// keep whatever an earlier instance set.
   		if (WGPlatform.IsDifferentActivity(this)) // 检测到重复的游戏Activity时直接结束
   		{
            Logger.d("Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            finish();
            
   		}
   		else
   		{
	        context = this;
	        
	        //初始化异常捕捉
	        UnCaughtException.getInstance().init(getApplicationContext());
	        
	        // Runs before the empty check below; the activity is passed because initSdcardPath may
	        // cast its argument to Activity.
	        sdcardPath = initSdcardPath(FanXian.this);
	        
	        Java2C.InitCrashReport();
	        
	        // Runs the native dump step off the UI thread so onCreate does not wait on it.
	        new Thread(new Runnable() {
				@Override
				public void run() {
	                C2Java.dumpFileExit();
				}
			}).start();	        
	        
	        // An empty path means no mounted storage, but startup continues with only a warning.
	        if (TextUtils.isEmpty(FanXian.sdcardPath)) {
				Toast toast = Toast.makeText(
						FanXian.this, 
						"当前无SD卡，可能无法进行游戏。请检查SD卡状态！", Toast.LENGTH_LONG);
				toast.show();
			}
	        
	        // Push registration runs on its own thread; its outcome is only logged in initXG.
	        new Thread(new Runnable() {
                @Override
                public void run() 
                {
                    initXG();
                }
            }).start();	        
	        new ThirdPartSdk(this);	       
	        // 创建ActivityManager对象	
			mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A screen-bright lock, acquired in onResume and released in onStop, so the screen
			// stays on while the game is in front.
			wakeLock = this.powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Lock"); 
			mMemoryThread = new Thread(new Runnable()  {   
			    @Override   
			    public void run()   
			    {   
			    	// Runs until the activity is destroyed, every 2 s; both readings return 0
			    	// until mActivityManager is assigned.
			    	while (true)
			    	{   			    		
						try 
						{
							// 每两秒刷新一次
							Thread.sleep(2000);
							// Total PSS in KB, divided down to MB.
							int usedMemory = getUseMemoryBySelf() / 1024; // 应用占用内存
							// availMem in bytes is divided to KB by getSystemFreeMemory, then here
							// to MB.
							int systemFreeMemory = getSystemFreeMemory() / 1024; // 系统剩余内存
							setUsedMemory(usedMemory);
							setFreeMemory(systemFreeMemory);
						} 
						catch (InterruptedException e) 
						{
							// An interrupt that arrives outside sleep stays pending and makes the
							// next sleep throw, so the loop still ends.
							return;
						}
			    	}
			    }   
			});
			mMemoryThread.start();
			s_coverImageView = new ImageView(this);
			s_coverImageView.setBackgroundResource(R.drawable.cover);
			// The cover sits above the GL view until clearCoverImage hides it.
			framelayout.addView(s_coverImageView);
			VideoHelper videoHelper = new VideoHelper(this, "intro.mp4", mGLSurfaceView, framelayout);
			// With no intro file the layout is left as built and the cover image shows.
			if (!videoHelper.noSource)
			{
				mGLSurfaceView.setVisibility(View.GONE);
				setContentView(videoHelper.surfaceView);
			}
			// 连续点击封面5次开启修复模式
			if (s_coverImageView != null) 
			{
				s_coverImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						g_clickCount++;
						// Uses == so repair mode is switched on once, on the fifth tap; the count
						// is static and never reset, so it carries across activity instances.
						if (g_clickCount == 5)
						{
						    Java2C.setRepair(1);
						    Toast.makeText(context,"开启修复模式", Toast.LENGTH_LONG).show();
						}
					}
				});
			}	
			suitScreenSize();
			// KB from getSystemFreeMemory to MB; e.g. 180,000 KB gives 175 MB, which is at or
			// under 200 and shows the native low-RAM message.
			int freeMemory = getSystemFreeMemory() / 1024;
			// 系统剩余内存小于200M
			if (freeMemory <= 200)
			{
				String msg = Java2C.lowRam();
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
				toast.show();
				Log.e("存储卡的大小不能流畅玩游戏", msg);
			}
   		}

        
	}
	
	/**
	 * Called from a background thread in onCreate; turns on push debug logging and registers the
	 * device, logging the token or the error code it gets back.
	 */
	public void initXG(){
	    
	    // 在APP创建的时候第一次调用此接口
        XGPushConfig.enableDebug(this, true);
        
	    XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) 
            {
                Utils.DBG_LOG("Token:"+data);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) 
            {
                Utils.DBG_LOG("Token获取失败 errCode：" +errCode + ",msg：" + msg);
            }
           
        });
	}


	@Override
    protected void onNewIntent(Intent intent) {
        Logger.d("called");
        super.onNewIntent(intent);
        // A launch from the hall is only logged; any other intent is handed to
        // WGPlatform.handleCallback.
        boolean isWakeup = WGPlatform.wakeUpFromHall(intent);
        // 判断是否是大厅拉起
        if (isWakeup) {
            Logger.d("LoginPlatform is Hall");
        } else {
            Logger.d("LoginPlatform is not Hall");
            WGPlatform.handleCallback(intent);
        }
    }
  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("onActivityResult");
	}
	
	public static int getPlatformID() {
		return s_platformID;
	}

	public static native void startGame(String sdcardpath);
	public static native void setPercent(int percent);
	public static native void setFreeMemory(int freeMemory);
	public static native void setUsedMemory(int usedMemory);
	public static native void setFailTag(int failTag);
	
	public final static int FILEERROR = 4;
	public final static int NOSPACE = 12;
	public final static int NOSDCARD = 13;
	public final static int UNKWON = 15;
	
	private static void checkPlatform() {
		m_platform = Platform.Platform91;
		// Pushes s_platformID to native code; clearCoverImage calls this on every run.
		setPlatform(s_platformID);
	}

	/**
	 * Returns the storage root for game files, or an empty string when external storage is not
	 * mounted. Otherwise a path saved under key path in preferences wins; failing that, the
	 * default directory and each volume path are compared by free MB, the largest is kept and
	 * saved so later launches reuse it. context must be an Activity on that last branch because of
	 * the cast.
	 */
	public static String initSdcardPath(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String defaultsdcardPath = "";
		String savedPath = "";
		String sdcardPath = "";
		if (sdCardExist) {
			defaultsdcardPath = Environment.getExternalStorageDirectory().toString();
			// JELLY_BEAN_MR2 is API 18, so only API 19 and later take this early return, which
			// neither reads nor writes the saved path.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2)// API 18以上直接使用默认外部存储路径
			    return defaultsdcardPath;
			SharedPreferences preferences = context.getSharedPreferences(DEFAULT_PATH, Activity.MODE_APPEND);
			savedPath = preferences.getString("path", "");
			if (!"".equals(savedPath)) 
			{
				sdcardPath = savedPath;
			} 
			else 
			{
				long pathSize = 0;
				long largestSize = 0;
				
				String[] sdcardPaths = StorageList((Activity) context);
				
				if (TextUtils.isEmpty(defaultsdcardPath)
						&& (sdcardPaths == null || sdcardPaths.length <= 0)) 
				{ 	// 没有sd卡
					sdcardPath = "";
				} 
				else 
				{
					pathSize = getAvailableMemoryByPath(defaultsdcardPath);
					largestSize = pathSize;
					sdcardPath = defaultsdcardPath;
					
					if (sdcardPaths != null) 
					{
						for (String volumePath : sdcardPaths) 
						{
							pathSize = getAvailableMemoryByPath(volumePath);
							// Strict > keeps the earlier path on a tie, so the default directory
							// wins over a volume with equal free space.
							if (pathSize > largestSize) 
							{
								largestSize = pathSize;
								sdcardPath = volumePath;
							}
						}
					}
					
					try 
					{
						InputStream is = context.getResources().getAssets().open(s_listFile);
						
						// Available bytes of the list asset, rounded down to MB; the threshold is
						// 10% more, e.g. 100 MB needs at least 110 MB free, else a toast warns but
						// the path is still saved.
						int size = is.available() / 1024 / 1024;
						if (largestSize < size * 1.1) {
							Toast toast = Toast.makeText(context, "存储空间不足,可能会造成游戏安装不完全，请清理存储空间!", Toast.LENGTH_LONG);
							toast.show();
						}
						
						is.close();
					} 
					catch (IOException e) 
					{ 
						e.printStackTrace();
					}
					
					SharedPreferences.Editor edit = context.getSharedPreferences(DEFAULT_PATH, Activity.MODE_APPEND).edit();
					edit.putString("path", sdcardPath);
					// commit writes synchronously, so the saved path is in place before this
					// method returns.
					edit.commit();
				}
			}
		}
		
		return sdcardPath;
	}
	
	private static Method mMethodGetPaths;
	private static StorageManager mStorageManager;

	/**
	 * Looks up getVolumePaths by reflection and keeps the manager and method in statics for
	 * getVolumePaths, which must run after this has set them. Returns null when activity is null,
	 * the method is absent, or the call fails.
	 */
	public static String[] StorageList(Activity activity) {
		if (activity != null) {
			mStorageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
			try {
				mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
				return getVolumePaths();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static String[] getVolumePaths() {
		String[] mPaths = null;
		try {
			mPaths = (String[]) mMethodGetPaths.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return mPaths;
	}

	/**
	 * 
	 * @param path
	 *            某个内存路径
	 * @return long 可用内存大小
	 */
	public static long getAvailableMemoryByPath(String path) {
		// Free space in MB, or 0 when the path does not exist; e.g. 4096-byte blocks × 256,000
		// free blocks = 1,048,576,000 bytes = 1000 MB.
		File file = new File(path);
		long availSize = 0;
		if (file.exists()) 
		{
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availSize = blockSize * availableBlocks / 1024 / 1024;
		}
		return availSize;
	}

	public static String getSdcardPath() {
		return sdcardPath;
	}

	/**
	 * On the UI thread a visible cover is hidden; a hidden cover is shown again only the first
	 * time, after which hasShowed keeps it hidden on every later call.
	 */
	public static void clearCoverImage() {
		checkPlatform();
		if(s_coverImageView != null)
		{
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					if (s_coverImageView.getVisibility() != View.GONE)
					{
						s_coverImageView.setVisibility(View.GONE);
					}
					else
					{
						if(!hasShowed)
						{
							s_coverImageView.setVisibility(View.VISIBLE);
							hasShowed = true;
						}
					}
				}
			});
		}
	}

	/**
	 * True when the file exists on storage or, failing that, an asset named fileName opens; false
	 * only when that open throws. relativePath is joined to fileName with no separator, e.g. res/
	 * and a.png give <sdcard>/res/a.png. A fileName starting with / is used as the full path,
	 * while the asset lookup still uses fileName.
	 */
	public static boolean isFileExistInAssets(String relativePath, String fileName) {
		boolean exist = true;
		
		String filePath = getSdcardPath() + File.separator +  relativePath;
	
		if(fileName.startsWith("/")){
			filePath = fileName;
		}else{
			filePath += fileName;
		}
		
		File assetFile = new File(filePath);
		if (!assetFile.exists()) 
		{
			try 
			{
				InputStream is = context.getResources().getAssets().open(fileName);
				is.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				exist = false;
			}
		}
		
		return exist;
	}
	
	/**
	 * 返回当前程序的内存占用 
	 * @return
	 */
	 static public int getUseMemoryBySelf()
	 {
		int memSize = 0;
		if (null == mActivityManager)
		{
			memSize = 0;
		}
		else
		{
			try 
			{
				int pid = android.os.Process.myPid();
				// One entry is returned per pid passed, so mis[0] is this process; total PSS is in
				// KB.
				Debug.MemoryInfo[] mis = mActivityManager.getProcessMemoryInfo(new int[]{pid});
				if (null == mis || null == mis[0]) 
				{
					memSize = 0;
				}				
				else
				{
					memSize = mis[0].getTotalPss();	
				}
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				memSize = 0;
			}
		}
		return memSize; 
	 }

	 
	/**
	 * 返回系统剩下的RAM
	 * @return
	 */	 
	static public int getSystemFreeMemory() 
	{	    
		int value;
		if (null == mActivityManager)
		{
			value = 0;
		}
		else
		{
		    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		    mActivityManager.getMemoryInfo(mi);
		    // availMem is in bytes; this returns KB, cast to int.
		    value = (int)(mi.availMem / 1024);
		}
	    return value; 
	}
	
	
	static public String getDeviceInfo()
	{
		return android.os.Build.MODEL;
	}
	
	/**
	 * 是否为屏蔽设备
	 * @return true表示为屏蔽设备
	 */
	static public boolean isShieldDevice()
	{
		// Exact, case-sensitive model match, so a model string with any suffix does not count.
		return getDeviceInfo().equals("GT-I9100");
	}
	
	/**
	 * 用户更新游戏版本
	 * @param path 新版本的apk文件
	 */
	static public void setupAPK(String path)
	{
	    // Opens the package installer for the file, then kills this process at once, so nothing
	    // after this call runs; FLAG_ACTIVITY_NEW_TASK lets the start work from any context.
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
	    context.startActivity(intent);  
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	 
	/**
	 * 获取当前网络连接类型
	 * @return　int<br>
	 * 			FanXian.MOBILE 3G网络<br>
	 * 			FanXian.WIFI WIFI网络<br>
	 * 			FanXian.NO_NET 没有网络	 <br>
	 */
	static public int getConnectedType() 
	{    
		// With no context, or no available active network, reports NO_NET; otherwise the raw type
		// comes back, so network types other than mobile and Wi-Fi yield other values.
		if (null != context) 
	    {    
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);    
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();    
	        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) 
	        {    
	            return mNetworkInfo.getType();    
	        }    
	    }    
	    return NO_NET;    
	}
	
	/**
	 * 打开无线网设置界面
	 */
	static public void openWiFiSettingActivity()
	{
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); 
		// Needs context set; opens the system Wi-Fi settings over the game.
		context.startActivity(intent); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMemoryThread != null)
			mMemoryThread.interrupt();
		WGPlatform.onDestory(this);
	}

	@Override
	protected void onStart() {
		// A fresh payment API is created and bound on every start; onStop unbinds it, so the
		// binding spans the visible period.
		super.onStart();
		//获取支付插件API
		ThirdPartTencent.unipayAPI = new UnipayPlugAPI(this);
		//注册监听回调，用于接收支付结果
		ThirdPartTencent.unipayAPI.setCallBack(ThirdPartTencent.unipayStubCallBack);
		//绑定支付插件服务
		ThirdPartTencent.unipayAPI.bindUnipayService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Errors from unbinding or releasing are swallowed so onStop always completes.
		try{
			if(ThirdPartTencent.unipayAPI!=null){
				//解除绑定支付插件服务
				ThirdPartTencent.unipayAPI.unbindUnipayService();
			}
			if(wakeLock != null && wakeLock.isHeld())
			{
				wakeLock.release();
			}	
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			WGPlatform.onResume();
			if(wakeLock != null && !wakeLock.isHeld())
			{
				wakeLock.acquire();
			}
			//对启动返回结果进行获取
	        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
	        Log.d("TPush", "onResumeXGPushClickedResult:" + click);
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with WGPlatform.onResume and the push onActivityStarted call in onResume.
		WGPlatform.onPause();
		//统计
		XGPushManager.onActivityStoped(this);
	}
	
	//=====================复制文件进度处理====================
	public static volatile int s_percent = 0;
	/**
	 * Entry count from the list header's first field.
	 */
	public static int s_total = 0;
	public static int s_count = 0;
	public static volatile boolean s_isFail = false;  //是否失败
	/**
	 * Needed bytes from the list header's second field; CheckFailReason compares it against free
	 * space.
	 */
	public static long s_needSpace = 0;
	
	/**
	 * The tag reaches native code before the flag is set, so when the progress thread sees
	 * s_isFail and stops, the reason is already recorded.
	 */
	public static void setFail(final int errFlag){	
        setFailTag(errFlag);
        s_isFail = true;
	}
	
	/**
	 * Leaves the fail state untouched when storage is mounted and space suffices; s_needSpace is 0
	 * until startCopyFiles has read the header, so before that NOSPACE cannot be reported.
	 */
	public static void CheckFailReason(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if(!sdCardExist){
			FanXian.setFail(FanXian.NOSDCARD);
		}else{
			long availMemory = getAvailableMemoryByPath(FanXian.sdcardPath);		
			// Same check as in startCopyFiles: the needed bytes against the free MB in bytes.
			if(s_needSpace > availMemory * 1024 * 1024){
				FanXian.setFail(FanXian.NOSPACE);
			}
		}
	}
	
	/**
	 * Starts two threads: a copy thread that reads the list asset, checks space and queues one
	 * CopyFileTask per line on a 10-thread pool, and a progress thread that reports s_percent to
	 * native code. 500 is the completion marker, set only when the whole pool has finished without
	 * a failure.
	 */
	public static void startCopyFiles(){
		// Reset before either thread starts, so the progress thread never sees an earlier copy's failure.
		s_isFail = false;
		s_percent = 0;
		s_count = 0;
		new Thread(new Runnable() {
			   @Override
			   public void run() {
					boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
					if (!sdCardExist)
					{
						FanXian.setFail(FanXian.NOSDCARD);
						return;
					}
					
					long t1 = System.currentTimeMillis();
		            //创建线程池
		            ThreadPool pool = new ThreadPool(10);
					InputStream is = null; // 需复制的文件列表
					InputStreamReader isr = null;
					BufferedReader myBufferedReader = null;					
					try 
					{
						is = context.getAssets().open(s_listFile);
						isr = new InputStreamReader(is);
						myBufferedReader = new BufferedReader(isr);
						String line = myBufferedReader.readLine();
						// Header format is count,neededBytes; a missing or malformed header throws
						// and ends in the catch as UNKWON.
						String[] header = line.split(",");
						s_total = Integer.parseInt(header[0]);
						s_needSpace = Long.parseLong(header[1]);
						line = myBufferedReader.readLine();
						
						long availMemory = getAvailableMemoryByPath(FanXian.sdcardPath);		
						// neededBytes is compared with the free MB in bytes: 524,288,000 bytes is
						// 500 MB, so 460 MB free stops the copy.
						if(s_needSpace > availMemory * 1024 * 1024){
							FanXian.setFail(FanXian.NOSPACE);
							// Returns before any task is queued; the finally block still closes
							// the streams.
							return ;
				        }
						
						while (line != null) 
						{
							// Every remaining line, blank ones included, becomes one task.
							pool.execute(new CopyFileTask(line)); // 每加入一个task,线程池就会执行一个
							line = myBufferedReader.readLine();
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						FanXian.setFail(FanXian.UNKWON);
					} 
					finally 
					{
						try 
						{
							myBufferedReader.close();
							isr.close();
							is.close();
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}

		            // Blocks until all queued tasks finish, so 500 is set only after copying has
		            // ended.
		            pool.waitFinish();
		            
		            if(!s_isFail){
		    			s_percent = 500;
		    			long t2 = System.currentTimeMillis();
		    			Log.e("fanxian", "total : " + (t2 - t1));
			            System.out.println("total : " + (t2 - t1));
		            }
				}}).start();
				
		new Thread(new Runnable()  {   
		    @Override   
		    public void run()   
		    {   
		    	// Pushes the current percent into native code over and over until the copy thread
		    	// sets 500 or a failure is recorded; the call after the loop delivers the last percent.
		    	while (s_percent < 500 && !s_isFail){
		    		setPercent(s_percent);
		    	}
        		setPercent(s_percent);
		    }   
		}).start();	
	}
	
	public static int getCopyFilePercent(){
		return s_percent;
	}
	
	/**
	 * Uses the default display's pixel size; only screens at or under 480 wide and 800 high get
	 * the native low-screen warning, e.g. 480×854 passes because its height exceeds 800.
	 */
	public void suitScreenSize(){
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		int W = mDisplay.getWidth();
		int H = mDisplay.getHeight();
		if((W <= 480) && (H <= 800))
		{
			String msg = Java2C.lowGreem();
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.show();
			Log.e("屏幕的大小不能流畅玩游戏", msg);
		}
	}
	
	/**
	 * Hold openWeb's arguments for the UI-thread runnable; a second call before the first runs
	 * overwrites them, so the latest values are used.
	 */
	static int openWeb_x;
	static int openWeb_y;
	static int openWeb_width;
	static int openWeb_height;
	static String openWeb_url;
	public static void openWeb(String url,int x,int y,int width,int height){
	    openWeb_url = url;
	    openWeb_x = x;
	    openWeb_y = y;
	    openWeb_width = width;
	    openWeb_height = height;
	    System.out.println("openWeb url = " + url );
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The container is created once and added to framelayout; later calls only move
                // and resize it.
                if (null == sRLContent) 
                {
                	sRLContent = new RelativeLayout(context);
    				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(openWeb_width, openWeb_height, Gravity.LEFT | Gravity.TOP);
    				flp.leftMargin = openWeb_x;
    				flp.topMargin = openWeb_y;
    		        sRLContent.setLayoutParams(flp);
    		        framelayout.addView(sRLContent);
				} 
                else
                {
                	FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) sRLContent.getLayoutParams();
    				flp.width = openWeb_width;
    				flp.height = openWeb_height;
    				flp.leftMargin = openWeb_x;
    				flp.topMargin = openWeb_y;
    				sRLContent.setLayoutParams(flp);
				}
                sRLContent.setVisibility(View.VISIBLE);
                
                // The WebView, its client and settings are set up once; JavaScript stays on for
                // every page loaded.
                if(null ==  sWebView)
                {
                    sWebView = new WebView(context);    
                
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                        		RelativeLayout.LayoutParams.MATCH_PARENT, 
                        		RelativeLayout.LayoutParams.MATCH_PARENT);
                    sRLContent.addView(sWebView, rllp);  
                    sWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                                System.out.println("onPageFinished URL=! " + url);
                             
                            // Hides the spinner once a page finishes; openWeb shows it again on
                            // each load.
                            if (null != mProgressBar && mProgressBar.isShown())
                            {
                            	mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    WebSettings setting = sWebView.getSettings();
                    setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    setting.setJavaScriptEnabled(true);
                    sWebView.setHorizontalScrollBarEnabled(false);
                    sWebView.setVerticalScrollBarEnabled(false);
                }
                
                if ( null == mProgressBar)
                {
                	mProgressBar = new ProgressBar(context);
	                RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
	                        ViewGroup.LayoutParams.WRAP_CONTENT, 
	                        ViewGroup.LayoutParams.WRAP_CONTENT);
	                pl.alignWithParent = true;
	                pl.addRule(RelativeLayout.CENTER_IN_PARENT);
	                sRLContent.addView(mProgressBar,pl);
				}
                mProgressBar.setVisibility(View.VISIBLE);                
                
                // Reads the static field, not the url parameter, so the last queued URL is the one
                // loaded.
                sWebView.loadUrl(openWeb_url);
            }
        });
    }
    
    public static void closeWebView(){
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Only hides the container; the WebView and its page stay attached and are reused
            	// by the next openWeb.
            	if((null != sRLContent) && (null != framelayout))
            	{
            		sRLContent.setVisibility(View.INVISIBLE);
            	}
            }
        });

    }
    /**
     * Shared spinner inside sRLContent, created on the first openWeb.
     */
    public static  ProgressBar mProgressBar;
	public static native void checkBalance(String tpls);
	
}
