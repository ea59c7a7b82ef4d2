/*
 * Shows stock counts per phone model for five brands. getData posts the user id to the repertory
 * endpoint, and parse groups each brand's "child" array into brandnums under a local brand key,
 * then selects the first brand. Tapping a brand tile calls clickBrand, which swaps the tile's
 * small and big labels and runs a wave animation, then refills childBrandNums from brandnums.
 * childBrandNums, the list handed to the adapter, is cleared and refilled in place rather than
 * reassigned, then notifyDataSetChanged is called; an empty selection shows tv_empty instead of
 * the list.
 */
package com.obtabex.marketmanager;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.adapter.ChildBrandProductStorageAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ChildBrandStorageBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//库存数量
public class ProductStorageActivity extends Parent implements View.OnClickListener{
	@ViewInject(R.id.iv_apple_vave)
	ImageView iv_apple_vave;
	@ViewInject(R.id.iv_sanxing_vave)
	ImageView iv_sanxing_vave;
	@ViewInject(R.id.iv_huawei_vave)
	ImageView iv_huawei_vave;
	@ViewInject(R.id.iv_vivo_vave)
	ImageView iv_vivo_vave;
	@ViewInject(R.id.iv_oppo_vave)
	ImageView iv_oppo_vave;
	
	
	@ViewInject(R.id.fl_apple)
	FrameLayout fl_apple;
	@ViewInject(R.id.fl_sanxing)
	FrameLayout fl_sanxing;
	@ViewInject(R.id.fl_huawei)
	FrameLayout fl_huawei;
	@ViewInject(R.id.fl_vivo)
	FrameLayout fl_vivo;
	@ViewInject(R.id.fl_oppo)
	FrameLayout fl_oppo;
	
	@ViewInject(R.id.tv_apple_small)
	TextView tv_apple_small;
	@ViewInject(R.id.tv_apple_big)
	TextView tv_apple_big;
	@ViewInject(R.id.tv_huawei_small)
	TextView tv_huawei_small;
	@ViewInject(R.id.tv_huawei_big)
	TextView tv_huawei_big;
	@ViewInject(R.id.tv_oppo_small)
	TextView tv_oppo_small;
	@ViewInject(R.id.tv_oppo_big)
	TextView tv_oppo_big;
	@ViewInject(R.id.tv_sanxing_small)
	TextView tv_sanxing_small;
	@ViewInject(R.id.tv_sanxing_big)
	TextView tv_sanxing_big;
	@ViewInject(R.id.tv_vivo_small)
	TextView tv_vivo_small;
	@ViewInject(R.id.tv_vivo_big)
	TextView tv_vivo_big;
	
	@ViewInject(R.id.lv_childBrandNum)
	ListView lv_childBrandNum;
	@ViewInject(R.id.tv_empty)
	TextView tv_empty;
	
	/**
	 * The list passed to the adapter in initView; it is only cleared and refilled so the field and
	 * the adapter keep working on the same list.
	 */
	private List<ChildBrandStorageBean> childBrandNums= new ArrayList<>();
	/**
	 * Models per brand under the local keys "apple", "sanxing", "huawei", "vivo" and "oppo";
	 * filled by parse and read through childsOf.
	 */
	private  Map<String,List<ChildBrandStorageBean>> brandnums = new HashMap<>();
	/**
	 * The insertion order in initView fixes the indices passed to clickBrand: 0 apple, 1 sanxing,
	 * 2 huawei, 3 vivo, 4 oppo.
	 */
	private List<BrandView> brandbtns = new ArrayList<>();
	private SweetAlertDialog sweet;
	
