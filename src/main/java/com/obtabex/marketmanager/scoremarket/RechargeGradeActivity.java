/*
 * Lets the user enter an amount to recharge, previews the points it buys, starts payment, and
 * lists earlier recharges under the form. getRule fetches the points-per-yuan rate into regular
 * once in onCreate, and the text watcher multiplies the typed amount by it to fill tv_score. The
 * button sends the amount to the server. A reply with state 2 or 3 opens the payment screen with
 * request code 118, and its outcome is handled in onActivityResult. Each resume starts a refresh,
 * which reloads the record list through getData.
 */
package com.obtabex.marketmanager.scoremarket;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分充值
 */
public class RechargeGradeActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate{
	
	private int money;
	private EditText edit_money;
	
	@ViewInject(value = R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;
	
	private Button bt_recharge_button;
	private SweetAlertDialog sweet;
	@ViewInject(value = R.id.lv_payRecord)
	ListView lv_payRecord;
	private TextView tv_noRecord,tv_score;
	private PayRecordAdapter recordAdapter;
	private ArrayList<PayRecordEntity> recordList = new ArrayList<PayRecordEntity>();
	/**
	 * Points per yuan, taken from getRule. It stays 0 until a reply with state 1 arrives, so any
	 * preview computed before then shows 0.
	 */
	int regular;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_has_header);
		setTitle("积分充值");
		setLabel("积分充值");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		// One progress dialog is shared by every getData call. It is shown only when not already
		// visible and is dismissed when the reply arrives.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		
		// getRule is asynchronous, so the user can type before the rate arrives. The preview is
		// not recomputed when the rate does arrive, only on the next edit.
		getRule();
		
