/*
 * Runs a gold-coin lottery screen. On creation it builds the views, prepares the result popup and
 * the button handler, then requests the panel items with the winner list and the user's coin
 * balance. A first tap fetches a draw result, fills the popup, starts the panel and turns the
 * button into a stop button. A second tap stops the panel on the returned index and shows the
 * popup two seconds later. Popup views and lolottery are shared between the network callbacks and
 * the click handler.
 */
package com.obtabex.marketmanager.goldmarket.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiLottryPanel;
import com.obtabex.marketmanager.luckymonkeypanel.LuckyMonkeyPanelView;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.view.FadingTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 金币抽奖
 * 
 */
public class GoldLotteryActivity extends Parent {
	private LuckyMonkeyPanelView lucky_panel;
	private Button btn_action;
	private FadingTextView zjInfo;// 中奖信息
	private TextView mygold_txt;
	private TextView gold_lottery_acdes;
	/**
	 * This span object is reused to restore the button label after each stop.
	 */
	private SpannableString string = new SpannableString("开始\n10金币/次");
	private PopupWindow mPopWindow = null;
	private Handler handler = new Handler();
	TextView des_pop;//中奖提示
	TextView ok_pop;//确定
	TextView ck_pop;//查看记录
	private CharSequence ckLabel;//查看记录按钮原文字
	ImageView imageView;//背景图
	/**
	 * Balance from the last loadGoldData response; it starts at 0, so the label first reads zero
	 * coins.
	 */
	private int gold=0;
	/**
	 * Prize index from the latest draw response, passed to tryToStop; it is parsed before
	 * startGame, so it is set before a stop tap can happen.
	 */
	int lolottery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_lottery_layout);
		setLabel("积分抽奖");
		setTag("积分抽奖");
		setLabelColo(Color.WHITE);
		setTopLeftImg(R.drawable.left_jiantou_white);
		setTopBackground(R.drawable.jfcjtt);
		// Order matters: initView finds the views that initPop and setUpView attach listeners to,
		// and initPop creates the popup views before any draw response writes into them.
		initView();
		setUpView();
		LoadPanelData();
		loadGoldData();//初始化
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		zjInfo = ((FadingTextView) findViewById(R.id.gold_lottery_info));
		mygold_txt = (TextView) findViewById(R.id.gold_lottery_mygold);
		gold_lottery_acdes = (TextView) findViewById(R.id.gold_lottery_acdes);
		// The label has 9 characters, so the span covers indices 2 to 9, the line break and the
		// price line, at 20 px; the first two characters keep the button's default size.
		string.setSpan(new AbsoluteSizeSpan(20), 2, string.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		lucky_panel = ((LuckyMonkeyPanelView) findViewById(R.id.lucky_panel));
		btn_action = ((Button) findViewById(R.id.btn_action));
		btn_action.setText(string);

		mygold_txt.setText("我的金币：" + gold);

	}

	/**
	 * 弹出窗口
	 */
	public void initPop() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.gold_lottery_pop, null);
		 des_pop = (TextView) view.findViewById(R.id.gold_lottery_des);
		 ck_pop = (TextView) view.findViewById(R.id.gold_lottery_ljck);
		 // Saved so the label can be restored after a losing draw replaced it with the retry text.
		 ckLabel = ck_pop.getText();
		 ok_pop = (TextView) view.findViewById(R.id.gold_lottery_ok);
		 imageView=(ImageView) view.findViewById(R.id.gold_lottery_tbbj);
		// The true flag makes the popup focusable, so it takes touch and key input while shown.
		mPopWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 点击查看记录 / 再抽一次
		ck_pop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same view toggles. After a losing draw it reads the retry text and only
				// closes the popup; otherwise it opens GoldTradeActivity with the gold-detail tag.
				if("再抽一次".equals(ck_pop.getText().toString())){
					mPopWindow.dismiss();
				}else{
					Intent intent = new Intent(GoldLotteryActivity.this,
							GoldTradeActivity.class);
					intent.putExtra("tag", "金币明细");
					startActivity(intent);
				}
				}

			});
		// 点击确认
		ok_pop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				
			}

		});
		//点击活动规则
		gold_lottery_acdes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GoldLotteryActivity.this,GoldDesActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载抽奖面板数据
	 */
	public void LoadPanelData() {
		CommenUtil.showLoadDialog(this);

		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				CommenUtil.disMissLoadDialog();
				try {
					JSONObject datajsons = new JSONObject(result);
					String data=datajsons.getString("data");
					JSONObject glObj=new JSONObject(data);
					// Status 10001 only toasts the server message and parsing continues. A missing
					// key or bad JSON jumps to the catch and skips the remaining steps.
					int	status = datajsons.getInt("status");
					if (10001 == status) {
						showToast(datajsons.getString("message"));
					} 
					String gl=glObj.getString("gl");
					Gson gson = new Gson();
					List<ApiLottryPanel> labels = gson.fromJson(gl,
							new TypeToken<List<ApiLottryPanel>>() {
							}.getType());
					lucky_panel.setItemData(labels);
					String gr=glObj.getString("gr");
					List<ApiLottryPanel> grlist = gson.fromJson(gr,
							new TypeToken<List<ApiLottryPanel>>() {
							}.getType());
					String[] stsr=new String[grlist.size()];
					// Ticker texts are set only for two or more winners; with zero or one entry
					// the FadingTextView keeps its previous texts.
					if(grlist.size()>1){
						for (int i = 0; i < grlist.size(); i++) {
							stsr[i]="恭喜"+grlist.get(i).getPhone()+"获得"+grlist.get(i).getDetails(); 
						}
						zjInfo.setTexts(stsr);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				return HttpEntity.doPostLocal("index.php?r=goldindex/lotterylist",
						paras);
			}
		});
	}

	/**
	 * 开始/停止抽奖
	 */
	private void setUpView() {
		initPop();
		btn_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.i("IMG",""+lucky_panel.isGameRunning());
				// Taps alternate: while idle, a result is requested and that request starts the
				// spin; while running, the panel is stopped.
				if (!lucky_panel.isGameRunning()) {
					LoadResultData();
				} else {
					lucky_panel.tryToStop(lolottery);
					btn_action.setText(string);
					// The 2000 ms delay gives the panel time to settle before the popup appears,
					// anchored to the tapped button.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							CommenUtil.showPop(GoldLotteryActivity.this, v, mPopWindow, Gravity.CENTER);
						}
					}, 2000);
				}
			}
		});

	}

	/**
	 * 加载抽奖结果
	 */
	public void LoadResultData() {
		CommenUtil.showLoadDialog(this);

		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				CommenUtil.disMissLoadDialog();
				try {
					JSONObject datajsons = new JSONObject(result);
					String data=datajsons.getString("data");
					int	status = datajsons.getInt("status");
					if (10001 == status) {
						showToast(datajsons.getString("message"));
					} 
					JSONObject glObj=new JSONObject(data);
					// "lottery" arrives as a string; a non-numeric value throws, so the panel
					// never starts and the button keeps its start label.
					lolottery=Integer.valueOf(glObj.getString("lottery"));
					String message=datajsons.getString("message");
					// An exact match on the consolation message selects the thank-you image and
					// retry label; any other message is shown as a prize with a pointer to the
					// gold details.
					if ("感谢您的参与！".equals(message)) {
						imageView.setImageResource(R.drawable.thanksj);
						des_pop.setText(message);
						ck_pop.setText("再抽一次");
					}else{
					des_pop.setText(message+"  可\n在金币明细中查看");	
					ck_pop.setText(ckLabel);
					imageView.setImageResource(R.drawable.jbcjbj);			
					}
					// The spin starts only after the popup content and stop index are ready.
					lucky_panel.startGame();
					btn_action.setText("停止");
					// Reloads the balance so the label reflects the state after this draw.
					loadGoldData();//执行成功重新加载金币
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				return HttpEntity.doPostLocal("index.php?r=goldindex/lottery",
						paras);
			}
		});
	}
	/**
	 * 加载金币数量
	 */
	public void loadGoldData() {
		// No loading dialog is shown here. A missing or non-numeric "sum" leaves the previous
		// balance on screen.
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
					try {
						JSONObject json=new JSONObject(result);
						String sum=json.getString("sum");
						gold=Integer.valueOf(sum);
						mygold_txt.setText("我的金币："+sum);
					} catch (Exception e) {
						e.printStackTrace();
					} 
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()
						+ ""));
				return HttpEntity.doPostLocal("index.php?r=goldindex/my",
						paras);
			}
		});

	}
}
