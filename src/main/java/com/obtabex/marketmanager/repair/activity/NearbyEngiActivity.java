/*
 * Shows engineers near the device on a Baidu map and details for one chosen engineer in a sliding
 * drawer. A LocationClient reports the position every five minutes. Each report clears the map,
 * centres it and passes the coordinates to loadData, which posts them to the nearby endpoint and
 * adds one marker per engineer, titled with that engineer's uid. Tapping a marker, or loading the
 * first result, runs loadEngineerPjData and loadEngineerData with that uid. These fill the comment
 * list and the name, project and score labels. distanceMap and the shared markView carry state
 * between these steps.
 */
package com.obtabex.marketmanager.repair.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.model.LatLng;
import com.solrolix.widget.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiEngieerPj;
import com.obtabex.marketmanager.bean.ApiEngineerPJtp;
import com.obtabex.marketmanager.bean.ApiNearEngineer;
import com.obtabex.marketmanager.nearshop.MyLocationListener;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.FastHorizontalListView;
import com.obtabex.marketmanager.view.WrappingSlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyEngiActivity extends Parent {

	private MapView mapview;
	private BaiduMap map;
	public LocationClient mLocationClient = null;
	private MyLocationListener myListener = null;
	private LocationClientOption option = null;
	private ImageView gcsPhoto;
	private TextView gcsName;
	private TextView gcsFwxm;
	private TextView gcsPf;
	private WrappingSlidingDrawer dragView;
	private Marker mMarker;
	private View markView;
	private RoundedImageView markImg;
	/**
	 * Maps an engineer uid to the distance string from the nearby response. loadData fills it, and
	 * the marker click handler reads it back through the marker title.
	 */
	private Map<String, String> distanceMap = new HashMap<String, String>();
	private ListView listView;
	private TextView tv_comment;
	private PjListAdpter adpter;
	private TextView distance_txt;
	/**
	 * Gates re-centring of the map on each location fix; nothing shown here sets it to false, so
	 * every fix re-centres.
	 */
	boolean flag = true;
	/**
	 * Page number and page size sent to the comment endpoint; as initialised, each request asks
	 * for the first 8 comments.
	 */
	int page = 1 ;
	int page_size = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_engineer_layout);
		setLabel("附近工程师");
		// Inflated once with no parent. It serves as a reusable template: its image is swapped and
		// then snapshotted into a marker bitmap for each engineer.
		markView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.map_mark_view, null);
		initView();
		setUpView();
		initMapView();
	}

	private void initView() {
		mapview = (MapView) findViewById(R.id.nearby_mapView);
		dragView = (WrappingSlidingDrawer) findViewById(R.id.near_dragView);
		listView = (ListView) findViewById(R.id.lv_comment_list);
		gcsPhoto = (ImageView) findViewById(R.id.iv_shopImg);
		gcsName = (TextView) findViewById(R.id.tv_shopName);
		gcsFwxm = (TextView) findViewById(R.id.tv_shopAddr);
		gcsPf = (TextView) findViewById(R.id.tv_shopPhone);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		distance_txt = (TextView) findViewById(R.id.tv_distance);
		// The comment label is hidden from the start; only the list below it shows reviews.
		tv_comment.setVisibility(View.GONE);
		// markImg lives inside markView, so changing it changes what the next
		// BitmapDescriptorFactory.fromView snapshot draws.
		markImg = (RoundedImageView) markView.findViewById(R.id.map_mark_Img);
	}

	private void setUpView() {
		dragView.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
			}
		});

		adpter = new PjListAdpter();
		listView.setAdapter(adpter);
	}

	private void initMapView() {
		map = mapview.getMap();
		map.setMyLocationEnabled(true);

		mLocationClient = new LocationClient(this); // 实例化LocationClient类
		myListener = new MyLocationListener(this,
				new MyLocationListener.GetLocationListener() {
					@Override
					public void getLacat(double lon, double lat) {
						// Removes every marker from the previous fix, so markers are rebuilt from
						// scratch with each five-minute update. distanceMap is not cleared and
						// keeps older uids.
						map.clear();
						Log.i("IMG", "longitude=" + lon + "---------latitude="
								+ lat);
						// LatLng takes latitude first, while the callback supplies longitude
						// first, so the arguments are swapped here on purpose.
						LatLng point = new LatLng(lat, lon);

						MapStatus ms = new MapStatus.Builder().target(point)
								.zoom(12).build();
						if (flag) {
							MapStatusUpdate mu = MapStatusUpdateFactory
									.newMapStatus(ms);
							map.setMapStatus(mu);
						}
						// Runs on every fix, whether or not the map was re-centred.
						loadData(lon, lat);
					}
				}); // 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5 * 60 * 1000);// 设置发起定位请求的间隔时间为5分钟
		option.setOpenGps(true);
		option.setPriority(1); // 设置定位优先级
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Reads the distance that loadData stored under the marker title, the engineer
				// uid. For example, a stored "350" shows as "350m".
				if(distanceMap != null && distanceMap.size() > 0){
					distance_txt.setText(distanceMap.get(arg0.getTitle()) + "m");
				}
				loadEngineerPjData(arg0.getTitle());
				loadEngineerData(arg0.getTitle());
				// Returning true consumes the click, so the map does not run its own marker-click
				// handling.
				return true;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates while the screen is not visible; onResume restarts them only if
		// the client reports it is not running.
		mLocationClient.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view's resources when the activity is destroyed.
		mapview.onDestroy();
		mapview = null;
	}

	public void loadData(final double lon, final double lat) {
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String res) {
				if (!ValidateUtil.isEmpty(res)) {
					try {
						JSONObject json = new JSONObject(res);
						// The body must be a JSON object whose "data" value is a JSON array of
						// engineers, which Gson then maps to ApiNearEngineer objects.
						String data = json.getString("data");

						Gson gson = new Gson();
						List<ApiNearEngineer> list = gson.fromJson(data,
								new TypeToken<List<ApiNearEngineer>>() {
								}.getType());

						if (list == null || list.size() < 1) {
							// 附近没有工程师
						} else {
							double longitude, latitude;
							for (int i = 0; i < list.size(); i++) {
								// Coordinates arrive as strings, so Double.valueOf parses them;
								// for example, "116.40" becomes 116.4.
								longitude = Double.valueOf(list.get(i)
										.getLongitude());
								latitude = Double.valueOf(list.get(i)
										.getLatitude());
								LatLng point = new LatLng(latitude, longitude);

								// Resets the shared template to the default head icon before each
								// snapshot. Without this, the previous engineer's avatar could
								// appear as the next marker's initial icon.
								markImg.setImageResource(R.drawable.head_icon);

								BitmapDescriptor bd_select = BitmapDescriptorFactory
										.fromView(markView);
								OverlayOptions option = new MarkerOptions()
										.position(point).icon(bd_select)
										.title(list.get(i).getUid());
								// The marker is captured as final so that the asynchronous avatar
								// callback below updates this exact marker.
								final Marker marker = (Marker) map.addOverlay(option);
								TyhcApplication
										.getImageLoader()
										.get(MyConfig.ImgUrl
												+ list.get(i).getAvatar(),
												new ImageLoader.ImageListener() {
													@Override
													public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
														// When the avatar bitmap arrives, it is drawn into
														// the shared template and snapshotted at once for
														// this marker. Both steps must stay together,
														// because markView is shared by every marker.
														if (response.getBitmap() != null) {
															markImg.setImageBitmap(response.getBitmap());
															marker.setIcon(BitmapDescriptorFactory.fromView(markView));
														}
													}

													@Override
													public void onErrorResponse(VolleyError error) {
													}
												});
								distanceMap.put(list.get(i).getUid(),
										list.get(i).getDistance());
								Log.i("IMG",
										MyConfig.ImgUrl
												+ list.get(i).getAvatar());
							}
							// Preselects the first engineer in the response, so the drawer shows
							// that engineer's details and distance without a tap.
							if (list != null && list.size() > 0) {
								loadEngineerPjData(list.get(0).getUid());
								loadEngineerData(list.get(0).getUid());
								distance_txt.setText(list.get(0).getDistance() + "m");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("longitude", "" + lon));
				paras.add(new Pair("latitude", "" + lat));
				// Posts the longitude and latitude as strings, for example "116.4" and "39.9", to
				// the nearby endpoint.
				return HttpEntity.doPostLocal("index.php?r=snipe/repair/nearby", paras);
			}
		});
	}

	public void loadEngineerPjData(final String gcsid) {
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String res) {
				if (!ValidateUtil.isEmpty(res)) {
					try {
						JSONObject json = new JSONObject(res);
						String data = json.getString("data");

						Gson gson = new Gson();
						List<ApiEngieerPj> list = gson.fromJson(data,
								new TypeToken<List<ApiEngieerPj>>() {
								}.getType());

						// Replaces the list contents rather than appending, so the drawer only
						// ever shows comments for the most recently requested engineer.
						adpter.removeAll();
						adpter.addCollection(list);
						adpter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", gcsid));
				paras.add(new Pair("page", "" + page));
				paras.add(new Pair("page_size", "" + page_size));
				return HttpEntity.doPostLocal("index.php?r=snipe/repair/comment", paras);
			}
		});
	}

	public void loadEngineerData(final String gcsid) {
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {

			@Override
			public void parse(String res) {
				if (!ValidateUtil.isEmpty(res)) {
					try {
						JSONObject json = new JSONObject(res);
						String data = json.getString("data");

						JSONObject obj = new JSONObject(data);
						// getString throws JSONException when a key is missing. Even these unread
						// fields must be present, otherwise the catch below is reached and no
						// label is updated.
						obj.getString("uid");
						String name = obj.getString("name");
						String avatar = obj.getString("avatar");
						String total_mark = obj.getString("total_mark");
						String repair_info = obj.getString("repair_info");
						obj.getString("level");
						obj.getString("label");
						obj.getString("education");
						obj.getString("is_deposit");
						obj.getString("age");

						TyhcApplication.getImageLoader().get(
								MyConfig.ImgUrl + avatar,
								ImageLoader.getImageListener(gcsPhoto, 0, 0));
						gcsName.setText("工程师：" + name);
						gcsFwxm.setText("维修项目:" + repair_info);
						gcsPf.setText("评分" + total_mark);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", gcsid));
				return HttpEntity.doPostLocal("index.php?r=snipe/repair/detail", paras);
			}
		});
	}

	/**
	 * Binds one review per row: the reviewer line, the comment text and an optional horizontal
	 * strip of comment photos.
	 */
	class PjListAdpter extends ListAdapter {

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the view tag, which avoids repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getApplicationContext()).inflate(
								R.layout.nearby_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tv1 = (TextView) convertView
						.findViewById(R.id.nearby_item_des);
				viewHolder.layout = (FastHorizontalListView) convertView
						.findViewById(R.id.nearby_item_horizontalListView);
				viewHolder.tv2 = (TextView) convertView
						.findViewById(R.id.nearby_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiEngieerPj apiEngieerPj = (ApiEngieerPj) getItem(position);
			String Name = apiEngieerPj.getName();
			String comment = apiEngieerPj.getComment();
			String is_anonymity = apiEngieerPj.getIs_anonymity();
			apiEngieerPj.getCreate_at();
			// An is_anonymity value of exactly "1" hides the reviewer's name; any other value,
			// including null, shows it.
			if ("1".equals(is_anonymity)) {
				viewHolder.tv2.setText("———匿名");
			} else {
				viewHolder.tv2.setText("———" + Name);
			}
			viewHolder.tv1.setText(comment);
			List<ApiEngineerPJtp> comment_images = apiEngieerPj.getComment_images();
			// A photo strip appears only when there is at least one image. Each bind creates a
			// fresh PhotoListAdpter, so a recycled row never keeps the previous review's photos.
			if(comment_images !=null && comment_images.size() != 0){
				viewHolder.layout.setVisibility(View.VISIBLE);
				PhotoListAdpter listAdpter = new PhotoListAdpter();
				viewHolder.layout.setAdapter(listAdpter);
				listAdpter.addCollection(comment_images);
				listAdpter.notifyDataSetChanged();
			}else{
				viewHolder.layout.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView tv1, tv2;
			FastHorizontalListView layout;

		}
	}

	/**
	 * Fills a comment's photo strip with one image per ApiEngineerPJtp.
	 */
	class PhotoListAdpter extends ListAdapter {

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getApplicationContext()).inflate(
								R.layout.repair_phone_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.repair_phone_item_txt);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.repair_phone_item_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiEngineerPJtp apiEngineerPJtp = (ApiEngineerPJtp) getItem(position);
			// The shared item layout has a text slot and an image slot; here only the image is
			// used.
			viewHolder.textView.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			// The launcher icon is the placeholder shown while the image loads; the 0 error
			// resource sets nothing on failure.
			TyhcApplication.getImageLoader().get(CommenUtil.getImgUrl(apiEngineerPJtp.getImage()),
					ImageLoader.getImageListener(viewHolder.imageView, R.drawable.ic_launcher, 0));
			return convertView;
		}

		class ViewHolder {
			TextView textView; ImageView imageView;
		}
	}

}
