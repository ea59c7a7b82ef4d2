/*
 * Shows a fixed table of seven user levels in a list. onCreate builds one LotorrylevelBean per
 * index from the four parallel arrays and appends it to levellist. The inner adapter reads
 * levellist on every call rather than keeping a copy. Each row view is reused through a Viewhold
 * stored in its tag, so the id lookups run once per inflated row.
 */
package com.obtabex.marketmanager.scoremarket;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.scoremarket.bean.LotorrylevelBean;

import java.util.ArrayList;

/**
 * 用户等级
 */
public class LotorryLevel extends Parent{


	private ListView lotorrylistview;
	private ArrayList<LotorrylevelBean> levellist = new ArrayList<LotorrylevelBean>();
	/**
	 * The four arrays are parallel: index i of each one describes level i. The loop in onCreate
	 * reads indices 0 to 6, so every array needs at least seven entries.
	 */
	private int img1[]={R.drawable.level_rank0,R.drawable.level_rank1,R.drawable.level_rank2,R.drawable.level_rank3,R.drawable.level_rank4,R.drawable.level_rank5,R.drawable.level_rank6};
	private int img2[]={R.drawable.less,R.drawable.big,R.drawable.big,R.drawable.big,R.drawable.big,R.drawable.big,R.drawable.big};
	private String text1[]={"100","500元","1000元","5000元","10000元","50000元","100000元"};
	private String text2[]={"呼呼小兽蛋","喝奶小兽丁 ","顽皮小兽宝","好奇人品童 ","炫酷人品侠 ","魅力人品","星球人品帝"};
	private LayoutInflater inflater;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotorry_level);
		inflater = LayoutInflater.from(this);
		setTag("用户等级");
		setLabel("用户等级");
		lotorrylistview = (ListView) findViewById(R.id.lv_lottery_level);
		
		Myadapter myadapter = new Myadapter();
		lotorrylistview.setAdapter(myadapter);
		
		// The adapter is attached before these rows are added. That works because getCount and
		// getView read levellist directly each time instead of a snapshot taken at setAdapter.
		for (int i = 0; i < 7; i++) {
			LotorrylevelBean lotorrylevelBean = new LotorrylevelBean();
			lotorrylevelBean.setImg1(img1[i]);
			lotorrylevelBean.setImg2(img2[i]);
			lotorrylevelBean.setTv1(text1[i]);
			lotorrylevelBean.setTv2(text2[i]);
			levellist.add(lotorrylevelBean);
		}
		
	}
	/**
	 * Holds the three child views of one row so getView can refill a recycled row without
	 * searching it again.
	 */
	class Viewhold{
		private ImageView img;
		private TextView tv1,tv2;
		public Viewhold(View v) {
			
			img = (ImageView) v.findViewById(R.id.lotorry_level_img);
			tv1 =(TextView) v.findViewById(R.id.lotorry_level_tv1);
			tv2 =(TextView) v.findViewById(R.id.lotorry_level_tv2);
		}
		
	}
	class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return levellist != null ? levellist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			
			return levellist.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return lotorrylistview != null ? lotorrylistview.getCount() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhold vh ;
			// A recycled row already carries its Viewhold in its tag, so only a freshly inflated
			// row needs the findViewById lookups.
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.activity_lotorry_level_item, null);
				vh= new Viewhold(convertView);
				convertView.setTag(vh);
			}else {
				vh=(Viewhold) convertView.getTag();
			}
			
			vh.img.setImageResource(levellist.get(position).getImg1());
			vh.tv1.setText(levellist.get(position).getTv1());

	        // The second image of each level is drawn to the left of tv1. setCompoundDrawables
	        // draws nothing without bounds, so the bounds are first sized to the drawable's own
	        // minimum width and height.
	        Drawable img=getResources().getDrawable(levellist.get(position).getImg2());
	        img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
	        //要显示在左面，所以使用第一个参数，从左到右，上、右、下。

	        vh.tv1.setCompoundDrawables(img,null,null,null);
	        vh.tv1.setCompoundDrawablePadding(5);
			vh.tv2.setText(levellist.get(position).getTv2());
			return convertView;
		}
		
	}

}
