/*
 * Shows a paged list of share orders in an AutoListView inside SunOrderActivity. getData(0) resets
 * to page 1 and replaces sunOrderlist, while onLoad increments pageIndex and getData(1) appends.
 * The request runs in HandleAsync's getResult and its reply is handled in parse, which updates the
 * shared list and notifies the adapter. The first display fetches page 1 twice, once from
 * initListView and once from onResume. Without a user bean, any fetch opens login instead.
 */
package com.obtabex.marketmanager.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.SunOrderActivity;
import com.obtabex.marketmanager.scoremarket.adapter.SunOrderadapter;
import com.obtabex.marketmanager.scoremarket.bean.ShareOrderBean;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.AutoListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AllShareOrderListFragment extends Fragment implements AutoListView.OnRefreshListener, View.OnClickListener,
		AutoListView.OnLoadListener {

	private View rootView;// Fragment 根布局

	private TextView loadTextView;

	private View loading;

	private LinearLayout no_record_layout; // 没有记录的布局
	private Button btn_no_record_back; // 返回按钮
	
	/**
	 * The host must be a SunOrderActivity, otherwise the cast in onCreateView throws
	 * ClassCastException.
	 */
	private SunOrderActivity ct;
	private SweetAlertDialog sweet;

	private RotateAnimation loadingAnimation;

	private AutoListView alv;
	private Button back_top; // 回到顶部
	public SunOrderadapter sunOrderadapter;
	/**
	 * The adapter reads this list directly. A refresh clears and refills it, and a load appends to
	 * it.
	 */
	public ArrayList<ShareOrderBean> sunOrderlist = new ArrayList<ShareOrderBean>();
	private boolean isLoading = false;
	/**
	 * Starts at 1. It is reset to 1 inside getResult for a refresh and raised by onLoad for the
	 * next page.
	 */
	private int pageIndex = 1;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_exchange_history_listview, null);
		no_record_layout = (LinearLayout) rootView.findViewById(R.id.no_record_layout);
		btn_no_record_back = (Button) rootView.findViewById(R.id.btn_no_record_back);
		back_top = (Button) rootView.findViewById(R.id.back_top);
		ct = (SunOrderActivity) getActivity();
		sweet=new SweetAlertDialog(ct, SweetAlertDialog.PROGRESS_TYPE);
		init();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getData(0);
	}

	
	private void init() {
		alv = (AutoListView) rootView.findViewById(R.id.content_view);
		initListView() ;
	}
	
	private void initListView(){
		// The input callback forwards the row position to the activity's changeKeyBoard.
		sunOrderadapter=new SunOrderadapter(ct, sunOrderlist,0);
		sunOrderadapter.setOnIntListerner(new SunOrderadapter.OnInputListerner() {
			public void pumpKeyBox(int position) {
				ct.changeKeyBoard(position);
			}
		});
		alv.setAdapter(sunOrderadapter);
		alv.setOnRefreshListener(this);
		alv.setOnLoadListener(this);
		alv.setButton(back_top);

		back_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setListViewPos(0);
			}
		});
		getData(0);
	}
	
    public void setListViewPos(int pos) {
	 // smoothScrollToPosition exists from API 8, so older devices jump straight to the row
	 // instead.
	 if (android.os.Build.VERSION.SDK_INT >= 8) {
	          alv.smoothScrollToPosition(pos);
	      } 
	 else {
	              alv.setSelection(pos);
	    }
	 }
	
	
	 
     /**
      * what is 0 for a refresh that replaces the list; any other value loads more and appends.
      */
     public void getData(final int what){
      if(TyhcApplication.userbean == null){
    	  //当前没有登陆
      	    Intent intent = new Intent(ct, LoginActivity.class);
			ct.startActivity(intent);
      }else{
    	  // Showing the progress dialog only when it is hidden avoids stacking show calls. parse
    	  // closes it before anything else.
    	  if(!sweet.isShowing()){
				sweet.show();
			}
			new HandleAsync().excute(new HandleAsync.Listener() {	
				@Override
				public void parse(String result) {
					try {
						if(sweet.isShowing()){
							sweet.dismiss();
						}
						// An empty reply only shows a toast and leaves the list unchanged.
						if(StringUtil.isEmpty(result)){
							Toast.makeText(ct,"服务端异常", Toast.LENGTH_SHORT).show();
						}else {
							JSONObject jsonObject = new JSONObject(result);
							// 200 carries a "data" object whose own "data" string is the JSON
							// array of orders. 201 means no records. Any other code shows the
							// server's message.
							int code=jsonObject.getInt("code");
							if(code==200){
								JSONObject dataJson=jsonObject.getJSONObject("data");
								ArrayList<ShareOrderBean> shareOrderBeans = new Gson().fromJson(
										dataJson.getString("data"),
										new TypeToken<ArrayList<ShareOrderBean>>(){}.getType());
								alv.setVisibility(View.VISIBLE);
								no_record_layout.setVisibility(View.GONE);
								// Example: a refresh returning 10 orders leaves 10 rows, and a
								// following load returning 10 more leaves 20.
								if(what==0){
									alv.onRefreshComplete();
									sunOrderlist.clear();//清空list 集合
									sunOrderlist.addAll(shareOrderBeans);
								}else{
									alv.onLoadComplete();
									sunOrderlist.addAll(shareOrderBeans);
								}
								// Only the size of this page is reported, not the total held in
								// the list.
								alv.setResultSize(shareOrderBeans.size());
								sunOrderadapter.notifyDataSetChanged();
							}else if(code==201){
								alv.setVisibility(View.GONE);
								no_record_layout.setVisibility(View.VISIBLE);
								// On an empty result the back button closes the host activity.
								btn_no_record_back.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										ct.finish();
									}
								});
							}else{
								Toast.makeText(ct,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						// The dialog is already closed before any parsing, so a malformed reply
						// only leaves the list as it was.
						e.printStackTrace();
					}
				}
				@Override
				public String getResult() {
					// The reset happens when the request is built, not when getData is called.
					if(what==0){
						pageIndex=1;
					}
					
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("page", pageIndex+""));
					String result = HttpEntity.doPostLocal("index.php?r=pshaidan", paras);
					return result;
				}
			});
      }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.loadmore_layout:// 上拉加载
			if (!isLoading) {
				loading.setVisibility(View.VISIBLE);
				loading.startAnimation(loadingAnimation);
				loadTextView.setText(R.string.loading);
				isLoading = true;
			}
			break;
		}
	}

	/**
	 * The increment comes before getData(1), so the request asks for the next page.
	 */
	@Override
	public void onLoad() {
		pageIndex++;
		getData(1);
	}
	

	@Override
	public void onRefresh() {
		// Pull-to-refresh refetches page 1 and replaces the list.
		getData(0);
	}

	

	
}
