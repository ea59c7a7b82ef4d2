/*
 * Shows two record lists, the draws joined and the prizes won, as pages of a LazyViewPager under
 * two tab buttons and a sliding cursor image. onCreate injects the views, registers this activity
 * with the application, measures the cursor in initCursor and then builds the pager in initView.
 * That order matters because setCurrentItem reads the offset and width that initCursor computes,
 * and initView may call it. Button taps and page swipes both go through setCurrentItem, which
 * animates the cursor, sets the title and moves the pager. A "lotorryRecord" extra equal to the
 * win-record title opens the screen on the second page.
 */
package com.obtabex.marketmanager.scoremarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.fragment.JoinLotteryRecordFragment;
import com.obtabex.marketmanager.fragment.LotterySuccessRecordFragment;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class LotterySuccessListActivity extends FragmentActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_join_lottery)
	Button btn_join_lottery;
	@ViewInject(R.id.btn_success_lottery)
	Button btn_success_lottery;
	@ViewInject(R.id.participate_cursor)
	ImageView cursor;
	@ViewInject(R.id.participate_lin_orange_line)
	LinearLayout participate_lin_orange_line;
	@ViewInject(R.id.participate_viewpager)
	LazyViewPager participate_viewpager;
	@ViewInject(R.id.ib_back)
	ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	/**
	 * setCurrentItem compares against this index to choose the slide direction, and updates it
	 * before switching the pager.
	 */
	private int currentItem = 0;// 当前显示页
	/**
	 * Cursor start x and cursor width in pixels, both set by initCursor; their sum is the x of the
	 * second tab.
	 */
	private int offset;
	private int bmpW;
	private LotterySuccessRecordFragment successRecordFragment;
	private JoinLotteryRecordFragment joinRecordFragment;
	/**
	 * Holds just this activity; the list is handed to TyhcApplication.setActivity in onCreate.
	 */
	private ArrayList<Activity> activits = new ArrayList<Activity>();
	private List<Fragment> pageList = new ArrayList<Fragment>();
	private int pos;
	private SweetAlertDialog sweet;
	private String LotorryRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_success_list);
		ViewUtils.inject(this);
		activits.add(this);
		// Read before initView, which checks it to pick the starting page; a missing extra leaves
		// it null and the first page shown.
		LotorryRecord = getIntent().getStringExtra("lotorryRecord");
		TyhcApplication.getInstance().setActivity(activits);
		sweet = new SweetAlertDialog(this, 5);
		Constant.setStateBarColor(this, R.color.nav_color);
		initCursor();
		initView();
	}

	private void initView() {
		btn_join_lottery.setOnClickListener(this);
		btn_success_lottery.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		successRecordFragment = new LotterySuccessRecordFragment();
		joinRecordFragment = new JoinLotteryRecordFragment();

		// Insertion order fixes the page indexes: 0 is the joined-draw list and 1 the win list,
		// matching the two buttons in onClick and the titles in setCurrentItem.
		pageList.add(joinRecordFragment);
		pageList.add(successRecordFragment);
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		participate_viewpager.setAdapter(adapter);
		participate_viewpager
				.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Swipes take the same path as button taps, so the cursor and title follow
						// the page.
						setCurrentItem(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		// Comparing from the literal side keeps a null extra from throwing.
		if ("中奖记录".equals(LotorryRecord)) {
			setCurrentItem(1);
		}
	}

	/**
	 * ViewPager适配器
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pageList.get(position);
		}

		@Override
		public int getCount() {
			return pageList.size();
		}
	}

	/***
	 * 设置当前页
	 * 
	 * @param index
	 */
	public void setCurrentItem(int index) {
		// Repeating the current index skips the animation but still sets the title and pager, so a
		// selection the pager reports back through onPageSelected arrives with the stored index
		// and does not slide the cursor again.
		if (index != currentItem) {
			// 方法一，设置游标图片的偏移量
			int two = offset + bmpW;// 页卡1 -> 页卡2 偏移量
			Animation animation = null;
			switch (index) {
			case 0:
				if (currentItem == 1) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;

			case 1:
				if (currentItem == 0) {
					// Slides the cursor from offset to two, e.g. from 0 to 540 pixels, under the
					// second tab; case 0 slides it back from two to 0.
					animation = new TranslateAnimation(offset, two, 0, 0);
				}
				break;
			}
			// Stored before the pager switches, so any selection callback from the pager already
			// sees the new page as current.
			currentItem = index;
			// 方法二，动画移动游标
			animation.setFillAfter(true);// 动画终止时停留在最后一帧
			animation.setDuration(300);// 动画持续时间0.3秒
			cursor.startAnimation(animation);// 可以联系到initCursor方法一起看
		}
		// 更新标题并切换页面
		if (index == 0) {
			tv_title.setText("抽奖记录");
		} else {
			tv_title.setText("中奖记录");
		}
		participate_viewpager.setCurrentItem(index);
	}

	/**
	 * 游标初始化位置
	 */
	public void initCursor() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Half the display width, so the cursor spans one of the two tabs.
		bmpW = wm.getDefaultDisplay().getWidth() / 2;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Both values come from the default display's width, so when they agree the offset is
		// zero, e.g. 1080 / 2 - 540 = 0.
		offset = (screenW / 2) - bmpW;// 计算偏移量
		Matrix matrix = new Matrix();// 设置动画的偏移位置
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_join_lottery:
			setCurrentItem(0);
			break;
		case R.id.btn_success_lottery:
			setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The prize rows open the address screens from this activity; their answer belongs to the
		// win-record fragment.
		successRecordFragment.onActivityResult(requestCode, resultCode, data);
	}
}