	private ChildBrandProductStorageAdapter adapter;
	/**
	 * Index into brandbtns of the highlighted tile, or -1 while no tile has been selected yet.
	 */
	int lastClick=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_storage);
		setLabel("库存数量");
		// Must run before initView and the dialog setup use the injected view fields.
		ViewUtils.inject(this);
		// Progress dialog opened by getData and dismissed at the start of parse.
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		initView();
		getData();
	}
	private void initView(){
		brandbtns.add(new BrandView(tv_apple_small,tv_apple_big,iv_apple_vave));
		brandbtns.add(new BrandView(tv_sanxing_small,tv_sanxing_big,iv_sanxing_vave));
		brandbtns.add(new BrandView(tv_huawei_small,tv_huawei_big,iv_huawei_vave));
		brandbtns.add(new BrandView(tv_vivo_small,tv_vivo_big,iv_vivo_vave));
		brandbtns.add(new BrandView(tv_oppo_small,tv_oppo_big,iv_oppo_vave));
		fl_apple.setOnClickListener(this);
		fl_huawei.setOnClickListener(this);
		fl_oppo.setOnClickListener(this);
		fl_sanxing.setOnClickListener(this);
		fl_vivo.setOnClickListener(this);
		
		adapter = new ChildBrandProductStorageAdapter(this, childBrandNums);
		lv_childBrandNum.setAdapter(adapter);
	}
	/**
	 * Groups the views of one brand tile: the small label shows when the tile is idle, the big
	 * label and wave image show when it is selected.
	 */
	class BrandView{
		public TextView brand_small;
		public TextView brand_big;
		public ImageView iv_brand_vave;
		public BrandView(TextView brand_small, TextView brand_big,
				ImageView iv_brand_vave) {
			super();
			this.brand_small = brand_small;
			this.brand_big = brand_big;
			this.iv_brand_vave = iv_brand_vave;
		}
		
	}
	/**
	 * Reverts the previously selected tile to its idle look and stops its animation, then installs
	 * and starts the wave on the chosen tile. For example, with lastClick 0 and currentClick 2,
	 * the apple tile goes back to its small label and the huawei tile shows its big label and
	 * wave. Re-selecting the same tile stops its animation and starts it again.
	 */
	public void clickBrand(int currentClick){
		AnimationDrawable drawable;
		if(lastClick!=-1){
			brandbtns.get(lastClick).brand_small.setVisibility(View.VISIBLE);
			brandbtns.get(lastClick).brand_big.setVisibility(View.GONE);
			brandbtns.get(lastClick).iv_brand_vave.setVisibility(View.GONE);
			// The cast holds because the click that selected this brand set an animation resource
			// on this view.
			drawable =(AnimationDrawable)brandbtns.get(lastClick).iv_brand_vave.getDrawable();
			drawable.stop();
		}
		brandbtns.get(currentClick).iv_brand_vave.setImageResource(R.anim.anim_brand_click_vave);  
        // The drawable is read after setImageResource so that start acts on the animation this
        // call just installed.
        drawable =(AnimationDrawable)brandbtns.get(currentClick).iv_brand_vave.getDrawable();
        drawable.start();
		brandbtns.get(currentClick).brand_small.setVisibility(View.GONE);
		brandbtns.get(currentClick).brand_big.setVisibility(View.VISIBLE);
		brandbtns.get(currentClick).iv_brand_vave.setVisibility(View.VISIBLE);
		lastClick = currentClick;
	}
	/** The loaded models of a brand; empty for a brand that was absent or had no "child" field. */
	private List<ChildBrandStorageBean> childsOf(String brand) {
		List<ChildBrandStorageBean> childs = brandnums.get(brand);
		return childs != null ? childs : new ArrayList<ChildBrandStorageBean>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_apple:
			clickBrand(0);
			childBrandNums.clear();
			childBrandNums.addAll(childsOf("apple"));
			adapter.notifyDataSetChanged();
			break;
		case R.id.fl_sanxing:
			clickBrand(1);
			childBrandNums.clear();
			childBrandNums.addAll(childsOf("sanxing"));
			adapter.notifyDataSetChanged();
			break;
		case R.id.fl_huawei:
			clickBrand(2);
			childBrandNums.clear();
			childBrandNums.addAll(childsOf("huawei"));
			adapter.notifyDataSetChanged();
			break;
		case R.id.fl_vivo:
			clickBrand(3);
			childBrandNums.clear();
			childBrandNums.addAll(childsOf("vivo"));
			adapter.notifyDataSetChanged();
			break;
		case R.id.fl_oppo:
			clickBrand(4);
			childBrandNums.clear();
			childBrandNums.addAll(childsOf("oppo"));
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		//判断是否为空以及显示空指示视图
		if(childBrandNums.size()==0){
			tv_empty.setVisibility(View.VISIBLE);
			lv_childBrandNum.setVisibility(View.GONE);
		}else{
			tv_empty.setVisibility(View.GONE);
			lv_childBrandNum.setVisibility(View.VISIBLE);
		}
	}
	private void getData(){
		// Skips show when the dialog is already visible.
		if(!sweet.isShowing()){
			sweet.show();
		}
		HandleAsync handleAsync=new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("id",""+TyhcApplication.userbean.getUserId()));
				return HttpEntity.doPostLocal("index.php?r=orderlist/repertory",paras);
			}
			
			@Override
			public void parse(String result) {
				// The dialog is closed first, so it closes on every later path: an empty result,
				// an error code or a parse exception.
				if(sweet.isShowing()){
					sweet.dismiss();
				}
				if(StringUtil.isNullOrEmpty(result)){
					Toast.makeText(ProductStorageActivity.this, "获取数据为空", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Only code 200 changes the data; any other code shows the server's "message"
					// and leaves brandnums and the list as they were.
					if(json.getInt("code")==200){
						JSONArray data = json.getJSONArray("data");
						// Clearing before the loop means a brand missing from this response maps
						// to nothing, so childsOf returns an empty list for it.
						brandnums.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject brand = (JSONObject)data.get(i);
							String name = brand.getString("name");
							if(brand.has("child")){
								// The "child" value is read as a string and parsed by Gson as a
								// JSON array of beans.
								List<ChildBrandStorageBean> childs = new Gson().fromJson(brand.getString("child"), new TypeToken<ArrayList<ChildBrandStorageBean>>(){}.getType());
								if("apple".equals(name)){
									brandnums.put("apple", childs);
								}else if("huawei".equals(name)){
									brandnums.put("huawei", childs);
								}else if("vivo".equals(name)){
									brandnums.put("vivo", childs);
								}else if("oppo".equals(name)){
									brandnums.put("oppo", childs);
								}else if("samsung".equals(name)){
									brandnums.put("sanxing", childs);
								}
							}
						}
						
						// After a successful load, the apple tile is selected with the same steps
						// as tapping it.
						clickBrand(0);
						childBrandNums.clear();
						childBrandNums.addAll(childsOf("apple"));
						adapter.notifyDataSetChanged();
						//判断是否为空以及显示空指示视图
						if(childBrandNums.size()==0){
							tv_empty.setVisibility(View.VISIBLE);
							lv_childBrandNum.setVisibility(View.GONE);
						}else{
							tv_empty.setVisibility(View.GONE);
							lv_childBrandNum.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(ProductStorageActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any JSON or Gson failure is only printed; the screen keeps its previous
					// state, and the dialog is already dismissed.
					e.printStackTrace();
				}
			}
		});
	}
}
