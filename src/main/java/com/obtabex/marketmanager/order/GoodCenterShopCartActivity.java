/*
 * Shows the purchase-center shopping cart and lets the user check out or delete items. getData
 * posts the user id to the cart-list endpoint, parses the reply's "data" array into ApiCGShopCar
 * groups with Gson, and builds a new ShopCarAdapter whose price callback writes the "合计：" total.
 * The select-all checkbox passes its state to the adapter. The top-right button switches the
 * bottom button's label between "结算" and "删除", and that label decides whether the bottom button
 * opens NewQueryOrderActivity or asks the adapter to delete. The total text is also the "nothing
 * selected" test, so its format must match what the callback writes.
 */
package com.obtabex.marketmanager.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.NewQueryOrderActivity;
import com.obtabex.marketmanager.adapter.ShopCarAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ApiCGShopCar;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 采购中心购物车
 * 
 */
public class GoodCenterShopCartActivity extends Parent {
	private ExpandableListView pullreflesh_goodcenter_shopcart;// 商品
	private Button btn_goodcenter_shopcart_pay;// 支付
	private CheckBox tv_goodcenter_shopcart_allselected;// 全选按钮
	private TextView tv_goodcenter_shopcart_allprice;// 合计
	private ShopCarAdapter exAdapter;// 购物车适配器
	private List<ApiCGShopCar> cgShopCars;// 购物车数据
	private Dialog dialog;
	
	private Handler Handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goodcenter_shop_cart);
		AppManager.getAppManager().addActivity(this);
		setTag("采购中心购物车");
		setLabel("采购中心购物车");
		setTopRightBtnSatate(8, null);
		// getData reads this dialog, so it must be created before getData runs here.
		dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// 查找控件
		initView();
		// 设置控件
		setUpView();
		// 获取数据
		getData();
	}
	/**
	 * 查找控件
	 */
	public void initView(){
		pullreflesh_goodcenter_shopcart = (ExpandableListView) this.findViewById(R.id.pullreflesh_goodcenter_shopcart);
		btn_goodcenter_shopcart_pay = (Button) this.findViewById(R.id.btn_goodcenter_shopcart_pay);
		tv_goodcenter_shopcart_allselected = (CheckBox) this.findViewById(R.id.tv_goodcenter_shopcart_allselected);
		tv_goodcenter_shopcart_allprice = (TextView) this.findViewById(R.id.tv_goodcenter_shopcart_allprice);
	}
	
	/**
	 * 设置控件点击事件
	 */
	public void setUpView(){
		//全选按钮
		tv_goodcenter_shopcart_allselected.setChecked(true);
		// The listener is attached after setChecked(true), so the initial check does not fire it.
		// Before the first reply exAdapter is null, and toggling has no effect.
		tv_goodcenter_shopcart_allselected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (exAdapter != null) {
					exAdapter.initParentStutes(isChecked);
					exAdapter.notifyDataSetChanged();
				}
			}
		});
		
		//支付或删除按钮
		btn_goodcenter_shopcart_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ApiCGShopCar> cars = new ArrayList<ApiCGShopCar>();
				if (exAdapter != null) {
					// The adapter's whole group list is copied into a new ArrayList, which is
					// Serializable, so it can go into the Intent extra.
					cars.addAll(exAdapter.arrayList_groupData);
					String hj = tv_goodcenter_shopcart_allprice.getText().toString();
					// The callback builds the text as "合计：" plus a double, so a zero total reads
					// "合计：0.0" and shows the toast instead of going on. "合计：0" matches a zero
					// written without a decimal part.
					if ("合计：0.0".equals(hj) || "合计：0".equals(hj)) {
						showToast("请选择商品！");
					}else {
						// setRightButton sets this label, and the label is the only record of
						// whether the screen is in pay or delete mode.
						if("结算".equals(btn_goodcenter_shopcart_pay.getText().toString())){
							Intent intent = new Intent(GoodCenterShopCartActivity.this,NewQueryOrderActivity.class);
							intent.putExtra("tofrom", "shopcar");
							intent.putExtra("parentList", (Serializable)cars);
							intent.putExtra("hj", hj);
							intent.putExtra("type", "paygood");
							startActivity(intent);
						}else {
							exAdapter.deleteData();
						}
					}
				}
			}
		});
		
		//右上角按钮监听
		setRightButton();
	}
	
	protected void setRightButton(){
		setTopRightBtnSatate(0, null);
		setRightLabel("全部编辑");
		setRightTxtColor(getResources().getColor(R.color.black));
		setTopRightImg(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's own label holds the mode. Any text other than the two known
				// labels does nothing.
				String txt = ((Button)v).getText().toString();
				if(txt.equals("全部编辑")){
					setRightLabel("完成");
					btn_goodcenter_shopcart_pay.setText("删除");
				}else if(txt.equals("完成")){
					setRightLabel("全部编辑");
					btn_goodcenter_shopcart_pay.setText("结算");
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the cart is fetched and the adapter rebuilt
		// on first launch and again on every return to this screen.
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取服务端数据
	 */
	public void getData() {
		// The isShowing check keeps overlapping calls from showing the dialog twice.
		if(!dialog.isShowing()){dialog.show();}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String data) {
				if (dialog.isShowing()) {dialog.dismiss();}
				try {
					// A reply without a "data" key throws here. The catch below only logs it, and
					// the dialog has already been dismissed.
					String strshop = new JSONObject(data).getString("data");
					// 判断json是否为空
					if (!StringUtil.isEmpty(strshop)) {
						cgShopCars = new Gson().fromJson(strshop, new TypeToken<List<ApiCGShopCar>>() {}.getType());
						exAdapter = new ShopCarAdapter(GoodCenterShopCartActivity.this, cgShopCars, new ShopCarAdapter.MyInterface() {
							@Override
							public void getAllPrice(double numPrice) {
								tv_goodcenter_shopcart_allprice.setText("合计："+ numPrice);
							}
						});
						pullreflesh_goodcenter_shopcart.setAdapter(exAdapter);
						// Every reload marks all groups selected, which matches the checkbox's
						// default checked state.
						exAdapter.initParentStutes(true);
						setexpand();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
				return HttpEntity.doPostLocal("index.php?r=addshopcart/shopcartlist3", paras);
			}
		});
	}
	/**
	 * 设置expand
	 */
	public void setexpand() {
		// Every group is expanded so its items are visible without tapping the header.
		for (int i = 0; i < exAdapter.getGroupCount(); i++) {
			pullreflesh_goodcenter_shopcart.expandGroup(i);
		}
	}

}
