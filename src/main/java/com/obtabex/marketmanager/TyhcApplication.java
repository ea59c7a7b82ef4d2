/*
 * Holds app-wide state in static fields, such as the logged-in user, refresh flags and
 * version-check results. Per-instance fields carry data shared between screens. onCreate stores
 * the instance and sets up two image loaders, the chat client and the location service before any
 * activity starts. getInstance and getImageLoader are therefore null only before that point. The
 * network and location checks query system services on every call.
 */
package com.obtabex.marketmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obtabex.marketmanager.bean.OrderBean;
import com.obtabex.marketmanager.bean.PhotoUpImageItem;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.bean.jsonAddress;
import com.obtabex.marketmanager.down_order.Good_Item_Info;
import com.obtabex.marketmanager.service.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序：保存登录用户和全局状态，启动时初始化图片加载、聊天、地图和定位。
 */
public class TyhcApplication extends Application {

	private static TyhcApplication instance;

	/** 登录用户，login/index 的回复；未登录时为 null */
	public static UserBean userbean;
	public static boolean isLogin = false;
	public static boolean view_fresh = false;
	public static boolean data_fresh = false;
	public static boolean refreshProducts = false;

	/** 版本检查：当前版本、服务器上的版本、更新说明、下载地址和更新方式 */
	public static String old_version = "";
	public static String new_version = "";
	public static String description;
	public static String apkurl;
	public static int is_upload;

	/** 签名板画好的签名 */
	public static Bitmap bitmap;

	/** Volley 图片加载器，图片缓存在内存里 */
	private static ImageLoader imageLoader;

	/**
	 * Created in onCreate with the application context.
	 */
	public LocationService locationService;

	/**
	 * Reused across calls; getUser_2 overwrites its fields from userbean.
	 */
	private UserInfo user_2 = new UserInfo();
	private ArrayList<Activity> activity = new ArrayList<Activity>();
	/**
	 * Orders grouped by an integer key; the map is returned directly, so callers change it in
	 * place.
	 */
	private Map<Integer, List<OrderBean>> order_map = new HashMap<Integer, List<OrderBean>>();
	private OrderBean selectedOrder;
	private ArrayList<jsonAddress> addressList;
	private Conversation conversation;
	private ArrayList<PhotoUpImageItem> photoUpImageItem;
	private Good_Item_Info goodinfo;
	private int default_pager = 0;
	private SlidingMenu slidingMenu;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// One request queue serves all Volley image requests, and BitmapCache keeps decoded
		// bitmaps between them.
		RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(queue, new BitmapCache());
		// The universal image loader must be initialised before first use; this uses its default
		// configuration.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));

		// 极光聊天
		JMessageClient.init(getApplicationContext());
		locationService = new LocationService(getApplicationContext());
	}

	public static TyhcApplication getInstance() {
		return instance;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	/** 是否有可用的网络 */
	public boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network, which getActiveNetworkInfo reports as null.
		return info != null && info.isConnected();
	}

	/** 是否连着WiFi */
	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only for a connected network whose type is WiFi, so mobile data gives false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 手机的位置服务（GPS或网络定位）是否打开 */
	public static boolean isOPenLocService(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// True when either GPS or network location is enabled.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public SharedPreferences getSpConfig() {
		// Private preferences file named config, opened on each call.
		return getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** 旧版订货页面用的用户信息，手机号和用户名取自登录用户；旧版的用户类型 4 是商家 */
	public UserInfo getUser_2() {
		// With no logged-in user, the values from the previous call stay.
		if (userbean != null) {
			user_2.setPhone(userbean.getPhoneNum());
			user_2.setUsername(userbean.getUsername());
			// Example: a user_type of "商家" gives 4; any other value, or null, gives 0.
			user_2.setUser_type("商家".equals(userbean.getUser_type()) ? 4 : 0);
		}
		return user_2;
	}

	public ArrayList<Activity> getActivity() {
		return activity;
	}

	public void setActivity(ArrayList<Activity> activity) {
		this.activity = activity;
	}

	public Map<Integer, List<OrderBean>> getOrder_map() {
		return order_map;
	}

	public OrderBean getSelectedOrder() {
		return selectedOrder;
	}

	public void setSelectedOrder(OrderBean selectedOrder) {
		this.selectedOrder = selectedOrder;
	}

	public ArrayList<jsonAddress> getAddressList() {
		return addressList;
	}

	public void setAddressList(ArrayList<jsonAddress> addressList) {
		this.addressList = addressList;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public void setPhotoUpImageItem(ArrayList<PhotoUpImageItem> photoUpImageItem) {
		this.photoUpImageItem = photoUpImageItem;
	}

	public Good_Item_Info getGoodinfo() {
		return goodinfo;
	}

	public void setGoodinfo(Good_Item_Info goodinfo) {
		this.goodinfo = goodinfo;
	}

	/**
	 * Returns the static signature bitmap.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDefault_pager() {
		return default_pager;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Volley 的图片缓存：最多占可用内存的八分之一，按字节计算
	 */
	static class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> cache;

		public BitmapCache() {
			// Cache budget in bytes, one eighth of the heap limit; with a 256 MB limit this is 32
			// MB.
			int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			cache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Bytes per bitmap: a 100 x 100 ARGB_8888 bitmap has 400-byte rows, so it
					// counts 40000. Least recently used entries are evicted once the budget is
					// exceeded.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}
	}
}
