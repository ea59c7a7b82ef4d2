/*
 * Shows one points-lottery item, lets the user pick how many draws to buy, and submits the
 * purchase. onCreate reads "pid" from the intent and starts two async posts: getData loads the
 * item and getIntegral loads the user's points. initView then attaches the listeners, and
 * pull-to-refresh and onResume repeat both fetches. The chosen count is held twice, in person_num
 * and in the text of num; the +/- buttons and the text watcher keep them in step and cap the count
 * at residue. submitInfo posts person_num and, on code 200, opens IntegralDrawActivity.
 */
package com.obtabex.marketmanager.scoremarket;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 积分抽奖活动界面
 *
 */
public class JoinLotteryActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate
{
	
	/**
	 * Highest number of draws allowed, taken from "residue" in getData's response; until that
	 * arrives it is 0, so the watcher treats any positive count as over the limit.
	 */
	int residue;
	
	//---------赋值---------------
	@ViewInject(R.id.tv_item_good_title) TextView tv_item_good_title;
	@ViewInject(R.id.iv_item_good_img) ImageView iv_item_good_img;
	@ViewInject(R.id.tv_residue) TextView tv_residue;
	@ViewInject(R.id.tv_pay_score) TextView tv_pay_score;
	@ViewInject(R.id.tv_my_intergral) TextView tv_my_intergral;
	@ViewInject(R.id.num) EditText num;
	
	//----------控件-------------
	@ViewInject(R.id.sub_num) Button sub_num;
	@ViewInject(R.id.add_num) Button add_num;
	@ViewInject(R.id.charge_money) TextView charge_money;
	@ViewInject(R.id.bt_exchange_good) Button bt_exchange_good;
	@ViewInject(R.id.rl_refresh_view) BGARefreshLayout mRefreshLayout;
	
	// 进度条布局
	private SweetAlertDialog sweet;
	
	// 商品id
	private String pid;
	
	// 兑换商品所需积分数量
	int limit_score = 0;
	
	// 抽奖次数
	int person_num = 1;
	
