/*
 * Shows a phone-repair model picker: a left list of phone types loaded from the server and a right
 * expandable list of that type's models, whose children are colours. Clicking a left row stores
 * its index in leftPosition and rebuilds the right adapter, and the group and child click handlers
 * later read that index to rebuild the chosen path. A final choice either opens AddProblemActivity
 * (when the "wherecome" extra is "sjwx") or is returned to the caller. In parallel, one location
 * fix supplies the current city, and after it a server city list is appended to the same list for
 * Parent's spinner.
 */
package com.obtabex.marketmanager.repair.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiCity;
import com.obtabex.marketmanager.bean.ApiPhoneChilds;
import com.obtabex.marketmanager.bean.ApiPhoneType;
import com.obtabex.marketmanager.bean.ApiTypeChild;
import com.obtabex.marketmanager.nearshop.MyLocationListener;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.repair.adpter.PhoneTypeAdpter;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机维修页面
 * 
 */
public class RepairPhoneActivity extends Parent {

	/**
	 * Shown only when the screen is opened with "wherecome" set to "sjwx".
	 */
	private LinearLayout topLayout;

	private ListView leftListView;
	private ExpandableListView rightListView;
	private LeftListAdpter leftadpter;
	private PhoneTypeAdpter rightListAdpter;

	/**
	 * Assigned only in loadData's parse; leftPosition and the right list's group positions index
	 * into it.
	 */
	private List<ApiPhoneType> datas;
	
	//定位相关
	public LocationClient mLocationClient = null;
	private MyLocationListener myListener = null;
	private LocationClientOption option = null;
	
	/**
	 * Index of the last clicked left row; the group and child handlers rely on it matching the
	 * entry the right adapter was built from.
	 */
	private int leftPosition = 0;
	/**
	 * Set after the first location fix so later callbacks add no second city and start no second
	 * city request.
	 */
	private boolean isLocat = false;
	
	/**
	 * Spinner entries: the located city is added first, then the server's cities are appended
	 * after it by loadCityData.
	 */
	private List<String> list = new ArrayList<String>();
	
