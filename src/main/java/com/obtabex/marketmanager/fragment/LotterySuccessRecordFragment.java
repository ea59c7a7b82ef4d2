/*
 * Shows the current user's winning lottery records in a paged pull-to-refresh list hosted by
 * LotterySuccessListActivity. onCreateView and init build the views, bind LotorryRecordAdapter to
 * LotorryList and request page 1. getData fixes the target page at call time, posts uid and page
 * to plottery/plist through HandleAsync, and in parse replaces the list on refresh or appends on
 * load. A 201 reply switches to the empty-record layout. onActivityResult takes an AddressBean
 * returned by another screen and patches only the matching visible row through updataItem.
 */
package com.obtabex.marketmanager.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.bean.AddressBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.LotterySuccessListActivity;
import com.obtabex.marketmanager.scoremarket.adapter.LotorryRecordAdapter;
import com.obtabex.marketmanager.scoremarket.bean.LotorryRecordEntiry;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.AutoListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class LotterySuccessRecordFragment extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private View rootView;// 缓存Fragment view
	private AutoListView alv;
	/**
	 * The adapter keeps this same list, so it is changed in place and refreshed with
	 * notifyDataSetChanged.
	 */
	private ArrayList<LotorryRecordEntiry> LotorryList=new ArrayList<LotorryRecordEntiry>();
	private SweetAlertDialog sweet;
	private LotorryRecordAdapter lotorryRecordAdapter;
	private LotterySuccessListActivity ct;
	private Button back_top;
	/**
	 * Last page successfully received. It is set from the requested page rather than incremented.
	 */
	private int pageIndex=1;
	private LinearLayout no_record_layout;
	private Button btn_no_record_back;
	public LotterySuccessRecordFragment(){
			
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_exchange_history_listview, null);
		no_record_layout=(LinearLayout) rootView.findViewById(R.id.no_record_layout);
		back_top = (Button) rootView.findViewById(R.id.back_top);
		btn_no_record_back=(Button) rootView.findViewById(R.id.btn_no_record_back);
		// The host must be a LotterySuccessListActivity, or this cast throws.
		ct=(LotterySuccessListActivity) getActivity();
		sweet = new SweetAlertDialog(ct, SweetAlertDialog.PROGRESS_TYPE);
		init();
		return rootView;
	}
	private void init() {
		alv = (AutoListView) rootView.findViewById(R.id.content_view);
		lotorryRecordAdapter = new LotorryRecordAdapter(ct,LotorryList);
		alv.setAdapter(lotorryRecordAdapter);
		alv.setOnRefreshListener(this);
		alv.setOnLoadListener(this);
		alv.setButton(back_top);
		// Reads the button back from the list after handing it over, and makes it scroll to the
		// first row.
		alv.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setListViewPos(0);
			}
		});
		getData(0);
		
	}
	public void setListViewPos(int pos) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			alv.smoothScrollToPosition(pos);
		} else {
			alv.setSelection(pos);
		}
	}
	private void getData(final int what){
		 
	     if(!sweet.isShowing() && sweet != null){
	         sweet.show();
	     }
	     // Fixed before the request is sent. With pageIndex 2, a load asks for page 3 and a
	     // refresh asks for page 1.
	     final int page = what==0 ? 1 : pageIndex+1;
	   		new HandleAsync().excute(new HandleAsync.Listener() {
				@Override
				public void parse(String result) {
					// These run first so the spinner and dialog stop even when the reply is empty
					// or cannot be parsed.
					alv.onRefreshComplete();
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
					    	ArrayList<LotorryRecordEntiry> lotorryList1 = new Gson().fromJson(datajson.getString("data"),
								      new TypeToken<ArrayList<LotorryRecordEntiry>>(){}.getType());
					    	// Recorded even when the page holds no rows. After an empty page 3,
					    	// pageIndex is 3 and the next load asks for page 4.
					    	pageIndex=page;
					    	alv.setVisibility(View.VISIBLE);
					    	if(what==0){
					    		LotorryList.clear();
					    		LotorryList.addAll(lotorryList1);
					    	}else
					    		LotorryList.addAll(lotorryList1);
							// Passes the size of this page alone to the list.
							alv.setResultSize(lotorryList1.size());
					    	lotorryRecordAdapter.notifyDataSetChanged();
					    }
					    else if (code==201) {
					    	// On 201 the list is hidden and the empty layout is shown. Its button
					    	// then finishes the host activity.
					    	alv.setVisibility(View.GONE);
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
						// Parse errors are only printed, and the list keeps its earlier contents.
						e.printStackTrace();
					}}
				}
				@Override
				public String getResult() {
					// The page is chosen when getData is called; pageIndex only moves once that
					// page has loaded.
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("uid", TyhcApplication.userbean.getUserId()+""));
					paras.add(new Pair("page", page+""));
					return HttpEntity.doPostLocal(
							"index.php?r=plottery/plist", paras);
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
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only these two request and result code pairs carry an update. The row index comes
			// from the "position" extra, which defaults to 0, and the address from the "ab" extra.
			if ((requestCode == 110 && resultCode == 111) || (requestCode == 200 && resultCode == 201)) {
				// The adapter flag is cleared before the row is redrawn through setAdapter below.
				lotorryRecordAdapter.isCheckDefault = false;
				int position = data.getIntExtra("position", 0);
				AddressBean ab = (AddressBean) data.getSerializableExtra("ab");
				updataItem(position, ab);
			}
		}
		/**
		 * Changes a single row in place without notifyDataSetChanged, and rows off screen are
		 * skipped. The child index is the row (position after the list's header views) minus the
		 * first visible position, so position 5 with one header and first visible 3 gives child 3.
		 */
		public void updataItem(int position, AddressBean ab) {
			// 得到第一个可显示控件的位置，
			int firstvisible = alv.getFirstVisiblePosition();
			// 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
			int lastvisibale = alv.getLastVisiblePosition();
			// the list's own rows come after its header (the pull-to-refresh head)
			int row = position + alv.getHeaderViewsCount();
			if (row >= firstvisible && row <= lastvisibale) {
				// 得到要更新的item的view
				View view = alv.getChildAt(row - firstvisible);
				// 从view中取得holder
				LotorryRecordAdapter.Viewholder viewholder = (LotorryRecordAdapter.Viewholder) view.getTag();
				// The view holder comes from the on-screen row, while position stays the data
				// index.
				lotorryRecordAdapter.setAddress(ab, viewholder, position);
			}
		}
		@Override
		public void onLoad() {
			// Requests the page after pageIndex; pageIndex is raised when that page arrives.
			getData(1);
		}
		@Override
		public void onRefresh() {
			// Resets to page 1 and replaces the whole list.
			getData(0);
			
		}
		
}
