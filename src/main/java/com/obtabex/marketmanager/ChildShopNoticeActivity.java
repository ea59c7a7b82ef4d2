/*
 * Lists review messages about child shops for the logged-in user and opens one in
 * ChildAShopNoticeDetailActivity when tapped. getData posts the user's id as zid. On code 200 it
 * refills the notices list in place, then refreshes the adapter that shares that list. It runs
 * from onCreate, on every onResume and on each pull-to-refresh; load-more is hidden and its
 * callback is empty.
 */
package com.obtabex.marketmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.adapter.ChildShopNoticeAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ChildShopNoticeBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 子店审核消息列表
 */
public class ChildShopNoticeActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate{
	@ViewInject(R.id.lv_childShopNoticeList)
	ListView lv_childShopNoticeList;
	@ViewInject(R.id.rl_refresh_view)
	BGARefreshLayout mRefreshLayout;
	@ViewInject(R.id.tv_empty_notice)
	TextView tv_empty_notice;
	/**
	 * The same list instance is handed to the adapter and is cleared and refilled, never replaced,
	 * so notifyDataSetChanged sees the new rows.
	 */
	private List<ChildShopNoticeBean> notices;
	private ChildShopNoticeAdapter noticeAdapter;
	private SweetAlertDialog sweet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_shop_notice);
		setTitle("消息");
		setLabel("消息");
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE); 
		notices = new ArrayList<ChildShopNoticeBean>();
		noticeAdapter = new ChildShopNoticeAdapter(this,notices);
		lv_childShopNoticeList.setAdapter(noticeAdapter);
		lv_childShopNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes notices directly; no header view is added to the list here.
				ChildShopNoticeBean noticeBean = notices.get(position);
				Intent intent = new Intent(ChildShopNoticeActivity.this,ChildAShopNoticeDetailActivity.class);
				intent.putExtra("noticeBean", noticeBean);
				startActivity(intent);
			}
		});
		initRefreshLayout();
		// onCreate and the onResume that follows both call getData, so opening the screen sends
		// two requests.
		getData();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		getData();
	}
	private void initRefreshLayout() {
		mRefreshLayout.setDelegate(this);
		// Only pull-to-refresh is offered; the load-more callback below does nothing.
		mRefreshLayout.setLoadMoreVisiable(false);
		BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
		mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		getData();
		
	}

	@Override
	public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		
	}
	/**
	 * 获取审核消息列表
	 */
	public void getData(){
		if (!sweet.isShowing()) {
			sweet.show();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("zid", TyhcApplication.userbean.getUserId()+""));
				return HttpEntity.doPostLocal("index.php?r=slocation/audits", paras);
			}
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// Both refresh states are ended on every reply, even a failed one, so the pull
				// indicator stops whatever the outcome.
				mRefreshLayout.endLoadingMore();
				mRefreshLayout.endRefreshing();
				if (!StringUtil.isNullOrEmpty(result)) {
					try{
						JSONObject data = new JSONObject(result);
						if (data.getInt("code")==200) {
							ArrayList<ChildShopNoticeBean> beans = new Gson().fromJson(
									data.getString("data"),new TypeToken<ArrayList<ChildShopNoticeBean>>(){}.getType());
							notices.clear();
							notices.addAll(beans);
							noticeAdapter.notifyDataSetChanged();
							tv_empty_notice.setVisibility(View.GONE);
							lv_childShopNoticeList.setVisibility(View.VISIBLE);
						}else{
							// A failure carrying exactly "没有任何审核消息" switches to the empty view;
							// any other message is toasted and the list keeps its previous rows.
							if("没有任何审核消息".equals(data.getString("message"))){
								tv_empty_notice.setVisibility(View.VISIBLE);
								lv_childShopNoticeList.setVisibility(View.GONE);
							}else{
								Toast.makeText(ChildShopNoticeActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	

}
