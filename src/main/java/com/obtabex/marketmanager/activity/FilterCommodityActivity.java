/*
 * Lets the user narrow a product search. It posts the incoming categoryId, keyword and chosen
 * category to the server's filter endpoint, and turns the JSON reply into one grid of categories
 * and brands plus one grid per other attribute. When the top-right button is tapped, it returns
 * the built filter string with result code 113. The filter string is the shared state: parseFilter
 * reads it into slCatId, catPos and slCells, the grids built by setDataView draw from those, and
 * ModelAdapter clicks rewrite selectedStr and filter. A category tap refetches through initData
 * and rebuilds every grid, while an attribute tap only edits the string and redraws that grid.
 */
package com.obtabex.marketmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.FilterModel;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Device;
import com.obtabex.marketmanager.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterCommodityActivity extends Parent {
	@ViewInject(R.id.btn_filter_no_net)
	 Button btn_net;
	 @ViewInject(R.id.btn_filter_empty)
	 Button btn_empty;
	 @ViewInject(R.id.lin_filter_empty)
	 LinearLayout lin_empty;
	 @ViewInject(R.id.lin_filterinit)
	 LinearLayout lin_init;
	 @ViewInject(R.id.lin_filter_no_net)
	 LinearLayout lin_net;

	/**
	 * Used as both the tag and the title label.
	 */
	private String Tag = "筛选条件";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Every exit path here (back, confirm and the server error path) clears these
		// application-wide flags before leaving.
		TyhcApplication.view_fresh=false;
		TyhcApplication.data_fresh = false;
	}
	private String categoryId;
	private String keyword;
	private String filter;
	/**
	 * Category chosen in the category grid and sent with each request. It is set from the filter's
	 * id before ':' and is null until a filter or a tap sets it.
	 */
	private String slCatId;
	/**
	 * cats and catids are parallel lists, where index i holds a display name and its id; when the
	 * reply has categoryId, index 0 is the 'all' entry, followed by categories and then brands.
	 */
	private ArrayList<String> cats = new ArrayList<String>();
	private ArrayList<String> catids = new ArrayList<String>();
	/**
	 * Maps an attribute key to its raw server value of the form 'label:opt1;opt2'; one grid is
	 * built per entry.
	 */
	private HashMap<String,String> otherCells = new HashMap<String, String>();
	/**
	 * Selected attribute values, keyed like otherCells and parsed from filter; null when the
	 * filter has no attribute part.
	 */
	private HashMap<String,String> slCells;
	private LayoutInflater inflater;
	@ViewInject(R.id.lin_filter_parent)
	LinearLayout lin_parent;
	/**
	 * Working copy of filter that clicks edit; filter is reassigned from it after each edit.
	 */
	private StringBuilder selectedStr;
	private String firstregex ="|";
	/**
	 * Filter grammar: an optional leading 'catId:catName#', then 'key@value#' per attribute, with
	 * several values of one key joined by ','. Inside server values, ';' separates entries. These
	 * strings go to String.split as regexes, but none of ':', '#', '@', ';' or ',' is special
	 * there.
	 */
	private String secondregex=":";
	private String threeregex="#";
	private String fourregex="@";
	private String fiveregex=";";
	private String sixregex=",";
	/**
	 * True until a non-first item is tapped, and tapping any first 'all' item sets it back; it is
	 * sent as the isAll extra only when true.
	 */
	private boolean isAll = true;
	/**
	 * Index into catids of the selected category; it is 0, the 'all' entry, when the filter names
	 * none.
	 */
	protected int catPos;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_filter_commodity);
		  AppManager.getAppManager().addActivity(this);
			ViewUtils.inject(this);
		  AppManager.getAppManager().addActivity(this);
		MobclickAgent.setDebugMode( true );
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig( this );
		
		sweet = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		setTag(Tag);
		setLabel(Tag);
		setRightLabel("确定");
		setTopRightBtnSatate(0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TyhcApplication.view_fresh = false;
				TyhcApplication.data_fresh = false;
				Intent it = new Intent();
				it.putExtra("filter", filter);
				if (isAll) {
					it.putExtra("isAll", isAll);
				}
				// The caller receives filter, possibly empty, under result code 113.
				setResult(113, it);
				System.out.println("filter = "+filter);
				finish();
			}
		});
		setRightImg(0);
		setRightTxtColor(getResources().getColor(R.color.black));
		categoryId = getIntent().getStringExtra("categoryId");
		keyword = getIntent().getStringExtra("keyword");
		// A missing filter becomes empty, so isContain and selectedStr never see null.
		filter = getIntent().getStringExtra("filter");
		if (filter==null) {
			filter ="";
		}
		selectedStr = new StringBuilder(filter);
		inflater = LayoutInflater.from(this);
		initData();

	}

	private SweetAlertDialog sweet;

	private void initData() {
		sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				sweet.dismiss();
				// An empty reply hides the loading layout and shows the no-data or the no-network
				// layout, depending on connectivity.
				if (StringUtil.isNullOrEmpty(result)) {
					lin_init.setVisibility(View.GONE);
					if (TyhcApplication.getInstance().isNetConnected()) {
						lin_empty.setVisibility(View.VISIBLE);
					} else {
						lin_net.setVisibility(View.VISIBLE);
					}
				} else {
					try {
						// Only a reply mentioning categoryId is treated as filter data, and one
						// with error_code shows the mapped message and closes the screen; any
						// other reply leaves the layouts unchanged.
						if (result.contains("categoryId")) {
							catids = new ArrayList<String>();
							cats = new ArrayList<String>();
							JSONObject jo = new JSONObject(result);
							if (jo.has("categoryId") && catids.size()==0) {
								String catval = jo.getString("categoryId");
								String[] catvalarr;
								// Entries are separated by ';', and each is 'id:name' or a bare
								// value used as both id and name; e.g. '3:Shoes;5:Bags' yields ids
								// all,3,5 and names 全部分类,Shoes,Bags.
								if (catval.contains(fiveregex)) {
									catvalarr = catval.split(fiveregex);
								} else {
									catvalarr = new String[1];
									catvalarr[0] = catval;
								}
								
									catids.add("all");
									cats.add("全部分类");
									for (String s : catvalarr) {
										if (s.contains(secondregex)) {
											String[] idname = s.split(secondregex);
											catids.add(idname[0]);
											cats.add(idname[1]);
										} else {
											catids.add(s);
											cats.add(s);
										}
									}

								
							}

							// Brands are appended to the same lists, so they appear in the
							// category grid after the categories. A missing Brand_recordCount
							// makes getInt throw, and the catch below leaves no grid drawn.
							int Brand_recordCount = jo.getInt("Brand_recordCount");
							if (Brand_recordCount > 0) {
								JSONArray Brand = jo.getJSONArray("Brand");
								
								for (int i = 0; i < Brand.length(); i++) {
									JSONObject brandinfo = (JSONObject) Brand.get(i);
									String key = brandinfo.getString("Brandid");
									String value = brandinfo.getString("BrandName");
									catids.add(key);
									cats.add(value);
								}
							}

							// Every top-level key except categoryId, the brand keys and state/message goes into otherCells.
							Iterator<String> it = jo.keys();
					        while(it.hasNext()) {
					            String key = it.next();
								String value = jo.getString(key);
								if (!key.trim().equals("categoryId") && !key.trim().equals("Brand")
										&& !key.trim().equals("Brand_recordCount") && !key.trim().equals("state")
										&& !key.trim().equals("message")) {
									otherCells.put(key, value);
								}
					        }
					        System.out.println("otherCells = "+otherCells);
					        
					              // Clearing first lets a refetch after a category tap replace the
					              // grids instead of adding to them.
					              lin_parent.removeAllViews();
						      setDataView();
							lin_init.setVisibility(View.GONE);
							lin_empty.setVisibility(View.GONE);
							lin_net.setVisibility(View.GONE);

						}else 
						if (result.contains("error_code")){
							TyhcApplication.view_fresh=false;
							TyhcApplication.data_fresh = false;
							JSONObject js = new JSONObject(result);
							FilterCommodityActivity.this.showToast(Constant.getErrorByCode(FilterCommodityActivity.this, js.getString("error_code")));
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public String getResult() {
				// Parameters include slCatId, which is null on the first request and afterwards
				// holds the last chosen category.
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("categoryId", categoryId));
				paras.add(new Pair("keyword", keyword));
				paras.add(new Pair("slCatId",  slCatId));
				return HttpEntity.doPostLocal("index.php?r=searchkeyword/filter", paras);
			}
		});
	}

	protected void setDataView() {
		parseFilter();
		// The category grid is skipped when neither categories nor brands arrived.
		if (cats.size()!=0) {
		initCate();
		}
		initCells();
	}

	protected void parseFilter() {
		// With a ':', the part before the first ':' is the category id, and catPos becomes the
		// last catids index equal to it. E.g. '12:Shoes#color@red#' gives slCatId '12' and, since
		// only segments holding '@' count, slCells {color=red}.
		if (!StringUtil.isNullOrEmpty(filter)&&isContain(secondregex)) {
			slCatId = filter.substring(0, filter.indexOf(secondregex));
			for (int i = 0; i < catids.size(); i++) {
				String catid = catids.get(i);
				if (catid.equals(slCatId)) {
					catPos = i ;
				}
			}
			
			// Without '#', slCells keeps its earlier value.
			if (isContain(threeregex)) {
				HashMap<String, String> slCells = new HashMap<String, String>();
				String[] arr = filter.split(threeregex);
				for (String s : arr) {
					if (s.contains(fourregex)) {
						String[] arr2 = s.split(fourregex);
						slCells.put(arr2[0], arr2[1]);	
					}
					
				}	
				this.slCells = slCells;
			}
		}else if (!StringUtil.isNullOrEmpty(filter)&&!isContain(secondregex)&&isContain(threeregex)) {
			HashMap<String, String> slCells = new HashMap<String, String>();
			String[] arr = filter.split(threeregex);
			for (String s : arr) {
				if (s.contains(fourregex)) {
					String[] arr2 = s.split(fourregex);
					slCells.put(arr2[0], arr2[1]);	
				}
				
			}	
			this.slCells = slCells;
		}
		else {
			// An empty filter, or one with neither ':' nor '#', selects the 'all' category and no
			// attributes.
			catPos = 0;
			slCells = null;
		}
	}

	protected void initCells() {
		// Keys and values are copied from the same unmodified HashMap, so their iteration orders
		// match and index i pairs them.
		ArrayList<String> arr = new ArrayList<String>();
		arr.addAll(otherCells.keySet());
		ArrayList<String> values = new ArrayList<String>();
		values.addAll(otherCells.values());
		for (int i = 0; i < otherCells.size(); i++) {
			String val = values.get(i);
			String[] arr2 =null;
			// Each value must be 'label:options'; the label titles the grid and the options are
			// split on ';'.
			if (val.contains(secondregex)){
				arr2= val.split(secondregex);
			}
			String[] elements;
			if (arr2[1].contains(fiveregex)) {
				elements = arr2[1].split(fiveregex);
			} else {
				elements = new String[1];
				elements[0] = arr2[1];
				
			}
			View v = inflater.inflate(R.layout.item_filter_cell, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_filter_name);
			GridView mgv = (GridView) v.findViewById(R.id.grid_filter_cell);
			tv.setText(arr2[0]+"区");
		        // Price ranges are put in ascending order before display.
		        if (arr.get(i).equals("price")) {
		        	elements= sortPrice(elements);
				}
		        ArrayList<FilterModel> list = new ArrayList<FilterModel>();
				// Item 0 is the 'all' choice, so the list has one more entry than there are
				// options, and it starts selected. When slCells has this key, each item is
				// selected only if the stored value contains its name as a substring, which also
				// deselects item 0; e.g. stored 'red,blue' selects red and blue.
				for (int j = 0; j < elements.length + 1; j++) {
					FilterModel fm = new FilterModel();
					fm.setId(arr.get(i));
					if (j == 0) {
						fm.setSelected(true);
						fm.setName("全部"+arr2[0]);
					} else {
						fm.setName(elements[j - 1]);
					}
					if (slCells != null && slCells.containsKey(arr.get(i)) && j > 0
							&& slCells.get(arr.get(i)).contains(elements[j - 1])) {
						fm.setSelected(true);
					}else if (slCells != null&&slCells.containsKey(arr.get(i))) {
						fm.setSelected(false);
					}
					list.add(fm);
				}
				// Type 2 gives this grid the attribute click behaviour.
				ModelAdapter catAdapter = new ModelAdapter(list,2);
				mgv.setAdapter(catAdapter);
				this.setGridViewHeightBasedOnChildren(mgv);
				lin_parent.addView(v);
		}
	
	}
     
	/**
	 * Exchange sort, ascending by the number before '~', or by the number left after removing 以上
	 * from an open range. E.g. [500以上, 100~200, 0~100] becomes [0~100, 100~200, 500以上]. The array
	 * is sorted in place and returned, and a non-numeric bound throws NumberFormatException, which
	 * parse catches.
	 */
	private  String[] sortPrice(String[] elements){
		
       for (int i = 0; i < elements.length; i++) {
		for (int j = i+1; j < elements.length; j++) {
			String s = elements[i];
			String value;
			if (s.contains("~")) {
				 String[] arr = s.split("~");
				 value = arr[0];
			}else {
				value = s.replace("以上", "");
			}
			int a = Integer.parseInt(value);
			String next = elements[j];
			if (next.contains("~")) {
				 String[] arr = next.split("~");
				 value = arr[0];
			}else {
				value = next.replace("以上", "");
			}
			int b = Integer.parseInt(value);
			if (a > b) {
				String temp = elements[i];
				elements[i] = elements[j];
				elements[j] = temp;
			}
		}
	}
    return elements;
	}
	
	public void setGridViewHeightBasedOnChildren(GridView listView) {

		if (listView == null)
			return;
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 每行三列，取每行首项计算高度和
		int totalHeight = 0;
		// Rows are taken as three items wide, and the first item of each row is measured
		// unconstrained to stand for the row's height.
		for (int i = 0; i < listAdapter.getCount(); i +=3) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项的宽高
			listItem.measure(0, 0);
			// 统计各行的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		// setParams
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int dip2px = Device.dip2px(FilterCommodityActivity.this, 15);
		int dip2px2 = Device.dip2px(FilterCommodityActivity.this, 10);
		// Adds 15dp once plus 10dp for each gap between rows, where gaps are ceil(count/3)-1; e.g.
		// 7 items give 3 rows and 2 gaps, and 6 items give 2 rows and 1 gap.
		params.height = totalHeight+dip2px+dip2px2*(listAdapter.getCount()%3==0?listAdapter.getCount()/3-1:listAdapter.getCount()/3);
		System.out.println("params.height="+params.height);
		// 设置listview的布局参数
		 listView.setLayoutParams(params);
	}

	/**
	 * Builds one grid from the parallel category and brand lists with catPos selected; type 1
	 * makes a tap refetch.
	 */
	protected void initCate() {
		View v = inflater.inflate(R.layout.item_filter_cell, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_filter_name);
		GridView mgv = (GridView) v.findViewById(R.id.grid_filter_cell);
		tv.setText("分类");
		ArrayList<FilterModel> list = new ArrayList<FilterModel>();
		for (int i = 0; i < cats.size(); i++) {
			FilterModel fm = new FilterModel();
			fm.setId(catids.get(i));
			fm.setName(cats.get(i));
			if (catPos == i) {
				fm.setSelected(true);
			}
			list.add(fm);
		}
		ModelAdapter catAdapter = new ModelAdapter(list,1);
		mgv.setAdapter(catAdapter);
		 this.setGridViewHeightBasedOnChildren(mgv);
		lin_parent.addView(v);
	}

	private class ModelAdapter extends BaseAdapter  {
		private List<FilterModel> list;
		/**
		 * 1 for the category grid and 2 for an attribute grid; it chooses the click behaviour.
		 */
		private int type;

		public ModelAdapter(List<FilterModel> list,int type) {
			super();
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_grid_filter, null);
			CheckBox cb = (CheckBox) view.findViewById(R.id.item_check_filter);
			cb.setText(list.get(position).getName());
            // Selected items are drawn checked and disabled.
            if (list.get(position).isSelected()) {
				cb.setChecked(true);
				cb.setEnabled(false);
			}else {
			   cb.setChecked(false);
			   cb.setEnabled(true);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// A first-position tap in either grid sets isAll, and any other tap clears it.
				if (position==0) {
					isAll = true;
				}else {
					isAll= false;
				}
				
				if (type==2) {
					// Tapping 'all' deselects everything, and the next two lines then leave only
					// 'all' selected; any other tap deselects 'all' and adds the tapped item to
					// the current selection.
					if (position == 0) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setSelected(false);
						}
					
					}
					list.get(0).setSelected(false);
					list.get(position).setSelected(true);
					// When this key is already in the string, 'all' removes its 'key@value'
					// segment and the following '#', so 'color@red#' becomes empty. Any other item
					// is inserted after the stored value, so tapping blue turns 'color@red#' into
					// 'color@red,blue#'.
					if (slCells!= null&&slCells.containsKey(list.get(position).getId())&&selectedStr.indexOf(list.get(position).getId())!=-1) {
						String value = slCells.get(list.get(position).getId());
						int lastPos = selectedStr.indexOf(value)+value.length();
						if (position==0) {
							if (lastPos == selectedStr.length()-1) {
								selectedStr = selectedStr.delete(selectedStr.indexOf(list.get(position).getId()), lastPos);
								selectedStr = selectedStr.deleteCharAt(selectedStr.length()-1);
							} else {
								selectedStr = selectedStr.delete(selectedStr.indexOf(list.get(position).getId()), lastPos+1);
							}
							
						} else {
							 selectedStr = selectedStr.insert(lastPos,sixregex+list.get(position).getName());	
						}
										
					}  
					
			  // A key's first selection appends a new 'key@name#' segment.
			  if (position!=0&&selectedStr.indexOf(list.get(position).getId())==-1){
				  selectedStr.append(list.get(position).getId()).append(fourregex).append(list.get(position).getName()).append(threeregex);
				}
				// Reparsing refreshes slCells from the edited string before the grid redraws.
				filter = selectedStr.toString();
						parseFilter();
						notifyDataSetChanged();
				} else if (type==1) {
					// A category tap keeps a single selection and drops the attribute part of the
					// string, since selectedStr restarts as 'id:name#', or as empty for 'all'.
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setSelected(false);
					}
				  list.get(position).setSelected(true);
				  selectedStr =new StringBuilder();
				  if (position!=0) {
					  selectedStr.append(list.get(position).getId()).append(secondregex).append(list.get(position).getName()).append(threeregex);	
					  slCatId = list.get(position).getId();
				    }else {
				    	slCatId = "";
					}
				  filter = selectedStr.toString();
					// Refetching with the new slCatId rebuilds all grids from the reply.
					initData();
				
					
				}
					
			  }
			});
			return view;
		}
		
	}
	
	/**
	 * Tests the current filter, not selectedStr.
	 */
	protected boolean isContain(String s) {
		return filter.indexOf(s) != -1;
	}
	
	

}
