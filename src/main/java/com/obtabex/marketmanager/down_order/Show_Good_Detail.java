/*
 * Loads one good's details from the server on a worker thread, then builds the detail screen,
 * where the user picks a quantity and goes on to payment. onCreate reads the good id from the
 * intent, and initData shows a blocking progress dialog and starts getGoodDetail. The thread fills
 * goodinfo and posts a Message whose what code picks the handler branch: 0 opens NoNetServerError,
 * 1 runs initView, and 2 and 3 show a toast and close. setContentView runs only in initView, so
 * the layout appears only after a successful load. The fields number and money are shared by the
 * quantity controls and the pay button.
 */
package com.obtabex.marketmanager.down_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.ConfirmPayActivity;
import com.obtabex.marketmanager.activity.NoNetServerError;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.LazyViewPager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示商品细节
 */

public class Show_Good_Detail extends Activity {
	
	private LazyViewPager good_pic_pager;//商品图片
	private TextView good_introduce;//商品介绍
	private TextView good_price;//商品价格
	private TextView shipfee;//运费
	private Button sub_num;//减法
	private Button add_num;//加法
	private EditText good_num;//商品的数量
	private TextView show_all_money;
	private Button pay;//购买商品
	private CustomProgressDialog pd;
	private Good_Item_Info goodinfo;
	private UserInfo userinfo;
	private TyhcApplication mInstance;
	private int number=0;
	private double money=0;
	int id;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. Each branch dismisses and clears pd first.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://无服务器链接
				if (pd != null) {
					if (pd.isShowing()) {
						pd.dismiss();
						pd=null;
						Log.d("TAG", "进度条消失!!");
					}
				}
				
