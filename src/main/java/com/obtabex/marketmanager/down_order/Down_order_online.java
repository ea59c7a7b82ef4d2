/*
 * Online ordering screen built on a sliding menu activity. onCreate shows a progress dialog and
 * starts two threads: one posts gid 0 to fetch every product, and the other fetches the category
 * list. Each thread fills shared fields (good_map, all_goods, good_styles, good_types) and then
 * sends one Message to handler. On the main thread, a products result builds the grid in
 * initGoodList, and a categories result builds the right-hand menu fragment in initRightMenu.
 * change_good_list swaps the grid contents by category id and relies on initGoodList having run
 * first.
 */
package com.obtabex.marketmanager.down_order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.NoNetServerError;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.home.GoodStyles;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类: 在线下单
 * 
 */
public class Down_order_online extends SlidingFragmentActivity{
	/**
	 * These belong to this instance of the activity. isOpen must follow each sm.toggle().
	 */
	private boolean isOpen = false;
	private SlidingMenu sm;
	private ImageView menu;
	private GridView good_list;
	private TextView tv_title_text;
	private GoodListViewAdapter myAdapter;
	private TyhcApplication mInstance;
	private UserInfo userInfo;
	private CustomProgressDialog pd;
	
	private Button bt_search;
	
	//获取产品类
	protected static final int GET_GOODSCLASS_SUCCESSFUL=6;
	//获取产品信息
	protected static final int GET_GOODSINFO_SUCCESSFUL=5;
	
	private Map<Integer, String> good_styles;//存储的是种类名称
	private List<GoodStyles> good_types;  //存储的就是类对象
	/**
	 * Key 100 maps to every product and key 0 to null; the other keys are the gid values read from
	 * the product list.
	 */
	private Map<Integer, List<Good_Item_Info>> good_map;  //存储是的类对应的商品
	private List<Good_Item_Info> all_goods;//所有的商品
	/**
	 * The same list object the grid adapter holds, so change_good_list can clear and refill it in
	 * place.
	 */
	private List<Good_Item_Info> goods;    //当前显示的商品
	
	/**
	 * Each worker thread sends exactly one message, so this runs twice per load, once for products
	 * and once for categories, in whichever order they finish.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The goods result and any error close the progress dialog. A categories result
			// leaves it open.
			case GET_GOODSINFO_SUCCESSFUL:
				// Setting pd to null makes the later branches skip the dismiss once the dialog is
				// gone.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				initGoodList();
				break;
			case GET_GOODSCLASS_SUCCESSFUL:
				//获取种类已经完成了
				initRightMenu();
				break;
				
			// The server answered with a code other than 201, and msg.obj carries its message text
			// for the toast.
			case 2:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}
				Toast.makeText(Down_order_online.this, (String)msg.obj, Toast.LENGTH_SHORT).show();	
				break;
			// NetUtils returned null for the request, so this screen is closed and replaced by
			// NoNetServerError.
			case 0:
				if(pd!=null&&pd.isShowing()){
					pd.dismiss();
					pd=null;
					Log.d("TAG", "进度条消失!!");
				}
				Intent intent=new Intent(Down_order_online.this,NoNetServerError.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}
				Toast.makeText(Down_order_online.this, "JSON解析错误", Toast.LENGTH_SHORT).show();	
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.right_menu);
		setContentView(R.layout.show_good);
		good_styles=new HashMap<Integer, String>();
		good_types=new ArrayList<GoodStyles>();
		good_map=new HashMap<Integer, List<Good_Item_Info>>();
		all_goods=new ArrayList<Good_Item_Info>();
		sm=getSlidingMenu();
		initGoodData();
	}
	
	/**
	 * 根据网络和产品的列表的id来获取产品的种类和单个的信息，然后放到growdlist中去
	 */
	private void initGoodData() {
		pd=new CustomProgressDialog(this);
		pd=CustomProgressDialog.createDialog(this);
		pd.setMessage("正在加载产品数据");
		// Not cancelable, so the user waits until the products result or an error message
		// dismisses it.
		pd.setCancelable(false);
		pd.show();
		//后台联网去获取....最后会让progressbar消失的
		mInstance=(TyhcApplication) getApplication();
		userInfo=mInstance.getUser_2();
	
		// The two requests run on parallel threads, nothing orders their results, and the handler
		// deals with each one separately.
		getAllGoods();//获取所有的产品
		getGoodStyles();//从网上获取到商品的种类
	}

