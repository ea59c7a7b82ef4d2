/*
 * Builds a two-tab screen whose pager shows a sale race page and a shop race page, with a cursor
 * image and bold tab text marking the selected tab. initView inflates the layout and finds the two
 * tab labels and the pager, so it must run before initData. initData builds both child pages,
 * wires the adapter and listeners, then calls initData on each child. A change of page goes
 * through changePage, which slides the cursor between columns and records current_index.
 */
package com.obtabex.marketmanager.home;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.base.BasePage2;
import com.obtabex.marketmanager.fragment.ShowSaleRacePager;
import com.obtabex.marketmanager.fragment.ShowShopRacePager;
import com.obtabex.marketmanager.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * description: race page with a sale tab and a shop tab
 */

public class RacePage extends BasePage implements View.OnClickListener{
//    top switchPage
    private TextView tv_shop_race;
    private TextView tv_sale_race;
    private View rootView;

    private LazyViewPager myViewPager;
    private ImageView cursor;
    /**
     * Must stay equal to the number of entries added to fragments and tabs, because the adapter
     * reports it as the page count and the cursor width divides the screen by it.
     */
    private static final int TAB_COUNT = 2;
    // add Fragment list
    private List<BasePage2> fragments;
    // add tab
    private List<TextView> tabs;
    // currently selected tab
    public int current_index = 0;
    // initial cursor offset
    private static int offset = 0;
    // sub one item width
    private static int lineWidth = 0;

    /**
     * Public so other code can reach the child pages; both stay null until initData runs.
     */
    public ShowSaleRacePager saleRacePager;
    public ShowShopRacePager shopRacePager;


    public RacePage(Context ct)
    {
        super(ct);
    }

//    first create
    @Override
    public View initView(LayoutInflater inflater) {
        Log.i("IMG","race");
        rootView = View.inflate(ct, R.layout.layout_race_page, null);
        tv_sale_race = (TextView) rootView.findViewById(R.id.tv_sale_race);
        tv_shop_race = (TextView) rootView.findViewById(R.id.tv_shop_race);


//        init custom scroll ViewPager
        myViewPager = (LazyViewPager) rootView.findViewById(R.id.raceViewPager);
        Log.i("IMG", "race2");

        return rootView;
    }

    // top tab
    private void initCursor()
    {
        // Reads tabs.get(0), so this can only run after initViewPager has filled tabs.
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
        lineWidth = wm.getDefaultDisplay().getWidth() / TAB_COUNT;
//      screen width
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Set position
        int screenW = dm.widthPixels;// screen width
        int one = screenW / TAB_COUNT;// set pager width

        // Each tab column is half the display width; e.g. a 1080 px display gives lineWidth 540,
        // and when widthPixels also reads 1080 the offset is (540 - 540) / 2 = 0, so the cursor
        // starts flush left.
        offset = (one - lineWidth) / TAB_COUNT;// set pager offset
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// Set initialization square position
        // The first tab starts selected, at 18 sp and fake bold, which is the same styling
        // changePage gives a newly chosen tab.
        tabs.get(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tabs.get(0).getPaint().setFakeBoldText(true);
    }

//   init data
    @Override
    public void initData() {
        // The child pages exist only after initViewPager, so it must come before the loop that
        // initialises them.
        initViewPager();
        for (int i = 0; i < fragments.size(); i++)
        {
            fragments.get(i).initData();
        }
    }

    private void initViewPager()
    {
        // List order sets page position: index 0 is the sale page and index 1 the shop page, and
        // changePage and onClick rely on that pairing.
        fragments = new ArrayList<BasePage2>();
        shopRacePager = new ShowShopRacePager(ct);
        saleRacePager = new ShowSaleRacePager(ct);
        fragments.add(saleRacePager);
        fragments.add(shopRacePager);
        tabs = new ArrayList<TextView>();
        tv_shop_race.setOnClickListener(this);
        tv_sale_race.setOnClickListener(this);
        tabs.add(tv_sale_race);
        tabs.add(tv_shop_race);

        // initCursor runs only while cursor is null; lineWidth and offset are static, so their
        // values are shared by every RacePage.
        if (cursor == null)
            initCursor();

        myViewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are keyed by their root view, so removal and isViewFromObject both work on
                // that same view object.
                container.removeView(fragments.get(position).getRootView());
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Index 0 puts the page at the front of the container's children, and the same
                // view is returned as the page key.
                container.addView(fragments.get(position).getRootView(), 0);
                return fragments.get(position).getRootView();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return TAB_COUNT;
            }
        });

        myViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            int one = lineWidth;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // current_index still holds the old page here, so the cursor animates from the old
                // column to the newly selected one.
                changePage(index, current_index);
            }
        });
        // Keeps parent views from intercepting drags on the pager
        myViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_MOVE:
                        myViewPager.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        myViewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning true marks every event this listener receives as consumed.
                return true;
            }
        });

    }

    public void changePage(int index, int current)
    {
        // Start and end x are column multiples of lineWidth; with lineWidth 540, moving from tab 0
        // to tab 1 slides the cursor from 0 to 540 px.
        Animation animation = new TranslateAnimation(lineWidth * current, lineWidth * index, 0, 0);
        // Keeps the cursor at its end position after the 300 ms animation instead of letting it
        // snap back.
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
        tabs.get(current).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tabs.get(current).getPaint().setFakeBoldText(false);
        tabs.get(index).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tabs.get(index).getPaint().setFakeBoldText(true);

        // Updated last so the next call starts its animation from this column.
        current_index = index;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_sale_race:
                // Shows page 0, then calls the sale pager's own changePage with its current_index
                // and column 0.
                myViewPager.setCurrentItem(0);
                saleRacePager.changePage(saleRacePager.current_index, 0);
                break;
            case R.id.tv_shop_race:
                // Same steps for page 1, using the shop pager's current_index.
                myViewPager.setCurrentItem(1);
                shopRacePager.changePage(shopRacePager.current_index, 0);
                break;
        }
    }
}
