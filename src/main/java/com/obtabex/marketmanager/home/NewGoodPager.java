/*
 * Shows a spare-film purchase page: a three-image banner carousel with position dots, a spinner of
 * film models loaded from the server, a price label, a quantity stepper that only allows 1 or 2,
 * and a buy button. Each onResume calls getmotype, which posts the user id, refills the static
 * brandinfos list and then calls initspinner to rebuild the spinner in the same order. Because of
 * that order, a spinner position can index brandinfos directly. Selecting an item shows its price.
 * The buy button either sends a logged-out user to login or opens the order screen with the
 * selected model, quantity and total.
 */
package com.obtabex.marketmanager.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.NewQueryOrderActivity;
import com.obtabex.marketmanager.adapter.BrandInfoAdapter;
import com.obtabex.marketmanager.base.GoodBasePage;
import com.obtabex.marketmanager.bean.BrandModel;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.view.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贴膜列表
 */
public class NewGoodPager extends GoodBasePage {
	ImageView shopping, person, collect;
	SweetAlertDialog sweet;

	Button btn_bottom;
	private TextView jiage;
	private TextView goumai;
	
	private ImageButton iv_shopcart_minus;
	private ImageButton iv_shopcart_plus;
	private EditText et_shopcart_quantity;

	public NewGoodPager(Context ct) {
		super(ct);

	}

	public int pageIndex = 1;
	public int DataEnded = 0;
	public int pageSize = 20;
	public int recordCount;
	public String catInfo, filter1;
	public boolean isShowGoods;
	/**
	 * Static, so every NewGoodPager shares one list. It is cleared and refilled on each server
	 * response, and its order matches the spinner items built by initspinner.
	 */
	public static List<BrandModel> brandinfos = new ArrayList<BrandModel>();
	public BrandInfoAdapter adapter;

	private View rootView;
	private RelativeLayout newGoods_top_title;

	private DbUtils dbUtils;

	private String categoryId;

	private TyhcApplication mInstance;

