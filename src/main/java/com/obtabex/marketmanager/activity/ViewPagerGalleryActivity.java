/*
 * Shows the signed-in user's Tiemo records as a zooming card gallery, one page per record. If the
 * activity is started with the qr_code extra, it first opens a red-bag dialog where a salesperson
 * id can be submitted and a bag opened. onCreate sets up the top bar, optionally calls pumpDialog,
 * then initViews. initViews builds the ViewPager and adapter, fills the four-entry backs palette
 * and calls isExitTiemo, which posts the user id and refills TiemoAddressList. The adapter reads
 * that same list, so isExitTiemo notifies it after each refill. The sweet progress dialog is
 * shared by the list request and the salesperson request.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.BrandModel;
import com.obtabex.marketmanager.bean.Tiemo;
import com.obtabex.marketmanager.home.NewGoodPager;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HandleAsync.Listener;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.CustomNumberEditText;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用ViewPager实现画廊效果
 */
@SuppressLint("ResourceAsColor")
public class ViewPagerGalleryActivity extends Parent {

	/**
	 * Four colour themes filled by initBack; instantiateItem indexes this list by position modulo
	 * 4, so it must hold four entries before the first page is built.
	 */
	private List<ChangeCardBack> backs = new ArrayList<ChangeCardBack>();
	/**
	 * Records parsed by isExitTiemo and read directly by the adapter's getCount and
	 * instantiateItem, so any change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Tiemo> TiemoAddressList = new ArrayList<Tiemo>();
	private ViewPager mViewPager;
	private MyViewPagerAdapter mAdapter;
	/**
	 * Progress dialog created in initViews. It is shown before the list and salesperson requests
	 * and dismissed at the start of their parse callbacks.
	 */
	private SweetAlertDialog sweet;
	private CustomNumberEditText code;
	private TextView tiemo_count;
	private RelativeLayout tiemo_list;
	private LinearLayout lin_empty_tiemo_list;
	private Button btn_searchNearShop;
	/**
	 * Copied from the intent extra of the same name in onCreate, with false when the extra is
	 * absent; true makes onCreate open the red-bag dialog.
	 */
	private boolean qr_code;
	/**
	 * Red-bag dialog built by pumpDialog and kept here so joinRace can dismiss it after a code-200
	 * reply.
	 */
	private Dialog dialog;

	/**
	 * One colour theme: drawable resource ids for a page's top bar, image, whole-card background
	 * and buy button.
	 */
	class ChangeCardBack {
		int topback_resID;
		int wawa_resID;
		int backround_resID;
		int button_resid;

		public ChangeCardBack(int topback_resID, int wawa_resID, int backround_resID, int button_resid) {
			this.topback_resID = topback_resID;
			this.wawa_resID = wawa_resID;
			this.backround_resID = backround_resID;
			this.button_resid = button_resid;
		}

	}

