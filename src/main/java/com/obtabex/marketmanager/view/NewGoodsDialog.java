/*
 * Builds a bottom-anchored dialog where the user picks a colour from a horizontal list, sets
 * quantities for each model in a vertical list, sees a running count and price, and posts the
 * choices to a cart endpoint. When a colour row is bound, it registers that colour's model list in
 * selectXh under its row position. The quantity list reads and writes those same ApiProperty
 * objects, so counts persist when the user switches colours. The tag on listView holds the
 * position of the colour whose models are showing. Each quantity change refreshes that colour's
 * xhNub, the summary label and the host activity, and submission gathers every non-zero quantity
 * into a JSON array.
 */
package com.obtabex.marketmanager.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.NewGoodsDetailActivity;
import com.obtabex.marketmanager.adapter.ListAdapter;
import com.obtabex.marketmanager.bean.ApiCGPrice;
import com.obtabex.marketmanager.bean.ApiProperty;
import com.obtabex.marketmanager.bean.ApiPropertys;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.order.GoodCenterShopCartActivity;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGoodsDialog {
	/**
	 * Keyed by colour row position and filled only as colour rows are bound, so getSendData sees
	 * only colours whose rows have been rendered.
	 */
	private Map<Integer, List<ApiProperty>> selectXh = new HashMap<Integer, List<ApiProperty>>();// 保存选择的颜色和型号数量
	/**
	 * Keyed by colour ID; a colour click sets the clicked ID true and every other ID false, and
	 * each row sets its checkbox from this map.
	 */
	private Map<String, Boolean> selected = new HashMap<String, Boolean>();// 保存颜色是否被选中
	private TextView choose_good_hjje;
	private Activity context;
	private Dialog dialog;
	LinearLayout layout;
	Button choose_good_submit;
	private List<ApiPropertys> Propertys; // 接口返回的全部属性
	private ChooseColorAdpter coloradpter;
	private ChooseNubAdpter nubadpter;
	private FastHorizontalListView horizontalListView;
	private Map<String, String> proInfo;
	private ListView listView;
	private List<ApiCGPrice> cgPrices;
	/**
	 * Colour names, each appended once in the order rows are first bound; getSendData reads this
	 * list by row position.
	 */
	private List<String> colorlist = new ArrayList<String>();// 保存选择颜色
	/**
	 * "1" makes the submit button add to the cart, "2" adds and then opens the cart, and "3" shows
	 * the two-button layout instead of submit.
	 */
	private String addType = "";// 点击了那个按钮
	/**
	 * Set after a successful add; initNumData resets it together with every quantity.
	 */
	public boolean isClear = false;
	public SweetAlertDialog sweet;
	/**
	 * After the first colour row is bound, this stops later binds from replacing the model list.
	 */
	private boolean flag = false; // 记录默认第一次展示颜色

	/**
	 * Builds the whole dialog at once. proInfo must supply IMA_ItemName, MPrice, img and
	 * IMA_ItemID, and MPrice must parse as a float or price totals throw.
	 */
	public NewGoodsDialog(Activity context, List<ApiPropertys> Propertys,
			Map<String, String> proInfo, List<ApiCGPrice> cgPrices,
			SweetAlertDialog sweet) {
		this.context = context;
		this.Propertys = Propertys;
		this.proInfo = proInfo;
		this.cgPrices = cgPrices;
		this.sweet = sweet;
		initDialog();
	}

	public void initDialog() {
		View view = View.inflate(context, R.layout.choose_good_dialog, null);
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Anchors the window to the bottom at full width with a 0.3 dim, and applies the
		// attributes through both the dialog callback and the window.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.BOTTOM;
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围可取消
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		
		layout=(LinearLayout) view.findViewById(R.id.choose_dialog_layout);
		choose_good_hjje = (TextView) view.findViewById(R.id.choose_good_hjje);
		TextView choose_good_name = (TextView) view
				.findViewById(R.id.choose_good_name);
		TextView choose_good_price = (TextView) view
				.findViewById(R.id.choose_good_price);
		ImageView choose_good_img = (ImageView) view
				.findViewById(R.id.choose_good_img);
		ImageView choose_good_close = (ImageView) view
				.findViewById(R.id.choose_good_close);
		choose_good_submit = (Button) view
				.findViewById(R.id.choose_good_submit);
		Button shopcar=(Button) view.findViewById(R.id.new_goods_dialog_shopcar);
		Button buy=(Button) view.findViewById(R.id.new_goods_dialog_buy);
		listView = (ListView) view.findViewById(R.id.choose_good_listview);
		// Tag 0 makes the first colour's models active until a colour is clicked; ChooseNubAdpter
		// parses this tag every time it binds a row.
		listView.setTag(0);
		horizontalListView = (FastHorizontalListView) view
				.findViewById(R.id.choose_good_horizontallistview);

		choose_good_name.setText(proInfo.get("IMA_ItemName"));
		choose_good_price.setText("￥" + proInfo.get("MPrice"));
		TyhcApplication.getImageLoader().get(proInfo.get("img"),
				ImageLoader.getImageListener(choose_good_img,
						R.drawable.newspic, 0));

		// Marks the first colour selected before the adapter binds, so that row starts checked
		// and, through flag, its models fill the quantity list.
		initColorSelected();
		nubadpter = new ChooseNubAdpter();
		coloradpter = new ChooseColorAdpter();
		coloradpter.addCollection(Propertys);
		coloradpter.notifyDataSetChanged();
		horizontalListView.setAdapter(coloradpter);
		
		choose_good_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getAllXHnub sums each colour's cached xhNub, so a zero total blocks submission
				// with a toast. For any addType other than "1" or "2", the click does nothing
				// more.
				if (getAllXHnub() == 0) {
					Toast.makeText(context, "请选择颜色数量！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if("1".equals(addType)){
					addShopCar(false);
					}
					if("2".equals(addType)){
					addShopCar(true);	
					}
				}
			}
		});
		
		choose_good_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Unlike the submit button, these two post without checking for a zero total.
		shopcar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addShopCar(false);
			}
		});
		
		buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addShopCar(true);
			}
		});
	}

	
	
	/**
	 * 初始化颜色数据
	 */
	public void initNumData(){
		// Zeroes every colour's xhNub and every model's nub. The summary label keeps its old text
		// until the next quantity change.
		for(int i=0;i<Propertys.size();i++){
			ApiPropertys apiProperty=Propertys.get(i);
			apiProperty.setXhNub(0);
			List<ApiProperty> apiProperties=apiProperty.getPr();
			for(int j=0;j<apiProperties.size();j++){
				ApiProperty apiProperty2=apiProperties.get(j);
				apiProperty2.setNub(0);
			}
		}
		coloradpter.notifyDataSetChanged();
		isClear=false;
	}
	
	/**
	 * 显示对话框
	 */
	public void showDialog(String addType) {
		// Stores the mode for the submit handler. "3" shows the shopcar/buy layout and hides
		// submit, and any other value does the reverse.
		this.addType = addType;
		if("3".equals(addType)){
		layout.setVisibility(View.VISIBLE);
		choose_good_submit.setVisibility(View.GONE);
		}else{
		layout.setVisibility(View.GONE);
		choose_good_submit.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}

	/**
	 * 关闭对话框
	 */
	public void dismissDialog() {
		dialog.dismiss();
	}

	public void initColorSelected() {
		// The first colour starts checked and all others unchecked; an empty list marks nothing.
		for (int i = 0; i < Propertys.size(); i++) {
			if (i == 0) {
				selected.put(Propertys.get(0).getID_LJ_(), true);
			} else {
				selected.put(Propertys.get(i).getID_LJ_(), false);
			}
		}
	}

	/**
	 * 获取所有选择的颜色
	 */
	public JSONArray getSendData() {
		// Walks colours by row position from 0 to selectXh.size()-1 and emits one object for each
		// model with a non-zero nub, so a colour whose models are all zero adds nothing.
		List<JSONObject> jsonlist = new ArrayList<JSONObject>();
		for (int i = 0; i < selectXh.size(); i++) {
			List<ApiProperty> properties = selectXh.get(i);
			for (int j = 0; j < properties.size(); j++) {
				ApiProperty apiProperty = properties.get(j);
				int nub = apiProperty.getNub();
				if (nub != 0) {
					JSONObject json = new JSONObject();
					try {
						json.put("uid", TyhcApplication.userbean.getUserId()
								+ "");
						json.put("productId", proInfo.get("IMA_ItemID"));
						json.put("quantity", nub);
						json.put("price", proInfo.get("MPrice"));
						json.put("property", colorlist.get(i));
						json.put("property1", apiProperty.getProperty());
						// hj is the text after the first comma of the summary label; for example,
						// "共:3件,合计:30.0元" gives "合计:30.0元".
						json.put("hj",choose_good_hjje.getText().toString().split(",")[1]);
						jsonlist.add(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		JSONArray jsonArray = new JSONArray(jsonlist);
		return jsonArray;
	}

	/**
	 * 计算同款颜色的总数量
	 */
	public int getCurrentXHnub(int position) {
		// Returns 0 when the position has no model list yet or the list is empty; for example,
		// nubs 2, 0 and 3 give 5.
		int allNub = 0;
		if (selectXh != null) {
			List<ApiProperty> xhs = selectXh.get(position);
			if (xhs != null && xhs.size() > 0) {
				for (int i = 0; i < xhs.size(); i++) {
					ApiProperty goodXh = xhs.get(i);
					allNub += goodXh.getNub();
				}
			}
		}
		return allNub;
	}

	/**
	 * 计算所有颜色总数量
	 */
	public int getAllXHnub() {
		int allNub = 0;
		// Reads each colour's cached xhNub rather than recounting models, so the result is current
		// only after the quantity callback has refreshed the edited colour.
		List<Object> colors = coloradpter.list;
		for (int i = 0; i < colors.size(); i++) {
			ApiPropertys apiColors = (ApiPropertys) colors.get(i);
			allNub += apiColors.getXhNub();
		}
		return allNub;
	}

	/**
	 * 计算总价格
	 */
	public float getAllPrice(int allnum) {
		// For example, 3 items at MPrice "10" give 30.0, shown as 共:3件,合计:30.0元. The count in the
		// label is recomputed with getAllXHnub rather than taken from allnum.
		float price = allnum * Float.valueOf(proInfo.get("MPrice"));
		choose_good_hjje.setText("共:" + getAllXHnub() + "件," + "合计:" + price
				+ "元");
		return price;
	}

	public void addShopCar(final boolean isGoShopCar) {
		// The progress dialog is shown before the request, and parse dismisses it first whatever
		// the result.
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {

			@Override
			public void parse(String result) {
				sweet.dismiss();
				// An empty response only closes the progress dialog and shows no message.
				boolean empty = StringUtil.isEmpty(result);
				try {
					if (!empty) {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						// On status 10000 the dialog closes, isClear is set and the host's count
						// resets to 0. The host must be a NewGoodsDetailActivity or the cast
						// throws. Any other status toasts the server message.
						if (jsonObject.getInt("status") == 10000) {
							if (isGoShopCar) {
								Intent intent = new Intent(context,GoodCenterShopCartActivity.class);
								context.startActivity(intent);
							} else {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
							isClear = true;
							((NewGoodsDetailActivity) context).setYXData(0);
							dialog.dismiss();
						}else{
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public String getResult() {
				// The payload comes from getSendData at the moment HandleAsync calls getResult.
				return HttpEntity.doPostLocalForJsonArray("index.php?r=addshopcart/index3", getSendData());
			}

		});
	}

	// 颜色ListView的Adpter
	class ChooseColorAdpter extends ListAdapter {

		/**
		 * Held as a field, so it refers to the most recently bound row; the click listener finds
		 * its row through the checkbox tag instead.
		 */
		ViewHolder viewHolder = null;
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.choose_color_item, null);
				viewHolder = new ViewHolder();
				viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relayout_chose);
				viewHolder.colorbox = (CheckBox) convertView.findViewById(R.id.choose_color_check);
				viewHolder.nub = (TextView) convertView.findViewById(R.id.choose_color_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ApiPropertys apiColors = (ApiPropertys) getItem(position);
			final String colorid;
			if(apiColors.getID_LJ_() == null){
				colorid = "";
			}else{
				colorid = apiColors.getID_LJ_();
			}
			viewHolder.nub.setText(getCurrentXHnub(position) + "");
			viewHolder.colorbox.setText(apiColors.getProperty());
			// Binding is what registers this colour's model list and name, so positions that are
			// never bound stay absent from selectXh and colorlist.
			selectXh.put(position, apiColors.getPr());
			if (!colorlist.contains(apiColors.getProperty())) {
				colorlist.add(apiColors.getProperty());
			}
			viewHolder.colorbox.setTag(position);
			viewHolder.colorbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Makes the clicked colour the only selected ID, stores its position in
					// listView's tag for the quantity adapter, and swaps that colour's models into
					// the quantity list.
					Integer tag = (Integer) v.getTag();
					ApiPropertys colors = (ApiPropertys) coloradpter.getItem(tag);
					// 初始化所有item
					listView.setTag(position);
					for (int i = 0; i < Propertys.size(); i++) {
						selected.put(Propertys.get(i).getID_LJ_(), false);
					}
					selected.put(colors.getID_LJ_(), true);
					notifyDataSetChanged();
					nubadpter.removeAll();
					nubadpter.addCollection(selectXh.get(tag));
					nubadpter.notifyDataSetChanged();
					listView.setAdapter(nubadpter);
				}
			});
			if (selected.get(colorid) != null
					&& selected.get(colorid)) {
				viewHolder.colorbox.setChecked(true);
			} else {
				viewHolder.colorbox.setChecked(false);
			}
			// Only the first bind after construction fills the quantity list, using that row's
			// models; nothing in this class resets flag.
			if(!flag){
				nubadpter.removeAll();
				nubadpter.addCollection(selectXh.get(position));
				nubadpter.notifyDataSetChanged();
				listView.setAdapter(nubadpter);
				flag = true;
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout relativeLayout;
			CheckBox colorbox;
			TextView nub;
		}
	}

	// 型号ListView的Adpter
	class ChooseNubAdpter extends ListAdapter {

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.choose_goods_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.choose_good_item_name);
				viewHolder.picker = (HorizontalNumberPicker) convertView.findViewById(R.id.choose_good_item_numberpicker_txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Caps each model's count at 99999.
			viewHolder.picker.setMaxNumber(99999);
			// Read once per bind, so each row's callback writes to the colour that was active when
			// the row was bound.
			final int listtag = Integer.parseInt(listView.getTag().toString());

			// Restores the stored count for this model, so reused rows show the right number.
			if (selectXh.get(listtag) != null) {
				ApiProperty seGoodXh = selectXh.get(listtag).get(position);
				viewHolder.picker.setInitNumber(seGoodXh.getNub());
			}

			ApiProperty apiGoodXh = (ApiProperty) getItem(position);
			viewHolder.name.setText(apiGoodXh.getProperty());
			viewHolder.picker.setTag(position);
			viewHolder.picker
					.setComplete(new HorizontalNumberPicker.ChangeComplete() {

						@Override
						public void onChanged(String num,HorizontalNumberPicker pick) {
							// The picker's tag gives the model row. The new count is stored on the
							// shared ApiProperty, and then the colour total, the colour list, the
							// summary label and the host are refreshed in that order, because
							// getAllXHnub reads the updated xhNub.
							int tag = (Integer) pick.getTag();
							if (selectXh.get(listtag) == null) {
								Toast.makeText(context, "请选择颜色！", Toast.LENGTH_SHORT).show();
							} else {
								ApiProperty xGoodXh = selectXh.get(listtag).get(tag);
								xGoodXh.setNub(Integer.valueOf(num));
								// 更新特定的selectXH的
								ApiPropertys propertys = (ApiPropertys) coloradpter.getItem(listtag);
								propertys.setXhNub(getCurrentXHnub(listtag));
								coloradpter.notifyDataSetChanged();
								// 更新总价格
								getAllPrice(getAllXHnub());
								((NewGoodsDetailActivity) context).setYXData(getAllXHnub());
							}

						}
					});
			return convertView;
		}

		class ViewHolder {
			TextView name;
			HorizontalNumberPicker picker;
		}
	}

}
