/*
 * Lets the user pick a shop from a location-based cloud table and returns it to the caller.
 * onCreate starts location updates; the first usable fix records the coordinates and city, stops
 * updates and runs a nearby search. The confirm button runs a keyword search limited to that city.
 * Both searches report through onGetSearchResult, which replaces lbsLists, the list shared with
 * NearShopPoiAdapter. Tapping a row turns the chosen CloudPoiInfo into a ChildShopBean and
 * finishes with result code 1.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.LocalSearchInfo;
import com.baidu.mapapi.cloud.NearbySearchInfo;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.adapter.NearShopPoiAdapter;
import com.obtabex.marketmanager.bean.ChildShopBean;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class SearchShopPoiActivity extends Activity implements View.OnClickListener,
		CloudListener {

	@ViewInject(R.id.lv_nearShopList)
	ListView lv_nearShopList;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;
	@ViewInject(R.id.edt_shop_name)
	EditText edt_shop_name;
	@ViewInject(R.id.btn_confirm)
	Button btn_confirm;
	@ViewInject(R.id.iv_delInput)
	ImageView iv_delInput;

	/**
	 * Set only by a usable location fix; until then ll and city stay null and the keyword search
	 * refuses to run.
	 */
	private LatLng ll;
	private String city;
	/**
	 * Only onGetSearchResult changes its contents; the adapter draws from it and the item click
	 * reads it by row position.
	 */
	private List<CloudPoiInfo> lbsLists = new ArrayList<CloudPoiInfo>();
	private NearShopPoiAdapter nearShopPoiAdapter;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClientOption mOption;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop_poi);

		ViewUtils.inject(this);
		Constant.setStateBarColor(SearchShopPoiActivity.this, R.color.white);

		// The activity is itself the CloudListener, so nearby, keyword and detail results arrive
		// in its on...Result methods.
		CloudManager.getInstance().init(SearchShopPoiActivity.this);
		initView();

		// 定位初始化
		mLocClient = new LocationClient(this);
		// The listener must be registered before start so the first fix is delivered.
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(getDefaultLocationClientOption());
		mLocClient.start();

	}

	/**
	 * Built once and cached in mOption: high-accuracy fixes in bd09ll coordinates every 3000 ms,
	 * with address data included, which is what supplies the city that the keyword search needs.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mOption.setCoorType("bd09ll");
			mOption.setScanSpan(3000);
			mOption.setIsNeedAddress(true);
			mOption.setIsNeedLocationDescribe(true);
			mOption.setNeedDeviceDirect(false);
			mOption.setLocationNotify(false);
			mOption.setIgnoreKillProcess(true);
			mOption.setIsNeedLocationDescribe(true);
			mOption.setIsNeedLocationPoiList(true);
			mOption.SetIgnoreCacheException(false);
		}
		return mOption;
	}

	private void initView() {
		nearShopPoiAdapter = new NearShopPoiAdapter(this, lbsLists);
		lv_nearShopList.setAdapter(nearShopPoiAdapter);
		lv_nearShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the position fields and the extras keys bh, memberimg, memberid and phone
				// into the bean; memberid becomes a string by concatenation, so a numeric 12
				// becomes "12" and a missing key becomes "null".
				ChildShopBean shopBean=new ChildShopBean();
				CloudPoiInfo poiInfo = lbsLists.get(position);
				Map<String, Object> extras = poiInfo.extras;
				shopBean.setAddress(poiInfo.address);
				shopBean.setBh((String)extras.get("bh"));
				shopBean.setLatitude(poiInfo.latitude);
				shopBean.setLongitude(poiInfo.longitude);
				shopBean.setMimg((String)extras.get("memberimg"));
				shopBean.setMid(extras.get("memberid")+"");
				shopBean.setPhone((String)extras.get("phone"));
				shopBean.setTitle(poiInfo.title);
				Intent data=new Intent();
				data.putExtra("shopBean", shopBean);
				// The caller receives result code 1 with the bean under the "shopBean" extra;
				// finish then closes the picker.
				setResult(1, data);
				finish();
			}
		});

		iv_back.setOnClickListener(this);
		iv_delInput.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		edt_shop_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear-input button is shown only while the field holds text.
				String shopname = s.toString();
				if (shopname.length() == 0) {
					// 清空输入按钮效果
					iv_delInput.setVisibility(View.GONE);
				} else {
					iv_delInput.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			// The three failure types only show a toast and leave the client running, so another
			// fix is tried on the next 3000 ms scan; every other type is treated as a usable fix.
			switch (location.getLocType()) {
			// 定位依据不足导致定位失败
			case BDLocation.TypeCriteriaException:
				Toast.makeText(SearchShopPoiActivity.this,
						"无法获取有效定位依据导致定位失败，请查看您手机的定位服务总开关是否开启",
						Toast.LENGTH_LONG).show();
				break;
			// 网络异常导致定位失败
			case BDLocation.TypeNetWorkException:
				Toast.makeText(SearchShopPoiActivity.this,
						"网络不通导致定位失败，请检查网络是否通畅",
						Toast.LENGTH_LONG).show();
				break;
			// 服务器定位失败
			case BDLocation.TypeServerError:
				Toast.makeText(SearchShopPoiActivity.this,
						"服务端网络定位失败", Toast.LENGTH_LONG).show();
				break;
			default:
				// Stopping on the first usable fix means the nearby search runs only once per
				// screen.
				mLocClient.stop();
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				// Kept in fields so the city can later limit the keyword search.
				ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				city = location.getCity();
				searchCityCloud(ll.latitude, ll.longitude);
				break;
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Searches within a radius of 30000 around the given point; the location string puts longitude
	 * first, so latitude 31.2 and longitude 121.4 become "121.4,31.2".
	 */
	public void searchCityCloud(double latitude, double longitude) {
		// 周边检索
		NearbySearchInfo nearbySearchInfo;
		// AK，必填
		nearbySearchInfo = new NearbySearchInfo();
		nearbySearchInfo.ak = "YOUR_BAIDU_LBS_AK";
		// 数据表id，必填
		nearbySearchInfo.geoTableId = 164455;
		nearbySearchInfo.radius = 30000;
		nearbySearchInfo.location = longitude + "," + latitude;
		CloudManager.getInstance().nearbySearch(nearbySearchInfo);
	}

	/**
	 * 开始本地检索
	 */
	public void searchKeywords(String city) {
		// Repeats the checks made in onClick: an empty name or a missing city only shows a toast
		// and sends no request.
		String shopName = edt_shop_name.getText().toString();
		if (StringUtil.isEmpty(shopName)) {
			Toast.makeText(SearchShopPoiActivity.this, "您还没有输入需查询的店铺名",
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(city)) {
			Toast.makeText(SearchShopPoiActivity.this, "尚未获取城市信息，无法进行区域检索",
					Toast.LENGTH_SHORT).show();
		} else {
			LocalSearchInfo info = new LocalSearchInfo();
			info.ak = "YOUR_BAIDU_LBS_AK";
			// 数据表id，必填
			info.geoTableId = 164455;
			// The query is the typed shop name, restricted to the located city as the region, with
			// no tag filter.
			info.tags = "";
			info.q = shopName;
			info.region = city;
			CloudManager.getInstance().localSearch(info);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:

			// Both the shop name and the located city are required before the keyword search
			// starts.
			String shopName = edt_shop_name.getText().toString();
			if (StringUtil.isEmpty(shopName)) {
				Toast.makeText(SearchShopPoiActivity.this, "您还没有输入店铺名称",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isEmpty(city)) {
				Toast.makeText(SearchShopPoiActivity.this, "没有获取到当前城市信息，不能搜索",
						Toast.LENGTH_SHORT).show();
				return;
			}
			searchKeywords(city);
			break;
		case R.id.iv_delInput:
			// Clearing the text also triggers afterTextChanged, which hides the button as well.
			edt_shop_name.setText("");
			iv_delInput.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult result, int error) {
		// Detail results are only shown as a toast: the shop title when present, otherwise the
		// status value.
		if (result != null) {
			if (result.poiInfo != null) {
				Toast.makeText(SearchShopPoiActivity.this, result.poiInfo.title,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SearchShopPoiActivity.this, "status:" + result.status,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onGetSearchResult(CloudSearchResult result, int error) {
		// A non-empty result replaces the list; a null or empty one clears it so old rows do not
		// stay on screen, then shows a not-found toast.
		if (result != null && result.poiList != null && result.poiList.size() > 0) {
			lbsLists.clear();
			lbsLists.addAll(result.poiList);
			nearShopPoiAdapter.notifyDataSetChanged();
		} else {
			lbsLists.clear();
			nearShopPoiAdapter.notifyDataSetChanged();
			Toast.makeText(SearchShopPoiActivity.this, "您所在的城市内没有搜索到含有该字段的阻击兽授权店",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with init in onResume, so the cloud manager is set up only while the screen is in
		// the foreground.
		CloudManager.getInstance().destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CloudManager.getInstance().init(SearchShopPoiActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering and stopping keep location callbacks from reaching the destroyed activity.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public void onGetCloudRgcResult(CloudRgcResult result, int error) {

	}
}
