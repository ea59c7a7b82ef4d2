/*
 * Shows one engineer's profile and a first page of customer comments, for the engineer id passed
 * in the "gcsid" intent extra. onCreate binds the views and then starts two separate requests,
 * each posting that id as "uid". The detail request fills the name, avatar, tag grid and address
 * field. The comment request fills a list whose rows may hold a horizontal strip of comment
 * photos. Both requests show and dismiss the same progress dialog, and a pair of edit/finish
 * buttons toggles whether the address field can be edited.
 */
package com.obtabex.marketmanager.repair.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiEngieerPj;
import com.obtabex.marketmanager.bean.ApiEngineerPJtp;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.repair.adpter.TipsAdpter;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.FastHorizontalListView;
import com.obtabex.marketmanager.view.MyGridView;
import com.obtabex.marketmanager.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineerDetailActivity extends Parent {
	private MyGridView gridview;
	private RelativeLayout engineer_detail_yjlayout;
	private PjListAdpter adpter;
	private TipsAdpter gridadpter;
	private TextView engineer_detail_finish;
	private TextView engineer_detail_updata;
	private EditText engineer_detail_inputDz;

	private ImageView headimg;
	private TextView name_txt;
	private TextView gzAge_txt;
	private TextView education_txt;
	private TextView wxxm_txt;
	private TextView wxwd_txt;

	private MyListView listview;

	/**
	 * Engineer id sent as "uid" by both requests; it is replaced in onCreate by the intent extra,
	 * which is null if the caller did not supply one.
	 */
	private String gcsid = "";
	/**
	 * One progress dialog shared by loadData and loadPjData: each shows it when it starts and
	 * dismisses it in its own parse.
	 */
	private SweetAlertDialog sweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engineer_detail_layout);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		setLabel("工程师详情");
		// Must be read before loadData and loadPjData, because their getResult methods read gcsid
		// when building the request.
		gcsid = getIntent().getStringExtra("gcsid");
		// Views and adapters must exist before the requests start, since each parse callback
		// writes straight into them.
		initView();
		loadData();
		loadPjData();
	}
	/**
	 * Paging values posted by loadPjData; nothing in this class changes page, so only the first 8
	 * comments are requested.
	 */
	int page = 1;
	int page_size = 8;
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		adpter = new PjListAdpter();
		gridview = (MyGridView) findViewById(R.id.engineer_detail_gcsGridview);
		listview = (MyListView) findViewById(R.id.engineer_detail_listview);
		listview.setAdapter(adpter);
		engineer_detail_yjlayout = (RelativeLayout) findViewById(R.id.engineer_detail_yjlayout);
		headimg = (ImageView) findViewById(R.id.engineer_detail_headimg);
		name_txt = (TextView) findViewById(R.id.engineer_detail_gcsmz);
		gzAge_txt = (TextView) findViewById(R.id.engineer_detail_info1);
		education_txt = (TextView) findViewById(R.id.engineer_detail_info2);
		wxxm_txt = (TextView) findViewById(R.id.engineer_detail_wxxm);
		engineer_detail_finish = (TextView) findViewById(R.id.engineer_detail_finish);
		wxwd_txt = (TextView) findViewById(R.id.engineer_detail_wxwd);

		engineer_detail_inputDz = (EditText) findViewById(R.id.engineer_detail_inputDz);
		engineer_detail_updata = (TextView) findViewById(R.id.engineer_detail_updata);
		gridadpter = new TipsAdpter(this);
		gridview.setAdapter(gridadpter);
		// Edit mode: swaps the edit button for the finish button and unlocks the address field;
		// the finish listener below reverses all three steps.
		engineer_detail_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				engineer_detail_finish.setVisibility(View.VISIBLE);
				engineer_detail_updata.setVisibility(View.GONE);
				engineer_detail_inputDz.setEnabled(true);
			}
		});
		engineer_detail_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				engineer_detail_finish.setVisibility(View.GONE);
				engineer_detail_updata.setVisibility(View.VISIBLE);
				engineer_detail_inputDz.setEnabled(false);
			}
		});
		engineer_detail_yjlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EngineerDetailActivity.this,
						DepositActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fills the profile from the "data" object of the response; an empty result leaves the screen
	 * unchanged.
	 */
	public void loadData() {
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				sweet.dismiss();
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");
						JSONObject dataObj = new JSONObject(data);
						// The unused getString calls still throw JSONException when their key is
						// absent, which abandons the whole profile update.
						dataObj.getString("uid");
						String name = dataObj.getString("name");
						String avatar = dataObj.getString("avatar");
						String total_mark = dataObj.getString("total_mark");
						String repair_info = dataObj.getString("repair_info");
						String level = dataObj.getString("level");
						String label = dataObj.getString("label");
						String education = dataObj.getString("education");
						dataObj.getString("is_deposit");
						String age = dataObj.getString("age");
						String is_address = dataObj.getString("is_address");
						dataObj.getString("address");
						String address_all = dataObj.getString("address_all");
						dataObj.getString("com_address");
						String com_address_all = dataObj
								.getString("com_address_all");
						// "1" selects the personal full address; any other value, including "0",
						// shows the company one.
						if ("1".equals(is_address)) {
							engineer_detail_inputDz.setText(address_all);
						} else {
							engineer_detail_inputDz.setText(com_address_all);
						}
						List<String> pList = new ArrayList<String>();
						// Tags are joined with "&"; empty pieces are dropped, so "A&&B&" becomes
						// [A, B].
						String strings[] = label.split("&");
						for (int i = 0; i < strings.length; i++) {
							if (!ValidateUtil.isEmpty(strings[i])) {
								pList.add(strings[i]);
							}
						}
						// Clear, add, then notify, so the grid shows only the latest tag set.
						gridadpter.removeAll();
						gridadpter.addCollection(pList);
						gridadpter.notifyDataSetChanged();
						// The avatar path is relative and is prefixed with MyConfig.ImgUrl;
						// ic_launcher shows while it loads, and 0 means no error image.
						TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + avatar,
								ImageLoader.getImageListener(headimg, R.drawable.ic_launcher, 0));
						name_txt.setText("工程师：" + name);
						// With age "5" and level "L2" this reads "工龄：5年", three tabs, then "L2".
						gzAge_txt.setText("工龄：" + age + "年\t\t\t" + level);
						education_txt.setText("学历：" + education + "\t\t评分" + total_mark);
						wxxm_txt.setText("维修项目:\t\n" + repair_info);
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
	 * Replaces the comment list with the "data" array, which Gson maps to ApiEngieerPj objects.
	 */
	public void loadPjData() {
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				sweet.dismiss();
				if (!ValidateUtil.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String data = jsonObject.getString("data");

						List<ApiEngieerPj> list = new Gson().fromJson(data, new TypeToken<List<ApiEngieerPj>>() {
						}.getType());
						adpter.removeAll();
						adpter.addCollection(list);
						adpter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", gcsid));
				paras.add(new Pair("page", page + ""));
				paras.add(new Pair("page_size", page_size + ""));
				return HttpEntity.doPostLocal("index.php?r=snipe/repair/comment", paras);
			}
		});
	}

	/**
	 * Adapter for the photo strip inside one comment row; its items are ApiEngineerPJtp objects.
	 */
	class PhotoListAdpter extends ListAdapter {
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and looks up the child views only when no recycled view is passed in; the
			// holder cached in the tag serves later calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.repair_phone_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.repair_phone_item_txt);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.repair_phone_item_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ApiEngineerPJtp apiEngineerPJtp = (ApiEngineerPJtp) getItem(position);
			// The layout has both a text and an image slot; photo rows hide the text and always
			// show the image.
			viewHolder.textView.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			TyhcApplication.getImageLoader().get(MyConfig.ImgUrl + apiEngineerPJtp.getImage(), ImageLoader.getImageListener(viewHolder.imageView, R.drawable.ic_launcher, 0));
			Log.i("IMG", MyConfig.ImgUrl + apiEngineerPJtp.getImage());
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView textView;
		}

	}

	/**
	 * Adapter for the comment list; each ApiEngieerPj gives the comment text, the author line and
	 * an optional photo strip.
	 */
	class PjListAdpter extends ListAdapter {
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.nearby_item_layout, null);

				viewHolder = new ViewHolder();
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.nearby_item_des);
				viewHolder.layout = (FastHorizontalListView) convertView.findViewById(R.id.nearby_item_horizontalListView);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.nearby_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ApiEngieerPj apiEngieerPj = (ApiEngieerPj) getItem(position);
			String Name = apiEngieerPj.getName();
			String comment = apiEngieerPj.getComment();
			String is_anonymity = apiEngieerPj.getIs_anonymity();
			apiEngieerPj.getCreate_at();
			// "1" marks an anonymous comment, so "匿名" replaces the author's name.
			if ("1".equals(is_anonymity)) {
				viewHolder.tv2.setText("———匿名");
			} else {
				viewHolder.tv2.setText("———" + Name);
			}

			viewHolder.tv1.setText(comment);
			List<ApiEngineerPJtp> comment_images = apiEngieerPj.getComment_images();
			// Each bind builds a new PhotoListAdpter, so a recycled row never keeps the previous
			// comment's photos; a null or empty list hides the strip.
			if (comment_images != null && comment_images.size() != 0) {
				viewHolder.layout.setVisibility(View.VISIBLE);
				PhotoListAdpter photoListAdpter = new PhotoListAdpter();
				viewHolder.layout.setAdapter(photoListAdpter);
				photoListAdpter.addCollection(comment_images);
				photoListAdpter.notifyDataSetChanged();
			} else {
				viewHolder.layout.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv1;
			TextView tv2;
			FastHorizontalListView layout;
		}
	}

}
