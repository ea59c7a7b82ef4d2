/*
 * Shows the shipment tracking for a mail number passed in the launching Intent: a header with the
 * Intent's faxerName, faxerPhone, faxerAddr and mailNum extras sits above a timeline of tracking
 * events. onCreate must run initView before getData, because getData uses the progress dialog and
 * adapter that initView creates. getData posts the mail number to the server and parses the JSON
 * reply with Gson into logisticBeans. It then refreshes the adapter, which reads that same list to
 * draw each timeline row.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SearchLogisticInfoActivity extends Parent{

	 TextView tv_faxerName;
	 TextView tv_faxerPhone;
	 TextView tv_faxerAddr;
	 TextView tv_logisticNum;
	 
	 /**
	  * Filled by ViewUtils.inject in onCreate, so it is null until that call.
	  */
	 @ViewInject(R.id.lv_logistic)
	 ListView lv_logistic;
	 /**
	  * Shared state: getData clears and refills it, and the adapter reads it as the only source of
	  * rows.
	  */
	 List<LogisticBean> logisticBeans=new ArrayList<LogisticBean>();
	 private LogsticAdapter adapter;
	 private SweetAlertDialog sweet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_logistic_info);
		ViewUtils.inject(this);
		setLabel("物流信息");
		setTitle("物流信息");
		initView();
		getData();
	}

	private void initView() {
		View headView=LayoutInflater.from(this).inflate(R.layout.layout_logistic_listview_head, null);
		sweet = new SweetAlertDialog(SearchLogisticInfoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		tv_faxerName=(TextView) headView.findViewById(R.id.tv_faxerName);
		tv_faxerPhone=(TextView) headView.findViewById(R.id.tv_faxerPhone);
		tv_faxerAddr=(TextView) headView.findViewById(R.id.tv_faxerAddr);
		tv_logisticNum=(TextView) headView.findViewById(R.id.tv_logisticNum);
		// Each header line is a fixed label plus an Intent extra; a missing extra is concatenated
		// as the text "null".
		tv_faxerName.setText("售后工程师："+getIntent().getStringExtra("faxerName"));
		tv_faxerPhone.setText("联系方式："+getIntent().getStringExtra("faxerPhone"));
		tv_faxerAddr.setText("联系地址："+getIntent().getStringExtra("faxerAddr"));
		// With no tracking number the whole number line is hidden rather than showing a bare
		// label.
		if (!StringUtil.isEmpty(getIntent().getStringExtra("mailNum"))) {
			tv_logisticNum.setText("物流单号: "+getIntent().getStringExtra("mailNum"));
		}else{
			tv_logisticNum.setVisibility(View.GONE);
		}
		// The header is added before setAdapter, which older Android versions require; the
		// ListView keeps header positions out of the adapter, so getView's position 0 is the first
		// tracking event, not the header.
		lv_logistic.addHeaderView(headView);
		adapter = new LogsticAdapter();
		lv_logistic.setAdapter(adapter);
	}
	



	 private void getData() {
			if (!sweet.isShowing()&&sweet!=null) {
				sweet.show();
			}
			// getResult sends the mail number as the "mailno" form field to the sf/search path;
			// parse expects JSON with an integer code, a data array when code is 200 and a message
			// otherwise.
			new HandleAsync().excute(new HandleAsync.Listener() {
				
				@Override
				public void parse(String res) {
					if (sweet.isShowing()) {
						sweet.dismiss();
					}
					// A null or empty reply only shows a toast and leaves the current list as it
					// was.
					if (StringUtil.isNullOrEmpty(res)) {
						showToast("售后数据获取失败！");
					}else{
						
						try {
							JSONObject json = new JSONObject(res);
							int code = json.getInt("code");
							// Cleared before the code check, so a non-200 reply leaves the
							// timeline empty instead of showing the previous events.
							logisticBeans.clear();
							if (code==200) {
								Gson gson = new Gson();
								// Gson maps each element of the data array onto LogisticBean by
								// field name, so the JSON keys must be acceptTime, acceptAddress
								// and remark.
								ArrayList<LogisticBean> beans = gson.fromJson(json.getString("data"), new TypeToken<ArrayList<LogisticBean>>(){}.getType());
								logisticBeans.addAll(beans);
							}else{
								String message = json.getString("message");
								showToast(message);
							}
							// Runs after either branch so the list view redraws from the refilled
							// or emptied list.
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public String getResult() {
					ArrayList<Pair> paras = new ArrayList<Pair>();
					paras.add(new Pair("mailno", getIntent().getStringExtra("mailNum")));
					return HttpEntity.doPostLocal("index.php?r=sf/search",paras);
				}
			});
			
		}
	 
	 
	 
	 /**
	  * Row count, items and ids all come straight from logisticBeans, with the list position used
	  * as the id.
	  */
	 class LogsticAdapter extends BaseAdapter{
		
		 @Override
		 public int getCount() {
			 return logisticBeans.size();
		 }

		 @Override
		 public Object getItem(int position) {
			 return logisticBeans.get(position);
		 }

		 @Override
		 public long getItemId(int position) {
			 return position;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder vh = null;
			 if (convertView==null) {
				convertView = LayoutInflater.from(SearchLogisticInfoActivity.this).inflate(R.layout.item_logistic_info,null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

				// The first event gets an orange dot, highlighted text and no upper line, so the
				// timeline starts at it; other rows get the gray style. Both branches set every
				// property because a recycled row may still carry the other style.
				if (position==0) {
				vh.line_top.setVisibility(View.INVISIBLE);
				vh.line_below.setVisibility(View.VISIBLE);
				vh.tv_dotImage.setBackgroundResource(R.drawable.logistic_dot_orange);
				vh.tv_logisticDetail.setTextColor(getResources().getColor(R.color.nav_color));
				vh.tv_logisticDate.setTextColor(getResources().getColor(R.color.nav_color));
			}else{
				vh.line_top.setVisibility(View.VISIBLE);
				vh.line_below.setVisibility(View.VISIBLE);
				vh.tv_dotImage.setBackgroundResource(R.drawable.logistic_dot_blur);
				vh.tv_logisticDetail.setTextColor(getResources().getColor(R.color.gray_text));
				vh.tv_logisticDate.setTextColor(getResources().getColor(R.color.gray_text));
			}
				 LogisticBean bean = logisticBeans.get(position);
				 vh.tv_logisticDate.setText(bean.getAcceptTime());
				 // For example an address "Hub A" and remark "Signed" are shown as "[Hub
				 // A]Signed".
				 vh.tv_logisticDetail.setText("["+bean.getAcceptAddress()+"]"+bean.getRemark());
				return convertView;
		 }

	 }
	 
	 /**
	  * One tracking event, filled by Gson from an element of the reply's data array.
	  */
	 class LogisticBean{
		 private String acceptTime;
		 private String acceptAddress;
		 private String remark;
		 
		public String getAcceptTime() {
			return acceptTime;
		}
		public void setAcceptTime(String acceptTime) {
			this.acceptTime = acceptTime;
		}
		public String getAcceptAddress() {
			return acceptAddress;
		}
		public void setAcceptAddress(String acceptAddress) {
			this.acceptAddress = acceptAddress;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		 
	 }
	 
	 /**
	  * Caches the five child views of a row so getView looks them up only when it inflates a new
	  * row and stores the holder as that row's tag.
	  */
	 class ViewHolder {

			private View line_top;
			private View line_below;
			private TextView tv_dotImage;
			private TextView tv_logisticDetail;
			private TextView tv_logisticDate;

			public ViewHolder(View view) {
				line_top = view.findViewById(R.id.line_top);
				line_below = view.findViewById(R.id.line_below);
				tv_dotImage=(TextView) view.findViewById(R.id.tv_dotImage);
				tv_logisticDetail=(TextView) view.findViewById(R.id.tv_logisticDetail);
				tv_logisticDate=(TextView) view.findViewById(R.id.tv_logisticDate);
			}

		}
	 
}