		initView();
	}

	private void initView() {
		
		View v = LayoutInflater.from(this).inflate(
				R.layout.activity_recharge_grade, null);
		edit_money = (EditText) v.findViewById(R.id.edit_money);
		tv_noRecord = (TextView)v.findViewById(R.id.tv_noRecord);
		tv_score = (TextView)v.findViewById(R.id.tv_score);
		bt_recharge_button = (Button) v.findViewById(R.id.bt_recharge_button);
		
		lv_payRecord.addHeaderView(v);
		recordAdapter = new PayRecordAdapter(recordList,this);
		lv_payRecord.setAdapter(recordAdapter);
		bt_recharge_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected here. The watcher below caps the typed amount at
				// 10000.
				if(TextUtils.isEmpty(edit_money.getText().toString())){
					showToast("请输入充值的金额");
					return;
				}
				ChargeMoney();	
			}
		});
		
		edit_money.addTextChangedListener(new TextWatcher() {
			private int num;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The parsed value is kept in num so that afterTextChanged, which runs next, can
				// compute the preview. Clearing the field resets both num and the preview to zero.
				if (s.length() > 0) {
					num = Integer.parseInt(s.toString());
				} else {
					num = 0;
					tv_score.setText("0");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = edit_money.getSelectionStart();
				selectionEnd = edit_money.getSelectionEnd();

				// Worked case with regular 10: typing 25 shows 250. Typing 12000 shows a toast and
				// rewrites the field to "10000". That rewrite runs this watcher again with num
				// 10000, and the preview ends at 100000.
				if (num > 10000) {
					showToast("每次最多充值10000元");
					edit_money.setText("10000");
					tv_score.setText(""+10000*regular);
				} else if (num > 0) {
					tv_score.setText(""+num*regular);
				} else {
					tv_score.setText("0");
				}
			}
		});
		initRefreshLayout();
	}
	/**
	 * Only pull-down refresh is used, so load-more is hidden and its delegate callback stays
	 * empty.
	 */
	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setLoadMoreVisiable(false);
		// 设置下拉刷新和上拉加载更多的风格
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}
	
	/**
	 * 获取积分充值记录
	 */
	private void getData(){
		if(!sweet.isShowing()){
			sweet.show();
		}
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				// Every reply ends the refresh and closes the progress dialog before its content
				// is checked.
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				System.out.println("getChangeGoodsData-----"+result);
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("返回数据为空");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// On a 200 reply, each element of data is mapped by hand. For example,
						// Amount 50 with integral "500" becomes the name "充值 50元" and the integral
						// "+500积分", and paytime is copied as is.
						if (jsonObject.getInt("code") == 200) {
							
							recordList.clear();
							
							JSONArray data = jsonObject.getJSONArray("data");
							ArrayList<PayRecordEntity> list = new ArrayList<PayRecordEntity>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject object = (JSONObject) data.get(i);
								PayRecordEntity entity = new PayRecordEntity();
								entity.setPaytime(object.getString("paytime"));
								entity.setName("充值 "+object.getInt("Amount")+"元");
								entity.setIntegral("+"+object.getString("integral")+"积分");
								
								list.add(entity);
							}
							
							recordList.addAll(list);
							recordAdapter.notifyDataSetChanged();
							tv_noRecord.setVisibility(View.GONE);
							
						} else {
							// On any other code, the previous rows are kept and the "no record"
							// text is shown.
							showToast(jsonObject.getString("message"));
							tv_noRecord.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", ""+TyhcApplication.userbean.getUserId()));
				String resultString = HttpEntity.doPostLocal("index.php?r=chargemoney/rechargelist", paras);
				return resultString;
			}
		});
	}
	/**
	 * 获取规则
	 */	
	
	protected void getRule() {
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				System.out.println("getChangeGoodsData-----"+result);
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("返回数据为空");
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// The rate is taken only when state is 1; any other state leaves regular
						// unchanged.
						if(json.getInt("state")==1){
							regular = json.getInt("regular");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				String resultString = HttpEntity.doPostLocal("index.php?r=chargemoney/getrule", paras);
				return resultString;
			}
		});
		
	}
	
	protected void ChargeMoney() {
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				System.out.println("getChangeGoodsData-----"+result);
				if (StringUtil.isNullOrEmpty(result)) {
					showToast("返回数据为空");
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("state");
						// For states 2 and 3, error_code carries the payment charge as text. It is
						// forwarded to the app's own wxapi.WXPayEntryActivity component under the
						// charge extra key. The outcome comes back to onActivityResult under
						// request code 118.
						if(state==2||state==3){
							String data = json.getString("error_code");
							if(!StringUtil.isNullOrEmpty(data)){
								Intent intent = new Intent();
			                	String packageName = getPackageName();
			                	ComponentName componentName = new ComponentName(packageName,packageName+".wxapi.WXPayEntryActivity");
								intent.setComponent(componentName);
								intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
								startActivityForResult(intent, 118);
							}
						}else if(state==0){
							json.getString("error_code");//状态码
							String msg = json.getString("message");//提示
							showToast(""+msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("userId", ""+TyhcApplication.userbean.getUserId()));
				// The amount is sent as the field's text, not as the parsed num from the watcher.
				paras.add(new Pair("money", ""+edit_money.getText().toString()));
				String resultString = HttpEntity.doPostLocal("index.php?r=chargemoney", paras);
				return resultString;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Only a RESULT_OK return is inspected, so other result codes show nothing. A pay_result
	    // containing "success" closes this screen. Anything else, including a missing value,
	    // prints the error extras and shows the failure text.
	    if (requestCode == 118) {
	        if (resultCode == Activity.RESULT_OK) {
	            String result = data.getExtras().getString("pay_result");
	            if(StringUtil.isNullOrEmpty(result)||!result.contains("success")){
	            	String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
	                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
					System.out.println("result="+result+",errorMsg="+errorMsg+",extraMsg="+extraMsg);
	                showToast(getResources().getString(R.string.error_pay_fail));
	                return ;
	            }else{
	            	showToast("支付成功");
	            	finish();
	            }
	            
	        }
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Putting the layout into its refreshing state calls onBGARefreshLayoutBeginRefreshing,
		// which in turn runs getData on every resume.
		mRefreshLayout.changeToRefreshing();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		getData();
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		
	}

}