	/**
	 * 描述 ：获取商品的种类
	 * 
	 */
	private void getGoodStyles() {
		final List<GoodStyles>dataList=new ArrayList<>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=Message.obtain();  //这里返回一个新的消息对象
				JSONObject json=new JSONObject();
				try {
					json=NetUtils.getData(getResources().getString(R.string.getGoodClass_uri));
					// {"code":201,"message":"访问成功","data":[
					// {"id":8,"type":"\u6258\u76d8"},
					// {"id":9,"type":"\u675f\u89d2\u5939"},
					// {"id":10,"type":"\u5176\u4ed6"},
					// {"id":100,"type":"\u5168\u8d2d"}]
					// }
					if(json!=null){
						// Only code 201 counts as success; any other code becomes message 2.
						int code=json.getInt("code");  //这个是代表是与否成功的
						if(code==201){
							msg.what=GET_GOODSCLASS_SUCCESSFUL;
							JSONArray goodsclass=json.getJSONArray("data");
							JSONObject typejson=null;
							
							// 额外添加进去, 必须是先放进去
							good_types.add(new GoodStyles(100, "全部"));
							good_styles.put(100, "全部");

							for (int i = 0; i < goodsclass.length(); i++) {
								typejson=goodsclass.getJSONObject(i);
								System.out.println("typejson： = "+typejson);
								// 2.加载种类数据的准备工作
								good_styles.put(typejson.getInt("id"), typejson.getString("type"));//装载的是名称
								
								GoodStyles goodstyles=new GoodStyles();
								goodstyles.setId(typejson.getInt("id"));
								goodstyles.setType(typejson.getString("type"));
								good_types.add(goodstyles);
								
							}
							
							// ***************查看聚合数据的结果**************** 
							System.out.println("good_styles的长度： = "+good_styles.size());
							System.out.println("good_styles： = "+good_styles.toString());
						}else{
							msg.what=2;
						}
						// This is read on both branches, so a success also carries the server
						// message. A missing "message" key raises JSONException and turns the
						// result into 3.
						msg.obj=json.getString("message");
					}else{
						msg.what=0;
					}
				} catch (JSONException e) {
					msg.what=3;//错误的不同产生不同的结果
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);//不论发生什么现象，这里发送
				}
			}
		}).start();
	}

	/**
	 * 获取所有的产品
	 * 就是说这个得到的是总的数据
	 */
	private void getAllGoods() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=Message.obtain();  //这里返回一个新的消息对象
				JSONObject json=new JSONObject();
				try {
					json.put("gid",0); //获取所有的产品的参数。
					json=NetUtils.HttpPostData(getResources().getString(R.string.getGoodsInfo), json.toString());
					if(json!=null){
						int code=json.getInt("code");  //这个是代表是与否成功的
						if(code==201){
							msg.what=GET_GOODSINFO_SUCCESSFUL;
							// Replaced with a new list on each run; the handler copies from this
							// field only after the message arrives.
							all_goods=new ArrayList<Good_Item_Info>(); //所有总共的商品的数目
							JSONArray goodsinfo=json.getJSONArray("data");
							JSONObject goodjson=null;
							
							for (int i = 0; i < goodsinfo.length(); i++) {
								goodjson=goodsinfo.getJSONObject(i);
								System.out.println("goodjson： = "+goodjson);
								
								Good_Item_Info good_info=new Good_Item_Info();
								// 获取产品类别id
								/*{
								 * "id":6, "goodsid":"6", "share":50, "other":1599, "gid":9, "reserve1":50, "reserve2":50,
								 *  "goodsname":"\u94d1\u7434\u5939",
								 *    "tc":"\u7c73\u8272"
								 *    }*/
								int gid = goodjson.getInt("gid");
								good_info.setGid(gid);
								
								good_info.setId(goodjson.getInt("id"));   
								good_info.setGood_name(goodjson.getString("goodsname"));
								
								double price=goodjson.getDouble("price");
								double other=goodjson.getDouble("other");
								good_info.setGood_price(price);
								good_info.setOther_price(other);								
								String image_uri=goodjson.getString("image");
								good_info.setImage_uri(image_uri);
								// 获取当前类别的商品列表
								List<Good_Item_Info> goods = good_map.get(gid);
								// The first product of a gid starts its list, and later ones
								// append. For example, products a, b, c with gid 9, 9, 8 end up as
								// {9:[a, b], 8:[c]}.
								if (goods == null) {
									goods = new ArrayList<Good_Item_Info>();
								}
								goods.add(good_info);
								// key, value的形式添加
								good_map.put(gid, goods);

								all_goods.add(good_info); //就是放到一起，在网络上就能全部的得到。
							}
							// 100: 所有的商品
							// 0: 没有商品
							good_map.put(100, all_goods);
							good_map.put(0,null);
							
							// test ******************** 查看聚合数据是否获取到的
							System.out.println("good_map的长度： = "+good_map.size());
							System.out.println("good_map： = "+good_map.toString());
						}else{
							msg.what=2;
						}
						msg.obj=json.getString("message");
					}else{
						msg.what=0;
					}
				} catch (JSONException e) {
					msg.what=3;//错误的不同产生不同的结果
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);//不论发生什么现象，这里发送
				}
			}
		}).start();
	}

	/**
	 * 描述 ：初始化商品列表
	 */	
	public void initGoodList() {
		RelativeLayout title_bar=(RelativeLayout)findViewById(R.id.title_bar);
		ImageView back=(ImageView)title_bar.findViewById(R.id.bt_left);
		// The back arrow appears only when the launching intent has the extra "myshop" equal to
		// "myshop". Otherwise it is hidden but keeps its layout space.
		if("myshop".equals(getIntent().getStringExtra("myshop"))){
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			back.setVisibility(View.INVISIBLE);
		}
		tv_title_text=(TextView) title_bar.findViewById(R.id.tv_title_text);
		tv_title_text.setText("产品");
		menu=(ImageView) title_bar.findViewById(R.id.menu);
		menu.setBackgroundResource(R.drawable.fenlei2x);
		// A copy of all_goods, so filtering later never alters the full list kept in good_map
		// under 100.
		goods = new ArrayList<Good_Item_Info>();
		goods.addAll(all_goods);   //就是说给的是所有的商品
		System.out.println("所有商品 ： "+goods.size());
		good_list=(GridView) findViewById(R.id.good_list);
		myAdapter=new GoodListViewAdapter(good_list, goods, this);
		good_list.setAdapter(myAdapter);
		good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(Down_order_online.this,Show_Good_Detail.class);
				// Position indexes the currently filtered goods list, which matches what the grid
				// shows.
				intent.putExtra("id", goods.get(position).getId());
				startActivity(intent);
			}
		});
		
		
		
		// Once initRightMenu sets touch mode to none, this button and change_good_list are the
		// only ways the menu opens or closes.
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isOpen){
					sm.toggle();
					isOpen=false;
				}else{
					sm.toggle();
					isOpen=true;
				}
			}
		});
	}

	/**
	 * 产生一个Menu当根据网络获取出商品的种类及相关信息的时候
	 */
	private void initRightMenu() {
		// Runs only after the categories load, so the category fragment is added only then.
		sm.setMode(SlidingMenu.RIGHT); //菜单在右侧
		// 设置滑动菜单视图的宽度
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);  //这个滑动菜单的宽度相对的是多少
		// 设置渐入渐出效果的值
		sm.setShadowDrawable(R.drawable.shadow);
		//设置SlidingMenu的阴影宽度
		sm.setShadowWidthRes(R.dimen.shadow_width);
		// 设置触摸屏幕的模式 :不能通过触摸拉出menu
		// TOUCHMODE_FULLSCREEN全屏模式 TOUCHMODE_MARGIN边缘模式 TOUCHMODE_NONE不能拉出menu
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// The fragment receives good_types, whose first entry is the id-100 all-products item, and
		// this activity.
		Fragment right_menuFragment=new Right_Menu_Fragment(good_types,this);
		getSupportFragmentManager().beginTransaction().replace(R.id.right_menu_frame, right_menuFragment).commit();
	}

	/**
	 * 功 能: 切换产品类别的方法, 供其他的类调用
	 * 
	 * @param id
	 */
	public void change_good_list(int id) {
		// Requires initGoodList to have run, since goods, myAdapter and tv_title_text are set
		// there. For id 9 with good_map {9:[a, b]}, the grid shows a and b and the title becomes
		// good_styles.get(9); id 0, or an id with no entry, empties the grid.
		System.out.println("id = "+id);
		System.out.println("good_map的长度： = "+good_map.size());
		System.out.println("good_map： = "+good_map.toString());
		//把商品列表清空然后更新.....
		goods.clear();
		// 获取该种类id下的产品
		
		// TODO, 注意产品信息获取为空
		if (good_map.get(id) != null) {
			goods.addAll(good_map.get(id));
		}
		
		System.out.println("goods"+goods);
		// goods is the adapter's own list, so this redraw picks up the new contents.
		myAdapter.notifyDataSetChanged();
		if (id == 100) {
			tv_title_text.setText("产品");
		} else {
			String style_name = good_styles.get(id);  //这里就是放入名称
			tv_title_text.setText(style_name);
		}
		// Assumes the menu is open when a category is picked; toggling here closes it, and the
		// flag is reset to match.
		sm.toggle();
		isOpen=false;
	}
}
