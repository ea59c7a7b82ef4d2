/*
 * Shows the signed-in user's point balance above a list of past records, and reloads both by
 * pull-down refresh. Each time the screen resumes, it starts a refresh, and the refresh delegate
 * fires two independent HandleAsync requests. getIntegral fills the balance text, and getData
 * replaces recordList, which PayRecordAdapter renders. Both replies end the refresh animation, so
 * the spinner stops at whichever reply returns first. The two header buttons only show a notice
 * dialog.
 */
package com.obtabex.marketmanager.scoremarket;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.obtabex.marketmanager.scoremarket.adapter.PayRecordAdapter;
import com.obtabex.marketmanager.scoremarket.bean.PayRecordEntity;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyIntegralActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate{

	/**
	 * Fields with this annotation are filled by ViewUtils.inject in onCreate, so they are null
	 * before that call.
	 */
	@ViewInject(value = R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;
	
	@ViewInject(value = R.id.lv_payRecord)
	ListView lv_payRecord;
	private PayRecordAdapter recordAdapter;
	private ArrayList<PayRecordEntity> recordList = new ArrayList<PayRecordEntity>();

	/**
	 * These views live in a separately inflated header layout, so initView finds them by id
	 * instead of by injection.
	 */
	TextView tv_integral,tv_noRecord;
	LinearLayout lin_changeGoods,lin_chargeMoney;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_has_header);
		setTitle("我的积分");
		setLabel("我的积分");
		setTopRightBtnSatate(View.GONE, null);
		
		// Injection has to run after setContentView, so that the annotated ids exist. It also has
		// to run before initView, which uses mRefreshLayout and lv_payRecord.
		ViewUtils.inject(this);
		
		initView();
	}
	
	
	/**
	 * 获取兑换记录
	 */
	private void getData(){
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				// Both animation states are ended on every reply, including empty or unparsable
				// ones, so the refresh indicator does not stay on.
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("返回数据为空");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 200) {
							// The list is cleared only on a 200 reply. On any other code, the old
							// rows stay in the list beneath the "no record" text.
							recordList.clear();
							String data = jsonObject.getString("data");
							// The "data" value is read as text and handed to Gson as a JSON array
							// of records. A parse error falls into the catch below.
							ArrayList<PayRecordEntity> list = new Gson().fromJson(data, new TypeToken<List<PayRecordEntity>>() {}.getType());
							recordList.addAll(list);
							tv_noRecord.setVisibility(View.GONE);
							recordAdapter.notifyDataSetChanged();
						}else{
							tv_noRecord.setVisibility(View.VISIBLE);
							showToast(jsonObject.getString("message"));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// With no user signed in, no request is made and an empty reply is returned.
				if (TyhcApplication.userbean == null) {
					return "";
				}
				paras.add(new Pair("uid", ""+TyhcApplication.userbean.getUserId()));
				String resultString = HttpEntity.doPostLocal("index.php?r=chargemoney/list", paras);
				return resultString;
			}
		});
	}
	
	private void initView() {
		
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_my_integral, null);
		tv_integral = (TextView) v.findViewById(R.id.tv_integral);
		tv_noRecord = (TextView)v.findViewById(R.id.tv_noRecord);
		lin_changeGoods = (LinearLayout) v.findViewById(R.id.lin_changeGoods);
		lin_chargeMoney = (LinearLayout) v.findViewById(R.id.lin_chargeMoney);
		
		// The header is added before setAdapter, which is the order older ListView versions
		// require for header views.
		lv_payRecord.addHeaderView(v);
		recordAdapter = new PayRecordAdapter(recordList,this);
		lv_payRecord.setAdapter(recordAdapter);
		
		// With a user signed in, the balance keeps its layout text until getIntegral replies.
		if(TyhcApplication.userbean==null){
			tv_integral.setText("0");
		}
		
		lin_chargeMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons open the same notice dialog, whose confirm button only closes it;
				// neither button starts any other action.
				final Dialog dialog = Custom_dialog.pumpConfirmDialog(MyIntegralActivity.this, "温馨提示", "功能完善中，敬请期待", "我知道了");
				Custom_dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		lin_changeGoods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = Custom_dialog.pumpConfirmDialog(MyIntegralActivity.this, "温馨提示", "功能完善中，敬请期待", "我知道了");
				Custom_dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		
		initRefreshLayout();
	}

	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		// Only pull-down refresh is used here: load-more is hidden, and its delegate callback is
		// empty.
		mRefreshLayout.setLoadMoreVisiable(false);
		// 设置下拉刷新和上拉加载更多的风格
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);

	}
	
	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// The two requests run independently, so the balance and the list can update in either
		// order.
		getIntegral();
		getData();
	}
	
	//获取积分
	private void getIntegral(){
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				// Unlike getData, an empty reply is ignored here without a toast, and the balance
				// keeps its previous text.
				if (StringUtil.isNullOrEmpty(result)) {
				} else {
					try {
						// Replies without the text "code" are skipped unparsed. For a 200 reply
						// the balance is data.integral, so {"code":200,"data":{"integral":35}}
						// shows "35".
						if (result.contains("code")) {
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 200) {
								JSONObject data = json.getJSONObject("data");
								int integral = data.getInt("integral");
								tv_integral.setText(""+integral);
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
				if (TyhcApplication.userbean == null) {
					return "";
				}
				paras.add(new Pair("uid", ""+TyhcApplication.userbean.getUserId()));
				String resultString = HttpEntity.doPostLocal("index.php?r=pgshop/integral", paras);
				return resultString;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// changeToRefreshing puts the layout into its refreshing state, which calls
		// onBGARefreshLayoutBeginRefreshing. As a result, every return to this screen reloads both
		// the balance and the records.
		if(mRefreshLayout!=null){
			mRefreshLayout.changeToRefreshing();
		}
	}

}
