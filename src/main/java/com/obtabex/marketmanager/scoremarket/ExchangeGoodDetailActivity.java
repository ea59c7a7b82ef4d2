/*
 * Shows one redeemable item from the points shop and lets a logged-in user exchange points for it.
 * onCreate reads the item id from the pid extra and sets up the global image loader. It then
 * starts two requests: getIntegral stores the user's points balance in integral, and getData fills
 * entity, the text views and the image carousel. The exchange button checks login, entity and
 * balance in that order. It then opens login, shows a message, offers a recharge through
 * pumpDialog, or hands the item to ConfirmPayActivity.
 */
package com.obtabex.marketmanager.scoremarket;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ADInfo;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.bean.ExchangeGoodDetailEntity;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ViewFactory;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExchangeGoodDetailActivity extends Parent {
	@ViewInject(R.id.tv_good_name)
	TextView tv_good_name;
	@ViewInject(R.id.tv_good_score)
	TextView tv_good_score;
	@ViewInject(R.id.tv_good_price)
	TextView tv_good_price;
	@ViewInject(R.id.bt_exchange_good)
	Button bt_exchange_good;
	private SweetAlertDialog sweet;
	private CycleViewPager cycleViewPager;
	ExchangeGoodDetailEntity entity;
	List<String> imgList = new ArrayList<String>();
	String pid;
	/**
	 * Holds the user's points balance. It stays 0 until the getIntegral response is parsed and
	 * keeps its last value if that request fails.
	 */
	int integral;
	/**
	 * Asks whether to go and recharge. Confirming opens RechargeGradeActivity and finishes this
	 * screen, while cancelling only closes the dialog.
	 */
	public void pumpDialog(){
		final Dialog dialog = Custom_dialog.pumpDialog(ExchangeGoodDetailActivity.this, "积分不够，前往充值吗？", "", "取消", "确定");
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ExchangeGoodDetailActivity.this, RechargeGradeActivity.class);
				startActivity(it);
				finish();
			}
		});
	} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exchange_good_detail);
		setTitle("积分兑换");
		setLabel("积分兑换");
		setTopRightImg(0, null);
		// Fills the @ViewInject fields, so it must run before bt_exchange_good is used below.
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this, 5);
		pid = this.getIntent().getStringExtra("pid");
		configImageLoader();
		getIntegral();
		bt_exchange_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!TyhcApplication.isLogin){
					Intent intent = new Intent(ExchangeGoodDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}else if(entity==null){
					showToast("数据获取失败，不能购买");
				}else if(entity.getReq()>integral){
					pumpDialog();
				}else{
					Intent intent = new Intent(ExchangeGoodDetailActivity.this,ConfirmPayActivity.class);
					intent.putExtra("name", entity.getName());
					// The score passed on is the item's integral field, not the getReq value used
					// in the check above.
					intent.putExtra("score", entity.getIntegral()+"");
					intent.putExtra("pid", pid);
					intent.putExtra("img", entity.getImage());
					intent.putExtra("type", "兑换成功");
					startActivity(intent);
					finish();
				}
			}
		});
		getData();
		
	}
	public void getData(){
		// The loading dialog covers the request and is closed first thing in parse, whether or not
		// the response is usable.
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener(){
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				if(StringUtil.isNullOrEmpty(result)){
					showToast("返回数据为空");
				}else{
					try {
						JSONObject json = new JSONObject(result);
						// Only code 200 updates the screen, and other codes change nothing. A
						// parse error is caught and printed, so the screen stays as it was.
						if(json.getInt("code")==200){
							String data = json.getString("data");
							entity = new Gson().fromJson(data, ExchangeGoodDetailEntity.class);
							// Cleared before refilling so it holds only this response's image
							// paths.
							imgList.clear();
							String[] imgurls = entity.getImgurls();
							for(int i=0;i<imgurls.length;i++){
								imgList.add(imgurls[i]);
							}
							tv_good_name.setText(""+entity.getName());
							tv_good_score.setText(""+entity.getIntegral());
							tv_good_price.setText("价值"+entity.getPrice()+"元");
							// Stock arrives as a string, and only the exact value "0" greys out
							// and disables the exchange button.
							if("0".equals(entity.getNum())){
								bt_exchange_good.setBackgroundColor(getResources().getColor(R.color.gray_text));
								bt_exchange_good.setEnabled(false);
							}
							// The carousel is built only after imgList has been filled from this
							// response.
							initialize();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id",pid));
				return HttpEntity.doPostLocal("index.php?r=pshop/main", paras);
			}
		});
	}
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {		
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// In cycle mode the pager holds an extra leading copy of the last image, so pager
			// positions run one ahead of infos: position 1 is infos[0].
			if (cycleViewPager.isCycle()) {
				position = position - 1;
			}
		}
		
	};
	private List<ImageView> views = new ArrayList<ImageView>();
	@SuppressWarnings("deprecation")
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Builds the carousel from imgList, prefixing each path with MyConfig.ImgUrl. views is padded
	 * with a copy of the last image in front and the first image at the end so the pager can wrap
	 * around. With images A, B and C, views becomes C, A, B, C, A while infos stays A, B, C.
	 */
	private void initialize(){
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		for (int i = 0; i < imgList.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(MyConfig.ImgUrl+imgList.get(i));
			info.setContent("图片-->" + i);
			infos.add(info);
		}

		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);

		// 设置数据
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		//设置轮播
		cycleViewPager.setWheel(true);

		// 设置轮播时间
		cycleViewPager.setTime(2000);

		//设置圆点指示图标组居中显示
		  cycleViewPager.setIndicatorCenter();
	}
	/**
	 * Initialises the shared ImageLoader singleton with a loading placeholder for pending, empty
	 * or failed images. It turns on memory and disk caching with MD5-hashed file names and keeps
	 * one size per image in memory. LIFO ordering makes the most recently requested images load
	 * first.
	 */
	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.product_loading).showImageForEmptyUri(R.drawable.product_loading)
				.showImageOnFail(R.drawable.product_loading).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	private void getIntegral(){
		new HandleAsync().excute(new HandleAsync.Listener(){

			@Override
			public void parse(String result) {
				if(!StringUtil.isNullOrEmpty(result)){
					try {
						// A non-empty reply without the text code is ignored without notice. Code
						// 200 stores data.integral, and any other code shows a failure toast.
						if(result.contains("code")){
							JSONObject json = new JSONObject(result);
							if(json.getInt("code")==200){
								JSONObject data = json.getJSONObject("data");
								integral = data.getInt("integral");
							}else{
								showToast("获取积分失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The balance is requested for the id of the logged-in user held in userbean.
				paras.add(new Pair("uid",""+TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=pgshop/integral", paras);
			}
		});
	}
	
}