	@Override
	public View initView(LayoutInflater inflater) {

		rootView = inflater.inflate(R.layout.gridview_good, null);

		sweet = new SweetAlertDialog(ct, 5);
		// 设置title
		setTag("贴膜列表");
		// Requires ct to be an Activity; any other Context makes this cast throw
		// ClassCastException.
		mInstance = (TyhcApplication) ((Activity) ct).getApplication();

		newGoods_top_title = (RelativeLayout) rootView.findViewById(R.id.newGoods_top_title);
		newGoods_top_title.setVisibility(View.GONE);

		spinner = (Spinner) rootView.findViewById(R.id.spinner);
		img1 = (ImageView) rootView.findViewById(R.id.img1);
		img2 = (ImageView) rootView.findViewById(R.id.img2);
		img3 = (ImageView) rootView.findViewById(R.id.img3);
		jiage = (TextView) rootView.findViewById(R.id.jiage);
		goumai = (TextView) rootView.findViewById(R.id.goumai);
		goumai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// When no one is logged in, the click opens login and tags the request with "from"
				// so the caller is known.
				if (TyhcApplication.isLogin == false) {// 该客户还没有登陆
					intent.setClass(ct, LoginActivity.class);
					intent.putExtra("from", "MainActivity");
					ct.startActivity(intent);
				} else {
					
					// An empty list would make the get below throw, so the user only sees a
					// message.
					if(brandinfos.size() ==0)
					{
						Toast.makeText(ct, "您没有可购买的备用膜！", 0).show();
					}
					else
					{	
					// The spinner position indexes brandinfos directly; this holds because both
					// are built in the same order. The quantity comes from the text field, not
					// from num_mo.
					BrandModel bm = brandinfos.get(spinner.getSelectedItemPosition());
					bm.setNum(et_shopcart_quantity.getText().toString());
					float hj;
					// If price or quantity is not a float (for example an empty quantity field),
					// the click quietly returns. For example, price "12.5" and quantity "2" give
					// hj = 25.0.
					try {
						hj = Float.parseFloat(bm.getPrice())*Float.parseFloat(bm.getNum());
					} catch (NumberFormatException e) {
						return;
					}
					intent.setClass(ct,
							NewQueryOrderActivity.class);
					intent.putExtra("tofrom", "shopcar");
					intent.putExtra("parentList",
							bm);
					// The total is sent as a string, so 25.0 becomes "25.0".
					intent.putExtra("hj", hj + "");
					intent.putExtra("type","beiyong");
					
					ct.startActivity(intent);
					}

				}
			}
		});
		iv_shopcart_minus = (ImageButton) rootView.findViewById(R.id.iv_shopcart_minus);
		iv_shopcart_plus = (ImageButton) rootView.findViewById(R.id.iv_shopcart_plus);
		et_shopcart_quantity = (EditText) rootView.findViewById(R.id.et_shopcart_quantity);
		
		//同型号购买数量减
		iv_shopcart_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// num_mo is kept at 1 or 2 by these buttons, so minus can only step 2 down to 1.
				if(num_mo >= 2)
				{
					num_mo=1;
					et_shopcart_quantity.setText(""+num_mo);
				}
				
				
			}
		});
		
		//同型号购买数量加
		iv_shopcart_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plus steps 1 up to 2; when already at 2 it only shows the two-per-model limit
				// message.
				if(num_mo <=1)
				{
					num_mo=2;
					et_shopcart_quantity.setText(""+num_mo);
				}else
				{
					if(num_mo == 2)
					{
						Toast.makeText(ct, "同型号限购2张!", 0).show();
					}
				}
				
			}
		});
		
		

		btn_bottom = (Button) rootView.findViewById(R.id.btn_bottom_brand);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// A limit of 3 keeps all three banner pages alive, so pages are not rebuilt while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		viewPager.setPageMargin(30);
		viewPager.setAdapter(new ViewPagerAdapter());

		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// The three cases match the three banner images; the selected dot gets banner_sel2
				// and the others banner_sel1.
				switch (position) {
				case 0:
					img1.setImageResource(R.drawable.banner_sel2);
					img2.setImageResource(R.drawable.banner_sel1);
					img3.setImageResource(R.drawable.banner_sel1);
					break;
				case 1:
					img1.setImageResource(R.drawable.banner_sel1);
					img2.setImageResource(R.drawable.banner_sel2);
					img3.setImageResource(R.drawable.banner_sel1);
					break;
				case 2:
					img1.setImageResource(R.drawable.banner_sel1);
					img2.setImageResource(R.drawable.banner_sel1);
					img3.setImageResource(R.drawable.banner_sel2);
					break;
				}
			}
		});

		ViewUtils.inject((Activity) ct);
		AppManager.getAppManager().addActivity((Activity) ct);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获得 备用膜列表
		getmotype();
	}

	/**
	 * 获得 备用膜列表
	 */
	private void getmotype() {
		// getResult builds and sends the POST with the user id, and parse receives the response
		// string.
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				Log.i("备用膜类型", "备用" + result);
				// The list is cleared before parsing, so a non-200 or broken response leaves an
				// empty list and an empty spinner.
				brandinfos.clear();
				try {
					JSONObject jb = new JSONObject(result);
					String errorMarket = jb.getString("error_code");
					// Models are added only when error_code is "200"; each entry needs model,
					// modelid and price, and a missing key throws into the catch below.
					if (errorMarket.equals("200")) {
						jb.getString("data");
						JSONArray jrrmo = jb.getJSONArray("data");

						for (int i = 0; i < jrrmo.length(); i++) {
							JSONObject jbj = (JSONObject) jrrmo.get(i);

							BrandModel bm = new BrandModel();
							bm.setBrandName(jbj.getString("model"));
							bm.setBrandid(jbj.getString("modelid"));
							bm.setPrice(jbj.getString("price"));
							brandinfos.add(bm);
						}
					}
					
					// initspinner runs on success and on failure, so the spinner always shows the
					// current contents of brandinfos.
					initspinner();

				} catch (Exception e) {
					e.printStackTrace();
					initspinner();
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", TyhcApplication.userbean.getUserId()+""));
			
				return HttpEntity.doPostLocal("index.php?r=standbymo/getbrand", paras);

			}
		});

	}



	private Spinner spinner;
	private ViewPager viewPager;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	
	/**
	 * This array sets the banner page count and the image for each page index.
	 */
	private static int[] banner = {R.drawable.beiyong_banner1,R.drawable.beiyong_banner2,R.drawable.beiyong_banner3};// 图片ID的数组

	
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return banner.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			// The page key returned by instantiateItem is the view itself, so an identity check is
			// enough.
			return view == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is inflated fresh and added to the container; destroyItem removes the same
			// view when the pager drops it.
			View view = LayoutInflater.from(ct).inflate(
					R.layout.item_task_viewcard, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.img);
			imageView.setImageResource(banner[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Holds the spinner labels; it is rebuilt from brandinfos on every refresh.
	 */
	private List<String> brandList = new ArrayList<String>();
	private int num_mo = 1;



	private void initspinner() {

		// Cleared first, so repeated onResume calls do not add duplicate names.
		brandList.clear();
		for (int i = 0; i < brandinfos.size(); i++) {
			String name = brandinfos.get(i).getBrandName();
			brandList.add(name);

		}

		String[] mItems = brandList.toArray(new String[brandList.size()]);
		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ct,
				android.R.layout.simple_spinner_item, mItems);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// A new adapter replaces the old one each time, and the listener is set again on the same
		// spinner.
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// arg2 is the selected position; it is used as an index into brandinfos to show
				// that model's price string.
				jiage.setText(brandinfos.get(arg2).getPrice());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		

	}

	
}