	/**
	 * Builds and shows the red-bag dialog. The content is asked for 70% of the screen height,
	 * while the window attributes request wrap-content size, centring and a dim of 0.3. Those
	 * attributes are applied again after show(), together with the blur-behind flag.
	 */
	public void pumpDialog() {
		View view = View.inflate(this, R.layout.dialog_red_bag, null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		// The height is truncated to int, e.g. a 1920-pixel screen gives 1344 pixels.
		dialog.setContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (CommenUtil.getSreenHeight(this) * 0.7)));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount=0.3f; //红包窗体背后的变暗程度
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;//这里是红包的宽度
		wl.height = LayoutParams.WRAP_CONTENT;//这里是红包的高度
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);


		ImageView iv_close = (ImageView) view.findViewById(R.id.red_bag_close);
		final ImageView kaImageView = (ImageView) view.findViewById(R.id.red_bag_kai);
		final RelativeLayout background = (RelativeLayout) view.findViewById(R.id.red_bag_background);
		final TextView des = (TextView) view.findViewById(R.id.red_bag_des);
		// The salesperson id is entered in this dialog: joinRace reads code and closes the dialog.
		code = (CustomNumberEditText) view.findViewById(R.id.red_bag_sid);
		// The submit button sends the entered salesperson id through joinRace.
		view.findViewById(R.id.red_bag_sale).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				joinRace();
			}
		});
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Opening hides the open button so it can be pressed only once per dialog. The background
		// changes at once, while the server message arrives later in des through CupRedBag.
		kaImageView.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				//开红包
				CupRedBag(des);
				kaImageView.setVisibility(View.GONE);
				background.setBackgroundResource(R.drawable.hongg);
			}
		});
	}

	/**
	 * Posts the user id and the tcode intent extra to the dismantle endpoint in getResult. parse
	 * writes the reply's message into the given TextView in yellow.
	 */
	public void CupRedBag(final TextView tv) {
		new HandleAsync().excute(new Listener() {

			@Override
			public void parse(String result) {
				// A null or empty reply leaves the text unchanged, and a reply without "message"
				// or "status" only prints the JSON error.
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						String message = obj.getString("message");
						obj.getInt("status");
						tv.setTextColor(Color.YELLOW);
						tv.setText(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				// Requires TyhcApplication.userbean to be set; the id is turned into a string by
				// appending "".
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()+""));
				paras.add(new Pair("tcode", getIntent().getStringExtra("tcode")));
				return HttpEntity.doPostLocal("index.php?r=invite2/dismantle", paras);
			}
		});
	}


	/**
	 * Reads the salesperson id from the dialog's code field. An empty id only shows a toast and
	 * sends nothing. Otherwise it posts the id, closes the red-bag dialog on reply code 200, and
	 * shows the server's message for any other code. sweet is created in initViews, which onCreate
	 * runs right after pumpDialog, so it exists by the time the button can be pressed.
	 */
	private void joinRace(){
		final String sid = code.getVerificationCode();
		if (StringUtil.isEmpty(sid)) {
			Toast.makeText(ViewPagerGalleryActivity.this, "您还没有填写销售员ID", Toast.LENGTH_SHORT).show();
		}else {
			if (!sweet.isShowing() && sweet != null) {
				sweet.show();
			}
			new HandleAsync().excute(new Listener() {

				@Override
				public void parse(String result) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					// An empty reply only shows a failure toast; the dialog stays open so the id
					// can be sent again.
					if (StringUtil.isNullOrEmpty(result)) {
						showToast("获取数据失败");
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// This local int code hides the code field inside the try block.
							int code = jsonObject.getInt("code");
							if (code==200){
								dialog.dismiss();
								Toast.makeText(ViewPagerGalleryActivity.this,"提交成功，谢谢您的配合！",Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ViewPagerGalleryActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public String getResult() {
					List<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("sid", sid+""));
					return HttpEntity.doPostLocal("index.php?r=nmsg/sale", paras);
				}
			});
		}
	}

	/**
	 * Lays out the screen and sets its label. The top-right icon opens MyTiemoActivity and
	 * finishes this one. pumpDialog runs before initViews, so the red-bag dialog is shown while
	 * the list request is still being set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tiemo_list);
		setLabel("我的保修");
		setTopRightImg(0, R.drawable.show_model_list, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewPagerGalleryActivity.this,MyTiemoActivity.class);
				startActivity(intent);
				finish();
			}
		});

		qr_code = getIntent().getBooleanExtra("qr_code",false);
		if (qr_code){
			pumpDialog();
		}

		initViews();

	}

	/**
	 * 设置状态栏背景状态
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Finds the list views, configures the pager and adapter, fills the themes, then starts the
	 * list request. sweet must be created before isExitTiemo, because that method shows it.
	 */
	private void initViews() {
		mViewPager = (ViewPager) this.findViewById(R.id.vp_pager);
		
		tiemo_list = (RelativeLayout) findViewById(R.id.tiemo_list);
		tiemo_count = (TextView) findViewById(R.id.tiemo_count);
		lin_empty_tiemo_list = (LinearLayout) findViewById(R.id.lin_empty_tiemo_list);
		btn_searchNearShop = (Button) findViewById(R.id.btn_searchNearShop);

		
		// A page limit of 3 keeps up to three pages on each side attached, so
		// ZoomOutPageTransformer can scale neighbouring cards.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		mAdapter = new MyViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		// getCount is 0 at this point because the list is filled only later by isExitTiemo. This
		// call therefore replaces the limit of 3 with a count of 0, which ViewPager raises to its
		// minimum of 1.
		mViewPager.setOffscreenPageLimit(mAdapter.getCount());	
		// The themes are in place before any page exists, because pages are only built once the
		// list request has filled TiemoAddressList.
		initBack();

		isExitTiemo();
		
		// The empty-state button opens SearchMapActivity without finishing this screen.
		btn_searchNearShop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ViewPagerGalleryActivity.this, SearchMapActivity.class);
				startActivity(it);
			}
		});
	
	}

	/**
	 * Themes in page order orange, pink, purple, blue; the blue theme reuses the first image. For
	 * example, page 5 gives 5 % 4 = 1, which is pink.
	 */
	private void initBack() {
		backs.add(new ChangeCardBack(R.drawable.topbar_orange, R.drawable.toy_shou1, R.drawable.dim_orange_card_background, R.drawable.beiyong_goumai1));
		backs.add(new ChangeCardBack(R.drawable.topbar_pink, R.drawable.toy_shou2, R.drawable.pink_dim_backround, R.drawable.beiyong_goumai4));
		backs.add(new ChangeCardBack(R.drawable.topbar_purple, R.drawable.toy_shou3, R.drawable.purple_dim_background, R.drawable.beiyong_goumai2));
		backs.add(new ChangeCardBack(R.drawable.topbar_blue, R.drawable.toy_shou1, R.drawable.blue_dim_backround, R.drawable.beiyong_goumai3));
	}
	
	/**
	 * Posts the user id to the list endpoint in getResult and shows either the card list or the
	 * empty layout from the reply in parse. A reply with state 1 and a non-empty "mos" array fills
	 * TiemoAddressList and refreshes the pager. Any other state shows the empty layout and the
	 * server's message.
	 */
	private void isExitTiemo() {
		if (!sweet.isShowing() && sweet != null) {
			sweet.show();
		}		
		new HandleAsync().excute(new Listener() {
			private int state;
			private int uid;
			private String message;
			private JSONObject obj;
			
			@Override
			public void parse(String result) {
				Log.i("贴膜", result);
				if (sweet.isShowing()) {
					sweet.dismiss();
				}				
				// A null or empty reply shows a toast and the empty layout.
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("获取数据失败");
					tiemo_list.setVisibility(View.GONE);
					lin_empty_tiemo_list.setVisibility(View.VISIBLE);
				} else {
					JSONArray jsonAddressList = new JSONArray();
					try {
						obj = new JSONObject(result);
						state = obj.getInt("state");
						// The list is cleared on every reply that parses as JSON, before the state
						// is checked.
						TiemoAddressList.clear();
						if (state==1) {
							jsonAddressList = obj.getJSONArray("mos");
							if (jsonAddressList.length() > 0) {
								JSONObject jsonObject;
								for (int i = 0; i < jsonAddressList.length(); i++) {
									jsonObject = jsonAddressList.getJSONObject(i);
									// Each array element is parsed on its own, so an element
									// missing any key is skipped while the rest are kept. For
									// example, 3 elements with one bad gives the text "我的保修共：2次".
									try {
										Tiemo tiemo = new Tiemo(jsonObject.getString("model"), jsonObject.getString("activate_date"), jsonObject.getString("countdown"),
												jsonObject.getString("addresse"), jsonObject.getString("tcode"), jsonObject.getString("Fix_used"), jsonObject.getString("state"),
												jsonObject.getString("apply_date"),jsonObject.getString("capacity"),jsonObject.getString("identify"),jsonObject.getInt("type"),jsonObject.getString("kind"),jsonObject.getString("name"));
										TiemoAddressList.add(tiemo);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								tiemo_list.setVisibility(View.VISIBLE);
								lin_empty_tiemo_list.setVisibility(View.GONE);
								tiemo_count.setText("我的保修共："+TiemoAddressList.size()+"次");
								mAdapter.notifyDataSetChanged();
							}else{
								tiemo_list.setVisibility(View.GONE);
								lin_empty_tiemo_list.setVisibility(View.VISIBLE);								
							}
						}else{
							tiemo_list.setVisibility(View.GONE);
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
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=tiemolist/index", paras);
			}
		});
	}
	/**
	 * Pages are item_viewpager views recycled through mViewCache. destroyItem appends a removed
	 * view, and instantiateItem takes from the front before inflating a new one. Each page's key
	 * object is the view itself, so isViewFromObject compares by identity.
	 */
	class MyViewPagerAdapter extends PagerAdapter {
		private LinkedList<View> mViewCache = null;

		public MyViewPagerAdapter() {
			mViewCache = new LinkedList<View>();
		}

		@Override
		public int getCount() {
			return TiemoAddressList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Selects the theme by position, e.g. position 6 gives 6 % 4 = 2, which is purple.
			int random = position % 4;
			final ChangeCardBack cardBack = backs.get(random);
			final Tiemo tiemo = TiemoAddressList.get(position);
			View convertView;
			ViewHolder holder;
			// A view taken from the cache keeps the text, visibility and listeners set for its
			// last record. Only what the code below overwrites is refreshed.
			if (mViewCache.size() == 0) {
				convertView = View.inflate(ViewPagerGalleryActivity.this, R.layout.item_viewpager, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				convertView = mViewCache.removeFirst();
				holder = (ViewHolder) convertView.getTag();

			}

			holder.lin_top.setBackgroundResource(cardBack.topback_resID);
			convertView.setBackgroundResource(cardBack.backround_resID);
			holder.iv_shou.setImageResource(cardBack.wawa_resID);
			holder.goumai.setBackgroundResource(cardBack.button_resid);

			// The buy dialog offers one or two pieces: its cancel listener orders one and its
			// confirm listener orders two. Each handler scans NewGoodPager.brandinfos for a brand
			// name equal to this record's model and starts NewQueryOrderActivity for every match.
			// The total hj is price times quantity, so price "25" with two pieces gives "50.0".
			// setNum changes the shared BrandModel in brandinfos itself.
			holder.goumai.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog = Custom_dialog.pumpDialog(ViewPagerGalleryActivity.this, "请选择购买数量", "阻击兽纳米防爆备用膜最多购买两张", "购买一张", "购买两张");
					Custom_dialog.setCancleListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

							for (int i = 0; i < NewGoodPager.brandinfos.size(); i++) {
								if (tiemo.getModel().equals(NewGoodPager.brandinfos.get(i).getBrandName())) {
									Intent intent = new Intent();
									BrandModel brandModel = NewGoodPager.brandinfos.get(i);
									brandModel.setNum("1");
									float hj = Float.parseFloat(brandModel.getPrice()) * Float.parseFloat(brandModel.getNum());
									intent.setClass(ViewPagerGalleryActivity.this, NewQueryOrderActivity.class);
									intent.putExtra("tofrom", "shopcar");
									intent.putExtra("parentList", brandModel);
									intent.putExtra("hj", "" + hj);
									intent.putExtra("type", "beiyong");
									startActivity(intent);
								}
							}
						}
					});
					Custom_dialog.setConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

							for (int i = 0; i < NewGoodPager.brandinfos.size(); i++) {
								if (tiemo.getModel().equals(NewGoodPager.brandinfos.get(i).getBrandName())) {
									Intent intent = new Intent();
									BrandModel brandModel = NewGoodPager.brandinfos.get(i);
									brandModel.setNum("2");
									float hj = Float.parseFloat(brandModel.getPrice()) * Float.parseFloat(brandModel.getNum());
									intent.setClass(ViewPagerGalleryActivity.this, NewQueryOrderActivity.class);
									intent.putExtra("tofrom", "shopcar");
									intent.putExtra("parentList", brandModel);
									intent.putExtra("hj", "" + hj);
									intent.putExtra("type", "beiyong");
									startActivity(intent);
								}
							}
						}
					});
					dialog.show();
					
				}
			});
			
			holder.tv_active_date.setText("" + tiemo.getActivate_date());
			holder.tv_model.setText("" + tiemo.getModel());
			if (TextUtils.isEmpty(tiemo.getCapacity())) {
				holder.tv_capacity.setText("总容量：未提交");
			}else{
				holder.tv_capacity.setText("总容量：" + tiemo.getCapacity()+"G");
			}
			tiemo.getFix_used();
			// The literal text "null" is treated like an empty value, since org.json's getString
			// returns "null" for a JSON null.
			if (TextUtils.isEmpty(tiemo.getIdentify())|| "null".equals(tiemo.getIdentify())) {
				holder.tv_guarantee_imei.setText("未提交");
			}else{
				holder.tv_guarantee_imei.setText("" + tiemo.getIdentify());
			}

			// Shows this device's id from TelephonyManager on every card, so it is the same on all
			// pages.
			TelephonyManager mTelephonyMgr = (TelephonyManager) ViewPagerGalleryActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = mTelephonyMgr.getDeviceId();
			holder.tv_phone_imei.setText("" + imei);
			// These two states show a fixed text instead of the countdown in days.
			if ("已过保".equals(tiemo.getState()) || "修完寄回".equals(tiemo.getState())) {
				holder.tv_days.setText("已过保");
			}else {
				holder.tv_days.setText(tiemo.getCountdown() + "天");
			}
			 
			holder.tv_active_date.setText("激活时间：" + tiemo.getActivate_date());
			// The shop line depends on whether the countdown is empty, not on the address itself.
			if (TextUtils.isEmpty(tiemo.getCountdown())) {
				holder.tv_shop.setText("授权商: 授权店信息未保存");
			}else {
				holder.tv_shop.setText("授权商: " + tiemo.getAddress());
			}

			// Types 2 and 3 only set the version label and hide the extended-warranty views. Types
			// 4, 5 and 6 show those views with +365, +180 or +365 days and link to
			// GalleryDeatilActivity with the record's tcode as "tmcode". Any other type leaves
			// these views as the recycled page had them.
			if (tiemo.getType()==2){
				holder.tv_mo_type.setText("2.0版");
				holder.pingan_yanbao.setVisibility(View.GONE);
				holder.pingan_yanbao_txt.setVisibility(View.GONE);

				holder.bxcn_txt.setVisibility(View.GONE);

			}else if (tiemo.getType()==3){
				holder.tv_mo_type.setText("3.0版");
				holder.pingan_yanbao.setVisibility(View.GONE);
				holder.pingan_yanbao_txt.setVisibility(View.GONE);

				holder.bxcn_txt.setVisibility(View.GONE);

			}
			//+365天延保  3.0+原装版
			//180天延保    屏安卡
			//365天延保    3.0+原厂版

			else if (tiemo.getType()==4){
				holder.tv_mo_type.setText("3.0+原装版");
				holder.pingan_yanbao.setVisibility(View.VISIBLE);
				holder.pingan_yanbao.setText("+365天延保");
				holder.pingan_yanbao_txt.setVisibility(View.VISIBLE);
				holder.bxcn_txt.setVisibility(View.VISIBLE);
				holder.bxcn_txt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ViewPagerGalleryActivity.this, GalleryDeatilActivity.class);
						intent.putExtra("tmcode", tiemo.getTcode());
						startActivity(intent);
					}
				});

			}else if (tiemo.getType()==5){
				holder.tv_mo_type.setText("屏安卡");
				holder.pingan_yanbao.setVisibility(View.VISIBLE);
				holder.pingan_yanbao.setText("+180天延保");
				holder.pingan_yanbao_txt.setVisibility(View.VISIBLE);
				holder.bxcn_txt.setVisibility(View.VISIBLE);
				holder.bxcn_txt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ViewPagerGalleryActivity.this, GalleryDeatilActivity.class);
						intent.putExtra("tmcode", tiemo.getTcode());
						startActivity(intent);
					}
				});

			}else if (tiemo.getType()==6){
				holder.tv_mo_type.setText("3.0+原厂版");
				holder.pingan_yanbao.setVisibility(View.VISIBLE);
				holder.pingan_yanbao.setText("+365天延保");
				holder.pingan_yanbao_txt.setVisibility(View.VISIBLE);

				holder.bxcn_txt.setVisibility(View.VISIBLE);
				holder.bxcn_txt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ViewPagerGalleryActivity.this, GalleryDeatilActivity.class);
						intent.putExtra("tmcode", tiemo.getTcode());
						startActivity(intent);
					}
				});
				
			}

			// Opens the agreement page in WebClientActivity. The record is looked up by position
			// when the card is tapped, so for tcode "T1" the URL is MyConfig.ImgUrl followed by
			// "index.php?r=nsigned/view&tcode=T1".
			holder.parent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ViewPagerGalleryActivity.this, WebClientActivity.class);
					intent.putExtra("url", MyConfig.ImgUrl + "index.php?r=nsigned/view&tcode="
							+ TiemoAddressList.get(position).getTcode());
					intent.putExtra("webTag", "用户协议");
					intent.putExtra("isSigned", false);
					startActivity(intent);
				}
			});
			// The view is attached to the pager and returned as this page's key, which
			// isViewFromObject relies on.
			container.addView(convertView);
			return convertView;
		}

		/**
		 * Detaches the page and keeps it for reuse by the next instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			mViewCache.add((View) object);
		}

		/**
		 * Holds the child views of one inflated page. It is built once per inflation and stored as
		 * the view's tag, so recycled pages skip the findViewById lookups.
		 */
		public final class ViewHolder {
			private LinearLayout parent;
			private LinearLayout lin_top;
			private TextView tv_model;
			private TextView tv_days;
			private TextView tv_capacity;
			private TextView tv_shop;
			private TextView tv_active_date;
			private TextView tv_guarantee_imei;
			private TextView tv_phone_imei;
			private ImageView iv_shou;
			private TextView tv_mo_type;
			public TextView bxcn_txt;
			private TextView pingan_yanbao;
			private TextView pingan_yanbao_txt;
			private Button goumai;

			public ViewHolder(View view) {
				parent = (LinearLayout) view.findViewById(R.id.item_viewpager_liner);
				lin_top = (LinearLayout) view.findViewById(R.id.lin_top);	
				tv_model = (TextView) view.findViewById(R.id.tv_model);
				tv_days = (TextView) view.findViewById(R.id.tv_days);
				tv_capacity = (TextView) view.findViewById(R.id.tv_capacity);
				tv_shop = (TextView) view.findViewById(R.id.tv_shop);
				tv_active_date = (TextView) view.findViewById(R.id.tv_active_date);
				tv_guarantee_imei = (TextView) view.findViewById(R.id.tv_guarantee_imei);
				tv_phone_imei = (TextView) view.findViewById(R.id.tv_phone_imei);
				iv_shou = (ImageView) view.findViewById(R.id.iv_shou);
				tv_mo_type = (TextView)view.findViewById(R.id.tv_mo_type);
				bxcn_txt = (TextView)view.findViewById(R.id.bxcn_txt);
				// setFlags replaces the paint's whole flag set with the underline flag.
				bxcn_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
				pingan_yanbao = (TextView)view.findViewById(R.id.pingan_yanbao);
				pingan_yanbao_txt = (TextView) view.findViewById(R.id.pingan_yanbao_txt);
				goumai = (Button) view.findViewById(R.id.goumai);

			}
		}

	}
	
	/**
	 * After the default back handling, clears two application-wide refresh flags.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TyhcApplication.view_fresh = false;
		TyhcApplication.data_fresh = false;
	}

	/**
	 * Shows every message of this screen as a short toast on this activity.
	 */
	@Override
	public void showToast(String string) {
		Toast.makeText(ViewPagerGalleryActivity.this, string, Toast.LENGTH_SHORT).show();
	}

}
