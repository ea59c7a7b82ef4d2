/*
 * Shows the product grid and a right-hand category menu, both filled from two server calls that
 * run on their own worker threads. getAllGoods posts gid 0 and groups the returned goods by their
 * gid into good_map, with key 100 holding every good. getGoodStyles fetches the categories into
 * good_types and good_styles, headed by a synthetic entry 100. Each thread posts one Message to
 * the handler, which builds the grid on code 5 and the menu on code 6, opens an error screen on 0,
 * and toasts on 2 or 3. change_good_list later swaps the grid's contents by category id, so it
 * depends on initGoodList having run first.
 */
package com.obtabex.marketmanager.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.NoNetServerError;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.UserInfo;
import com.obtabex.marketmanager.down_order.GoodListViewAdapter;
import com.obtabex.marketmanager.down_order.Good_Item_Info;
import com.obtabex.marketmanager.down_order.Right_Menu_Fragment;
import com.obtabex.marketmanager.down_order.Show_Good_Detail;
import com.obtabex.marketmanager.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodPager extends BasePage {

	/**
	 * Static, so the open flag, sliding menu, adapter and title view are shared by every GoodPager
	 * instance rather than kept per page.
	 */
	private static boolean isOpen = false;
	private ImageView menu;
	private static SlidingMenu sm;

	private GridView good_list;
	private static GoodListViewAdapter myAdapter;
	private TyhcApplication mInstance;
	private Button bt_search;
	private UserInfo userInfo;
	private View rootView;

	/**
	 * goods is the list the grid adapter displays. all_goods is every parsed good, and good_map
	 * groups goods by gid, with key 100 for all of them and key 0 mapped to null.
	 */
	private List<Good_Item_Info> goods;
	private List<Good_Item_Info> all_goods;
	private Map<Integer, List<Good_Item_Info>> good_map;

	/**
	 * good_types feeds the right menu in server order, and good_styles maps a category id to the
	 * name shown in the title bar.
	 */
	private List<GoodStyles> good_types;
	private Map<Integer, String> good_styles;
	private static TextView tv_title_text;

	/**
	 * These match the handler's cases, alongside the literal codes 0 for no response, 2 for a
	 * non-201 server code and 3 for a JSON parse failure.
	 */
	protected static final int GET_GOODSINFO_SUCCESSFUL = 5;
	protected static final int GET_GOODSCLASS_SUCCESSFUL = 6;

	public GoodPager(Context ct) {
		super(ct);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		rootView = View.inflate(ct, R.layout.show_good, null);
		good_styles = new HashMap<Integer, String>();
		good_types = new ArrayList<GoodStyles>();
		good_map = new HashMap<Integer, List<Good_Item_Info>>();
		all_goods = new ArrayList<Good_Item_Info>();
		// This local variable only fetches the sliding menu; the mInstance field is set separately
		// in initGoodData.
		TyhcApplication mInstance = (TyhcApplication) ((MainActivity) ct).getApplication();
		sm = mInstance.getSlidingMenu();
		initGoodData();
		return rootView;
	}

	private void initGoodData() {
		mInstance = (TyhcApplication) ((MainActivity) ct).getApplication();
		userInfo = mInstance.getUser_2();
		getAllGoods();
		getGoodStyles();
	}

	/**
	 * The two fetches start back to back and race, so the category menu can be built before or
	 * after the product grid.
	 */
	private void getGoodStyles() {
		final List<GoodStyles> goodStyles = new ArrayList<GoodStyles>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					json = NetUtils.getData(ct.getResources().getString(R.string.getGoodClass_uri));
					if (json != null) {
						int code = json.getInt("code");
						if (code == 201) {
							msg.what = GET_GOODSCLASS_SUCCESSFUL;
							JSONArray goodsclass = json.getJSONArray("data");
							// Entry 100 is added before the server's categories so that it comes
							// first in the menu; change_good_list treats id 100 as showing every
							// good.
							good_types.add(new GoodStyles(100, "全部"));
							good_styles.put(100, "全部");
							for (int i = 0; i < goodsclass.length(); i++) {
								JSONObject good = goodsclass.getJSONObject(i);
								System.out.println("typejson： = " + good);
								good_styles.put(good.getInt("id"), good.getString("type"));
								GoodStyles type = new GoodStyles();
								type.setId(good.getInt("id"));
								type.setType(good.getString("type"));
								good_types.add(type);
							}
							System.out.println("good_styles的长度： = " + good_styles.size());
							System.out.println("good_styles： = " + good_styles.toString());
						} else {
							msg.what = 2;
						}
						// The server's message is attached on both success and error codes, but
						// the handler only shows it for code 2.
						msg.obj = json.getString("message");
					} else {
						msg.what = 0;
					}
				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				} finally {
					// Sending from finally means every run delivers exactly one message, even when
					// parsing failed partway after msg.what was already set to 5 or 6.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void getAllGoods() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				JSONObject json = new JSONObject();
				try {
					// The request body is {"gid":0}, and the reply replaces json.
					json.put("gid", 0);
					json = NetUtils.HttpPostData(ct.getResources().getString(R.string.getGoodsInfo), json.toString());
					if (json != null) {
						int code = json.getInt("code");
						if (code == 201) {
							msg.what = GET_GOODSINFO_SUCCESSFUL;
							all_goods = new ArrayList<Good_Item_Info>();
							JSONArray goodsinfo = json.getJSONArray("data");
							for (int i = 0; i < goodsinfo.length(); i++) {
								JSONObject good = goodsinfo.getJSONObject(i);
								System.out.println("goodjson： = " + good);
								Good_Item_Info good_info = new Good_Item_Info();
								int gid = good.getInt("gid");
								good_info.setGid(gid);
								good_info.setId(good.getInt("id"));
								good_info.setGood_name(good.getString("goodsname"));
								good_info.setGood_price(good.getDouble("price"));
								good_info.setOther_price(good.getDouble("other"));
								String image_uri = good.getString("image");
								good_info.setImage_uri(image_uri);
								// Goods with the same gid collect into one list: two goods with
								// gid 4 produce a single list of two under key 4.
								List<Good_Item_Info> list = good_map.get(gid);
								if (list == null) {
									list = new ArrayList<Good_Item_Info>();
								}
								list.add(good_info);
								good_map.put(gid, list);
								all_goods.add(good_info);
							}
							// key 100 holds every good
							good_map.put(100, all_goods);
							// Key 0 maps to null, so selecting id 0 leaves the grid empty because
							// change_good_list skips null lists.
							good_map.put(0, null);
						} else {
							msg.what = 2;
						}
						msg.obj = json.getString("message");
					} else {
						msg.what = 0;
					}
				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created during construction, so with the no-argument Handler constructor it is bound to the
	 * constructing thread's looper, and the grid and menu are built on that thread rather than on
	 * the workers.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_GOODSINFO_SUCCESSFUL:
				initGoodList();
				break;
			case GET_GOODSCLASS_SUCCESSFUL:
				initRightMenu();
				break;
			case 0:
				Intent intent = new Intent(ct, NoNetServerError.class);
				ct.startActivity(intent);
				break;
			case 2:
				Toast.makeText(ct, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(ct, "JSON解析错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public void initGoodList() {
		RelativeLayout title_bar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
		ImageView bt_left = (ImageView) title_bar.findViewById(R.id.bt_left);
		bt_left.setVisibility(View.INVISIBLE);
		tv_title_text = (TextView) title_bar.findViewById(R.id.tv_title_text);
		tv_title_text.setText("产品");
		menu = (ImageView) title_bar.findViewById(R.id.menu);
		menu.setBackgroundResource(R.drawable.fenlei2x);

		// goods is a separate list holding the same items, so clearing it in change_good_list
		// leaves all_goods and the lists in good_map intact.
		goods = new ArrayList<Good_Item_Info>();
		goods.addAll(all_goods);
		System.out.println("所有商品 ： " + goods.size());
		good_list = (GridView) rootView.findViewById(R.id.good_list);
		myAdapter = new GoodListViewAdapter(good_list, goods, ct);
		good_list.setAdapter(myAdapter);
		good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ct, Show_Good_Detail.class);
				// The detail screen gets the good's id field, not its gid.
				intent.putExtra("id", goods.get(position).getId());
				ct.startActivity(intent);
			}

		});

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches toggle the menu; the flag only records which state the menu should
				// now be in.
				if (isOpen) {
					sm.toggle();
					isOpen = false;
				} else {
					sm.toggle();
					isOpen = true;
				}
			}
		});
	}

	private void initRightMenu() {
		sm.setMode(SlidingMenu.RIGHT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		// With TOUCHMODE_NONE, swiping over the content does not open the menu, so only the menu
		// button opens it.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// The fragment gets this page so it can reach it, and the host must be a MainActivity for
		// the fragment transaction to run.
		Fragment right_menuFragment = new Right_Menu_Fragment(good_types, this);
		((MainActivity) ct).getSupportFragmentManager().beginTransaction().replace(R.id.right_menu_frame, right_menuFragment).commit();
	}

	@Override
	public void initData() {

	}

	/**
	 * Refills the shared goods list from good_map for the given category and redraws the grid in
	 * place, which needs goods and myAdapter from initGoodList. It then toggles the menu and
	 * resets the flag, following the same bookkeeping as the menu button.
	 */
	public void change_good_list(int id) {
		System.out.println("id = " + id);
		System.out.println("good_map的长度： = " + good_map.size());
		System.out.println("good_map： = " + good_map.toString());
		goods.clear();
		// An unknown id, or the null stored under key 0, leaves the grid empty instead of failing.
		if (good_map.get(id) != null) {
			goods.addAll(good_map.get(id));
		}
		System.out.println("goods" + goods);
		myAdapter.notifyDataSetChanged();
		// Id 100 restores the default title, and any other id shows its category name from
		// good_styles.
		if (id == 100) {
			tv_title_text.setText("产品");
		} else {
			String style_name = good_styles.get(id);
			tv_title_text.setText(style_name);
		}
		sm.toggle();
		isOpen = false;
	}

	@Override
	public View initView(LayoutInflater inflater, int layoutResID) {
		return null;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

}
