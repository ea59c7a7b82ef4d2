/*
 * Shows an order confirmation screen for one good and submits the order to a server. onCreate
 * takes the good and user from the application object, shows a progress dialog and loads the
 * default delivery address on a worker thread. The handler field receives that result on the main
 * thread and only then inflates the layout through initView. The quantity buttons and text field
 * keep the shared fields number and money in step with the displayed total, and confirm_pay sends
 * them in submit_orderinfo, whose reply comes back through the same handler. Both worker threads
 * report through msg.what, so codes 0 and 3 mean the same thing for either request.
 */
package com.obtabex.marketmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.bean.jsonAddress;
import com.obtabex.marketmanager.down_order.Good_Item_Info;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.Custom_dialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPayActivity extends Activity {
	
    private RelativeLayout change_address;
    private TextView username,contact,address_edit,good_introduce,good_price,shipfee;
    private Button sub_num,add_num,confirm_pay;
    private EditText good_num;
    private ImageView good_pic;
    /**
     * Message codes for the order submission reply; 5 marks a missing address, and 0 to 3 are
     * plain literals used by both requests.
     */
    protected static final int SUBMIT_INFO_SUCCESSFUL = 6;
    protected static final int SUBMIT_INFO_FAILURE = 7;
    private Good_Item_Info goodinfo;
    private UserInfo userinfo;
    private TyhcApplication mInstance;
    private TextView show_all_money;
    private CustomProgressDialog pd;
    private RelativeLayout title_bar;
    /**
     * Written by the address-loading thread before it sends code 1, then read by initView and by
     * the submit thread.
     */
    private jsonAddress address;
    /**
     * Quantity and total price, updated by the quantity controls on the main thread and read by
     * the submit thread; after any edit the total is quantity times unit price, without shipping.
     */
    private int number;
    private double money;
    protected static final int ADDRESS_IS_NULL = 5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The good and user come from the application object, so they must be set there before
        // this activity starts.
        mInstance = (TyhcApplication)getApplication();
        goodinfo = mInstance.getGoodinfo();
        userinfo = mInstance.getUser_2();
        
        initData();       
        
    }

	/**
	 * The non-cancellable loading dialog stays up until the handler dismisses it when the address
	 * reply arrives.
	 */
	private void initData() {
    	pd = new CustomProgressDialog(this);
		pd = CustomProgressDialog.createDialog(this);
		pd.setMessage("正在加载数据,请稍后...");
		pd.setCancelable(false);
		pd.show();
		getUserAddressInfo();
	}

	/**
	 * Posts phone and appkey to confirm_pay_uri. Code 201 with a data object stores the address
	 * and sends 1; 201 with null data sends ADDRESS_IS_NULL; any other code sends 2. A null reply
	 * sends 0 and a JSONException sends 3. The finally block sends the single obtained message on
	 * every path.
	 */
	private void getUserAddressInfo() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					json.put("phone", userinfo.getPhone());
					json.put("appkey", userinfo.getAppkey());
					json = NetUtils.HttpPostData(getResources()
							.getString(R.string.confirm_pay_uri), json.toString());
					if(json!=null){
						if(json.getInt("code")==201){
							msg.what = 1;
							if(json.isNull("data")){
								msg.what = ADDRESS_IS_NULL;
							}else{
								JSONObject data = json.getJSONObject("data");
								
								address = new jsonAddress();
								address.setId(data.getString("id"));
								address.setContact(data.getString("contact"));
								address.setName(data.getString("name"));
								address.setArea(data.getString("area"));
								address.setAddress(data.getString("address"));
							}
						}else{
							msg.what = 2;
						}
						// getString throws if the reply has no message key, which replaces
						// whatever code was set with 3.
						msg.obj = json.getString("message");
					}else{
						msg.what =0;
					}
				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Called only from handler code 1, so the layout is set only after an address has been loaded.
	 */
	private void initView() {
		setContentView(R.layout.confirm_pay);
		initTitleBar();
		
		Intent intent = getIntent();
		
		change_address = (RelativeLayout)findViewById(R.id.change_address);
		username = (TextView)findViewById(R.id.username);
		contact = (TextView)findViewById(R.id.contact);
		address_edit = (TextView)findViewById(R.id.address);
		good_introduce = (TextView)findViewById(R.id.good_introduce);
		good_price = (TextView)findViewById(R.id.good_price);
		shipfee = (TextView)findViewById(R.id.shipfee);
		good_pic = (ImageView)findViewById(R.id.good_pic);
		sub_num = (Button)findViewById(R.id.sub_num);
		add_num = (Button)findViewById(R.id.add_num);
		confirm_pay = (Button)findViewById(R.id.confirm_pay);
		good_num = (EditText)findViewById(R.id.good_num);
		show_all_money = (TextView) findViewById(R.id.show_all_money);
		
		username.setText("收货人："+address.getName());
		contact.setText("电话："+address.getContact());
		address_edit.setText("收货地址："+address.getArea()+" "+address.getAddress());
		good_introduce.setText(goodinfo.getGood_name()+" "+goodinfo.getIntroduce());
		good_price.setText("￥"+goodinfo.getGood_price());
		shipfee.setText("快递 "+goodinfo.getShipfee()+"元");
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(good_pic, goodinfo.getImage_uri());
		
		// Initial quantity and total come from the launching intent, defaulting to 0; the total
		// shown is not recomputed until the quantity changes.
		number = intent.getIntExtra("num", 0);
		money =intent.getDoubleExtra("total_money", 0);
		good_num.setText(number+"");	
		show_all_money.setText("￥"+money);	
		
		// Unit price captured once; every later total is quantity times this price, for example 3
		// times 12.5 gives 37.5.
		final double price = goodinfo.getGood_price();
		
		good_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("beforeTextChanged");
			}
			
			// Runs after typing and also after the buttons call setText, which recomputes the same
			// values. Empty text resets quantity and total to 0; otherwise the text is parsed as a
			// decimal integer.
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("afterTextChanged");
				if(s.toString().length() == 0){
					show_all_money.setText("￥"+0.00);
					number=0;
					money=0;
				}else{
					String str = s.toString();
					Integer n = Integer.valueOf(str);
					number = n;
					show_all_money.setText("￥"+ n.intValue() * price);
					money = n.intValue() * price;
				}
			}
		});
		
		// Opens the address screen with an extra naming this activity as caller, and finishes this
		// one.
		change_address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfirmPayActivity.this,DeliverryAddressActivity.class);
				intent.putExtra("ConfirmPayActivity", "ConfirmPayActivity");
				startActivity(intent);
				finish();
			}
		});
		// Empty text counts as 0. Going below 0 shows a toast and keeps 0, so pressing on "0"
		// leaves the quantity at 0.
		sub_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = good_num.getText().toString().trim();
				if(str.length() == 0){
					good_num.setText("0");
					str = "0";
				}
				Integer n = Integer.valueOf(str);
				n--;
				if(n.intValue()<0){
					Toast.makeText(ConfirmPayActivity.this, "商品数量已达下限", Toast.LENGTH_SHORT).show();
					n=0;
				}
				number = n;
				good_num.setText(""+n);
				show_all_money.setText("￥"+ n.intValue() * price);
				money = n.intValue() * price;
			}
		});
		
		// Increments with no upper limit and recomputes the total, so "2" becomes 3.
		add_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = good_num.getText().toString().trim();
				if(str.length() == 0){
					good_num.setText("0");
					str = "0";
				}
				Integer n = Integer.valueOf(str);
				n++;
				number = n;
				good_num.setText(""+n);
				show_all_money.setText("￥"+ n.intValue() * price);
				money = n.intValue() * price;
			}
		});
		
		confirm_pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A quantity of 0 blocks submission; otherwise a fresh progress dialog is shown
				// and the order sent.
				if(number==0){
					Toast.makeText(ConfirmPayActivity.this, "您没有购买任何商品", Toast.LENGTH_SHORT).show();
				}else{
					pd = new CustomProgressDialog(ConfirmPayActivity.this);
					pd = CustomProgressDialog.createDialog(ConfirmPayActivity.this);
					pd.setMessage("正在提交订单,请耐心等待...");
					pd.show();
					submit_orderinfo();
				}
			}
		});
		
	}
	
	/**
	 * Sends good, user and address ids with unit price, quantity, total and shipping fee to
	 * submit_order_uri. Reply code 215 maps to SUBMIT_INFO_SUCCESSFUL, any other code to
	 * SUBMIT_INFO_FAILURE, while a null reply and JSON errors reuse codes 0 and 3.
	 */
	protected void submit_orderinfo() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					json.put("phone", userinfo.getPhone());
					json.put("appkey", userinfo.getAppkey());
					json.put("gid", goodinfo.getId());
					// The user id comes from the static userbean of the application class, not
					// from the userinfo object used above.
					json.put("uid", TyhcApplication.userbean.getUserId());
					json.put("aid", address.getId());
					json.put("goodsfee", goodinfo.getGood_price());
					json.put("num", number);
					json.put("totalprice", money);
					json.put("shipfee", goodinfo.getShipfee());
					
					json = NetUtils.HttpPostData(getResources()
							.getString(R.string.submit_order_uri), json.toString());
					if(json!=null){
						if(json.getInt("code")==215){
							msg.what = SUBMIT_INFO_SUCCESSFUL;
						}else{
							msg.what = SUBMIT_INFO_FAILURE;
						}
						msg.obj = json.getString("message");
					}else{
						msg.what =0;
					}
				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * Created with no Looper argument while the activity is constructed, so it runs on the main
	 * thread and lets both worker threads update views; each case first dismisses and clears a
	 * showing progress dialog.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// No reply from the server: open the error screen and close this activity.
			case 0:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Intent intent = new Intent(ConfirmPayActivity.this,NoNetServerError.class);
				startActivity(intent);
				finish();				
				break;
			case 1:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				initView();
				break;
			// The address request returned a non-success code; the server's message is shown as a
			// toast.
			case 2:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}
				Toast.makeText(ConfirmPayActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}
				Toast.makeText(ConfirmPayActivity.this, "JSON解析异常", Toast.LENGTH_SHORT).show();
				break;
			// No default address: a dialog offers to add one; cancelling it closes this activity,
			// confirming opens the address screen and then closes this one.
			case ADDRESS_IS_NULL: {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				final Dialog dialog = Custom_dialog.pumpConfirmDialog(ConfirmPayActivity.this,
						"友情提示",
						"您还没有添加默认收货地址，请按照要求填写正确的收货地址，并置为默认状态"
						,"去添加地址");
				Custom_dialog.setOnCancleListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
							Log.d("TAG", "进度条消失!!");
						}
						finish();
					}
				});
				Custom_dialog.setConfirmListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(ConfirmPayActivity.this,DeliverryAddressActivity.class);
						intent.putExtra("ConfirmPayActivity", "ConfirmPayActivity");
						startActivity(intent);
						
						finish();
					}
				});
				break;
			}
			// Order accepted: the confirm button opens the order list, the other button only
			// dismisses; both finish this activity.
			case SUBMIT_INFO_SUCCESSFUL: {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				
				final Dialog dialog = Custom_dialog.pumpDialog(ConfirmPayActivity.this, "下单成功", (String)msg.obj,
						"返回继续购物", "查看订单");
				
				Custom_dialog.setConfirmListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(ConfirmPayActivity.this,MyOrderActivity.class);
						startActivity(intent);
						finish();
					}
				});
				
				Custom_dialog.setCancleListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				break;
			}
			// Order rejected: the server's message is shown in a one-button dialog and the
			// activity stays open.
			case SUBMIT_INFO_FAILURE:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Dialog_Utils.pumpDialog(ConfirmPayActivity.this, "下单失败", (String)msg.obj, "确定");
				break;
			}
		}
	};
	
	/**
	 * Makes the title bar's back button finish the activity and sets the title text.
	 */
	private void initTitleBar() {

		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		ImageView back = (ImageView) title_bar
				.findViewById(R.id.bt_left);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title_text = (TextView) title_bar
				.findViewById(R.id.tv_title_text);
		tv_title_text.setText("确认订单");
	}

}
