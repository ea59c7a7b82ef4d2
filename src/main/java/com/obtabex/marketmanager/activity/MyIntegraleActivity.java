/*
 * Gold-coin sign-in screen: onCreate styles the header, binds seven TextViews, wires four of them
 * as buttons and then loads the current sign-in state. Signing in and loading the state are both
 * HandleAsync listeners. In each, getResult posts the user id from TyhcApplication.userbean and
 * returns the response text, and parse reads that JSON and updates the screen. A successful
 * sign-in calls getIntegral again, so the counters and button label are refreshed from the server
 * rather than changed locally. The other buttons lead to the home pager, the lottery screen or the
 * redeem screen.
 */
package com.obtabex.marketmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.fragment.HomeFragment;
import com.obtabex.marketmanager.goldmarket.activity.GoldLotteryActivity;
import com.obtabex.marketmanager.goldmarket.activity.RedeemCourtActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyIntegraleActivity extends Parent{

	
	private SweetAlertDialog sweet;
	
	private TextView my_integral_qddes;
	private TextView my_integral_ljjb;
	private TextView my_integral_qdts;
	
	private TextView my_integral_jbbtn;
	private TextView my_integral_jbsc;
	
	private TextView my_integral_jbcj;
	private TextView my_integral_jbdh;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral_layout);
		setLabel("金币签到");
		setTag("金币签到");
		setTopBackground(R.drawable.oragett);
		setLabelColo(getResources().getColor(R.color.white));
		setTopLeftImg(R.drawable.left_jiantou_white);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

		my_integral_qddes = (TextView)findViewById( R.id.my_integral_qddes );
		my_integral_ljjb = (TextView)findViewById( R.id.my_integral_ljjb );
		my_integral_qdts = (TextView)findViewById( R.id.my_integral_qdts );
		my_integral_jbbtn = (TextView)findViewById( R.id.my_integral_jbbtn  );
		my_integral_jbsc = (TextView)findViewById( R.id.my_integral_jbsc );
		my_integral_jbcj = (TextView)findViewById( R.id.my_integral_jbcj );
		my_integral_jbdh = (TextView)findViewById( R.id.my_integral_jbdh );
		my_integral_jbbtn.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		my_integral_jbsc.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Finishes first, then switches the static pager in HomeFragment to page index 2
				// without a scroll animation (false), so the user comes back on that page.
				HomeFragment.viewpager.setCurrentItem(2, false);
			}
		});
		my_integral_jbcj.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyIntegraleActivity.this,GoldLotteryActivity.class);
        	    startActivity(intent);
				
			}
		});
		my_integral_jbdh.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyIntegraleActivity.this,RedeemCourtActivity.class);
        	    startActivity(intent);
				
			}
		});
		// Runs once per creation, so the counters show the server's state before any tap.
		getIntegral();
	}
	
	private void signIn(){
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				String message;
				// A null or empty reply is ignored silently, with no toast.
				if(!StringUtil.isNullOrEmpty(result)){
					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						// The refresh is started before message is read, so a reply with status
						// 10000 but no message still refreshes, only without a toast. Any other
						// status just toasts the message.
						if( 10000== status ){
							getIntegral();
						}
						message = json.getString("message");
						showToast(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=signin", paras);
			}
		});
	}
	
	private void getIntegral(){
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				if(!StringUtil.isNullOrEmpty(result)){
					try {
						JSONObject json = new JSONObject(result);
						// getString returns the value as text even when data is a nested object,
						// and that text is parsed again into its own JSONObject.
						String data = json.getString("data");
						JSONObject	datajson = new JSONObject(data);
						String integral = datajson.getString("integral");
						String num = datajson.getString("num");
						String gold = datajson.getString("gold");
						// All four keys are read before any setText, so one missing key throws and
						// leaves every label unchanged.
						boolean is_signed = datajson.getBoolean("is_signed");
						my_integral_qdts.setText("连续签到"+num+"天");
						my_integral_ljjb.setText("累积"+integral+"金币");
						// Example: num 3, integral 120, gold 5 and is_signed true give 连续签到3天,
						// 累积120金币 and 今日签到成功,获得5个金币, with the button reading 已签到.
						if(is_signed){
							my_integral_qddes.setText("今日签到成功,获得"+gold+"个金币");
							my_integral_jbbtn.setText("已签到");
						}else{
							my_integral_qddes.setText("今日未签到");
							my_integral_jbbtn.setText("签到");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=signin/integral", paras);
			}
		});
	}
	
}
