/*
 * Shows the current user's lottery participation records in a paged pull-to-refresh list hosted by
 * LotterySuccessListActivity. onCreateView inflates the layout, takes the host activity and builds
 * a progress dialog, and initListView then binds the adapter to historyList and starts the first
 * load. getData sends uid and page to the plottery/clist endpoint through HandleAsync: getResult
 * builds the request, and parse applies the reply by either replacing historyList or appending to
 * it. pageIndex is shared by both sides. A code 201 reply hides the list and shows the
 * empty-record layout, whose button closes the host activity.
 */
package com.obtabex.marketmanager.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.TestActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.LotterySuccessListActivity;
import com.obtabex.marketmanager.scoremarket.adapter.ExchangeHistoryAdapter;
import com.obtabex.marketmanager.scoremarket.bean.HistoryRecordEntiry;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.AutoListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class JoinLotteryRecordFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private View rootView;// 缓存Fragment view
	private AutoListView lstv;
	/**
	 * The adapter holds this same list instance, so it is only ever changed in place with clear
	 * and addAll, followed by notifyDataSetChanged.
	 */
	private ArrayList<HistoryRecordEntiry> historyList=new ArrayList<HistoryRecordEntiry>();
	private SweetAlertDialog sweet;
	private ExchangeHistoryAdapter exchangeHistoryAdapter;
	private LotterySuccessListActivity ct;
	private Button back_top;
	/**
	 * Holds the last page merged into historyList. It starts at 1 because the first load always
	 * asks for page 1.
	 */
	private int pageIndex=1;
	private LinearLayout no_record_layout;
	private Button btn_no_record_back;
	public JoinLotteryRecordFragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_exchange_history_listview, null);
		// The host must be a LotterySuccessListActivity; with any other activity this cast throws
		// ClassCastException.
		ct=(LotterySuccessListActivity) getActivity();
		no_record_layout=(LinearLayout) rootView.findViewById(R.id.no_record_layout);
		btn_no_record_back=(Button) rootView.findViewById(R.id.btn_no_record_back);
		back_top = (Button) rootView.findViewById(R.id.back_top);
		sweet = new SweetAlertDialog(ct, SweetAlertDialog.PROGRESS_TYPE);
		initListView();
		return rootView;
	}

	private void initListView() {
		lstv = (AutoListView) rootView.findViewById(R.id.content_view);
		exchangeHistoryAdapter = new ExchangeHistoryAdapter(ct,historyList);
		lstv.setAdapter(exchangeHistoryAdapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent=new Intent(ct, TestActivity.class);
				// arg2 is taken to count one row ahead of the data, so arg2-1 is the matching
				// historyList index; for example, a click at position 3 opens the record at index
				// 2. Its id is passed as "gid".
				intent.putExtra("gid", historyList.get(arg2-1).getId());
				ct.startActivity(intent);
			}
		
		});
		// The same back_top button is handed to the list and, below, given a handler that scrolls
		// back to the first row.
		lstv.setButton(back_top);
		back_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setListViewPos(0);
			}
		});
		getData(0);
		
	}
	/**
	 * Smooth scrolling is used from API 8 (FROYO) on; older versions jump straight to the row.
	 */
	public void setListViewPos(int pos) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			lstv.smoothScrollToPosition(pos);
		} else {
			lstv.setSelection(pos);
		}
	}
	/**
	 * what == 0 restarts at page 1 and replaces the list; any other value appends the page after the
	 * current pageIndex.
	 */
	private void getData(final int what){
		 
	     if(!sweet.isShowing() && sweet != null){
	         sweet.show();
	     }
	   		new HandleAsync().excute(new HandleAsync.Listener() {


				@Override
				public String getResult() {
					// The reset happens when the request is built, so the page sent is derived from
					// what pageIndex holds at that moment.
					if(what==0){
						pageIndex=1;
						
					}
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()+""));
					// On refresh the page sent is 1. On load the page is pageIndex+1, so with
					// pageIndex 2 the request is for page 3.
					paras.add(new Pair("page", (what==0 ? pageIndex : pageIndex+1)+""));
					return HttpEntity.doPostLocal(
							"index.php?r=plottery/clist", paras);
				}

				@Override
				public void parse(String result) {
					// Refresh completion and dialog dismissal run before the result is checked, so
					// they also happen when the reply is empty or fails to parse.
					lstv.onRefreshComplete();
					if(sweet.isShowing()){
						sweet.dismiss();
					}
					if (StringUtil.isNullOrEmpty(result))
					{
						showToast("网络异常，请检查网络设置");
					}
					else
					{ try {
						JSONObject goodsjson=new JSONObject(result);
					    int code=goodsjson.getInt("code");
					    if(code==200)
					    {
					    	JSONObject datajson=goodsjson.getJSONObject("data");
					    	ArrayList<HistoryRecordEntiry> lotorryList1 = new Gson().fromJson(datajson.getString("data"),
								      new TypeToken<ArrayList<HistoryRecordEntiry>>(){}.getType());
					    	lstv.setVisibility(View.VISIBLE);
					    	if(what==0){
					    		historyList.clear();
					    		historyList.addAll(lotorryList1);
					    	}else{
					    		historyList.addAll(lotorryList1);
					    		// The page counter moves only when this page held rows. If page 3
					    		// comes back empty, pageIndex stays 2 and the next load asks for
					    		// page 3 again.
					    		if(lotorryList1.size()>0) pageIndex++;
					    	}
							// Receives the size of this page alone, not the total size of
							// historyList.
							lstv.setResultSize(lotorryList1.size());
					    	exchangeHistoryAdapter.notifyDataSetChanged();
					    }
					    else if (code==201) {
					    	lstv.setVisibility(View.GONE);
							no_record_layout.setVisibility(View.VISIBLE);
							btn_no_record_back.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									ct.finish();
								}
							});
						}else {
					    	showToast("网络异常");
					    }
					} catch (Exception e) {
						// A malformed reply or a missing key is only printed, and historyList
						// stays as it was.
						e.printStackTrace();
					}}
				}
			});
	}
	
		/**
		 * 显示提示信息
		 * @param string
		 */
	
		protected void showToast(String string) {
			Toast.makeText(ct, string, Toast.LENGTH_LONG).show();
		}
		
		
		@Override
		public void onLoad() {
			// pageIndex is raised only once the next page has been received.
			getData(1);
		
		}
		@Override
		public void onRefresh() {
			// Restarts at page 1 and replaces the whole list.
			getData(0);			
		}
		
		
	
}
