/*
 * Keeps process-wide state for the shop app and starts its libraries when the process starts.
 * onCreate stores the instance returned by getApplicationInstance, then sets up crash reporting,
 * the map SDK, the image loader, share platform keys and a receiver that starts an update
 * download. Other code reaches back through this instance to queue or run backend requests, track
 * open activities on a stack, cache images by URL, get placeholder bitmaps, toggle a stored
 * no-picture flag and run work on a cached thread pool. addActivity creates the activity stack
 * lazily, so it must run before any method that reads the stack.
 */
package com.jallero.shop.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.jallero.core.BackendReq;
import com.jallero.core.BackendThreadExecutor;
import com.jallero.core.StoreHelper;
import com.jallero.extern.UpdateApkAsync;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.util.SdCardUtils;
import com.jallero.trade.ApkInfo;
import com.jallero.trade.BrowserHistory;
import com.jallero.util.BitmapRes;
import com.jallero.util.Network;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ShopApplication extends Application {
	private static ShopApplication applicationInstance;

	/**
	 * The cache holds at most 20 entries, counted one per URL, and evicts the least recently used
	 * entry when it is full.
	 */
	private LruCache<String, BitmapRes> imageLruCache = new LruCache<String, BitmapRes>(
			20);
	private Stack<Activity> activities;
	private BackendThreadExecutor backendExecutor = BackendThreadExecutor
			.creator();
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Unbounded queue of pending backend requests; producers add through pushBackendSequence and a
	 * consumer takes from getBackendSequence.
	 */
	private LinkedBlockingQueue<BackendReq> reqSequence = new LinkedBlockingQueue<BackendReq>();

	private Bitmap loading;
	private Bitmap manual;
	private Bitmap loadFaild;
	private StoreHelper storeHelper;

	/**
	 * Only the value 2 is checked here, and it makes the no-picture toggles show a confirmation
	 * toast.
	 */
	private int image_load_mode = 0;

	public static ShopApplication getApplicationInstance() {
		return applicationInstance;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code reached during the rest of start-up can already use
		// getApplicationInstance.
		applicationInstance = this;
		storeHelper = new StoreHelper(this);
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
		SDKInitializer.initialize(getApplicationContext());
		setUniversalImageLoader();
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY",
				"YOUR_WEIBO_APP_SECRET");
		PlatformConfig
				.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// 检查更新对话框的“下载”按钮发出的广播：下载新版本
		IntentFilter filter = new IntentFilter("com.jallero.zhengda.action.UPDATE_ACTION_PROCESS");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Broadcasts with the update action and the default category start an update download for
		// the ApkInfo carried under "apkInfo".
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new UpdateApkAsync(context, (ApkInfo) intent.getSerializableExtra("apkInfo"), false).execute();
			}
		}, filter);

	}

	public void pushBackendSequence(BackendReq backendReq) {
		try {
			// The queue has no capacity bound, so put does not wait; if the thread is interrupted
			// anyway, the request is logged and dropped.
			reqSequence.put(backendReq);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public LinkedBlockingQueue<BackendReq> getBackendSequence() {
		return this.reqSequence;
	}

	public Object getBackendReqResult(String reqTradeType) {
		// The argument is used as a serial to find the request, and then the executor returns that
		// request's result.
		BackendReq req = backendExecutor.getReqBySerial(reqTradeType);
		return backendExecutor.getReqResult(req);
	}

	public BackendReq getBackendReq(String reqSerial) {
		return backendExecutor.getReqBySerial(reqSerial);
	}

	public void executeBackendReq(BackendReq req) {
		backendExecutor.executeReq(req);
	}

	public Activity currentActivity() {
		// The top of the stack is the most recently added activity, and an empty stack gives null.
		Activity currentActivity = activities.isEmpty() ? null : activities
				.lastElement();
		return currentActivity;
	}

	public void addActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(activity);
	}

	public int getPicLoadMode() {
		return image_load_mode;
	}

	public void setPicLoadMode(int image_load_mode) {
		this.image_load_mode = image_load_mode;
	}

	public void executeRunnable(Runnable runnable) {
		threadPool.execute(runnable);
	}

	/**
	 * 退出整个应用程序
	 */
	public void exit() {
		// Pops from the top until the stack is empty, finishing each activity through popActivity.
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) { // 当Activity堆栈中不存在该Activity 则说明已经全部finish
				break;
			}
			popActivity(activity);
		}
		// Sends the user to the home screen before the process ends.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		// The loop above has already emptied the stack, so these passes find nothing unless the
		// stack changed in between; the finally block ends the process with System.exit(0) even if
		// finishing throws.
		try {
			// 遍历，销毁activity
			for (Activity act : activities) {
				if (act != null) {
					act.finish();
				}
			}
			if (activities.size() != 0) {
				for (Activity act : activities) {
					if (act != null) {
						act.finish();
					}
				}
			}
			activities.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	/**
	 * 结束指定的Activity
	 * 
	 * @param activity
	 */
	public void popActivity(Activity activity) {
		// A null activity is ignored; otherwise it is finished and removed, and removing one that
		// is not on the stack has no effect.
		if (activity != null) {
			activity.finish();
			activities.remove(activity);
		}
	}

	/**
	 * Clears stored browsing history on whichever thread runs it, for example through
	 * executeRunnable.
	 */
	class ClearRunable implements Runnable {

		@Override
		public void run() {
			new BrowserHistory(ShopApplication.this.getApplicationContext())
					.clearBrowserHistory();
		}

	}

	private void setUniversalImageLoader() {
		// The image loader uses 3 threads below normal priority, a 2 MB frequency-limited memory
		// cache, disk files under the picture path named by the MD5 of the URL, newest requests
		// first, and a 5 s connect and 30 s read timeout. onCreate runs this, so the loader is set
		// up before any activity starts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ShopApplication.this)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, null).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(50 * 1024 * 1024).discCacheSize(52480000)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiskCache(new File(SdCardUtils.getPicturePath())))
				.defaultDisplayImageOptions(getDisplayOptions())
				.imageDownloader(
						new BaseImageDownloader(ShopApplication.this, 5 * 1000,
								30 * 1000)).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	private DisplayImageOptions getDisplayOptions() {
		// Default options for every display: cache in memory and on disk, follow EXIF orientation,
		// stretch to the target size, decode as RGB_565, and clear the view before each load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		return options;
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void putImageCache(String url, BitmapRes cachedRes) {
		imageLruCache.put(url, cachedRes);
	}

	public void clearBackendReqResult() {
		backendExecutor.clearAll();
	}

	/**
	 * The three placeholder getters each decode the same drawable once, on the first call, and
	 * then return the kept bitmap.
	 */
	public Bitmap getLoadingBitmap() {
		if (loading == null) {
			loading = BitmapFactory.decodeResource(getResources(),
					R.drawable.image);
		}
		return loading;
	}

	public Bitmap getLoadManual() {
		if (manual == null) {
			manual = BitmapFactory.decodeResource(getResources(),
					R.drawable.image);
		}
		return manual;
	}

	public Bitmap getLoadFaild() {
		if (loadFaild == null) {
			loadFaild = BitmapFactory.decodeResource(getResources(),
					R.drawable.image);
		}
		return loadFaild;
	}

	public boolean isNoPicMode() {
		// The flag is read from and written to StoreHelper under "no_pic_mode".
		return storeHelper.getBoolean("no_pic_mode");
	}

	public void enableNopicMode() {
		storeHelper.setBoolean("no_pic_mode", true);
		if(image_load_mode == 2){
			Toast.makeText(this, "无图模式开启成功", Toast.LENGTH_LONG).show();
		}
	}

	public void disableNopicMode() {
		storeHelper.setBoolean("no_pic_mode", false);
		if(image_load_mode == 2){
			Toast.makeText(this, "无图模式关闭成功", Toast.LENGTH_LONG).show();
		}
	}

	public BitmapRes getImageCache(String url) {
		return imageLruCache.get(url);
	}

	public void removeImageCache(String url) {
		imageLruCache.remove(url);
	}

	public void clearAllImageCache() {
		imageLruCache.evictAll();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Empties the URL cache so that its entries can be reclaimed.
		imageLruCache.evictAll();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void CheckLoginForward(int statusCode, String content,
			Activity activity) {
		// Only status 400 is treated as "login required". Other codes and the content are ignored.
		// LoginActivity receives the caller's class under "forward", and starts in the caller's
		// task.
		if (statusCode == 400) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("forward", activity.getClass());
			activity.startActivity(intent);
		}

	}

	public int getNetworkMode() {
		return Network.getNetworkMode(this);
	}
}
