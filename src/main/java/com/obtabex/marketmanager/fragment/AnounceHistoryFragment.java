/*
 * Lists the past lottery draws for one item inside a sticky-header list fragment hosted by
 * TestActivity. newInstance(title, id) stores the item id, bindData attaches the inner adapter,
 * and getData posts the id to pshop/past. The reply replaces historyBeans with the returned array,
 * and each row shows a winner with an avatar loaded through a static Volley ImageLoader. The
 * paging fields are kept, but the request sends only the id.
 */
package com.obtabex.marketmanager.fragment;

import com.obtabex.marketmanager.net.MyConfig;

import android.os.Build;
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
import com.obtabex.marketmanager.bean.PastLotteryBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnounceHistoryFragment extends StickHeaderListFragment {
	 /**
	  * bean and Nickname are scratch fields overwritten by every getView call.
	  */
	 PastLotteryBean bean;
	 String Nickname;
	/**
	 * gid and imageloader are static and set by newInstance(title, id); each instance also keeps
	 * its own id. The no-arg newInstance leaves them as they were, null if never
	 * set.
	 */
	private static String  gid;
	private String fragmentGid;
	private TestActivity mActivity;
	private static ImageLoader imageloader;
	private LotteryHistoryAdapter historyAdapter;
	
	 public ArrayList<PastLotteryBean> historyBeans = new ArrayList<PastLotteryBean>();
	private int pageIndex = 1;
	/**
	 * With recordCount at 0 and pageSize 20, loadMoreData checks 1*20 < 0, which is false, so it
	 * hides the load-more footer.
	 */
	private int pageSize = 20;
	private boolean isRefresh = false;
	private int recordCount = 0;
	public static AnounceHistoryFragment newInstance() {
		AnounceHistoryFragment fragment = new AnounceHistoryFragment();
		return fragment;
	}
	/**
	 * Static gid and imageloader are shared by all instances, so the last call sets them for every
	 * instance.
	 */
	public static AnounceHistoryFragment newInstance(String title,String id) {
		gid = id;
		imageloader = TyhcApplication.getImageLoader();
		AnounceHistoryFragment fragment = new AnounceHistoryFragment();
		fragment.fragmentGid = id;
		fragment.setTitle(title);
		return fragment;
	}
    public void setListViewPos(int pos) {
		  if (android.os.Build.VERSION.SDK_INT >= 8) {
			  getScrollView().smoothScrollToPosition(pos);
		      } 
		  else {
			  getScrollView().setSelection(pos);
		    }
	}
    
	
	@Override
	public void bindData() {
		setAdapter();
	}
	
	public void setAdapter(){
		// Skipped while detached. The host must be a TestActivity for the cast.
		if(getActivity() != null){
			mActivity = (TestActivity)getActivity();
			historyAdapter = new LotteryHistoryAdapter();
			getScrollView().setAdapter(historyAdapter);
			getScrollView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Asks the parent not to intercept touches so the list scrolls inside the
					// host. Returning false lets the list still handle the event.
					getScrollView().getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}

	}
	
	public void getData(){
    	 // With no user bean nothing is fetched and no login screen is opened.
    	 if(TyhcApplication.userbean!=null){
 			new HandleAsync().excute(new HandleAsync.Listener() {
 				@Override
 				public void parse(String result) {
 					// An empty reply is ignored and the list keeps its rows.
 					if (!StringUtil.isNullOrEmpty(result)) {
 						try {
 							JSONObject json = new JSONObject(result);
 							// The list is cleared before the code is checked, and the adapter is
 							// notified in both branches.
 							historyBeans.clear();
 							if(json.getInt("code")==200){  
								// Here "data" is the array string itself, parsed by Gson into draw
								// beans.
								ArrayList<PastLotteryBean>	 beans = new Gson().fromJson(
										json.getString("data"), new TypeToken<ArrayList<PastLotteryBean>>() {}.getType());
								historyBeans.addAll(beans);
 								historyAdapter.notifyDataSetChanged();
 							}else {
 								historyAdapter.notifyDataSetChanged();
 								Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_SHORT).show();
 							}
 						} catch (Exception e) {
 							e.printStackTrace();
 						}
 					}
 				}
 				@Override
 				public String getResult() {
 				    ArrayList<Pair> paras = new ArrayList<Pair>();
 					// The instance id is preferred, falling back to the static one set by the
 					// latest newInstance(title, id).
 					paras.add(new Pair("id", fragmentGid != null ? fragmentGid : gid));
 					String result = HttpEntity.doPostLocal("index.php?r=pshop/past", paras);
 					return result;
 				}
 			});
 		}
	}
	
	public void refreshData(){
		// Neither pageIndex nor isRefresh is sent, so a refresh refetches the same full list.
		pageIndex = 1;
		isRefresh = true;
		getData();
	}
	public void loadMoreData(){
		if(pageIndex * pageSize < recordCount){
			pageIndex++;
			getData();
		}else{
			mActivity.mRefreshLayout.setLoadMoreVisiable(false);
		}
	}
	 
	
	class LotteryHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return historyBeans.size();
		}
		@Override
		public Object getItem(int position) {
			return historyBeans.size();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 bean = historyBeans.get(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),R.layout.item_anounce_lottery, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// The avatar URL is MyConfig.ImgUrl followed by the member logo path. head_icon is
			// shown while loading and on error.
			imageloader.get(MyConfig.ImgUrl+bean.getMemberLogo(), ImageLoader.getImageListener(vh.iv_avator, R.drawable.head_icon, R.drawable.head_icon));
			vh.tv_lottery_info.setText("第"+bean.getPeriods()+"期"+"\t    开奖时间："+bean.getEndtime());
			Nickname=bean.getNickname();
			// An empty nickname is replaced by a placeholder label before display.
			if(StringUtil.isEmpty(Nickname)){
				Nickname="昵称未设置";
			}
			vh.tv_champion_iofo.setText("中奖者 ：" + Nickname + " "
					+ bean.getPhone());
			vh.tv_lottery_code.setText("中奖号：" + bean.getQ_code());
			vh.tv_lottery_num.setText("参与次数：" + bean.getSum() + "次");
			return convertView;
		}
}
	/**
	 * Caches the row's five views in the row tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private RoundedImageView iv_avator;// 头像
		private TextView tv_lottery_info;// 期号
		private TextView tv_champion_iofo;// 中奖者信息
		private TextView tv_lottery_code;// 中奖号码
		private TextView tv_lottery_num;// 参与次数
	
		public ViewHolder(View view) {
			tv_lottery_info = (TextView) view
					.findViewById(R.id.tv_lottery_info);
			tv_champion_iofo = (TextView) view
					.findViewById(R.id.tv_champion_iofo);
			tv_lottery_code = (TextView) view
					.findViewById(R.id.tv_lottery_code);
			tv_lottery_num = (TextView) view
					.findViewById(R.id.tv_lottery_num);
			iv_avator = (RoundedImageView) view.findViewById(R.id.raiv_avatar);
			
		}
	}
	
	
}
