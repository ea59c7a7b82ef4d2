/*
 * Hosts a three-tab sales-competition screen: today, month and overall, each backed by its own
 * SaleRacePager in a LazyViewPager. Tab clicks only move the pager. The page-change listener then
 * calls changePage, which slides an underline cursor, enlarges and bolds the selected tab, and
 * asks that page to load its data. The tab list must be filled before initViewPager, because
 * initCursor styles tabs.get(0). current_index records the last selected page and is used as the
 * start point of the next cursor animation.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.adapter.HomePageAdapter2;
import com.obtabex.marketmanager.base.BasePage2;
import com.obtabex.marketmanager.fragment.SaleRacePager;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售竞赛
 * 当前登陆人所有的销售竞赛界面
 */
@SuppressLint("ResourceAsColor")
public class ShowSaleRaceListActivity extends Activity implements View.OnClickListener {

    private static final int TAB_COUNT = 2;

    @ViewInject(R.id.parent_back_frame)
    private FrameLayout back_frame;
    @ViewInject(R.id.tv_today_race)
    private TextView tv_today_race;
    @ViewInject(R.id.tv_month_race)
    private TextView tv_month_race;
    @ViewInject(R.id.tv_whole_race)
    private TextView tv_whole_race;
    @ViewInject(R.id.child_cursor)
    private ImageView cursor;

    public int current_index = 0;//当前的子页面位置

    /**
     * Both values are static, so every instance of this screen shares them; initCursor overwrites
     * them on each creation.
     */
    private static int offset = 0;// 动画图片偏移量
    private static int lineWidth = 0;// 动画图片宽度

    private List<TextView> tabs = new ArrayList<TextView>();//顶部导航条

    @ViewInject(R.id.viewPager)
    private LazyViewPager raceViewPager;
    /**
     * Holds the three pages in tab order; the pager adapter and changePage both index into it by
     * tab position.
     */
    public List<BasePage2> list = new ArrayList<>();//Tab对应的View
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_sale_race_list);
        ViewUtils.inject(this);
        Constant.setStateBarColor(this,R.color.nav_color);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Three pages for three tabs; the indexes 0 to 2 must line up with the tabs list and the
        // cases in onClick.
        list.add(new SaleRacePager(this));
        list.add(new SaleRacePager(this));
        list.add(new SaleRacePager(this));
        tv_today_race.setOnClickListener(this);
        tv_month_race.setOnClickListener(this);
        tv_whole_race.setOnClickListener(this);
        back_frame.setOnClickListener(this);
        tabs.add(tv_today_race);
        tabs.add(tv_month_race);
        tabs.add(tv_whole_race);

        initViewPager();

        //初始化数据
        for (int i = 0; i < list.size(); i++) {
            // Each page's initData runs once after the adapter is set; changePage later also calls
            // getData when a page is selected.
            list.get(i).initData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        list = null;
    }


    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        initCursor();//初始化动画图标位置
        raceViewPager.setAdapter(new HomePageAdapter2(this,list));
        raceViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

                // Passes the previously selected index so the cursor animates from the old tab to
                // the new one.
                changePage(index, current_index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * 切换viewpager的页面
     */
    public void changePage(int index, int current) {
        // The translation is measured from the cursor's layout position, and setFillAfter keeps it
        // at the end point. Starting the next animation at lineWidth * current therefore continues
        // from where the last one stopped: moving from tab 0 to tab 2 on a 1080 px screen slides
        // from 0 to 720 px.
        Animation animation = new TranslateAnimation(lineWidth * current, lineWidth * index, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
        // Resets the old tab to 15sp and normal weight before the new tab is set to 16sp bold; if
        // old and new are the same tab, it ends up bold.
        tabs.get(current).setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        tabs.get(current).getPaint().setFakeBoldText(false);
        tabs.get(index).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        tabs.get(index).getPaint().setFakeBoldText(true);
        current_index = index;
        // The cast relies on every entry in list being a SaleRacePager, as initData builds it.
        SaleRacePager ppPager = (SaleRacePager) list.get(current_index);
        ppPager.getData(current_index);
    }

    /**
     * 初始化cursor图片的位置
     */
    private void initCursor() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // One third of the screen width, one slot per tab; on a 1080 px screen this is 360.
        lineWidth = wm.getDefaultDisplay().getWidth() / 3;// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Worked example: with a 1080 px screen and lineWidth 360, the offset is (540 - 360) / 2 =
        // 90 px. This shifts the cursor image within its view, separate from the tab animations.
        offset = (screenW / 2 - lineWidth) / 2; // 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置

        // The first tab starts selected, matching current_index 0, so it gets the selected style
        // before any page change.
        tabs.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP,16);//第一个导航设置为粗体
        tabs.get(0).getPaint().setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_back_frame:
                finish();
                break;
            case R.id.tv_today_race:
                // The cursor, tab styling and data load are left to the page-change listener; this
                // only sets the page.
                raceViewPager.setCurrentItem(0);
                break;
            case R.id.tv_month_race:
                raceViewPager.setCurrentItem(1);
                break;
            case R.id.tv_whole_race:
                raceViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }

    }

}