				Intent intent=new Intent(Show_Good_Detail.this, NoNetServerError.class);
				startActivity(intent);
				finish();
				break;
			case 1://获取商品详细信息成功
				if (pd != null) {
					if (pd.isShowing()) {
						pd.dismiss();
						pd=null;
						Log.d("TAG", "进度条消失!!");
					}
				}
				initView();
				break;
			case 2:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd=null;
				}
				// msg.obj is the server's "message" string, set in getGoodDetail.
				Toast.makeText(Show_Good_Detail.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd=null;
				}
				Toast.makeText(Show_Good_Detail.this, "JSON解析异常", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance=(TyhcApplication)getApplication();
		userinfo=mInstance.getUser_2();
		// Defaults to 0 if the extra is missing, and that value is still sent in the request.
		id=getIntent().getIntExtra("id", 0);
		initData();
		
	}
	public void back(View v){
		finish();
	}
	public void initView(){
		
		setContentView(R.layout.good_detail);
		
		good_pic_pager=(LazyViewPager)findViewById(R.id.good_pic_pager);
		good_introduce=(TextView)findViewById(R.id.good_introduce);
		good_price=(TextView)findViewById(R.id.good_price);
		shipfee=(TextView)findViewById(R.id.shipfee);
		pay=(Button)findViewById(R.id.pay);
		sub_num=(Button)findViewById(R.id.sub_num);
		add_num=(Button)findViewById(R.id.add_num);
		good_num=(EditText)findViewById(R.id.good_num);
		show_all_money=(TextView)findViewById(R.id.show_all_money);
		
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		bitmapUtils.display(good_pic_pager, goodinfo.getImage_uri());
		good_introduce.setText(goodinfo.getIntroduce());
		// Type 4 users see getGood_price and all others see getOther_price. The total below uses
		// getGood_price, and only type 4 users can pay.
		if(userinfo.getUser_type()==4){
			good_price.setText("￥"+goodinfo.getGood_price());
		}else{
			good_price.setText("￥"+goodinfo.getOther_price());
		}
		shipfee.setText("运费: ￥ "+goodinfo.getShipfee());
		if(userinfo.getUser_type()!=4){//用户不是商家
			pay.setBackgroundResource(R.color.view_gray_color);
		}
		show_all_money.setText("￥"+0.0);
		good_num.setText("0");
		// Declared final so the anonymous listeners below can capture it.
		final double price=goodinfo.getGood_price();
		good_num.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("onTextChanged");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("beforeTextChanged");
			}
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged");
				// An empty field counts as zero. Otherwise, with price 2.5, typing "3" sets number
				// to 3, money to 7.5 and shows "￥7.5".
				if(s.toString().length()==0){
					show_all_money.setText("￥"+0.0);
					number=0;
					money=0.0;
				}else{
					String num=s.toString();
					Integer n=Integer.valueOf(num);
					number=n;
					show_all_money.setText("￥"+n*price);
					money=n*price;
				}
			}
		});
		sub_num.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				String num=good_num.getText().toString().trim();
				// An empty field is written back as "0" so the parse below gets a number.
				if(num.length()==0){
					good_num.setText("0");
					num="0";
				}
				
				Integer n=Integer.valueOf(num);
				n=n-1;
				// The count stays at zero or above. Pressing minus at 0 shows the lower-limit
				// toast and leaves 0.
				if(n<0){
					Toast.makeText(Show_Good_Detail.this, "商品数量已达下限", Toast.LENGTH_SHORT).show();
					n=0;
				}
				number=n;
				// This setText also fires afterTextChanged, which computes the same number and
				// money again.
				good_num.setText(""+n);
				show_all_money.setText("￥"+n*price);
				money=n*price;
			}
		});
		add_num.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				String num=good_num.getText().toString().trim();
				if(num.length()==0){
					good_num.setText("0");
					num="0";
				}
				
				Integer n=Integer.valueOf(num);
				n=n+1;
				number=n;
				good_num.setText(""+n);
				show_all_money.setText("￥"+n*price);
				money=n*price;
			}
		});
		pay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(userinfo.getUser_type()!=4){//用户不是商家
					Dialog_Utils.pumpDialog(Show_Good_Detail.this, "Sorry", "商家用户才能购买商品哦~", "知道了");
				}else{
					// The good is handed over through the application object, while the quantity
					// and total go as intent extras.
					mInstance.setGoodinfo(goodinfo);
					Intent intent=new Intent(Show_Good_Detail.this, ConfirmPayActivity.class);
					intent.putExtra("num", number);
					intent.putExtra("total_money", money);
					startActivity(intent);
				}
			}
		});
	}
	private void initData(){
		//生成进程条
		pd = new CustomProgressDialog(this);
		// The dialog shown is the one from createDialog. It cannot be cancelled, so the user waits
		// until the handler dismisses it.
		pd = CustomProgressDialog.createDialog(this);
		pd.setMessage("正在加载数据,请稍后...");
		pd.setCancelable(false);
		pd.show();
		getGoodDetail();
	}
	private void getGoodDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sent in the finally block, so a JSONException still reaches the handler, as code
				// 3.
				Message msg=Message.obtain();
				JSONObject json = new JSONObject();
				try {
					json.put("id",id);
					json=NetUtils.HttpPostData(
							getResources().getString(R.string.getGoodDetail),
							json.toString());
					if(json!=null){
						// Server code 201 means success. The fields are copied into a new goodinfo
						// before the message is sent.
						if(json.getInt("code")==201){//获取商品详细信息成功
							msg.what=1;
							JSONObject data=json.getJSONObject("data");
							goodinfo=new Good_Item_Info();
							goodinfo.setId(data.getInt("id"));
							goodinfo.setGood_name(data.getString("goodsname"));
							goodinfo.setGood_price(data.getDouble("price"));
							goodinfo.setOther_price(data.getDouble("other"));
							goodinfo.setImage_uri(data.getString("image"));
							goodinfo.setIntroduce(data.getString("introduce"));
							goodinfo.setShipfee(data.getDouble("shipfee"));
						}else{//获取商品详细信息失败
							msg.what=2;
						}
						// Read for success and failure alike, but only the failure branch displays
						// it.
						msg.obj=json.getString("message");
					}else{//无服务器链接
						// A null reply from HttpPostData is treated as no server connection.
						msg.what=0;
					}
				} catch (JSONException e) {
					msg.what=3;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
