/*
 * Shows a Baidu map for one shop or for shops near the device, with the selected shop's details, a
 * walking route to it and its comments. When from equals "查看地图", the shop comes from the launching
 * intent, its marker is placed at once, and no cloud search runs. Otherwise the location service
 * started in onStart sends a broadcast with action com.action.location, and LocationReceiver sets
 * cenpt and calls drawMap, which runs a cloud nearby search. onGetSearchResult adds shop markers
 * and, unless a shop was already picked, selects the first one. setShopInfo fills the panel and
 * plans a walking route from cenpt, and opening the drawer loads that shop's comments.
 */
package com.obtabex.marketmanager;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchInfo;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.adapter.NearShopCommentAdapter;
import com.obtabex.marketmanager.adapter.RouteLineAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ChildShopBean;
import com.obtabex.marketmanager.bean.NearShopCommentBean;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.nearshop.MyLocationListener;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.service.LocationService;
import com.obtabex.marketmanager.utils.CallPhoneDialog;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.StarBar;
import com.obtabex.marketmanager.view.WrappingSlidingDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;

/**
 * SearchMapActivity是Tag为查看地图和附近商家的显示activity
 *
 */

public class SearchMapActivity extends Parent implements View.OnClickListener,
		CloudListener, OnGetRoutePlanResultListener {

	/**
	 * Comment list. headview is added as its header, so adapter positions and list positions
	 * differ by one.
	 */
	@ViewInject(R.id.lv_comment_list)
	ListView listView;

	/**
	 * Opening this drawer reloads comments for the current shopBean. The drawer is hidden when a
	 * nearby search returns zero shops.
	 */
	@ViewInject(R.id.dragView)
	WrappingSlidingDrawer dragView;

	@ViewInject(R.id.iv_close)
	ImageView iv_close;

	@ViewInject(R.id.iv_guide)
	ImageView iv_guide;

	private String addr;
	/**
	 * Route start and recentering target. In view mode it is the shop's position; otherwise it is
	 * set from the first location broadcast, so it is null until then.
	 */
	private LatLng cenpt;
	private BitmapDescriptor mCurrentMarker;
	private NearShopCommentAdapter commentAdapter;
	@ViewInject(R.id.bmapView)
	private MapView bmapView;
	private BaiduMap map;
	/**
	 * Inflated header holding the large image, score, comment count, work time and starBar. It
	 * must exist before initHeadFooterView looks those views up.
	 */
	private View headview;

	/**
	 * Found inside headview by the same id as the injected iv_shopImg, which lives in the activity
	 * layout; setShopInfo loads the image into both.
	 */
	private ImageView iv_shopImg_big;
	@ViewInject(R.id.iv_shopImg)
	ImageView iv_shopImg;

	@ViewInject(R.id.tv_shopAddr)
	TextView tv_shopAddr;
	@ViewInject(R.id.tv_shopName)
	TextView tv_shopName;
	@ViewInject(R.id.tv_shopPhone)
	TextView tv_shopPhone;

	/**
	 * Currently selected shop, replaced by setShopInfo and onActivityResult. The call dialog, the
	 * navigation options and the comment requests (its mid) all read it.
	 */
	private ChildShopBean shopBean;

	private TextView tv_shopScore;
	private TextView tv_shopCommentItems;
	private TextView tv_shopWorkTime;

	/**
	 * rl_comment (list) and scroll_submit_comment (form) are always toggled together: a passed
	 * checkCanComment shows the form, while closing it or a successful submit shows the list
	 * again.
	 */
	@ViewInject(R.id.rl_comment)
	RelativeLayout rl_comment;

	@ViewInject(R.id.btn_submit_comment)
	Button btn_submit_comment;
	@ViewInject(R.id.edt_add_content)
	EditText edt_add_content;

	@ViewInject(R.id.scrool_submit_comment)
	ScrollView scroll_submit_comment;

	@ViewInject(R.id.tv_comment)
	TextView tv_comment;

	/**
	 * Set to integer marks in onCreate. submitComment casts the mark to int and treats 0 as not
	 * rated.
	 */
	@ViewInject(R.id.sb_give_product_score)
	StarBar sb_give_product_score;
	@ViewInject(R.id.sb_give_manner_score)
	StarBar sb_give_manner_score;

	@ViewInject(R.id.tv_distance)
	TextView tv_distance;

	/**
	 * One progress dialog shared by checkCanComment, getData and submitComment; each shows it only
	 * if hidden and dismisses it in parse.
	 */
	private SweetAlertDialog sweet;
	@ViewInject(R.id.iv_return_current_loc)
	ImageView iv_return_current_loc;
	@ViewInject(R.id.tv_searchShop)
	private TextView tv_searchShop;

	/**
	 * Created in onCreate with this activity as result listener, and destroyed in onDestroy.
	 */
	RoutePlanSearch mSearch = null; // 搜索模块
	private StarBar starBar;
	/**
	 * Backing list owned by commentAdapter; getData clears and refills it in place so the adapter
	 * keeps the same reference.
	 */
	private List<NearShopCommentBean> comments = new ArrayList<NearShopCommentBean>();
	private LocationService locationService;
	private MyLocationListener listener;

	/**
	 * Last coordinates from a location broadcast; LocationReceiver treats a 0 in either as no fix.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Mode string from the intent; "查看地图" selects single-shop view, anything else (including null)
	 * selects nearby mode.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_map);
		// Must run before any @ViewInject field is used, starting with bmapView on the next lines.
		ViewUtils.inject(this);

		shopBean = (ChildShopBean) getIntent().getSerializableExtra("shopBean");

		map = bmapView.getMap();
		map.setTrafficEnabled(true);

		// Registered with the location service in onStart and unregistered in onStop.
		listener = new MyLocationListener(this);

		// Stays registered until onDestroy, so location broadcasts are handled even while the
		// activity is stopped.
		receiver = new LocationReceiver();
		IntentFilter filter = new IntentFilter("com.action.location");
		registerReceiver(receiver, filter);

		headview = LayoutInflater.from(SearchMapActivity.this).inflate(
				R.layout.layout_nearshop_content_headview, null);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headview);
		commentAdapter = new NearShopCommentAdapter(SearchMapActivity.this,
				comments);
		listView.setAdapter(commentAdapter);

		tv_comment.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		tv_searchShop.setOnClickListener(this);
		btn_submit_comment.setOnClickListener(this);

		sb_give_manner_score.setIntegerMark(true);
		sb_give_product_score.setIntegerMark(true);

		sweet = new SweetAlertDialog(this,
				cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);

		// Must follow the header inflation above and come before setShopInfo, which writes
		// tv_shopWorkTime.
		initHeadFooterView();

		from = getIntent().getStringExtra("from");

		// View mode: the marker sits at the shop and is centered at zoom 9 by setMapCenter, and
		// the search button is hidden because no nearby search runs.
		if ("查看地图".equals(from)) {
			if (shopBean != null) {
				setTopRightImg(0, R.drawable.nearshop_contact_icon,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Dialog getDialog = new CallPhoneDialog()
										.getDialog(SearchMapActivity.this,
												shopBean.getTitle(),
												shopBean.getPhone());
								getDialog.show();
							}
						});
			}
			setTitle(shopBean.getTitle());
			setLabel(shopBean.getTitle());
			setShopInfo(shopBean);
			cenpt = new LatLng(shopBean.getLatitude(), shopBean.getLongitude());
			setMapCenter(cenpt, R.drawable.poi_loc_icon);
			tv_searchShop.setVisibility(View.GONE);
		} else {// 附近门店
			// 初始化百度云
			CloudManager.getInstance().init(this);
			setTitle("附近门店");
			setLabel("附近门店");
		}

		// Serves the shared overlayOptions list, which at this point holds only the shop marker in
		// view mode and is empty in nearby mode.
		OverlayManager overlayManager = new OverlayManager(map) {

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return overlayOptions;
			}

			// In nearby mode a tap on a shop marker selects that shop. hasTarget makes the
			// redraw's next search result keep it, drawMap rebuilds markers around cenpt, and
			// setShopInfo starts the route.
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (!"查看地图".equals(from)) {
					System.out.println(marker.getExtraInfo());
					Bundle bundle = marker.getExtraInfo();
					if (bundle != null && bundle.containsKey("shopBean")) {
						ChildShopBean shopBean = (ChildShopBean) bundle
								.getSerializable("shopBean");
						if (shopBean != null) {
							hasTarget = true;
							drawMap(cenpt, R.drawable.own_loc_icon);
							setShopInfo(shopBean);
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public boolean onPolylineClick(Polyline polyline) {
				return false;
			}
		};
		overlayManager.addToMap();
		overlayManager.zoomToSpan();
		// Routes every marker tap to overlayManager and always consumes it.
		// onGetWalkingRouteResult later swaps this listener for the route overlay.
		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				overlayManager.onMarkerClick(marker);
				return true;
			}
		});
		
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		iv_guide.setOnClickListener(this);
		iv_return_current_loc.setOnClickListener(this);

		// 监听下拉
		dragView
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						getData();
					}
				});
	}

	/**
	 * 设置头部 尾部
	 */
	public void initHeadFooterView() {
		// Looks up the header views by id inside headview and makes the header star bar
		// display-only.
		iv_shopImg_big = (ImageView) headview.findViewById(R.id.iv_shopImg);
		tv_shopScore = (TextView) headview.findViewById(R.id.tv_shopScore);
		tv_shopCommentItems = (TextView) headview
				.findViewById(R.id.tv_shopCommentItems);
		tv_shopWorkTime = (TextView) headview.findViewById(R.id.tv_shopWorkTime);
		starBar = (StarBar) headview.findViewById(R.id.starBar);
		starBar.setTouchable(false);
	}

	/**
	 * 设置商铺简要信息
	 * 
	 * @param bean
	 */
	public void setShopInfo(ChildShopBean bean) {
		// A null bean is ignored and leaves the current shop and panel as they are. Otherwise
		// shopBean is replaced, the call icon rebound, both images loaded when the image URL is
		// non-empty, and the text fields filled.
		if (bean != null) {
			shopBean = bean;
			if (shopBean != null) {
				setTopRightImg(0, R.drawable.nearshop_contact_icon,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Dialog getDialog = new CallPhoneDialog()
										.getDialog(SearchMapActivity.this,
												shopBean.getTitle(),
												shopBean.getPhone());
								getDialog.show();
							}
						});
			} else {
				setTopRightBtnSatate(View.GONE, null);
			}
			if (!StringUtil.isNullOrEmpty(bean.getMimg())) {
				TyhcApplication.getImageLoader().get(
						bean.getMimg(),
						ImageLoader.getImageListener(iv_shopImg,
								R.drawable.shopimg_default,
								R.drawable.shopimg_default));
				TyhcApplication.getImageLoader().get(
						bean.getMimg(),
						ImageLoader.getImageListener(iv_shopImg_big,
								R.drawable.shopimg_default,
								R.drawable.shopimg_default));
			}
			tv_shopWorkTime.setText("营业时间：" + bean.getBh());
			tv_shopAddr.setText("" + bean.getAddress());
			tv_shopName.setText("" + bean.getTitle());
			tv_shopPhone.setText("" + bean.getPhone());
			// Nearby mode only: plans a walking route from cenpt to this shop. If cenpt is still
			// null, searchProcess shows a toast instead.
			if(!"查看地图".equals(from)){
				searchProcess(cenpt, new LatLng(bean.getLatitude(), bean.getLongitude()));
			}
		}

	}

	@Override
	protected void onStop() {
		// Paired with onStart, which registers the listener and restarts the service on each
		// return to the foreground.
		locationService.unregisterListener(listener);
		locationService.stop();
		// 停止定位服务
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The service instance is the application's field; registering here and unregistering in
		// onStop keeps one registration per start.
		locationService = ((TyhcApplication) getApplication()).locationService;
		locationService.registerListener(listener);
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		locationService.start();
	}

	/**
	 * PermissionGen calls this when request code 100 is granted. It opens SearchShopPoiActivity
	 * for a result with the same code, which onActivityResult handles.
	 */
	@PermissionSuccess(requestCode = 100)
	public void openCamera() {
		Intent intent = new Intent(SearchMapActivity.this,
				SearchShopPoiActivity.class);
		startActivityForResult(intent, 100);

	}

	/**
	 * Called by PermissionGen when location permission for request 100 is denied.
	 */
	@PermissionFail(requestCode = 100)
	public void failOpenCamera() {
		Toast.makeText(SearchMapActivity.this, "定位权限获取失败，请进入设置-应用管理界面手动开启定位权限",
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * Hands the grant result to PermissionGen, which calls the method annotated for the matching
	 * request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		PermissionGen.onRequestPermissionsResult(this, requestCode,
				permissions, grantResults);
	}

	/**
	 * Empties only the overlayOptions list, not the map, then adds one marker carrying the current
	 * shopBean. The parameter cenpt shadows the field. Recentering at zoom 9 happens only in view
	 * mode.
	 */
	public void setMapCenter(LatLng cenpt, int ico) {
		overlayOptions.clear();
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(ico);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopBean", shopBean);
		OverlayOptions options = new MarkerOptions().position(cenpt).icon(
				bitmap).extraInfo(bundle);
		overlayOptions.add(options);
		map.addOverlay(options);
		if("查看地图".equals(from)){
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(9)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			map.setMapStatus(mMapStatusUpdate);
		}

	}

	/**
	 * Queries the cloud table within radius 30000 of cenpt, which must be set. The location string
	 * is longitude first, e.g. cenpt (39.9, 116.4) gives "116.4,39.9". Results arrive in
	 * onGetSearchResult.
	 */
	public void searchCityCloud() {
		NearbySearchInfo info = new NearbySearchInfo();
		info.ak = "YOUR_BAIDU_AK";
		info.geoTableId = 164455;
		info.radius = 30000;
		info.location = cenpt.longitude + "," + cenpt.latitude;
		CloudManager.getInstance().nearbySearch(info);
	}

	/**
	 * Asks for one record by uid; its callback onGetDetailSearchResult does nothing with the
	 * result.
	 */
	public void searchForIdLbs(int uid) {
		DetailSearchInfo info = new DetailSearchInfo();
		info.ak = "YOUR_BAIDU_AK";
		info.geoTableId = 164455;
		info.uid = uid;
		CloudManager.getInstance().detailSearch(info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Asks for fine location; on grant PermissionGen calls openCamera.
		case R.id.tv_searchShop:
			// 申请定位权限，成功后执行openCamera
			PermissionGen.needPermission(SearchMapActivity.this, 100,
					Manifest.permission.ACCESS_FINE_LOCATION);
			break;
		case R.id.iv_guide:
			pumpGuideDialog();
			break;
		// Recenters on cenpt at zoom 9, the same view setMapCenter and onGetSearchResult use.
		case R.id.iv_return_current_loc:
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(9)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			map.setMapStatus(mMapStatusUpdate);
			break;
		// Leaves the comment form and refreshes the list.
		case R.id.iv_close:
			rl_comment.setVisibility(View.VISIBLE);
			scroll_submit_comment.setVisibility(View.GONE);
			getData();
			break;
		case R.id.tv_comment:
			checkCanComment();
			break;
		case R.id.btn_submit_comment:
			submitComment();
			break;
		default:
			break;
		}

	}
	private Dialog dialog;
	private ListView lv_open_map;
	private TextView tv_cancle;
	/**
	 * Builds a dialog of navigation apps. The Gravity.CENTER call is overridden by wl.gravity =
	 * BOTTOM, and the attributes are applied both before and after show. The list is filled by
	 * getMapAppList after the views are found.
	 */
	private void pumpGuideDialog(){
		View view = View.inflate(this, R.layout.dialog_open_map, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置居中
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f; // dialog背景透明度
		wl.gravity = Gravity.BOTTOM;
		wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		// 设置背景模糊
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		lv_open_map = (ListView) view.findViewById(R.id.lv_open_map);
		tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		getMapAppList();
	}
	/**
	 * Labels shown by MapListAdapter. onItemClick matches on the label text, so positions follow
	 * the order they are added.
	 */
	List<String> apps = new ArrayList<String>();
	/**
	 * Rebuilt on every dialog. The first two labels appear only when their packages are installed,
	 * the third always. For example, with only com.baidu.BaiduMap installed the list has two
	 * entries and position 1 is the web option.
	 */
	private void getMapAppList(){
		apps.clear();
		if(Constant.isInstallPackage("com.baidu.BaiduMap")){
			apps.add("百度地图");
		}
		if(Constant.isInstallPackage("com.autonavi.minimap")){
			apps.add("高德地图");
		}
		apps.add("腾讯地图");
		lv_open_map.setAdapter(new MapListAdapter());
		lv_open_map.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if("百度地图".equals(apps.get(position))){
					Intent i1 = new Intent();
					i1.setData(Uri.parse("baidumap://map/direction?origin=name:我的位置|latlng:"+shopBean.getLatitude()+","+shopBean.getLongitude()
							+"&destination=name:"+shopBean.getAddress()+"&mode=transit&sy=3&index=0&target=1"));
					startActivity(i1);
				}else if("高德地图".equals(apps.get(position))){
					// Starts from cenpt and ends at the selected shop; the launch itself is done
					// by Constant.openGaoDeMap.
					Constant.openGaoDeMap(SearchMapActivity.this,cenpt.latitude, cenpt.longitude,shopBean.getLatitude(), shopBean.getLongitude(),
							"我的位置",shopBean.getAddress());
				}
				// A separate if, but the labels differ, so at most one branch runs per tap. This
				// branch opens a bus route page in WebClientActivity from cenpt to the shop.
				if("腾讯地图".equals(apps.get(position))){
					Intent it = new Intent();
					it.setClass(SearchMapActivity.this,WebClientActivity.class);
					it.putExtra("webTag", "腾讯地图");
					it.putExtra("url", "http://apis.map.qq.com/uri/v1/routeplan?type=bus&from=我的位置&fromcoord="+cenpt.latitude+","+cenpt.longitude
					+"&to="+shopBean.getAddress()+"&tocoord="+shopBean.getLatitude()+","+shopBean.getLongitude()
					+"&policy=1&referer=com.obtabex.marketmanager");
					startActivity(it);
				}
			}
		});
	}
	/**
	 * 发起步行路线规划搜索
	 * 
	 * @param startLat 起点
	 * @param endLat 终点
	 */
	private void searchProcess(LatLng startLat,LatLng endLat) {
		if(startLat!=null&&endLat!=null){
			iv_guide.setVisibility(View.VISIBLE);
			PlanNode stNode = PlanNode.withLocation(startLat);
			PlanNode enNode = PlanNode.withLocation(endLat);
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode)
					.to(enNode));
		}else{
			Toast.makeText(this, "没有选择起始点和终点", Toast.LENGTH_SHORT).show();
		}
	
		
	}

	@Override
	public void onGetCloudRgcResult(CloudRgcResult result, int error) {
	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int err) {
	}

	/**
	 * True when the user has picked a shop by marker tap or by returning from the search screen,
	 * so the next onGetSearchResult keeps it instead of selecting the first result. It is reset
	 * after each result.
	 */
	private boolean hasTarget = false;

	/**
	 * Every POI gets a marker with a ChildShopBean built from its extras, and the markers are
	 * appended to overlayOptions, which the next setMapCenter clears. A null result or null list
	 * changes nothing.
	 */
	@Override
	public void onGetSearchResult(CloudSearchResult result, int err) {
		if (result != null && result.poiList != null
				&& result.poiList.size() > 0) {
			dragView.setVisibility(View.VISIBLE);
			Log.d("附近门店",
					"onGetSearchResult, result length: " + result.poiList.size());
			BitmapDescriptor bd = BitmapDescriptorFactory
					.fromResource(R.drawable.poi_loc_icon);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (CloudPoiInfo info : result.poiList) {
				System.out.println(info.toString());
				LatLng ll = new LatLng(info.latitude, info.longitude);
				ChildShopBean bean = new ChildShopBean();
				bean.setAddress(info.address);
				bean.setBh(info.extras.get("bh") + "");
				bean.setLatitude(info.latitude);
				bean.setLongitude(info.longitude);
				bean.setMimg(info.extras.get("memberimg") + "");
				bean.setMid(info.extras.get("memberid") + "");
				bean.setPhone(info.extras.get("phone") + "");
				bean.setTitle(info.title);

				Bundle bundle = new Bundle();
				bundle.putSerializable("shopBean", bean);
				OverlayOptions oo = new MarkerOptions().icon(bd).position(ll)
						.extraInfo(bundle);
				overlayOptions.add(oo);
				map.addOverlay(oo);
				builder.include(ll);
			}
			// With nothing picked, the first POI becomes the selected shop, and setShopInfo also
			// plans the route to it.
			if(!hasTarget){
				Map<String, Object> hashMap = result.poiList.get(0).extras;
				CloudPoiInfo info = result.poiList.get(0);
				ChildShopBean bean = new ChildShopBean();
				bean.setAddress(info.address);
				bean.setBh((String) hashMap.get("bh"));
				bean.setLatitude(info.latitude);
				bean.setLongitude(info.longitude);
				bean.setMimg((String) hashMap.get("memberimg"));
				bean.setMid(hashMap.get("memberid") + "");
				bean.setPhone((String) hashMap.get("phone"));
				bean.setTitle(info.title);
				setShopInfo(bean);
			}
			hasTarget = false;
			
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(9)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			map.setMapStatus(mMapStatusUpdate);
			
		} else if (result != null && result.poiList != null && result.poiList.size() == 0) {
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(9)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			map.setMapStatus(mMapStatusUpdate);
			dragView.setVisibility(View.GONE);
		}
	}

	/**
	 * 检查是否能评论
	 */
	public void checkCanComment() {
		// Logged-out users are sent to LoginActivity, but the check request below is still sent.
		if (!TyhcApplication.isLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		if (!sweet.isShowing()) {
			sweet.show();
		}
		// getResult builds the POST with the user's id, and parse handles the response text. Code
		// 200 means commenting is allowed and switches to the form; any other code shows the
		// server message, and a parse failure is only printed.
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 200) {
							rl_comment.setVisibility(View.GONE);
							scroll_submit_comment.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(SearchMapActivity.this,
									jsonObject.getString("message"),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", "" + TyhcApplication.userbean
						.getUserId()));
				// 这里返回的是字符串
				return HttpEntity.doPostLocal("index.php?r=sdiscuss/is", paras);
			}
		});
	}

	/**
	 * Loads comments for shopBean's mid. On code 200 the list is replaced and the header shows
	 * "sum" as score and stars with "count" in brackets, e.g. sum 4.5 and count "12" show 4.5,
	 * four and a half stars and "(12)".
	 */
	public void getData() {
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 200) {
							ArrayList<NearShopCommentBean> beans = new Gson()
									.fromJson(jsonObject.getString("data"),
											new TypeToken<ArrayList<NearShopCommentBean>>() {
											}.getType());
							comments.clear();
							comments.addAll(beans);
							commentAdapter.notifyDataSetChanged();
							double score = jsonObject.getDouble("sum");
							String count = jsonObject.getString("count");
							tv_shopScore.setText(score + "");
							starBar.setStarMark((float) score);
							tv_shopCommentItems.setText("("
									+ count + ")");
						} else {
							Toast.makeText(SearchMapActivity.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("mid", shopBean.getMid()));
				return HttpEntity.doPostLocal("index.php?r=sdiscuss/list",
						paras);
			}
		});
	}

	/**
	 * 提交评论信息
	 */
	public void submitComment() {
		// 服务态度
		final int manner_score = (int) sb_give_manner_score.getStarMark();
		// 产品质量
		final int product_score = (int) sb_give_product_score.getStarMark();
		// 评论信息
		final String content = edt_add_content.getText().toString();
		// Both ratings must be at least one whole star and the text non-empty; a mark such as 3.0
		// is sent as 3. On success the form closes and getData reloads the list.
		if (manner_score != 0 && product_score != 0
				&& !StringUtil.isEmpty(content)) {
			if (!sweet.isShowing()) {
				sweet.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					if (!StringUtil.isNullOrEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == 200) {
								rl_comment.setVisibility(View.VISIBLE);
								scroll_submit_comment.setVisibility(View.GONE);
								getData();
							} else {
								Toast.makeText(SearchMapActivity.this,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("mid", shopBean.getMid()));
					paras.add(new Pair("manner", manner_score + ""));
					paras.add(new Pair("quality", product_score + ""));
					paras.add(new Pair("discuss", content + ""));
					paras.add(new Pair("uid", TyhcApplication.userbean
							.getUserId() + ""));
					return HttpEntity.doPostLocal("index.php?r=sdiscuss/index",
							paras);
				}
			});

		} else {
			Toast.makeText(SearchMapActivity.this, "评论信息填写不完整",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from SearchShopPoiActivity carries the chosen shop. hasTarget keeps it
		// selected through the next search result, drawMap runs only when a location fix has set
		// cenpt, and setShopInfo plans the route.
		if (requestCode == 100 && resultCode == 1) {
			shopBean = (ChildShopBean) data.getSerializableExtra("shopBean");
			if (shopBean != null) {
				dragView.setVisibility(View.VISIBLE);
				setTopRightImg(0, R.drawable.nearshop_contact_icon,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Dialog getDialog = new CallPhoneDialog()
										.getDialog(SearchMapActivity.this,
												shopBean.getTitle(),
												shopBean.getPhone());
								getDialog.show();
							}
						});
			} else {
				setTopRightBtnSatate(View.GONE, null);
			}
			//初始化百度云
			CloudManager.getInstance().init(this);
			hasTarget = true;
			setTitle(shopBean.getTitle());
			setLabel(shopBean.getTitle());
			if (cenpt != null) {
				drawMap(cenpt,R.drawable.own_loc_icon);
			}
			setShopInfo(shopBean);
		}
	}

	private LocationReceiver receiver;

	/**
	 * Releases what onCreate set up: the location broadcast receiver, the route planner and the
	 * map view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		bmapView.onDestroy();
	}

	/**
	 * Shared marker list. The anonymous OverlayManager reads it, setMapCenter clears it down to
	 * the center marker, and onGetSearchResult appends shop markers.
	 */
	List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();

	/**
	 * map.clear removes every overlay, including any drawn route. The center marker is then
	 * re-added and a new nearby search starts.
	 */
	public void drawMap(LatLng cenpt, int ico) {
		map.clear();
			setMapCenter(cenpt, ico);
		searchCityCloud();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the CloudManager init calls in onCreate, onActivityResult and onResume.
		CloudManager.getInstance().destroy();
		
	}

	/**
	 * Nearby mode only, since view mode never queries the cloud.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!"查看地图".equals(from)) {
			CloudManager.getInstance().init(this);
		}
	}

	// 路线规划结果
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	private TextView popupText = null;
	WalkingRouteResult nowResultwalk = null;

	@Override
	public void onGetBikingRouteResult(BikingRouteResult arg0) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult arg0) {
	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult arg0) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {
	}

	/**
	 * Errors show a toast. More than one line opens a picker dialog, exactly one is drawn at once,
	 * and zero lines are only logged.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if(result.getRouteLines().size() > 1){
            nowResultwalk = result;
            MyTransitDlg myTransitDlg = new MyTransitDlg(this,
                    result.getRouteLines(),
                    RouteLineAdapter.Type.WALKING_ROUTE);
            myTransitDlg.setOnItemInDlgClickLinster(new OnItemInDlgClickListener() {
				public void onItemClick(int position) {
					route = nowResultwalk.getRouteLines().get(position);
					MyWalkingRouteOverlay overlay = new MyWalkingRouteOverlay(map);
	                // The route overlay replaces the marker listener set in onCreate, so
	                // shop-marker taps no longer reach overlayManager afterwards.
	                map.setOnMarkerClickListener(overlay);
	                routeOverlay = overlay;
	                overlay.setData(nowResultwalk.getRouteLines().get(position));
	                overlay.addToMap();
	                overlay.zoomToSpan();
				}
            	
            });
            myTransitDlg.show();
			}else if(result.getRouteLines().size() == 1){
				// 直接显示
				route = result.getRouteLines().get(0);
				route.setStarting(null);route.setTerminal(null);
				MyWalkingRouteOverlay overlay = new MyWalkingRouteOverlay(map);
                map.setOnMarkerClickListener(overlay);
                routeOverlay = overlay;
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            } else {
                Log.d("route result", "结果数<0");
            }
            
		}

	}
	
	/**
	 * Uses the own-location icon for the start and the shop icon for the end, matching the markers
	 * drawn elsewhere in this activity.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.own_loc_icon);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.poi_loc_icon);
        }
    }
	/**
	 * Lists route lines through RouteLineAdapter. A tap forwards the position to
	 * onItemInDlgClickListener, which must be set before show, and then dismisses.
	 */
	class MyTransitDlg extends Dialog {

        private List<? extends RouteLine> mtransitRouteLines;
        private ListView transitRouteList;
        private RouteLineAdapter mTransitAdapter;

        OnItemInDlgClickListener onItemInDlgClickListener;

        public MyTransitDlg(Context context, int theme) {
            super(context, theme);
        }

        public MyTransitDlg(Context context, List<? extends RouteLine> transitRouteLines,
                RouteLineAdapter.Type type) {
            // requestWindowFeature runs here because it must come before setContentView, which
            // happens in onCreate.
            this(context, 0);
            mtransitRouteLines = transitRouteLines;
            mTransitAdapter = new RouteLineAdapter( context, mtransitRouteLines , type );
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_transit_dialog);
            transitRouteList = (ListView) findViewById(R.id.transitList);
            transitRouteList.setAdapter(mTransitAdapter);
            transitRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    onItemInDlgClickListener.onItemClick(position);
                    dismiss();
                }

            });
        }

        public void setOnItemInDlgClickLinster(OnItemInDlgClickListener itemListener) {
            onItemInDlgClickListener = itemListener;
        }

    }
	/**
	 * Receives the index of the route line picked in MyTransitDlg.
	 */
	interface OnItemInDlgClickListener {
        public void onItemClick(int position);
    }
	/**
	 * Shows the apps labels, one TextView per row.
	 */
	class MapListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) LayoutInflater.from(SearchMapActivity.this).inflate(R.layout.item_open_map, null);
			view.setText(apps.get(position));
			return view;
		}
		
	}

	class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.action.location".equals(intent.getAction())) {
				// Missing extras default to 0, and a coordinate of 0 is later treated as no fix.
				latitude = intent.getDoubleExtra("latitude", 0);
				longitude = intent.getDoubleExtra("longitude", 0);
				int error = intent.getIntExtra("error_code", 0);
				switch (error) {
				// This code opens a dialog whose confirm button opens the system location
				// settings.
				case 62:
					final Dialog pumpDialog = Custom_dialog.pumpDialog(
							SearchMapActivity.this, "温馨提示",
							"手机定位服务未开启，不能定位", "取消", "开启位置服务");
					Custom_dialog
							.setConfirmListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							});
					Custom_dialog
							.setCancleListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									pumpDialog.dismiss();
								}
							});
					break;
				case 63:
					Toast.makeText(SearchMapActivity.this,
							"网络不通导致定位失败，请检查网络是否通畅", 1).show();
					break;

				case 167:
					Toast.makeText(SearchMapActivity.this, "服务端网络定位失败",
							1).show();
					break;

				default:
					// The service stops after one accepted fix, so each onStart yields a single
					// fix. With a shop selected, the distance to it is shown, e.g. 1234.5 shows as
					// "1234.5m". With no shop, the fix becomes cenpt and starts the nearby search.
					locationService.stop();
					if (latitude != 0 && longitude != 0) {
						if (shopBean != null) {
							// 计算得到两点之间的距离
							double distance = DistanceUtil.getDistance(
									new LatLng(latitude, longitude),
									new LatLng(shopBean.getLatitude(),
											shopBean.getLongitude()));
							tv_distance.setText(distance + "" + "m");
						} else {
							cenpt = new LatLng(latitude, longitude);
							drawMap(cenpt, R.drawable.own_loc_icon);
						}
					} else {
						Toast.makeText(SearchMapActivity.this,
								"定位信息获取失败,请检查网络状态", 0).show();
					}
					break;
				}
			}
		}
	}
}
