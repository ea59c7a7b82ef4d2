/*
 * Lists the users who joined one lottery item, identified by gid, inside a sticky-header list
 * hosted by TestActivity. newInstance(title, id) sets the title, the gid and the shared image
 * loader. bindData, called through the base class, runs setAdapter, which stores the host and
 * attaches LotteryHistoryAdapter over historyBeans. refreshData and loadMoreData adjust pageIndex
 * and then call getData, which posts to pshop/join. On return it ends the host's refresh or
 * load-more state, toggles the load-more footer from recordCount, and replaces or extends
 * historyBeans.
 */
package com.obtabex.marketmanager.fragment;

import com.obtabex.marketmanager.net.MyConfig;

import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.StickHeaderListFragment;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.TestActivity;
import com.obtabex.marketmanager.bean.JoinLotteryHistoryBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class LotteryHistoryFragment extends StickHeaderListFragment {
	private int lastVisibleItemPosition = 0;
    private LotteryHistoryAdapter historyAdapter;
    /**
     * This is the adapter's backing list, read directly by getCount, getItem and getView.
     */
    public  ArrayList<JoinLotteryHistoryBean> historyBeans=new ArrayList<JoinLotteryHistoryBean>();
    /**
     * Held per instance, set by newInstance(title, id).
     */
    private  String gid;
    private TestActivity mContext;
    private int pageIndex=1;
    /**
     * Page size used only on this side to decide whether more pages remain. It is not sent with
     * the request.
     */
    private int pageSize=10;
    private boolean isRefresh=false;
    /**
     * Total record count from the last successful reply. loadMoreData compares it with
     * pageIndex*pageSize.
     */
    private int recordCount=0;
	public static LotteryHistoryFragment newInstance(){
		LotteryHistoryFragment detailFragment = new LotteryHistoryFragment();
		return detailFragment;
	}
	/**
	 * The image loader is static and assigned only in newInstance(title, id), so getView depends
	 * on that factory having run at least once.
	 */
	private static ImageLoader imageloader;
    public static LotteryHistoryFragment newInstance(String title,String id) {
    	LotteryHistoryFragment detailFragment = new LotteryHistoryFragment();
    	imageloader = TyhcApplication.getImageLoader();
    	detailFragment.setTitle(title);
    	detailFragment.gid=id;
		return  detailFragment;
    }
    
    
    private void setListViewPos(int pos) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			getScrollView().smoothScrollToPosition(pos);
		} else {
			getScrollView().setSelection(pos);
		}
	}
    
    public interface CallBack{
    	void bindData();
    }
    
    CallBack callBack;

	@Override
	public void bindData() {
		setAdapter();
	}
	
	/**
	 * This must run before any getData reply arrives, because parse reaches the refresh layout
	 * through mContext. When the fragment is detached the call does nothing.
	 */
	public void setAdapter(){
		if(getActivity()!=null){	
		 mContext=(TestActivity) getActivity();
		 historyAdapter = new LotteryHistoryAdapter();
		 getScrollView().setAdapter(historyAdapter);
		 getScrollView().setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops parent views from intercepting the gesture so the list scrolls by
					// itself. Returning false leaves the event to the list's normal handling.
					getScrollView().getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
	}
	
	
    class LotteryHistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return historyBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return historyBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		     ViewHolder vh;
			// New rows are inflated once and keep their ViewHolder as a tag. Recycled rows reuse
			// it, which skips repeated findViewById calls.
			if(convertView==null){
				 convertView=View.inflate(getActivity(), R.layout.item_join_lottery_history, null);
				 vh=new ViewHolder(convertView);
				 convertView.setTag(vh);
				 
			}
			else
				vh=(ViewHolder)convertView.getTag();
			  JoinLotteryHistoryBean bean=historyBeans.get(position);
			  // The logo path is appended to MyConfig.ImgUrl. head_icon is shown both while the
			  // image loads and if it fails.
			  imageloader.get(MyConfig.ImgUrl+bean.getMemberLogo(),
				   		 ImageLoader.getImageListener(vh.iv_avator, R.drawable.head_icon, R.drawable.head_icon));
			   String Nickname=bean.getNickname();
			   if(TextUtils.isEmpty(Nickname)){
				   Nickname="昵称未设置";
			   }
			    vh.tv_nickname.setText(Nickname);
			    vh.tv_phoneNumber.setText(bean.getPhone());
			    vh.tv_join_num.setText("参与【"+bean.getGounumber()+"】次");
			    vh.tv_join_date.setText(bean.getTime());
				return convertView;
		}
		
	}
    class ViewHolder{
    	private RoundedImageView iv_avator;
    	private TextView tv_nickname;
    	private TextView tv_phoneNumber;
    	private TextView tv_join_num;
    	private TextView tv_join_date;
    	public ViewHolder(View view){
    		iv_avator=(RoundedImageView) view.findViewById(R.id.raiv_avatar);
    		tv_nickname=(TextView) view.findViewById(R.id.tv_nickname);
    		tv_phoneNumber=(TextView) view.findViewById(R.id.tv_phoneNumber);
    		tv_join_num=(TextView) view.findViewById(R.id.tv_join_num);
    		tv_join_date=(TextView) view.findViewById(R.id.tv_join_date);
    	}
    }
    
    public void setCallBack(CallBack callBack){
    	this.callBack=callBack;
    }
    /*
     * 加载数据
     */
    public void getData(final int flag) {
		// Without a logged-in user no request is made, so the refresh or load-more indicator is
		// not ended.
		if(TyhcApplication.userbean!=null){	
	   		new HandleAsync().excute(new HandleAsync.Listener() {


				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("id", gid));
                    // The page goes in the URL query string, while id is posted as a body
                    // parameter.
                    String url="index.php?r=pshop/join"+"&page="+pageIndex;
					return HttpEntity.doPostLocal(
							url, paras);
				}

				@Override
				public void parse(String result) {
					// flag 1 comes from refreshData and ends the refresh spinner. Any other flag
					// ends the load-more state.
					if(flag==1)
					{
						mContext.mRefreshLayout.endRefreshing();
					}
					else
					{
						mContext.mRefreshLayout.endLoadingMore();
					}
					
					if (!StringUtil.isNullOrEmpty(result))
					{
						try {
							JSONObject json=new JSONObject(result);
							int code=json.getInt("code");
							if(code==200)
							{  JSONObject data=json.getJSONObject("data");
							    recordCount=data.getInt("recordCount");
							    // Example: with recordCount 25, page 2 covers 20 records and 25 >
							    // 20 shows load more. On page 3, 30 covers everything and it is
							    // hidden.
							    if(recordCount>pageIndex*pageSize)
							    	mContext.mRefreshLayout.setLoadMoreVisiable(true);
							    else {
							    	mContext.mRefreshLayout.setLoadMoreVisiable(false);
							    }
								ArrayList<JoinLotteryHistoryBean> beans = new Gson().fromJson(data.getString("data"),
									      new TypeToken<ArrayList<JoinLotteryHistoryBean>>(){}.getType());
								// 刷新时替换原有记录
								if(flag==1)
									historyBeans.clear();
								historyBeans.addAll(beans);
								historyAdapter.notifyDataSetChanged();
							}
							else
							{
								// Any code other than 200 shows the server's "message" text in a
								// short toast (duration 0 is LENGTH_SHORT).
								Toast.makeText(getActivity(), json.getString("message"), 0).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			});
   		
		}
   		
	}
    public void refreshData(){
    	// Resets to page 1 before the request, and flag 1 makes the reply replace historyBeans.
    	pageIndex=1;
    	 isRefresh=true;
    	getData(1);
    }
    public void loadMoreData(){
    	// pageIndex is raised before the request is sent. With pageIndex 2, pageSize 10 and
    	// recordCount 25, 20 < 25 fetches page 3; once 30 >= 25 the footer is hidden instead.
    	if(pageIndex*pageSize<recordCount){
    		pageIndex=pageIndex+1;
    		getData(2);
    	}
    	else
    		mContext.mRefreshLayout.setLoadMoreVisiable(false);
    }
}