	/**
	 * Highlight state per left row; after a click exactly one row is true, and a missing key
	 * counts as not selected.
	 */
	private Map<Integer, Boolean> selectSatues = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_phone_layout);
		setLabel("手机维修");
		initView();
		setUpView();
		loadData();
		initLoacation();
	}

	/**
	 * Any "wherecome" other than "sjwx", including none, hides the top layout and relabels the
	 * screen so it acts as a picker that returns its result.
	 */
	public void initView() {
		topLayout = (LinearLayout) findViewById(R.id.repair_phone_toplayout);
		leftListView = (ListView) findViewById(R.id.repair_phone_leftlist);
		rightListView = (ExpandableListView) findViewById(R.id.repair_phone_rightlist);
		if("sjwx".equals(getIntent().getStringExtra("wherecome"))){
			topLayout.setVisibility(View.VISIBLE);
		}else{
			topLayout.setVisibility(View.GONE);
			setLabel("型号选择");
			setSprinnerGone();
		}
	}

	public void setUpView() {
		leftadpter = new LeftListAdpter();
		leftListView.setAdapter(leftadpter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears every row, then marks the clicked one; clicking row 2 of 4 gives
				// {0=false, 1=false, 2=true, 3=false}.
				for (int i = 0; i < datas.size(); i++) {
					selectSatues.put(i, false);
				}
				leftPosition = position;
				selectSatues.put(position, true);
				Log.i("IMG", selectSatues.toString());
				leftadpter.notifyDataSetChanged();
				ApiPhoneType apiPhoneType = datas.get(position);
				List<ApiTypeChild> pApiTypeChilds = apiPhoneType.getChild();
				// A type without models gets an empty list, so the right side shows nothing
				// instead of keeping the previous type's models.
				if (pApiTypeChilds == null) {
					pApiTypeChilds = new ArrayList<ApiTypeChild>();
				}
				rightListAdpter = new PhoneTypeAdpter(RepairPhoneActivity.this,
						pApiTypeChilds);
				rightListView.setAdapter(rightListAdpter);
			}
		});

		rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The group index belongs to the right list, so the parent type comes from
				// leftPosition, not from the click.
				ApiPhoneType apiPhoneType = datas.get(leftPosition);
				ApiTypeChild apiTypeChild = apiPhoneType.getChild().get(
						groupPosition);
				// A group with no colours is itself the final choice and its click is consumed; a
				// group with colours lets the click through, so it expands and a colour is picked.
				if (apiTypeChild.getChild() == null
						|| apiTypeChild.getChild().size() == 0) {
					// No colour was chosen, so phoneColor_Id is sent empty and the name has only
					// the type and model titles.
					Intent intent = new Intent();
					intent.putExtra("phoneColor_Id", "");
					intent.putExtra("phone_name", "手机型号：" + apiPhoneType.getTitle() +"   "
							+ apiTypeChild.getTitle());
					intent.putExtra("phone_id", apiPhoneType.getId());
					if (apiPhoneType != null) {
						intent.putExtra("phoneType_id", apiTypeChild.getId());
					} else {
						intent.putExtra("phoneType_id", "");
					}
					if ("sjwx".equals(getIntent().getStringExtra("wherecome"))) {
						intent.setClass(RepairPhoneActivity.this,
								AddProblemActivity.class);
						startActivity(intent);
					} else {
						// Picker mode returns the selection to the caller with result code 5 and
						// closes this screen.
						setResult(5, intent);
						finish();
					}
					return true;
				}
				return false;
			}
		});

		rightListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The full name joins the type, model and colour titles, separated by three
				// spaces.
				Intent intent = new Intent();
				ApiPhoneType apiPhoneType = datas.get(leftPosition);
				ApiTypeChild apiTypeChild = apiPhoneType.getChild().get(
						groupPosition);
				ApiPhoneChilds apiPhoneChilds = apiTypeChild.getChild().get(
						childPosition);
				intent.putExtra("phoneColor_Id", apiPhoneChilds.getId());
				intent.putExtra("phone_name", "手机型号：" + apiPhoneType.getTitle() +"   "
						+ apiTypeChild.getTitle() + "   "
						+ apiPhoneChilds.getTitle());	
				intent.putExtra("phone_id", apiPhoneType.getId());
				if (apiPhoneType != null) {
					intent.putExtra("phoneType_id", apiTypeChild.getId());
				} else {
					intent.putExtra("phoneType_id", "");
				}
				if ("sjwx".equals(getIntent().getStringExtra("wherecome"))) {
					intent.setClass(RepairPhoneActivity.this,
							AddProblemActivity.class);
					startActivity(intent);
				} else {
					setResult(5, intent);
					finish();
				}
				return true;
			}
		});
	}
	
	/**
	 * Uses high-accuracy mode with GPS, bd09ll coordinates and address lookup, so the fix carries
	 * a city name for the spinner.
	 */
	public void initLoacation(){
		mLocationClient = new LocationClient(this);
		myListener = new MyLocationListener(this, new MyLocationListener.GetAddressDetail() {
			
			@Override
			public void getLacat(BDLocation location) {
				// Stopping the client and setting the flag leaves only the first fix in use, even
				// though a repeat interval is configured.
				if(isLocat == false){
					list.add(location.getCity());
					mLocationClient.stop();
					isLocat = true;
					Log.i("IMG", String.valueOf(location.getAddrStr()));
					// Started only from here, so the server cities always land after the located
					// city.
					loadCityData();
				}
			}
		});
		mLocationClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Asks for a repeated fix every 300000 ms (five minutes).
		option.setScanSpan(300000);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setPriority(1);
		
		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Row titles come from the ApiPhoneType items added through ListAdapter; the selected row is
	 * drawn orange, the rest black.
	 */
	class LeftListAdpter extends ListAdapter {
		class ViewHolder {
			TextView textView;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getItemView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated and given a holder; recycled rows reuse the holder stored in
			// their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						RepairPhoneActivity.this.getApplicationContext())
						.inflate(R.layout.repair_phone_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.repair_phone_item_txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiPhoneType apiPhoneType = (ApiPhoneType) getItem(position);
			viewHolder.textView.setText(apiPhoneType.getTitle());
			// The map may lack this position, so a missing entry is drawn as unselected.
			if(selectSatues.get(position) != null && selectSatues.get(position) == true)
			viewHolder.textView.setTextColor(getResources().getColor(
					R.color.orange));
			else
				viewHolder.textView.setTextColor(getResources().getColor(
						R.color.black));
			return convertView;
		}
	}

	/**
	 * Shows a loading dialog, then HandleAsync obtains the response from getResult and hands it to
	 * parse.
	 */
	public void loadData() {
		CommenUtil.showLoadDialog(this);
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// Dismissed before any checks so the dialog closes even for an empty result or a
				// JSON error.
				CommenUtil.disMissLoadDialog();
				if (!ValidateUtil.isEmpty(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						String data = object.getString("data");
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						datas = gson.fromJson(data,
								new TypeToken<List<ApiPhoneType>>() {
								}.getType());
						// Replaces the rows instead of appending, so a reload does not duplicate
						// types.
						leftadpter.removeAll();
						leftadpter.addCollection(datas);
						leftadpter.notifyDataSetChanged();
						
						// Seeds every row as unselected, so no type is highlighted until one is
						// clicked.
						for(int i = 0; i < datas.size(); i++)
						{
							selectSatues.put(i, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				String result = HttpEntity.doPostLocal(
						"index.php?r=snipe/phone/index", paras);
				return result;
			}
		});
	}
	
	/**
	 * Posts an empty JSON body and appends each returned city name to list before passing it to
	 * Parent's setSprinAdpter.
	 */
	public void loadCityData(){
		
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if(!ValidateUtil.isEmpty(result)){
					JSONObject object;
					try {
						object = new JSONObject(result);
						String data = object.getString("data");
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						List<ApiCity> apiCitys = gson.fromJson(data, new TypeToken<List<ApiCity>>() {
								}.getType());
						for(int i = 0; i < apiCitys.size(); i++){
							list.add(apiCitys.get(i).getName());
						}
						setSprinAdpter(null, list);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public String getResult() {
				JSONObject jsonObject = new JSONObject();
				String result = HttpEntity.doPostLocalForJson("index.php?r=snipe/city/index",
						jsonObject);
				return result;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is unregistered and the client stopped so no fix arrives after the activity
		// is destroyed.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		mLocationClient = null;
		myListener = null;
		option = null;
	}
}