	private ImageLoader imageloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_join_lottery);
		
		setTitle("积分抽奖");
		setLabel("积分抽奖");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		
		// Must be created before getData below, which shows and dismisses this dialog.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		
		
		imageloader = TyhcApplication.getImageLoader();
		// Sent as "id" by getData and as "pid" by submitInfo, and passed on to
		// IntegralDrawActivity.
		pid = this.getIntent().getStringExtra("pid");
		// Both requests start before initView attaches the listeners; their results later
		// overwrite the title, price and points text.
		getData();
		getIntegral();
		initView();
		
	}
	
	public void initView(){
		charge_money.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		charge_money.getPaint().setAntiAlias(true);//抗锯齿
		
		if(TyhcApplication.userbean != null){
			// Cached points shown at once; getIntegral replaces them with the server value when it
			// answers.
			tv_my_intergral.setText("可用积分：" + TyhcApplication.userbean.getIntegral()); 
		}else{
			showToast("您尚未登录");
		}
		
		charge_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TyhcApplication.userbean != null){
					Intent intent = new Intent(JoinLotteryActivity.this, RechargeGradeActivity.class);
					startActivity(intent);
				}else{
					showToast("您尚未登录");
				}
			}
		});
		sub_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prices one fewer draw to decide whether a decrement is allowed, e.g. limit_score
				// 10: at "3" pay_score is 20 and the count drops to 2; at "1" pay_score is 0 < 10,
				// so the button is disabled and nothing changes.
				int goods_num = Integer.parseInt(num.getText().toString());
				int pay_score = limit_score * (goods_num - 1);
				if(pay_score < limit_score){
					setSubEnable(false);
				}else{
					// The setText below fires the watcher, which sets person_num and the price
					// again from the new text.
					person_num--;
					num.setText(person_num + "");
					tv_pay_score.setText(pay_score + "积分");
				}
			}
		});
		add_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int goods_num = Integer.parseInt(num.getText().toString());
				// E.g. limit_score 10 and "2": the price shows 30 and the count becomes 3; the
				// watcher then caps it at residue if needed.
				int pay_score = limit_score * (goods_num + 1);
				tv_pay_score.setText(pay_score + "积分");
				person_num++;
				num.setText(person_num + "");
				if(pay_score > limit_score){
					setSubEnable(true);
				}
			}
		});
		
		num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String num_text = s.toString();
				// Calling setText from inside this method re-enters it at once, so the nested call
				// finishes before the lines after setText run.
				if(s.length() > 0){
					int goods_num;
					try {
						goods_num = Integer.parseInt(num_text);
					} catch (NumberFormatException e) {
						// 位数超出int范围时按超过剩余次数处理
						goods_num = Integer.MAX_VALUE;
					}
					// A typed 0 is priced and counted as one draw, but the text itself stays "0".
					if(goods_num == 0){
						person_num = 1;
						setSubEnable(false);
						tv_pay_score.setText(limit_score + "积分");
					}else if(goods_num > residue){
						showToast("最高只能抽"+residue+"次");
						person_num = residue;
						num.setText(residue + "");
						tv_pay_score.setText(limit_score * residue + "积分");
					}else{
						setSubEnable(true);
						person_num = goods_num;
						tv_pay_score.setText(limit_score * goods_num + "积分");
					}
				}else{
					// The nested call for "1" enables the minus button, then the lines below
					// disable it again, so an emptied field ends at one draw with minus off.
					num.setText("1");
					person_num = 1;
					setSubEnable(false);
					tv_pay_score.setText(limit_score + "积分");
				}
			}
		});
		
		bt_exchange_good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TyhcApplication.userbean != null){
					submitInfo();
				}else{
					showToast("您尚未登录");
				}
			}
		});
		
		
		/*
		 * 初始化下拉刷新的控件
		 */
		initRefreshLayout();
		
	}
	
	
	/**
	 * 下拉动画
	 */
	private void initRefreshLayout() {
		// Makes a pull-down call onBGARefreshLayoutBeginRefreshing, which refetches item and
		// points.
		mRefreshLayout.setDelegate(this);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(
				this, false);

		// 设置下拉刷新和上拉加载更多的风格
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
		//禁用上拉功能
		mRefreshLayout.setLoadMoreVisiable(false);
	}
	/**
	 * Keeps the minus button's enabled state and its background image in step.
	 */
	public void setSubEnable(boolean isAble){
		sub_num.setEnabled(isAble);
		if(!isAble){
			sub_num.setBackgroundResource(R.drawable.sub_disable);
		}else{
			sub_num.setBackgroundResource(R.drawable.sub_able);
		}
	}
	
	/**
	 * 获取商品的基本数据
	 */
	public void getData(){
		// Skip show() when the dialog is already up, since onCreate, onResume refresh and
		// pull-down can all call this.
		if(!sweet.isShowing()){
			sweet.show();
		}
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				// Refresh indicators stop on every response, whatever its content.
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				if(StringUtil.isNullOrEmpty(result)){
					showToast("返回数据为空");
				}else{
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// Any other code leaves the screen as it was, with no message.
						if(code == 200){
							JSONObject data = json.getJSONObject("data");
							tv_item_good_title.setText(data.getString("name") +"");
							limit_score = data.getInt("req");
							residue = data.getInt("residue");
							// Set after limit_score and residue, so the watcher checks "1" against
							// this item's residue.
							num.setText("1");
							tv_pay_score.setText(limit_score + "积分");
							tv_residue.setText("剩余"+data.getString("residue")+"人数");
							
							//请求图片
							imageloader.get(MyConfig.ImgUrl + data.getString("image"),
									ImageLoader.getImageListener(iv_item_good_img, R.drawable.product_loading, R.drawable.product_loading));
							
							
						}
					} catch (Exception e) {
						// Missing or malformed fields only print a stack trace; fields set before
						// the failure keep their new values.
						e.printStackTrace();
					}
				}
			}
			@Override
			public String getResult() {
				// Posts id=pid to pshop/psmain; parse receives the returned text.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id", pid));
				String url = "index.php?r=pshop/psmain";
				return HttpEntity.doPostLocal(url, paras);
			}
		});
	}
	
	/**
	 * 获取积分
	 */
	private void getIntegral(){
		// 未登录时没有用户id可提交
		if(TyhcApplication.userbean == null){
			// Nothing is posted, so the points label keeps what initView set.
			return;
		}
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				// Empty results and results without "code" are ignored silently.
				if(StringUtil.isNullOrEmpty(result)){
				}else if(result.contains("code")){
					JSONObject json = null;
					try {
						json = new JSONObject(result);
						int code = json.getInt("code");
						if(code == 200){
							// "data" is read as a string and parsed a second time to reach
							// "integral".
							String data = json.getString("data");
							JSONObject dataJson = new JSONObject(data);
							int integral = dataJson.getInt("integral");
							tv_my_intergral.setText("可用积分：" + integral);
						}else{
							showToast("获取积分失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// Runs after the null check at the top of getIntegral; that check is the only
				// guard on userbean here.
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()+""));
				String url = "index.php?r=pgshop/integral";
				return HttpEntity.doPostLocal(url, paras);
			}
		});
	}
	
	/**
	 * 提交信息
	 */
	private void submitInfo(){
		if(!sweet.isShowing()){
			sweet.show();
		}
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				if(StringUtil.isNullOrEmpty(result)){
					showToast("返回数据为空");
				}else{
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// Only success leaves this screen; the draw screen gets the same pid and
						// the count that was posted.
						if(code == 200){
							Intent intent = new Intent(JoinLotteryActivity.this, IntegralDrawActivity.class);
							intent.putExtra("pid", pid);
							intent.putExtra("num", person_num);
							startActivity(intent);
						}else{
							// Shows the server's own error text.
							showToast(json.getString("message") +"");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public String getResult() {
				// Posts pid, uid, type "1" and the current draw count to pgshop/use.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("pid", pid));
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				paras.add(new Pair("type", "1"));
				paras.add(new Pair("num", person_num + ""));
				String url = "index.php?r=pgshop/use";
				return HttpEntity.doPostLocal(url, paras);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		//　改变下拉刷新状态
		if(mRefreshLayout != null){
			// Puts the layout into its refreshing state each time the screen returns, including
			// right after onCreate.
			mRefreshLayout.changeToRefreshing();
		}
	}
	
	/**
	 * 开始进入下拉的回调方法
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Both fetches end the refresh state in their parse methods.
		getData();
		getIntegral();
	}
	
	/**
	 * 开始上拉
	 */
	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
	}
}
