/*
 * Screen that fetches per-brand counts for a start/end date range and shows them as a bar chart
 * above an expandable list. onCreate injects views, then initView wires the clicks, adds the chart
 * header, sets both date texts to the current date and loads once. getData posts the two date
 * texts. Its parse callback refills beans (shared with the adapter) and xVals/yVals (the chart
 * data), refreshes the list and rebuilds the chart. The date picker writes into one of the date
 * texts, and the search button reloads.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.adapter.ActivteBrandNumAdapter;
import com.obtabex.marketmanager.bean.ActivePhoneNumBean;
import com.obtabex.marketmanager.bean.ChildBrandNum;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.MyDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint ("ResourceAsColor")
public class ActiveDataActivity extends Activity implements View.OnClickListener{
	// Filled by ViewUtils.inject in onCreate; these fields are null before that call.
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_selectStartTime)
	TextView tv_selectStartTime;
	@ViewInject(R.id.tv_selectEndTime)
	TextView tv_selectEndTime;
	@ViewInject(R.id.btn_search)
	Button btn_search;
	@ViewInject(R.id.lv_activeNumList)
	ExpandableListView lv_activeNumList;
	private SweetAlertDialog sweet;
	View HeadView;
	BarChart barchart;
	// The same list instance is handed to the adapter, so parse updates it in place with clear and
	// add instead of replacing it.
	List<ActivePhoneNumBean> beans = new ArrayList<ActivePhoneNumBean>();
	private ActivteBrandNumAdapter brandNumAdapter;
	// Parallel chart data: the label at xVals index i belongs to the BarEntry whose x index is i.
	ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();  
	ArrayList<String> xVals = new ArrayList<String>();  
	Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
	// Calendar.MONTH is 0-based, so a value of 2 becomes 3 here; the picker callback later
	// overwrites this field and dayOfMonth, but never year.
	int monthOfYear = calendar.get(Calendar.MONTH) + 1;
	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_data);
		// Must come after setContentView so the layout exists, and before initView, which uses the
		// injected views.
		ViewUtils.inject(this);
		Constant.setStateBarColor(this, R.color.nav_color);
		initView();
	}
	private void initView() {
		// Created before getData runs at the end of this method, because getData shows this
		// dialog.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		iv_back.setOnClickListener(this);
		tv_selectEndTime.setOnClickListener(this);
		tv_selectStartTime.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		HeadView = LayoutInflater.from(this).inflate(R.layout.layout_activenum_barchart, null);
		// The header is added before setAdapter because ListView on older platform levels rejects
		// headers added after an adapter is set.
		lv_activeNumList.addHeaderView(HeadView);//添加头结构
		brandNumAdapter = new ActivteBrandNumAdapter(beans, this);
		lv_activeNumList.setAdapter(brandNumAdapter);
		barchart = (BarChart) HeadView.findViewById(R.id.barchart);
		// Stays hidden until a successful load returns at least one brand.
		lv_activeNumList.setVisibility(View.GONE);
		// Month and day are not zero-padded; these texts are the start and end values sent to the
		// server, and both begin as the current date.
		tv_selectEndTime.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
		tv_selectStartTime.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
		getData();
	}
	//初始化柱形图
	private void initBarChart(){
		// Called only after parse has refilled yVals and xVals, so each successful load builds a
		// fresh data set.
		BarDataSet barDataSet = new BarDataSet(yVals, null);
		barDataSet.setColor(getResources().getColor(R.color.white));
	    BarData bardata = new BarData(xVals, barDataSet);  
	    barchart.setData(bardata);  
	     
	    barchart.setDrawGridBackground(false); 
	    barchart.setGridBackgroundColor(getResources().getColor(R.color.orange));//设置网格背景色
	    barchart.setClickable(false);//点击
	    //设置x轴
	    XAxis xAxis = barchart.getXAxis();
	    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	    xAxis.setDrawGridLines(false);
	    xAxis.setTextColor(getResources().getColor(R.color.white));
	    xAxis.setAxisLineColor(getResources().getColor(R.color.barchart_axis_line_color));
	    //左侧的Y轴
	    YAxis yAxis = barchart.getAxisLeft();
	    yAxis.setTextColor(getResources().getColor(R.color.barchart_axis_line_color));
	    yAxis.setAxisLineColor(getResources().getColor(R.color.barchart_axis_line_color));
	    yAxis.setDrawGridLines(true);
	    yAxis.setGridColor(getResources().getColor(R.color.barchart_axis_line_color));//网格线颜色
	    yAxis.setStartAtZero(true);
	    // Passing true forces exactly five evenly spaced labels on the left axis, which starts at
	    // zero.
	    yAxis.setLabelCount(5, true);
	    
	    //隐藏右侧的y轴
	    YAxis yAxis2 = barchart.getAxisRight();
	    yAxis2.setEnabled(false);
	    barchart.setOnClickListener(null);//清除图表点击事件
	    barchart.setDoubleTapToZoomEnabled(false);//禁用双击放大
	    barchart.setDescription(null);
	    // The animation plays again on every successful load because parse calls this method each
	    // time.
	    barchart.animateXY(1000, 2000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_selectStartTime:
			pumpDatePicker(1);
			break;
		case R.id.tv_selectEndTime:
			pumpDatePicker(0);
			break;
		case R.id.btn_search:
			getData();
			break;
		default:
			break;
		}
	}
	
	// An isStart of 1 targets the start text; any other value targets the end text.
	public void pumpDatePicker(final int isStart) { // 弹出日期选择
		
		MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar,new MyDatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSetWithTime(DatePicker view, int year, int monthOfYear, int dayOfMonth,
					int hourOfDay, int minute) {
			}
			
			@Override
			public void onDateSetWithNoTime(DatePicker view, int year, int monthOfYear,
				 int dayOfMonth) {
				 int month = monthOfYear + 1;//注意month从0开始
				 if (isStart == 1) {
					 tv_selectStartTime.setText(year + "-" + month + "-" + dayOfMonth);
				} else {
					 tv_selectEndTime.setText(year + "-" + month + "-" + dayOfMonth);
				}
				 // Saving the picked month (1-based) and day makes the next picker open on them;
				 // for example, picking month index 4 stores 5, and the next call passes 5 - 1 =
				 // 4.
				 ActiveDataActivity.this.monthOfYear = month;
				 ActiveDataActivity.this.dayOfMonth = dayOfMonth;
			 }
		}, year, monthOfYear - 1, dayOfMonth,false);
		myDatePickerDialog.myShow();
	}
	private void getData() {
		// The show is guarded so that repeated search taps do not show the dialog again while a
		// request is pending; parse dismisses it.
		if (!sweet.isShowing()) {                          
			sweet.show();
		}
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				// On a null or empty response only a toast appears, and the list and chart keep
				// their previous contents.
				if (StringUtil.isNullOrEmpty(result)) {
					Toast.makeText(ActiveDataActivity.this, "获取数据为空", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// The chart data is cleared for any response code, but beans only on 200,
						// so a non-200 reply leaves the list's old data in place and does not
						// redraw the chart.
						xVals.clear();
						yVals.clear();
						if (code == 200) {
							beans.clear();
							JSONArray data = json.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject brand = (JSONObject) data.get(i);
								ActivePhoneNumBean bean = new ActivePhoneNumBean();
                                 // The childs field is optional, and when it is absent the bean's
                                 // child brands are not set here.
                                 if (brand.has("childs")) {
                                	 ArrayList<ChildBrandNum> childs = new Gson().fromJson(brand.getString("childs"), new TypeToken<ArrayList<ChildBrandNum>>() {}.getType());
                                	 bean.setChildbrands(childs);
                                 } 
								// A missing name or num throws JSONException, which the catch
								// below swallows, leaving beans partly filled and the list and
								// chart unrefreshed.
								bean.setBrandpin(brand.getString("name"));
								bean.setNum(brand.getInt("num"));
								// Matching is case-sensitive, with OPPO in upper case and the rest
								// in lower case; any other name gets no display name or logo here.
								if ("apple".equals(bean.getBrandpin())) {
									bean.setBrandname("苹果");
									bean.setLogo(R.drawable.icon_apple_logo);
								}else if ("huawei".equals(bean.getBrandpin())) {
									bean.setBrandname("华为");
									bean.setLogo(R.drawable.icon_huawei_logo);
								}else if ("vivo".equals(bean.getBrandpin())) {
									bean.setBrandname("vivo");
									bean.setLogo(R.drawable.icon_vivo_logo);
								}else if ("OPPO".equals(bean.getBrandpin())){
									bean.setBrandname("oppo");
									bean.setLogo(R.drawable.icon_oppo_logo);
								}else if ("samsung".equals(bean.getBrandpin())) {
									bean.setBrandname("三星");
									bean.setLogo(R.drawable.icon_sanxing_logo);
								}else if ("qita".equals(bean.getBrandpin())) {
									bean.setBrandname("其他");
									bean.setLogo(R.drawable.icon_other_logo);
								}
								beans.add(bean);
								xVals.add(bean.getBrandname());
								// For example, the third brand with num 40 becomes BarEntry(40,
								// 2), drawn under xVals[2].
								yVals.add(new BarEntry(bean.getNum(), i));
							}
							// Setting the same adapter again makes the list redraw after beans
							// changed in place.
							lv_activeNumList.setAdapter(brandNumAdapter);
							if (beans.size()>0) {
								lv_activeNumList.setVisibility(View.VISIBLE);
							}
							initBarChart();
							// Each group is expanded and then collapsed at once, so all groups end
							// up collapsed.
							for (int i = 0; i < beans.size(); i++) {
								if (lv_activeNumList != null) {
									lv_activeNumList.expandGroup(i);
									lv_activeNumList.collapseGroup(i);
								}
							}
						} else {
							Toast.makeText(ActiveDataActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public String getResult() {
				  ArrayList<Pair> paras = new ArrayList<Pair>();
                  // start and end are taken from the date texts, so a request carries whatever the
                  // picker or initView last wrote there.
                  paras.add(new Pair("mid", "" + TyhcApplication.userbean.getUserId()));
                  paras.add(new Pair("start", "" + tv_selectStartTime.getText().toString()));
                  paras.add(new Pair("end", "" + tv_selectEndTime.getText().toString()));
                  return HttpEntity.doPostLocal("index.php?r=customerservice/clist", paras);
			}
		});
	}
}
