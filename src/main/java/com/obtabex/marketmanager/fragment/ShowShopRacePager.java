/*
 * Hosts three ShopRacePager pages (today, this month, all time) in a LazyViewPager under three
 * tabs, with a sliding cursor image under the tabs. initView must run before initData, which finds
 * the tabs, builds the pages, sets up the pager and then initialises every page. A tab tap only
 * moves the pager. The pager's selection callback calls changePage, which animates the cursor,
 * swaps tab size, weight and colour, and tells the newly shown page to reload.
 */
package com.obtabex.marketmanager.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.fragment.HomeFragment.HomePageAdapter;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.base.BasePage2;
import com.obtabex.marketmanager.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ShowShopRacePager extends BasePage2 implements View.OnClickListener{

	public ShowShopRacePager(Context ct) {
		super(ct);
	}

	View rootView;

	/** 游标图片 **/
	private ImageView cursor;
	/** 当前页索引 **/
	public int current_index = 0;
	/**游标图片宽度**/
	private static int lineWidth = 0;
	/** 游标偏移量 **/
	private static int offset = 0;
	private final static int TAB_COUNT = 2;
	
	private int type = 0;

	private TextView tv_month_race, tv_today_race, tv_whole_race;
	@Override
	public View initView(LayoutInflater inflater) {
		rootView = LayoutInflater.from(ct).inflate(R.layout.layout_shop_race_list, null);
		return rootView;
	}

	/**
	 * Each page's index equals its type, so changePage's getData(index) keeps every page on its
	 * own period.
	 */
	public List<BasePage> list = new ArrayList<>();
	private LazyViewPager raceViewPager;
	private void initViewPager() {

		// initCursor styles tabs.get(0), so the tabs must be filled before this runs, as initData
		// ensures.
		if (cursor == null) {
			initCursor();
		}

		raceViewPager.setAdapter(new HomePageAdapter(ct, list));
		// Swipes and tab taps both reach changePage here, while current_index still names the old
		// page.
		raceViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				changePage(index, current_index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void changePage(int index, int current) {
		// 移动游标
		Animation animation = new TranslateAnimation(lineWidth * current, lineWidth * index, 0, 0);
		// Fill-after keeps the cursor at lineWidth × index. With lineWidth 360, moving from tab 1
		// to tab 2 slides it from 360 to 720 px.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);

		//更换颜色

		tabs.get(current).setTextSize(2, 15);
		tabs.get(current).getPaint().setFakeBoldText(false);
		// Unit 2 is sp. The old tab turns 15 sp, plain and gray_text, and the new tab turns 16 sp,
		// bold and black.
		tabs.get(current).setTextColor(ct.getResources().getColor(R.color.gray_text));

		tabs.get(index).setTextSize(2, 16);
		tabs.get(index).getPaint().setFakeBoldText(true);
		tabs.get(index).setTextColor(ct.getResources().getColor(R.color.black));
		// Set before the lookup below so that list.get returns the new page.
		current_index = index;

		//切换状态
		ShopRacePager ppPager  =(ShopRacePager) list.get(current_index);
		// Selecting page 1 calls getData(1), which sends y, the same period setType gave it, so
		// each selection reloads that page's own ranking.
		ppPager.getData(current_index);
	}

	private void initCursor() {

		cursor = (ImageView) rootView.findViewById(R.id.child_cursor);
		//获取焦点宽度
		WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
		// A 1080 px screen gives lineWidth 360 and offset (540 − 360) / 2 = 90. Both fields are
		// static and shared by all instances.
		lineWidth = wm.getDefaultDisplay().getWidth() / 3;
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / TAB_COUNT - lineWidth) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
		// Tab 0 starts in the selected style because changePage has not run yet.
		tabs.get(0).setTextSize(2, 16);
		tabs.get(0).getPaint().setFakeBoldText(true);
		tabs.get(0).setTextColor(ct.getResources().getColor(R.color.black));
	}

	private List<TextView> tabs = new ArrayList<>();

	@Override
	public void initData() {

		tv_month_race = (TextView) rootView.findViewById(R.id.tv_month_race);
		tv_today_race = (TextView) rootView.findViewById(R.id.tv_today_race);
		tv_whole_race = (TextView) rootView.findViewById(R.id.tv_whole_race);
		// page1 keeps the default type 0.
		ShopRacePager page1= new ShopRacePager(ct);
		ShopRacePager page2 = new ShopRacePager(ct);
		ShopRacePager page3 = new ShopRacePager(ct);
		// Each page ranks its own period: 0 today, 1 this month, 2 all time.
		page2.setType(1);
		page3.setType(2);
		list.add(page1);
		list.add(page2);
		list.add(page3);

		
		tv_today_race.setOnClickListener(this);
		tv_month_race.setOnClickListener(this);
		tv_whole_race.setOnClickListener(this);
		tabs.add(tv_today_race);
		tabs.add(tv_month_race);
		tabs.add(tv_whole_race);

		raceViewPager = (LazyViewPager) rootView.findViewById(R.id.viewPager);
		initViewPager();

		// Each page's initData calls getData with its type, so all three periods are requested
		// once before any tab is chosen.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).initData();
		}
	}
	@Override
	public void onClick(View v) {
		// Taps map to pager positions 0 to 2 and leave all restyling and loading to the selection
		// callback.
		switch (v.getId()) {
		case R.id.tv_today_race:
			raceViewPager.setCurrentItem(0);
			break;
		case R.id.tv_month_race:
			raceViewPager.setCurrentItem(1);
			break;
		case R.id.tv_whole_race:
			raceViewPager.setCurrentItem(2);
			break;
		}
	}
}
