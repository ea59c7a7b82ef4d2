/*
 * Shows one of two read-only screens, picked by the "id" intent extra: an after-sales repair
 * record when id is empty, otherwise a redemption (exchange) detail. Each screen is loaded through
 * a HandleAsync listener, whose getResult performs the POST and whose parse fills views from a
 * response string. In after-sales mode, parse fills the repair texts, sends the state string
 * through setState to drive a four-step progress bar, and loads timeline rows into
 * SalesItemAdpter. The record id it stores in id_LJ is later used by comitKDInfo, which posts
 * courier details and reloads the after-sales data when the server answers code 200.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiCksh;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//查看售后界面
public class AfterSalesActivity extends Parent {
	/**
	 * Bound by findViewById in initView, which must run before setUpView and before any response
	 * is parsed, since parse and setState write to these views.
	 */
	private TextView shjx_txt, shwxr_txt, phone_txt, address_txt;
	private TextView kdgs_txt,kddh_txt,lins;
	private ImageView head_img,head_imgs;
	private SalesItemAdpter itemadpter;
	private ListView listview;
	private RelativeLayout one_layout,two_layout;
	private LinearLayout shenhe_ing,lin_shenhe;
	/**
	 * Filled by ViewUtils.inject in onCreate; setState reads these progress dots and labels, so
	 * injection must happen before a response arrives.
	 */
	@ViewInject(R.id.iv_points1)
	ImageView iv_points1;

	@ViewInject(R.id.iv_points2)
	ImageView iv_points2;

	@ViewInject(R.id.iv_points3)
	ImageView iv_points3;

	@ViewInject(R.id.tv_prossess1_label)
	TextView tv_label1;

	@ViewInject(R.id.tv_prossess2_label)
	TextView tv_label2;

	@ViewInject(R.id.tv_prossess3_label)
	TextView tv_label3;

	@ViewInject(R.id.tv_prossess4_label)
	TextView tv_label4;

	/**
	 * Both are overwritten from the intent in onCreate; getStringExtra returns null for an absent
	 * extra, so the "" initial values never decide the mode.
	 */
	private String id="",tcode="";
	/**
	 * Record id taken from the after-sales response; stays "" until LoadShData parses
	 * successfully, and comitKDInfo sends it as "id".
	 */
	String id_LJ="";
	boolean isSuccess=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_sales_layout);
		// Injection and view lookup come before the load calls below, because each load's parse
		// touches these views and the adapter.
		ViewUtils.inject(this);
		initView();// 找到对应的Id
		setUpView();// 初始化数据
		id=getIntent().getStringExtra("id");
		tcode=getIntent().getStringExtra("tcode");
		// Only an empty id selects after-sales mode; a missing "id" extra yields null and falls
		// into the exchange branch.
		if("".equals(id)){
			setLabel("查看售后");
			setTag("查看售后");
			LoadShData();
		}else{
			setLabel("兑换详情");
			setTag("兑换详情");
			// Exchange mode hides every after-sales block and shows only the product/courier
			// layout.
			one_layout.setVisibility(View.GONE);
			two_layout.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			shenhe_ing.setVisibility(View.GONE);
			lin_shenhe.setVisibility(View.GONE);
			LoadDhData();
		}
	}

	// 找到对应的id
	public void initView() {
		listview = (ListView) findViewById(R.id.after_sales_listview);
		shjx_txt = (TextView) findViewById(R.id.after_sales_phoneType);
		shwxr_txt = (TextView) findViewById(R.id.after_sales_shwxr);
		phone_txt = (TextView) findViewById(R.id.after_sales_phoneNumbTxt);
		address_txt = (TextView) findViewById(R.id.after_sales_address);
		head_img = (ImageView) findViewById(R.id.after_sales_photoImg);
		kdgs_txt= (TextView) findViewById(R.id.after_sales_kdgs);
		kddh_txt= (TextView) findViewById(R.id.after_sales_kddh);
		head_imgs= (ImageView) findViewById(R.id.after_sales_photoImgss);
		one_layout= (RelativeLayout) findViewById(R.id.after_sales_relayoutone);//售后背景
		two_layout= (RelativeLayout) findViewById(R.id.after_sales_relayouttwo);//兑换商品背景
		lins= (TextView) findViewById(R.id.lins);
		shenhe_ing= (LinearLayout) findViewById(R.id.shenhe_ing);
		lin_shenhe= (LinearLayout) findViewById(R.id.lin_shenhe);
	}

	// 初始化数据
	public void setUpView() {
		itemadpter = new SalesItemAdpter();
        listview.setAdapter(itemadpter);
	}

	public void LoadShData() {
		// The loading dialog is closed at the start of parse, before any JSON is read, so a
		// malformed response still dismisses it.
		CommenUtil.showLoadDialog(AfterSalesActivity.this);
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				Log.i("售后数据", "售后数据=" + result);
				CommenUtil.disMissLoadDialog();
				try {
					// The record sits as a JSON string under "data" and is parsed a second time;
					// the timeline array is the top-level "sum" value.
					JSONObject datajsons = new JSONObject(result);
					String data = datajsons.getString("data");
					JSONObject datajs=new JSONObject(data);
					//售后数据
					id_LJ= datajs.getString("id_LJ_");
					String State=datajs.getString("State");//售后结果
					// These results are discarded, but the reads still throw if "class",
					// "adminlog" or "adminlognum" is absent, ending the parse here.
					datajs.getString("class");
					datajs.getString("adminlog");
					datajs.getString("adminlognum");
					//售后机型
					String phone_model;
					// An empty value displays the placeholder "待分配"; the same rule is applied to
					// address, repairer name and phone below.
					if("".equals(datajs.getString("phone_model"))){
						phone_model="待分配";
					}else{
						phone_model=datajs.getString("phone_model");
					}
					//售后地址
					String toaddress;
					if("".equals(datajs.getString("toaddress"))){
						toaddress="待分配";
					}else{
						toaddress=datajs.getString("toaddress");
					}
					//售后图片
					String headimg=datajs.getString("headimg");
					//售后维修人
					String name;
					if("".equals(datajs.getString("name"))){
						name="待分配";
					}else{
						name=datajs.getString("name");
					}
					//维修人联系方式
					String s=datajs.getString("tophone");
					String number;
					if("".equals(s)){
						number="待分配";
					}else{
						number=datajs.getString("tophone");
					}
					// 不同意原因
					String  NotAgreeDES=datajs.getString("NotAgreeDES");
					//设置售后数据
					shjx_txt.setText("售后机型："+phone_model);
					shwxr_txt.setText("售后维修人:"+name);
					phone_txt.setText("电话:"+number);
					address_txt.setText("地址："+toaddress);
					// Texts and progress are set before the image and list, so a failure later in
					// parse still leaves them updated.
					setState(State,NotAgreeDES);
					//售后图片
					ImageLoader imageLoader = TyhcApplication.getImageLoader();
					imageLoader.get(CommenUtil.getImgUrl(headimg), ImageLoader.getImageListener(head_img, R.drawable.head_icon, 0));
					String sum=datajsons.getString("sum");
					// Status 10001 only adds a toast with the server message; the list is still
					// replaced below.
					int status=datajsons.getInt("status");
					if (10001 == status) {
						showToast(datajsons.getString("message"));
					}
					Gson gson = new Gson();
					List<ApiCksh> ckshs = gson.fromJson(sum,
							new TypeToken<List<ApiCksh>>() {
							}.getType());
					// Clearing before adding means a reload after comitKDInfo replaces the
					// timeline instead of appending duplicate rows.
					itemadpter.removeAll();
					itemadpter.addCollection(ckshs);
					itemadpter.notifyDataSetChanged();
					}
				 catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				// Identifies the record by the global user id plus the tcode extra.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("tcode",tcode));
				return HttpEntity.doPostLocal("index.php?r=customerservice/cmsg",paras);
			}
		});
	}
	// 设置处理流程
	private void setState(String applyState,String notAgreeDES) {
		// Any state other than "初步审核中" swaps the pending panel for the progress panel. For
		// "检测维修中", labels 1–2 get done icons, label 3 the in-progress icon, label 4 the normal
		// icon; dots 1–2 turn orange and dot 3 stays gray.
		if(!applyState.equals("初步审核中")){
			shenhe_ing.setVisibility(View.GONE);
			lin_shenhe.setVisibility(View.VISIBLE);
			lins.setVisibility(View.VISIBLE);
			one_layout.setVisibility(View.VISIBLE);
		}
		// "没有申请", and any string matching no branch below, leaves icons and dots at their layout
		// defaults.
		if (!applyState.equals("没有申请")) {
			if (applyState.equals("初步审核中")) {
				// 申请处理-进行中
				setSmallIcon(tv_label1, R.drawable.submit_small);

				// 初步审核-正常
				setSmallIcon(tv_label2, R.drawable.check_nomal);

				// 维修审核-正常
				setSmallIcon(tv_label3, R.drawable.check_fex_normal);

				// 完成寄回-正常
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);
				// 状态2-灰色
				setPointsImage(iv_points1, false);

				// 状态3-灰色
				setPointsImage(iv_points2, false);

				// 状态4-灰色
				setPointsImage(iv_points3, false);

			} else if (applyState.equals("初步审核通过")) {
				// 申请处理-完成
				setSmallIcon(tv_label1, R.drawable.submit_small);

				// 初步审核-完成
				setSmallIcon(tv_label2, R.drawable.review_pass_small);

				// 维修审核-正常
				setSmallIcon(tv_label3, R.drawable.check_fex_normal);

				// 完成寄回-正常
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);
			
				
				// 状态2-完成
				setPointsImage(iv_points1, true);

				// 状态3-灰色
				setPointsImage(iv_points2, false);

				// 状态4-灰色
				setPointsImage(iv_points3, false);

			} else if (applyState.equals("初步审核不通过")) {
				
				// Rejection states reuse the repairer and phone lines for the rejection title and
				// reason, and hide the address line.
				shwxr_txt.setText("初步审核不通过");
				phone_txt.setText("不通过原因:" + notAgreeDES);
				address_txt.setVisibility(View.GONE);
				// 申请处理-完成
				setSmallIcon(tv_label1, R.drawable.submit_small);

				// 初步审核-失败
				setSmallIcon(tv_label2, R.drawable.review_unpass_small);

				// 维修审核-正常
				setSmallIcon(tv_label3, R.drawable.check_fex_normal);

				// 完成寄回-正常
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);

				// 状态2-完成
				setPointsImage(iv_points1, true);

				// 状态3-灰色
				setPointsImage(iv_points2, false);

				// 状态4-灰色
				setPointsImage(iv_points3, false);

			} else if (applyState.equals("检测维修中")) {
				// 申请处理-完成
				setSmallIcon(tv_label1, R.drawable.submit_small);
				
				// 初步审核-完成
				setSmallIcon(tv_label2, R.drawable.review_pass_small);

				// 维修审核-进行中
				setSmallIcon(tv_label3, R.drawable.check_fex_small);

				// 完成寄回-正常
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);

				// 状态2-完成
				setPointsImage(iv_points1, true);

				// 状态3-完成
				setPointsImage(iv_points2, true);

				// 状态4-进行中
				setPointsImage(iv_points3, false);

			} else if (applyState.equals("检测维修通过")) {
				// 申请处理-完成
				setSmallIcon(tv_label1, R.drawable.submit_small);

				// 初步审核-完成
				setSmallIcon(tv_label2, R.drawable.review_pass_small);

				// 维修审核-完成
				setSmallIcon(tv_label3, R.drawable.check_fex_small);

				// 完成寄回-正常
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);

				// 状态2-完成
				setPointsImage(iv_points1, true);

				// 状态3-完成
				setPointsImage(iv_points2, true);

				// 状态4-进行中
				setPointsImage(iv_points3, false);

			} else if (applyState.equals("检测维修不通过")) {
				// Same rejection layout as the first-review failure, with the third step drawn as
				// failed.
				shwxr_txt.setText("检测维修不通过");
				phone_txt.setText("不通过原因:" + notAgreeDES);
				address_txt.setVisibility(View.GONE);
				// 申请处理-完成
				setSmallIcon(tv_label1, R.drawable.submit_small);

				// 初步审核-完成
				setSmallIcon(tv_label2, R.drawable.review_pass_small);

				// 维修审核-失败
				setSmallIcon(tv_label3, R.drawable.check_no_pass_small);

				// 完成寄回-正常
				setSmallIcon(tv_label4, R.drawable.fax_finish_normal);

				// 状态2-完成
				setPointsImage(iv_points1, true);

				// 状态3-完成
				setPointsImage(iv_points2, true);

				// 状态4-进行中
				setPointsImage(iv_points3, false);

			} else if (applyState.equals("修完寄回")) {
				// 申请处理-完成
				setSmallIcon(tv_label1, R.drawable.submit_small);

				// 初步审核-完成
				setSmallIcon(tv_label2, R.drawable.review_pass_small);

				// 维修审核-完成
				setSmallIcon(tv_label3, R.drawable.check_fex_small);

				// 完成寄回-完成
				setSmallIcon(tv_label4, R.drawable.fax_finish_small);

				// 状态2-完成
				setPointsImage(iv_points1, true);

				// 状态3-完成
				setPointsImage(iv_points2, true);

				// 状态4-完成
				setPointsImage(iv_points3, true);

			} else if (applyState.equals("机器驳回")) {
				
				// Here every dot is orange and only the final step shows the failure icon.
				shwxr_txt.setText("机器驳回");
				phone_txt.setText("不通过原因:" + notAgreeDES);
				address_txt.setVisibility(View.GONE);
				// 申请处理-完成
				setSmallIcon(tv_label1, R.drawable.submit_small);

				// 初步审核-完成
				setSmallIcon(tv_label2, R.drawable.review_pass_small);

				// 维修审核-完成
				setSmallIcon(tv_label3, R.drawable.check_fex_small);

				// 完成寄回-失败
				setSmallIcon(tv_label4, R.drawable.fax_unpass_small);

				// 状态2-完成
				setPointsImage(iv_points1, true);

				// 状态3-完成
				setPointsImage(iv_points2, true);

				// 状态4-完成
				setPointsImage(iv_points3, true);

			}
		}
	}

	// 设置小标签的图标
	public void setSmallIcon(TextView view, int resId) {
		// Places the icon above the text; passing 0 for the other positions clears any left, right
		// or bottom drawable.
		view.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}

	// 设置小点的点或圆圈
	public void setPointsImage(ImageView view, boolean isSelected) {

		// Orange marks a connector the process has passed, gray one not yet reached.
		if (isSelected) {
			view.setImageResource(R.drawable.orange_points);
		} else {
			view.setImageResource(R.drawable.gray_points);
		}
	}
	// 兑换
	public void LoadDhData() {
		// Same dialog handling as LoadShData: dismissed first thing in parse.
		CommenUtil.showLoadDialog(AfterSalesActivity.this);
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				CommenUtil.disMissLoadDialog();
				try {
					ImageLoader imageLoader = TyhcApplication.getImageLoader();
					// The product image URL comes from the "proImg" intent extra, not the
					// response, and is requested before parsing, so it loads even when the JSON is
					// bad.
					imageLoader.get(CommenUtil.getImgUrl(getIntent().getStringExtra("proImg")), ImageLoader.getImageListener(head_imgs, R.drawable.head_icon, 0));
					JSONObject datajsons = new JSONObject(result);
					String data = datajsons.getString("data");
					JSONObject datajs=new JSONObject(data);
					// The value is discarded, but an absent "image" key throws and skips the
					// courier texts.
					datajs.getString("image");
					String express=datajs.getString("express");
					String express_num=datajs.getString("express_num");
					//快递公司
					kdgs_txt.setText("快递公司:"+express);
					//快递单号
					kddh_txt.setText("快递单号:"+express_num);
					// The status check runs after the courier texts are set, so a 10001 reply
					// still shows whatever express fields it carried.
					int status = datajsons.getInt("status");
					if (10001 == status) {
						showToast(datajsons.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				// Looks up the exchange log by user id and the "id" extra.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("id", id));
				return HttpEntity.doPostLocal("index.php?r=goldindex/getlog",
						paras);
			}
		});
	}
	
	/**
	 * Draws each ApiCksh as a timeline row: the first row is highlighted and has no line above,
	 * and the last row has no line or connector below.
	 */
	class SalesItemAdpter extends ListAdapter {
		@SuppressLint("ResourceAsColor")
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard holder reuse; the holder is built once per inflated row and fetched from
			// the tag on recycling.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.after_sales_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.huidianImg = (ImageView) convertView.findViewById(R.id.huidian);
				viewHolder.msgTxt = (TextView) convertView.findViewById(R.id.after_sales_item_msgTxt);
				viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.after_sales_item_timeTxt);
				viewHolder.dbxt=(TextView) convertView.findViewById(R.id.dbxt);
				viewHolder.sbxt = (ImageView) convertView.findViewById(R.id.sbxt);
				viewHolder.xbxt = (ImageView) convertView.findViewById(R.id.xbxt);
				viewHolder.wlinfo_txt=(TextView) convertView.findViewById(R.id.after_sales_item_ckwl);
				// The layout's default dot drawable and text colors are captured so a recycled row
				// that was once highlighted can be reset.
				viewHolder.dotDrawable = viewHolder.huidianImg.getDrawable();
				viewHolder.msgColors = viewHolder.msgTxt.getTextColors();
				viewHolder.timeColors = viewHolder.timeTxt.getTextColors();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiCksh apiCksh = (ApiCksh) getItem(position);
			String title = apiCksh.getTitle();
			String n_time= apiCksh.getN_time();
			String is_express=apiCksh.getIs_express();
			// "0" shows the "填写物流信息" button; "1" sets the view-logistics text and background but
			// hides it; any other value hides it.
			if("0".equals(is_express)){
				viewHolder.wlinfo_txt.setVisibility(View.VISIBLE);
				viewHolder.wlinfo_txt.setText("填写物流信息");
				
			}else if("1".equals(is_express)){
				viewHolder.wlinfo_txt.setBackgroundResource(R.drawable.jfmx);
				viewHolder.wlinfo_txt.setText("查看物流信息");
				viewHolder.wlinfo_txt.setVisibility(View.GONE);
			}else{
				viewHolder.wlinfo_txt.setVisibility(View.GONE);
			}
			viewHolder.timeTxt.setText(n_time);
			viewHolder.msgTxt.setText(title);
			// Visibility and look are reset on every bind because a recycled view may carry
			// first-row or last-row changes.
			viewHolder.sbxt.setVisibility(View.VISIBLE);
			viewHolder.dbxt.setVisibility(View.VISIBLE);
			viewHolder.xbxt.setVisibility(View.VISIBLE);
			viewHolder.huidianImg.setImageDrawable(viewHolder.dotDrawable);
			viewHolder.msgTxt.setTextColor(viewHolder.msgColors);
			viewHolder.timeTxt.setTextColor(viewHolder.timeColors);
			// With a single row, only the position-0 branch runs, so that row keeps its bottom
			// line.
			if (position==0) {
				viewHolder.sbxt.setVisibility(View.INVISIBLE);
				viewHolder.huidianImg.setImageResource(R.drawable.landianax);
				viewHolder.dbxt.setVisibility(View.VISIBLE);
				viewHolder.msgTxt.setTextColor(getResources().getColor(R.color.blue71));
				viewHolder.timeTxt.setTextColor(getResources().getColor(R.color.blue71));
				viewHolder.xbxt.setVisibility(View.VISIBLE);
			} else if(position==getCount()-1){
				viewHolder.dbxt.setVisibility(View.GONE);
				viewHolder.xbxt.setVisibility(View.INVISIBLE);
			}
			// The listener is attached on every bind; it opens a two-field dialog titled for
			// entering courier details.
			viewHolder.wlinfo_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog_Utils.ShowTwoEdtDialog(AfterSalesActivity.this,"填写快递信息");
				}
			});
			return convertView;
		}
		
		/**
		 * Holds the row's child views plus the default drawable and color lists captured at
		 * inflation.
		 */
		class ViewHolder {
			TextView dbxt;
			ImageView huidianImg;
			TextView msgTxt;
			TextView timeTxt;
			ImageView sbxt;
			TextView wlinfo_txt;
			ImageView xbxt;
			Drawable dotDrawable;
			ColorStateList msgColors;
			ColorStateList timeColors;
		}
	}
	/**
	 * 填写快递信息
	 */
	public void comitKDInfo(final String kdxx,final String kddh,final Dialog dialog) {
		// Posts the courier name and number for record id_LJ with class "1"; it relies on
		// LoadShData having set id_LJ first.
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				// An empty response is ignored, which leaves the dialog open and shows no toast.
				if (!StringUtil.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String message = json.getString("message");
						int code = json.getInt("code");
						// Only code 200 reloads the after-sales data and closes the dialog; other
						// codes keep it open, and the server message is shown in both cases.
						if (code==200) {
						LoadShData();
						 dialog.dismiss();	
						}
						showToast(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Sent as "" when LoadShData has not parsed a record yet.
				paras.add(new Pair("id", id_LJ));
				paras.add(new Pair("class", "1"));
				paras.add(new Pair("userlog",kdxx));
				paras.add(new Pair("userlognum",kddh));
				return HttpEntity.doPostLocal("index.php?r=customerservice/userlog",paras);
			}
		});
	}
}
