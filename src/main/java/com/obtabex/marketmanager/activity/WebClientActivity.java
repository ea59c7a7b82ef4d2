/*
 * Shows a web page in a ProgressWebView and, based on the intent extras, runs either an
 * agreement-signing flow or an after-sales button beneath it. For the "游戏娱乐" tag it first waits
 * for a Baidu location fix. It then appends app id, city code, phone and an MD5 signature to the
 * url, and only after that configures and loads the page through initData. For the other tags the
 * button launches SignatureActivity. onActivityResult takes the drawn bitmap from
 * TyhcApplication.bitmap, and createFile writes it as a JPEG and uploads it. The resulting image
 * URL goes into the page's addimg JavaScript function, and the button label moves on to the next
 * step. The page reports its checkbox state through the "tyhc" JavaScript bridge, and the submit
 * methods post the signature path through HandleAsync.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solrolix.widget.ProgressWebView;
import com.example.qr_codescan.MipcaActivityCapture;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.SignatureActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebClientActivity extends Parent {
	@ViewInject(R.id.pw_web)
	private ProgressWebView pw;
	@ViewInject(R.id.btn_sign)
	private Button btn_sign;
	/**
	 * Title taken from the "webTag" extra, or from "news_title" as a fallback; it selects the
	 * mode, the screen label and which submit method and request code the button uses.
	 */
	private String Tag;
	/**
	 * Last URL passed to shouldOverrideUrlLoading; it stays null until the first in-page
	 * navigation, and setBackPressed reads it.
	 */
	protected String currentUrl;
	/**
	 * From the "url" or "news_urls" extra; in location mode the listener rewrites it with a query
	 * string before initData loads it.
	 */
	private String url;
	private ArrayList<Activity> activitys;
	private Dialog loading;
	private String signPath;
	/**
	 * File name set by createFile(2); both submit methods build "sign/<data_bucket>/<after_sell>"
	 * from it, so they rely on that upload having run first.
	 */
	private String after_sell;
	/**
	 * Today's date as eight digits, year then month then day; it is used both as the upload bucket
	 * and inside the signed image path.
	 */
	private String data_bucket;
	private SimpleDateFormat sDateFormat;
	private String uid;
	private String orderid = "";
	/**
	 * Starts as "1" but initData overwrites it with the "type" extra, which may be absent; it is
	 * forwarded to SignatureActivity and submitOrdersign.
	 */
	private String type = "1";
	private String flag = "";
	private String uid1 = "";
	/**
	 * Changed only by changecolor from the page; it gates the after-sales button.
	 */
	private boolean isChecked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webclient);
		ViewUtils.inject(this);
		AppManager.getAppManager().addActivity(this);
		Tag = getIntent().getStringExtra("webTag");
		url = getIntent().getStringExtra("url");
		sDateFormat = new SimpleDateFormat("yyyyMMdd");
		data_bucket = sDateFormat.format(new Date());
		uid1 = getIntent().getStringExtra("uid");
		flag = getIntent().getStringExtra("flag");
		// In this mode the page is not loaded here: initData runs only when the listener gets a
		// non-null location.
		if ("游戏娱乐".equals(Tag)) {
			btn_sign.setVisibility(View.GONE);
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
	        option.setOpenGps(true);// 打开gps
	        option.setCoorType("bd09ll");     // 设置坐标类型
	        option.setScanSpan(1000);
	        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	        option.setPriority(1);
	        option.setAddrType("all");
	        mLocClient.setLocOption(option);
	        mLocClient.start();
		} else {
			// When true the button becomes the signing button; otherwise it may become the
			// after-sales button or be hidden.
			visible = getIntent().getBooleanExtra("isSigned", false);
			// A caller that sends the news extras instead of "webTag"/"url" still gets a title and
			// page.
			if (Tag == null || url == null) {
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					Tag = bundle.getString("news_title");
					url = bundle.getString("news_urls");
				}
			}
			if (visible) {
				btn_sign.setVisibility(View.VISIBLE);
				btn_sign.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button label carries the state. The first press opens signature
						// capture; after an upload the label becomes "我同意" (request 1) or "签约"
						// (request 2), and "签约" triggers the server submit.
						String sign = btn_sign.getText().toString();
						if ("签约".equals(sign)) {
							if("工程师协议".equals(Tag)){
								submitSellsign();
							}else if("订单协议".equals(Tag)){
								submitOrdersign();
							}
						} else {
							// The two agreement tags use request code 2, which leads to
							// createFile(2) and the synchronous bucket upload; every other tag
							// uses request code 1 and uploadPic.
							if("工程师协议".equals(Tag)|"订单协议".equals(Tag)){
								if(!isSigned){
									Intent intent = new Intent(WebClientActivity.this,SignatureActivity.class);
									intent.putExtra("type", type);
									startActivityForResult(intent, 2);
								}
							}else{
								// isSigned turns true only after uploadPic succeeds, so the second
								// press forwards the purchase extras to UploadPinganActivity and
								// closes this screen.
								if(isSigned){
									Intent intent = new Intent(WebClientActivity.this,UploadPinganActivity.class);
									intent.putExtra("sum", getIntent().getStringExtra("sum"));
									intent.putExtra("type", getIntent().getStringExtra("motype"));
									intent.putExtra("uid", getIntent().getStringExtra("uid"));
									intent.putExtra("flag", getIntent().getStringExtra("flag"));
									intent.putExtra("imei", getIntent().getStringExtra("imei"));
									startActivity(intent);
									finish();
								}else {
									Intent intent = new Intent(WebClientActivity.this,SignatureActivity.class);
									intent.putExtra("type", type);
									startActivityForResult(intent, 1);
								}
							}
						}
					}
				});
			} else {
				// After-sales mode: the button starts gray and works only once the page has
				// reported its checkbox as checked through changecolor.
				boolean isConfirm = getIntent().getBooleanExtra("isConfirm", false);
				if (isConfirm) {
					btn_sign.setVisibility(View.VISIBLE);
					btn_sign.setText("申请售后");
					btn_sign.setBackgroundColor(getResources().getColor(R.color.gray_btn_bg_color));
					btn_sign.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							if(isChecked){
								// A repairType of "2" opens GoRepairActivity with no extras;
								// anything else opens RequestAfterSell with tcode, motype (int,
								// default 2) and name.
								if ("2".equals(getIntent().getStringExtra("repairType"))) {
									intent.setClass(WebClientActivity.this, GoRepairActivity.class);
								} else {
									intent.setClass(WebClientActivity.this, RequestAfterSell.class);
									intent.putExtra("tcode", getIntent().getStringExtra("tcode"));
									intent.putExtra("motype", getIntent().getIntExtra("motype", 2));
									intent.putExtra("name", getIntent().getStringExtra("name"));
								}
								startActivity(intent);
								finish();
							}else{
								Toast.makeText(WebClientActivity.this, "请仔细阅读并同意该《手机换屏风险客户确认书》协议", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					btn_sign.setVisibility(View.GONE);
				}
			}
			// Non-location modes load the page at once.
			initData();
		}
		// In location mode this runs before the fix arrives, so the label appears while the page
		// is still empty.
		setLabel(Tag);
		setTopRightBtnSatate(View.GONE, null);
		setTag(Tag);
	}

	boolean visible;
	private boolean isSigned = false;
	@SuppressLint("ResourceAsColor") 
	private void initData() {
		if ("订单协议".equals(Tag)) {
			orderid = getIntent().getStringExtra("orderid");
		}
		type = getIntent().getStringExtra("type");
		pw.setBackgroundColor(Color.parseColor("#f7f7f7"));
		pw.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		pw.getSettings().setUseWideViewPort(false);
		pw.getSettings().setJavaScriptEnabled(true);
		pw.getSettings().setDefaultTextEncodingName("utf-8");
		pw.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);	
		//设置字体的默认大小，默认为16
		pw.getSettings().setDefaultFontSize(16);
		//设置是否加载图像资源。默认情况下,应该将其设置为true。
		pw.getSettings().setLoadsImagesAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			pw.getSettings().setDisplayZoomControls(false);
		}
		//开启DOM存储功能
		pw.getSettings().setDomStorageEnabled(true);
		//设置使用的缓存模式为默认使用缓存
		pw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		//设置WebView是否可以缩小以适合屏幕。默认为false。
		pw.getSettings().setLoadWithOverviewMode(true);
		// With an empty url nothing loads, but the bridge, client and dialog are still installed.
		if(!StringUtil.isNullOrEmpty(url))
			pw.loadUrl(url);
		// Page scripts reach changecolor as tyhc.changecolor.
		pw.addJavascriptInterface(this, "tyhc");
		pw.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the link itself; the override only records
				// it for setBackPressed.
				currentUrl = url;
				return false;
			}
		});
		setTopLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackPressed();
			}
		});
		// uploadPic shows and dismisses this dialog, so it depends on initData having run.
		loading = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
	}

	/**
	 * JavaScript bridge calls do not arrive on the UI thread, so the flag and button colour are
	 * updated inside runOnUiThread.
	 */
	@JavascriptInterface
	public void changecolor(boolean isSelected){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isChecked = isSelected;
				if(isChecked){
					btn_sign.setBackgroundColor(getResources().getColor(R.color.nav_color));
				}else{
					btn_sign.setBackgroundColor(getResources().getColor(R.color.gray_btn_bg_color));
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		setBackPressed();
	}

	/**
	 * The help-center check comes first, so that page closes the screen even when there is
	 * history; otherwise the back action steps back through history and closes only when none is
	 * left.
	 */
	protected void setBackPressed() {
		if (currentUrl != null && currentUrl.contains("http://www.shop.example/helpcenter")) {
			finish();
		} else if (pw.canGoBack()) {
			pw.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client exists only in location mode.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		// The view is detached from its parent before being cleared and destroyed, then the field
		// is nulled.
		if (pw != null) {
			ViewGroup viewGroup = (ViewGroup) pw.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(pw);
			}
			pw.clearView();
			pw.clearMatches();
			pw.clearCache(true);
			pw.clearFocus();
			pw.clearFormData();
			pw.removeAllViews();
			pw.clearHistory();
			pw.destroy();
			pw = null;
		}
	}
	
	/**
	 * Multipart POST of the image file and user id, with 120 second timeouts. A code of 200 means
	 * "data" holds the stored image URL, which is passed to the page's addimg; the label becomes
	 * "我同意" and isSigned is set, which changes what the next button press does.
	 */
	protected void uploadPic(String path){
		if (!loading.isShowing()) {
			loading.show();
		}
		try {
			RequestParams paras = new RequestParams();
			paras.addBodyParameter("file", new File(path));
			paras.addBodyParameter("uid", ""+TyhcApplication.userbean.getUserId());
			System.out.println("paras = -------------- "+paras);
			HttpUtils hand = new HttpUtils();
			hand.configSoTimeout(1000*120);
			hand.configTimeout(1000*120);
			String upUrl = MyConfig.ImgUrl + "index.php?r=nsigned/temporary";
			hand.send(HttpRequest.HttpMethod.POST, upUrl, paras,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String msg) {
							loading.dismiss();
							System.out.println("上传图片失败");
							showToast("上传图片失败");
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("IMG",responseInfo.toString());
							Log.i("IMG",responseInfo.result);
							// A null response or result is reported by connectivity: connected
							// means the server did not answer, otherwise the network is down.
							if (responseInfo != null && responseInfo.result != null) {
								try {
									JSONObject json = new JSONObject(responseInfo.result);
									if(json.getInt("code")==200){
										final String pathurl = json.getString("data");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loading.dismiss();
												pw.loadUrl("javascript: addimg('"+pathurl+"')");
											}
										});
										showToast("上传成功");
										btn_sign.setText("我同意");
										isSigned = true;
									} else {
										loading.dismiss();
										showToast("上传图片失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else {
								if(TyhcApplication.getInstance().isNetConnected()){
									showToast("服务器无响应，请稍候");
								}else {
									showToast("网络中断，请检查网络");
								}
							}
						}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Signature JPEGs are written to the root of external storage.
	 */
	private String sign_dir = Environment.getExternalStorageDirectory()+File.separator;
	private Bitmap mSignBitmap;
	/**
	 * Compresses mSignBitmap at JPEG quality 100 into <root>/<millis>.jpg. Type 1 hands the file
	 * to the asynchronous uploadPic. Any other type uploads at once through CommenUtil.UpImgFile
	 * as <userId>sign.jpg, where a result of 1 means success. For example, user 42 gives
	 * after_sell "42sign.jpg", later submitted as "sign/<bucket>/42sign.jpg". The path is returned
	 * whether or not the upload worked.
	 */
	private String createFile(int type){
		ByteArrayOutputStream baos = null;
		try {
			_path = sign_dir + System.currentTimeMillis() + ".jpg";
			baos = new ByteArrayOutputStream();
			mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] photoBytes = baos.toByteArray();
			if (photoBytes != null) {
				new FileOutputStream(new File(_path)).write(photoBytes);
			}
			if (type == 1) {
				uploadPic(_path);
			}else {
				after_sell = TyhcApplication.userbean.getUserId()+"sign.jpg";
				int imgCode = CommenUtil.UpImgFile(this, "snipe", "sign",data_bucket, after_sell, _path);
				if(imgCode == 1){
					String after_sell1 = "http://image.market.example/"+data_bucket+"/"+after_sell;
					Log.i("after_sell1",after_sell1);
					pw.loadUrl("javascript: addimg('"+after_sell1+"')");
					// After the bucket upload the label becomes "签约", so the next press calls
					// submitSellsign or submitOrdersign.
					btn_sign.setText("签约");
					showToast("上传成功！");
				}else {
					Toast.makeText(this, "上传图片失败", Toast.LENGTH_LONG).show();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return _path;
	}

	/**
	 * Posts an invite code and name; state 1 stores the returned uid and opens the QR scanner with
	 * request code 1, and any other state shows the server message. Any response re-enables the
	 * button.
	 */
	private void submitInviteCode(final String invite_code,final String name) {
		new HandleAsync().excute(new HandleAsync.Listener() {
			private int state;
			private String message;

			@Override
			public void parse(String result) {
				btn_sign.setClickable(true);
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						state = json.getInt("state");
						if (state == 1) {
							uid = json.getString("uid");
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), MipcaActivityCapture.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("uid", uid);
							startActivityForResult(intent, 1);
						} else {
							showToast(json.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("invite_num", invite_code));
				paras.add(new Pair("name", name));
				return HttpEntity.doPostLocal("index.php?r=invite/index", paras);
			}
		});
	}
	String _path = null;
	Uri imgUri = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				// The static bitmap is consumed on every result and cleared, so a signature can be
				// handed over only once.
				mSignBitmap = TyhcApplication.bitmap;
				TyhcApplication.bitmap = null;
		// 100/1 comes from the non-agreement signing path, and 101/2 from the agreement path.
		if (resultCode == 100 && requestCode == 1) {
			signPath = createFile(1);
		}
		if(resultCode == 101 && requestCode == 2){
			createFile(2);
		}
	}
	
	/**
	 * Posts the signature path and user id. Status 10000 returns result code 100 to the caller,
	 * with order_sn and deposit_money, and closes the screen. "data" is parsed before the status
	 * is checked, so a response without it ends in the JSONException branch.
	 */
	private void submitSellsign() {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("status");
						JSONObject orderjson = new JSONObject(json.getString("data"));
						String order_sn = orderjson.getString("order_sn");
						String deposit_money = orderjson.getString("deposit_money");
						if (state == 10000) {
							showToast("签约成功");
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putString("order_sn", order_sn);
							bundle.putString("deposit_money", deposit_money);
							intent.putExtras(bundle);
							WebClientActivity.this.setResult(100, intent);
							WebClientActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("sign_image", "sign/"+data_bucket+"/"+after_sell));
				paras.add(new Pair("uid", ""+TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=snipe/repair/sign", paras);
			}
		});
	}
	
	/**
	 * Sends a JSON body with signature path, user id, order id and type. The server message is
	 * always shown, and only status 10000 closes the screen.
	 */
	private void submitOrdersign() {
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int state = json.getInt("status");
						showToast(json.getString("message"));
						if (state == 10000) {
							WebClientActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public String getResult() {
				JSONObject paras = new JSONObject();
				try {
					paras.put("sign_image", "sign/"+data_bucket+"/"+after_sell);
					paras.put("uid", ""+TyhcApplication.userbean.getUserId());
					paras.put("id",orderid);
					paras.put("type",type);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return HttpEntity.doPostLocalForJson("index.php?r=snipe/order/sign", paras);
			}
		});
	}
	
	private LocationClient mLocClient;    
	public MyLocationListenner myListener = new MyLocationListenner();    
	public class MyLocationListenner implements BDLocationListener {
	//    定位后的回调函数
		@Override   
	    public void onReceiveLocation(BDLocation location) {         
	        // A null fix is ignored, and the client keeps scanning every 1000 ms until a real one
	        // arrives.
	        if (location == null) {
	            return;
	        } else {
	        	// Stopping first ensures only one fix appends the query string and calls initData.
	        	mLocClient.stop();
	        	long time = System.currentTimeMillis();
	        	String appid = "YOUR_APP_ID";
	        	String secretkey = "YOUR_SECRET_KEY";
	    		String phone = TyhcApplication.userbean.getPhoneNum();
	    		// The MD5 of appid + phone + time + secretkey is sent as sign together with the
	    		// same time as timestamp, so the receiver can rebuild the string.
	    		String signStr = appid+phone+time+secretkey;
	    		String cityCode = location.getCityCode();
	        	// A "?" is appended, so the incoming url is expected to have no query string yet.
	        	url = url+"?appid="+appid+"&citycode="+cityCode+"&phoneno="+TyhcApplication.userbean.getPhoneNum()+"&sign="+new MD5FileNameGenerator().generate(signStr)+"&timestamp="+time;
	        	System.out.println(url);
	        	System.out.println(location.getLocType()+"-----------"+location.getCity()+"------------------"+location.getCityCode());
	        	initData();
	        }
	    }
		
	    public void onReceivePoi(BDLocation poiLocation) {    }
	}
}
