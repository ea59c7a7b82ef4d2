/*
 * Lists the user's Tiemo records. onCreate sets the header, registers with AppManager, injects the
 * @ViewInject fields, builds the list in initView and then requests the records in isExitTiemo.
 * The response fills TiemoAddressList, the list given to MyTiemoAdapter, and the layout switches
 * between the list and the empty-state view. Tapping a row opens WebClientActivity on a page keyed
 * by that record's tcode. The search button opens SearchMapActivity, and the top-right image opens
 * ViewPagerGalleryActivity and closes this screen. A progress dialog is shown while the request
 * runs and dismissed when its reply is parsed.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.MyTiemoAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.Tiemo;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTiemoActivity extends Parent{
	@ViewInject(R.id.btn_searchNearShop)
	Button btn_searchNearShop;
	@ViewInject(R.id.lin_tiemo_list)
	LinearLayout lin_tiemo_list;
	@ViewInject(R.id.lin_empty_tiemo_list)
	LinearLayout lin_empty_tiemo_list;
	private ListView tiemoListView;
	private TextView tiemocountTextView;
	private ArrayList<Tiemo> TiemoAddressList ;
	private MyTiemoAdapter adapter;
	private TyhcApplication mInstance;
	private Tiemo tiemo;
	private SweetAlertDialog sweet;
	private MainActivity mactivity;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		TiemoAddressList = new ArrayList<>();
		setContentView(R.layout.activity_mobilephone_stitck);
		setLabel("我的贴膜");

		setTitle("我的贴膜");

		setTag("我的贴膜");
		setTopRightBtnSatate(View.INVISIBLE, null);
		AppManager.getAppManager().addActivity(this);
		// Must follow setContentView and precede initView, because it fills btn_searchNearShop and
		// the two layouts that initView and the reply handler use.
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		setTopRightImg(View.VISIBLE,R.drawable.show_model_viewpager, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyTiemoActivity.this, ViewPagerGalleryActivity.class);
				startActivity(intent);
				MyTiemoActivity.this.finish();
			}
		});

		initView();
		isExitTiemo();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mInstance.view_fresh = false;
		mInstance.data_fresh = false;
	}
	private void initView(){
		tiemoListView = (ListView)findViewById(R.id.my_tiemo_listview);
		tiemocountTextView = (TextView)findViewById(R.id.tiemo_count);
	
		tiemoListView = (ListView)findViewById(R.id.my_tiemo_listview);
		tiemoListView.setCacheColorHint(0);
		// Receives TiemoAddressList, which isExitTiemo clears and refills before calling
		// notifyDataSetChanged.
		adapter = new MyTiemoAdapter(TiemoAddressList,MyTiemoActivity.this,0);
		tiemoListView.setAdapter(adapter);
		tiemoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 打开指定协议界面
				Intent intent = new Intent(MyTiemoActivity.this,WebClientActivity.class);
				// position indexes TiemoAddressList directly, so the rows must follow the list's
				// order. The tcode is appended to MyConfig.ImgUrl plus the view route.
				intent.putExtra("url", MyConfig.ImgUrl + "index.php?r=nsigned/view&tcode="+ TiemoAddressList.get(position).getTcode());
				intent.putExtra("webTag", "用户协议");
				intent.putExtra("isSigned", false);
				startActivity(intent);		
			}
		});
		btn_searchNearShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(MyTiemoActivity.this, SearchMapActivity.class);
				startActivity(it);
			}
		});
	
	
	}
	
	private void isExitTiemo() {
		if(!sweet.isShowing() && sweet!=null){
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			private JSONObject obj;
			private int state;
			private int uid;
			private String message;
			@Override
			public void parse(String result) {
				// Dismissing first closes the dialog on every path, including empty replies and
				// JSON errors.
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				if(StringUtil.isNullOrEmpty(result)){
					showToast("获取数据失败");
					lin_tiemo_list.setVisibility(View.GONE);
					lin_empty_tiemo_list.setVisibility(View.VISIBLE);
				}else{
					JSONArray jsonAddressList = new JSONArray();
					try {
						obj = new JSONObject(result);
						state = obj.getInt("state");
						// Cleared whenever the reply parses with a state, before the branch, so
						// old records are not kept when the state is not 1.
						TiemoAddressList.clear();
						if(state == 1){
							jsonAddressList = obj.getJSONArray("mos");
							// State 1 with an empty mos array shows the empty-state view rather
							// than a list with a zero count.
							if(jsonAddressList.length()>0){
								for (int i = 0; i < jsonAddressList.length(); i++) {
									JSONObject jsonObject = jsonAddressList.getJSONObject(i);
									// A record missing any of the thirteen keys is skipped and the
									// loop continues. With three records where one lacks name, two
									// are added and the count reads 我的贴膜共：2张.
									try {
										tiemo = new Tiemo(jsonObject.getString("model"),
												jsonObject.getString("activate_date"),
												jsonObject.getString("countdown"),
												jsonObject.getString("addresse"),
												jsonObject.getString("tcode"),
												jsonObject.getString("Fix_used"),
												jsonObject.getString("state"),
												jsonObject.getString("apply_date"),
												jsonObject.getString("capacity"),
												jsonObject.getString("identify"),
												jsonObject.getInt("type"),
												jsonObject.getString("kind"),
												jsonObject.getString("name"));
										TiemoAddressList.add(tiemo);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}	
								lin_tiemo_list.setVisibility(View.VISIBLE);
								lin_empty_tiemo_list.setVisibility(View.GONE);
								tiemocountTextView.setText("我的贴膜共："+TiemoAddressList.size()+"张");
								adapter.notifyDataSetChanged();
							}else{
								lin_tiemo_list.setVisibility(View.GONE);
								lin_empty_tiemo_list.setVisibility(View.VISIBLE);
							}
						}else{
							// Any state other than 1 shows the empty-state view and toasts the
							// server's message.
							lin_tiemo_list.setVisibility(View.GONE);
							lin_empty_tiemo_list.setVisibility(View.VISIBLE);
							message = obj.getString("message");
							showToast(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<>();
			    // Posts the user id under the key id, whereas the sign-in requests use uid.
			    paras.add(new Pair("id", mInstance.userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=tiemolist/index",paras);
			}
		});
	}
	/**转换成时间日期*/
	@SuppressLint("SimpleDateFormat")
	public static String strToDate(int strDate){
	// The int is taken as milliseconds since the epoch and formatted as yyyy-MM-dd in the default
	// time zone; 0 gives 1970-01-01 where that zone is UTC.
	Date d = new Date(strDate);
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	return sdf.format(d);
	}

}
