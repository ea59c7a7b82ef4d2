/*
 * Shows one product's detail page and lets the user act on it. onCreate reads the product id and
 * screen size, finds and wires the views, then loadData posts the id and user id to the server.
 * The parse callback fills the name, sales, ship-from place, HTML description, banner images and
 * price, and builds a NewGoodsDialog. The cart, buy and selected buttons open that dialog in modes
 * "1", "2" and "3". The float button can be dragged inside screen bounds, and the shared
 * clickormove flag decides whether its release counts as a click.
 */
package com.obtabex.marketmanager.activity;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.NetworkImageHolderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.ApiCGPrice;
import com.obtabex.marketmanager.bean.ApiMrPicture;
import com.obtabex.marketmanager.bean.ApiPropertys;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.GoodCenterShopCartActivity;
import com.obtabex.marketmanager.utils.HtmlImageGetter;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.MyScrollViews;
import com.obtabex.marketmanager.view.NewGoodsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新的商品详情的页面
 */
public class NewGoodsDetailActivity extends Activity implements View.OnClickListener
{
	private Button newGoodscenter_detail_yxbtn,new_goods_sc,new_goods_shopcar,new_goods_buy,new_goods_floatBtn,
	newGoodscenter_detail_kdbtn,good_detail_up;
	private ConvenientBanner<String> convenientBanner;
	private FrameLayout newGoodscenter_detail_shopcart;
	private ImageView newGoodscenter_detail_back,backb,gwcb;
	private NewGoodsDialog goodDialog;
	private TextView pricetxt,newGoodscenter_detail_goodname,
	newGoodscenter_detail_web,newGoodscenter_detail_cjts,newGoodscenter_detail_fhd,newGoodscenter_detail_search;
	private RadioGroup newGoodscenter_detail_radiogroup;
	private RelativeLayout good_detail_title;
	/**
	 * Comes from the "productId" intent extra, is sent as a request parameter and is recorded in
	 * the analytics event map.
	 */
	private String productId = "";
	private String title = "";
	/**
	 * Kept as a field because onClick passes it to the web page as "webTag".
	 */
	private String IMA_ItemName = "";
	private List<ApiPropertys> apiPropertys;
	public SweetAlertDialog sweet;
	private List<ApiCGPrice> cgPrices;
	/**
	 * Collects the prices, name, id, first banner image URL and MPrice that NewGoodsDialog
	 * receives when it is built in parse.
	 */
	private Map<String ,String > proInfo = new HashMap<String, String>();
	private String data = "",propertys = "";
	/**
	 * Built on the first successful load and reused by the first radio tab, so images in ItemHtml
	 * are fetched and sized against screenWidth.
	 */
	private HtmlImageGetter mGetter;
	/**
	 * Together with screenHeight, these bounds keep the dragged float button on screen;
	 * screenHeight is later replaced by the content view's measured height.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * The raw screen position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private int downX;
	private int downY;
	/**
	 * True when the last gesture on the float button was a tap; its click handler ignores the
	 * release while this is false. It starts true, so a click before any touch still opens the
	 * page.
	 */
	private boolean clickormove = true;
	/**
	 * Guards the pre-draw listener so that screenHeight is overwritten only once, although that
	 * listener fires before every frame.
	 */
	private boolean hasMeasured = false;
	/**
	 * Filled from the response; when empty the float button is hidden, so the web page is never
	 * opened without a link.
	 */
	String url = "";
	private MyScrollViews goods_detail_srollview;
	private boolean isScrolledToBottom = false;
	private HashMap<String, String> productMap = new HashMap<String, String>();
	/**
	 * ItemHtml holds the description and ItemHtml2 the specification; the radio group swaps
	 * between them.
	 */
	String ItemHtml = "";
	String ItemHtml2 = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_goods_detail_layout);
		// The one progress dialog is shown while loading and is also handed to HtmlImageGetter and
		// NewGoodsDialog.
		sweet = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		productId = getIntent().getStringExtra("productId");
		MobclickAgent.setDebugMode(true);  
		// Automatic activity tracking is off, so page timing relies on the onPageStart and
		// onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// The order matters: setUpView uses the views that initView finds, and loadData runs last
		// because its callback writes into those views.
		initView();
		setUpView();
		loadData();
	}
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		convenientBanner = (ConvenientBanner<String>) findViewById(R.id.newGoodscenter_detail_imageplayer);//顶端Banner图片
		convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);//设置indicator的对齐方式
		newGoodscenter_detail_back = (ImageView) findViewById(R.id.newGoodscenter_detail_back);//返回按钮
		pricetxt = (TextView) findViewById(R.id.newGoodscenter_detail_price);//价格文本
		newGoodscenter_detail_search = (TextView) findViewById(R.id.newGoodscenter_detail_search);//搜索商品文本
		newGoodscenter_detail_search.setText("产品详情");
		newGoodscenter_detail_goodname = (TextView) findViewById(R.id.newGoodscenter_detail_goodname); //商品名称
		newGoodscenter_detail_radiogroup = (RadioGroup) findViewById(R.id.newGoodscenter_detail_radiogroup);
		//商品详情
		newGoodscenter_detail_web = (TextView) findViewById(R.id.newGoodscenter_detail_web);
		newGoodscenter_detail_cjts = (TextView) findViewById(R.id.newGoodscenter_detail_cjts);
		newGoodscenter_detail_fhd = (TextView) findViewById(R.id.newGoodscenter_detail_fhd);
		new_goods_sc =  (Button) findViewById(R.id.new_goods_sc);// 收藏按钮
		new_goods_shopcar =  (Button) findViewById(R.id.new_goods_shopcar);// 加入购物车按钮
		new_goods_buy =  (Button) findViewById(R.id.new_goods_buy);// 立即购买按钮
		newGoodscenter_detail_yxbtn = (Button) findViewById(R.id.newGoodscenter_detail_yxbtn);//已选按钮
		newGoodscenter_detail_shopcart = (FrameLayout) findViewById(R.id.newGoodscenter_detail_shopcart);// 购物车
		new_goods_floatBtn =  (Button) findViewById(R.id.new_goods_floatBtn);// 商品的链接
		newGoodscenter_detail_kdbtn = (Button) findViewById(R.id.newGoodscenter_detail_kdbtn);// 快递按钮
		goods_detail_srollview = (MyScrollViews) findViewById(R.id.goods_detail_srollview);// 自定义的滑动的控件
		good_detail_title = (RelativeLayout) findViewById(R.id.good_detail_title);// 浮现在表面的赏商品信息
		good_detail_up = (Button) findViewById(R.id.good_detail_up);// 回到顶部的按钮
		gwcb = (ImageView) findViewById(R.id.newGoodscenter_detail_shopcarb);
		backb = (ImageView) findViewById(R.id.newGoodscenter_detail_backb);
		goods_detail_srollview.setOnScrollChanged(new MyScrollViews.OnScrollChanged()
		{
			@Override
			public void onScroll(View view, int l, int t, int oldl, int oldt)
			{   
				// t is the vertical scroll offset in pixels. Past 300 the floating title and
				// back-to-top button appear: t=301 shows them and t=300 hides them.
				int top = t;
				if (top > 300)
				{
					good_detail_title.setVisibility(View.VISIBLE);
					good_detail_up.setVisibility(View.VISIBLE);
				} else
				{
					good_detail_up.setVisibility(View.GONE);
					good_detail_title.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * 设置界面元素的点击事件
	 */
	private void setUpView()
	{
		gwcb.setOnClickListener(this);
		backb.setOnClickListener(this);
		newGoodscenter_detail_back.setOnClickListener(this);
		new_goods_sc.setOnClickListener(this);
		new_goods_shopcar.setOnClickListener(this);
		new_goods_buy.setOnClickListener(this);
		newGoodscenter_detail_yxbtn.setOnClickListener(this);
		newGoodscenter_detail_shopcart.setOnClickListener(this);
		good_detail_up.setOnClickListener(this);
		newGoodscenter_detail_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				Spanned txt;
				switch (checkedId)
				{
				case R.id.newGoodscenter_detail_radioBtn1:
					// With mGetter, image tags are loaded through HtmlImageGetter. Before the
					// first load mGetter is still null and the text converts without images.
					txt = Html.fromHtml(ItemHtml,mGetter,null);
					newGoodscenter_detail_web.setText(txt);
					break;
				case R.id.newGoodscenter_detail_radioBtn2:
					// No image getter is given, so images in the specification HTML are not
					// fetched.
					txt = Html.fromHtml(ItemHtml2);
				    newGoodscenter_detail_web.setText(txt);
					break;
				default:
					break;
				}
			}
		});
		// The touch listener is installed before the click listener; both stay active, because the
		// touch handler returns false.
		moveBtn(new_goods_floatBtn);// 控制这个商品链接按钮移动
		new_goods_floatBtn.setOnClickListener(this);
	}
	/**
	 * 访问接口加载数据
	 */
	public void loadData()
	{
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener()
				{
			@Override
			public void parse(String result)
			{
			// Dismissed first, so the progress dialog closes whether the result is empty, valid or
			// fails to parse.
			sweet.dismiss();
			if (StringUtil.isNullOrEmpty(result))
			{
				Toast.makeText(NewGoodsDetailActivity.this, "获取分类数据失败", 0).show();
			} else
			{
				try
				{
					JSONObject datajsons = new JSONObject(result);
					// The payload is a JSON string under "data" and is parsed a second time below;
					// an empty value leaves the page unfilled with no message.
					data = datajsons.getString("data");// 铺数据
					if (!StringUtil.isEmpty(data))
					{
						JSONObject datajson = new JSONObject(data);
						String IMA_ItemID,MarketPrice,ItemPrice,mailing,ItemPicBig,place;
                        IMA_ItemID = datajson.getString("IMA_ItemID") == null ? "" : datajson.getString("IMA_ItemID");//产品ID
						IMA_ItemName = datajson.getString("IMA_ItemName") == null ? "" : datajson.getString("IMA_ItemName");//商品名称
						MarketPrice = datajson.getString("MarketPrice") == null ? "" : datajson.getString("MarketPrice");//商品市场价
						ItemHtml = datajson.getString("ItemHtml") == null ? "" : datajson.getString("ItemHtml");// 商品详情
						ItemHtml2 = datajson.getString("ItemHtml2") == null ? "" : datajson.getString("ItemHtml2");// 规格参数
						ItemPrice = datajson.getString("ItemPrice") == null ? "" : datajson.getString("ItemPrice");// 商品的体现价格
						place = datajson.getString("place") == null ? "" : datajson.getString("place");// 发货地
						mailing = datajson.getString("mailing") == null ? "" : datajson.getString("mailing");// 邮寄方式
						ItemPicBig = datajson.getString("ItemPicBig") == null ? "" : datajson.getString("ItemPicBig");// 产品高清大图
						// getInt throws when "sales" is missing or not numeric, which lands in the
						// catch and shows the failure toast.
						int sales = datajson.getInt("sales");
						productMap.put("pro_id", productId);
						productMap.put("pro_name", IMA_ItemName);
						// Sends a "product" analytics event carrying this product's id and name.
						MobclickAgent.onEvent(NewGoodsDetailActivity.this, "product", productMap);
						url = datajson.getString("url") == null ? "" : datajson.getString("url");
						if(ValidateUtil.isEmpty(url))
						{
							new_goods_floatBtn.setVisibility(View.GONE);
						}else
						{
							new_goods_floatBtn.setVisibility(View.VISIBLE);
						}
						newGoodscenter_detail_goodname.setText(IMA_ItemName);
						newGoodscenter_detail_kdbtn.setText("快递  包邮");
						newGoodscenter_detail_cjts.setText("已售 "+sales);
						newGoodscenter_detail_fhd.setText("发货地 "+place);
						// Created once, so a repeated load reuses the same getter bound to the
						// description view.
						if(mGetter == null)
						{
							mGetter = new HtmlImageGetter(getApplicationContext(), newGoodscenter_detail_web,screenWidth,sweet);
						}
						Spanned txt = Html.fromHtml(ItemHtml,mGetter,null);
						newGoodscenter_detail_web.setText(txt);
						isScrolledToBottom = true;
						String images = datajson.getString("images");
						Gson gson = new Gson();
						// Each image path in the JSON array is prefixed with MyConfig.ImgUrl to
						// form a full banner URL.
						List<ApiMrPicture>	apiMrPictures = gson.fromJson(images, new TypeToken<List<ApiMrPicture>>(){}.getType());
						// Banner图片地址的集合
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < apiMrPictures.size(); i++)
						{
							list.add( MyConfig.ImgUrl + apiMrPictures.get(i).getImage());
						}
						// The holder creator gives the banner a NetworkImageHolderView per page,
						// which loads the URLs in list.
						convenientBanner.setPages(
								new CBViewHolderCreator<NetworkImageHolderView>()
								{
									@Override
									public NetworkImageHolderView createHolder()
									{
										return new NetworkImageHolderView();
									}
								}, list);
						String s1 = datajson.getString("MPrice") == null ? "" : datajson.getString("MPrice");
						// Shows MPrice after a yuan sign, e.g. "12.50" becomes "￥12.50".
						pricetxt.setText(("￥" +s1));
						proInfo.put("MarketPrice", MarketPrice);
						proInfo.put("ItemPrice", ItemPrice);
						proInfo.put("IMA_ItemName", IMA_ItemName);
						// If images is an empty array, get(0) throws and the catch below reports
						// it. goodDialog then stays null, and the cart, buy and selected buttons
						// do nothing.
						proInfo.put("img", list.get(0));
						proInfo.put("IMA_ItemID", IMA_ItemID);
						proInfo.put("MPrice", s1);
						propertys = datajson.getString("propertys");//商品属性
				    	apiPropertys = (List<ApiPropertys>)gson.fromJson(propertys, new TypeToken<List<ApiPropertys>>(){}.getType());
						// The dialog is built last, so any exception earlier in the parse leaves
						// goodDialog as it was and the dialog buttons do nothing.
						goodDialog = new NewGoodsDialog(NewGoodsDetailActivity.this, apiPropertys, proInfo, cgPrices,sweet);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(NewGoodsDetailActivity.this, "获取分类数据失败", 0).show();
				}
			}
				}
			@Override
			public String getResult()
			{
			// The product id and the current user's id are posted to productdetail/index2, and the
			// returned text goes to parse.
			ArrayList<Pair> paras = new ArrayList<Pair>();
			paras.add(new Pair("productId", productId));
			paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()+""));
			String result = HttpEntity.doPostLocal("index.php?r=productdetail/index2", paras);
			return result;
			}
				});
	}
	private int curretNub = 0;
	/**
	 * 设置已选数量
	 * @param count
	 */
	public void setYXData(int count)
	{
		curretNub = count;
		newGoodscenter_detail_yxbtn.setText("已选："+count);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		//友盟统计分析
		MobclickAgent.onPageStart("采购商品详情");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		//umeng
		MobclickAgent.onPageEnd("采购商品详情");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v)
	{
		// One Intent is built up front and filled only by the cases that start another activity.
		Intent intent = new Intent();
		switch (v.getId())
		{
		case R.id.newGoodscenter_detail_backb:
			finish();
			break;
		case R.id.newGoodscenter_detail_shopcarb:
			intent.setClass(this, GoodCenterShopCartActivity.class);
			startActivity(intent);
			break;
		case R.id.newGoodscenter_detail_yxbtn:
			// Mode "3" opens the dialog from the selected button. When the dialog reports isClear,
			// initNumData resets its quantities first, as in the cart and buy cases.
			if (goodDialog != null)
			{
			if(goodDialog.isClear)
			{
				goodDialog.initNumData();
			}
			goodDialog.showDialog("3");
			}
			break;
		case R.id.newGoodscenter_detail_back:
			finish();
			break;
		case R.id.newGoodscenter_detail_shopcart:
			intent.setClass(this, GoodCenterShopCartActivity.class);
			startActivity(intent);
			break;
		case R.id.good_detail_up:
			// Jumps the custom scroll view back to its top.
			goods_detail_srollview.scrollTo(0, 0);
			break;
		case R.id.new_goods_shopcar:
			if (goodDialog != null)
			{
				if(goodDialog.isClear)
				{
					goodDialog.initNumData();
				}
				// Mode "1" opens the dialog for adding to the cart.
				goodDialog.showDialog("1");
			}
			break;
		case R.id.new_goods_buy:
			if (goodDialog != null)
			{
				if(goodDialog.isClear)
				{
					goodDialog.initNumData();
				}
				// Mode "2" opens the dialog for buying at once.
				goodDialog.showDialog("2");
			}
			break;
		case R.id.new_goods_floatBtn:// 有链接的直接进入网页
			// A release after a drag ends here, so moving the button does not open the page.
			if (!clickormove)
			{
				break;
			}
			// The web page receives the item name as its tag and the link from the response.
			intent.putExtra("webTag", IMA_ItemName);
			 intent.setClass(this, WebClientActivity.class);
			 intent.putExtra("url", url);
			 startActivity(intent);
			break;
		}
	}
	/**
	 * 可以移动的悬浮按钮
	 * @param button
	 */
	public void moveBtn(Button button)
	{
		// 获取内容布局，用于测量按钮可移动的高度
		final View content = getWindow().findViewById(android.R.id.content);
		// The pre-draw listener replaces screenHeight with the content view's measured height, so
		// the drag bound is the content area rather than the whole display. Returning true lets
		// each draw go ahead.
		ViewTreeObserver vto = content.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// 这个方法会回调多次，这里判断只执行一次
				if (!hasMeasured) {
					screenHeight = content.getMeasuredHeight();
					hasMeasured = true;
				}
				return true;
			}
		});
		button.setOnTouchListener(new View.OnTouchListener()
		{
			// The previous raw touch position, kept in the listener between events so each move
			// applies only the change since the last one.
			int lastX,lastY;
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int ea = event.getAction();  
			    switch (ea)  
			    {  
				case MotionEvent.ACTION_DOWN:   
					// Raw coordinates are relative to the screen, so they stay stable while the
					// button itself moves under the finger.
					lastX = (int) event.getRawX();  
			        lastY = (int) event.getRawY();
			        downX = lastX;
			        downY = lastY;
			        break;
			    case MotionEvent.ACTION_MOVE:  
			        // The button's four edges are shifted by the finger's change in position since
			        // the last move event.
			        int dx =(int) event.getRawX() - lastX;
			        int dy =(int) event.getRawY() - lastY;
			        int l = v.getLeft() + dx;  
			        int b = v.getBottom() + dy;  
			        int r = v.getRight() + dx;  
			        int t = v.getTop() + dy;  
			        // Each edge is clamped and its opposite edge is recomputed from the button
			        // size. For example, with screenWidth 1080 and width 100, a left edge of 1000
			        // gives right 1100, which is clamped to right 1080 and left 980.
			        if(l<0)   
			        {  
			            l = 0;  
			            r = l + v.getWidth();  
			        }  
			        if(r>screenWidth)  
			        {  
			            r = screenWidth;  
			            l = r - v.getWidth();  
			        }  
			        if(t<0)  
			        {  
			            t=0;  
			            b = t + v.getHeight();  
			        }  
			        if(b>screenHeight)   
			        {  
			            b = screenHeight;  
			            t = b - v.getHeight();  
			        }  
					// Places the button directly at the clamped position, then records the finger
					// position for the next delta.
					v.layout(l, t, r, b); 
					lastX = (int) event.getRawX();  
			        lastY = (int) event.getRawY();
			        break;  
				case MotionEvent.ACTION_UP:
					// A release within 5 px on both axes of the down point counts as a tap. Down
					// (100,200) and up (104,203) is a tap; up at (110,200) is a drag.
					if (Math.abs((int)(event.getRawX() - downX)) <= 5 && Math.abs((int)(event.getRawY() - downY)) <= 5)
					{
					clickormove = true;
					}else
					{
					clickormove = false;
						}
					break;
			    }  
			    // Returning false leaves the event to the button, so the click listener set in
			    // setUpView still fires after a drag; it ignores the release when clickormove is false.
			    return false;
			}
		});
	}
}
