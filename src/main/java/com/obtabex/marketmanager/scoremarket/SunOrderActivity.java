/*
 * Shows two tabs of shared prize posts in a LazyViewPager: page 0 lists all posts and page 1 the
 * user's own. A sliding cursor image sits under the tab buttons, and a comment box floats over
 * both lists. Tab taps and page swipes both go through setCurrentItem, which animates the cursor,
 * sets the title and switches the page. changeKeyBoard, given a row position, toggles the comment
 * box and records that row and the tab in pos and posItem. The submit button reads those two
 * fields to pick the post from the matching fragment's sunOrderlist, and submitComment sends the
 * text through HandleAsync.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.fragment.AllShareOrderListFragment;
import com.obtabex.marketmanager.fragment.MyShareOrderListFragment;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.scoremarket.bean.ShareOrderBean;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单分享列表界面
 */
@SuppressLint("ResourceAsColor")
public class SunOrderActivity extends FragmentActivity implements
        View.OnClickListener {
    @ViewInject(R.id.ib_back)
    ImageButton ib_back;

    
    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.participate_viewpager)
    LazyViewPager participate_viewpager;

    @ViewInject(R.id.btn_all_shareOrderList)
    Button btn_all_shareOrderList;
    @ViewInject(R.id.btn_my_shareOrderList)
    Button btn_my_shareOrderList;
    
    @ViewInject(R.id.participate_cursor)
    ImageView cursor;

    
    /**
     * Index of the page the cursor sits under, 0 or 1. setCurrentItem compares against it to pick
     * the cursor animation and then updates it, and submitComment reads it to choose which list to
     * reload.
     */
    private int currentItem = 0;
    
    /**
     * Cursor geometry set by initCursor: bmpW is half the display width and offset is the left
     * margin before the cursor. On a 1080-pixel display bmpW is 540 and offset is 0.
     */
    private int offset, bmpW;

    private AllShareOrderListFragment allShareOrderListFragment;
    private MyShareOrderListFragment myShareOrderListFragment;

    /**
     * Holds only this activity; the list is handed to TyhcApplication in onCreate.
     */
    private ArrayList<Activity> activits = new ArrayList<Activity>();
    /**
     * Pages in tab order: index 0 is the all-posts fragment and index 1 the user's own.
     * MyPagerAdapter and every setCurrentItem index rely on this order.
     */
    private List<Fragment> pageList = new ArrayList<Fragment>();
    @ViewInject(R.id.lin_comment_box)
    LinearLayout lin_comment_box;
    @ViewInject(R.id.et_comment)
    EditText et_comment;
    @ViewInject(R.id.btn_submit)
    Button btn_submit;

    @ViewInject(R.id.ib_share_order)
    ImageButton ib_share_order;

    @ViewInject(R.id.participate_lin_orange_line)
    LinearLayout participate_lin_orange_line;

    /**
     * One progress dialog reused for every comment request: shown before the request and dismissed
     * in parse.
     */
    private SweetAlertDialog sweet;
    /**
     * Row index last passed to changeKeyBoard; posItem keeps the tab that was showing at that
     * moment, so the submit button reads the list of that tab even if the user switched tabs
     * since.
     */
    private int pos;
    private int posItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particpate_record);
        // Injection must come before initView and initCursor, which both use the injected views.
        ViewUtils.inject(this);
        activits.add(this);
        TyhcApplication.getInstance().setActivity(activits);

        sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        Constant.setStateBarColor(this, R.color.nav_color);
        initView();
        initCursor();
    }

    private void initView() {
        btn_all_shareOrderList.setOnClickListener(this);
        btn_my_shareOrderList.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        ib_share_order.setOnClickListener(this);

        myShareOrderListFragment = new MyShareOrderListFragment();
        allShareOrderListFragment = new AllShareOrderListFragment();
        pageList.add(allShareOrderListFragment);
        pageList.add(myShareOrderListFragment);

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text only shows a toast and leaves the box open; non-empty text closes the
                // box and the keyboard before submitting.
                if (!StringUtil.isEmpty(et_comment.getText().toString())) {
                    lin_comment_box.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // pos was set by changeKeyBoard for the list that was showing then. It must be
                    // a valid index into that tab's sunOrderlist, recorded in posItem, or get throws.
                    if (posItem == 0) {
                        submitComment(allShareOrderListFragment.sunOrderlist
                                .get(pos), et_comment.getText().toString());
                    }else {
                        submitComment(myShareOrderListFragment.sunOrderlist
                                .get(pos), et_comment.getText().toString());
                    }
                } else {
                    Toast.makeText(SunOrderActivity.this, "您还没有输入评论", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        participate_viewpager.setAdapter(adapter);
        participate_viewpager
                .setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {        
                    @Override
                    public void onPageSelected(int position) {
                        // Swipes go through the same method as the tab buttons, so the cursor,
                        // title and currentItem also follow a swipe.
                        setCurrentItem(position);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    /**
     * 键盘的开启与隐藏
     * 
     * @param position
     */
    public void changeKeyBoard(int position) {
        pos = position;
        posItem = currentItem;
        // Acts as a toggle: a call while the box is open closes it and hides the keyboard, but pos
        // and posItem have already been overwritten by then.
        if (lin_comment_box.getVisibility() == View.GONE) {
            lin_comment_box.setVisibility(View.VISIBLE);
            // The field is made focusable and focused first because showSoftInput only opens the
            // keyboard for the view that has focus.
            et_comment.setFocusable(true);
            et_comment.setFocusableInTouchMode(true);
            et_comment.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) et_comment
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_comment, 0);
        } else {
            lin_comment_box.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * 通过做动画设置滚动条的位置
     * 
     * @param index
     */
    public void setCurrentItem(int index) {
        Animation animation = null;
        if (index != currentItem) {
            // one is the cursor's x under tab 1: with offset 0 and bmpW 540, going from tab 0 to 1
            // slides the cursor from x 0 to 540, and going back slides it from 540 to 0.
            int one = offset + bmpW;
            switch (index) {
            case 0:
                if (currentItem == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                }
                break;
            case 1:
                if (currentItem == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                }
                break;
            }
            currentItem = index;
            // setFillAfter keeps the cursor drawn at the animation's end point, since the view
            // itself never moves.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
        if (index == 0){
            tv_title.setText("奖品晒单");
        }else {
            tv_title.setText("我的晒单");
        }
        // Runs even when index equals currentItem, so tapping the current tab still sets the title
        // and the page.
        participate_viewpager.setCurrentItem(index);
    }

    /**
     * 自适应布局修改需要显示的布局页
     */
    public void initCursor() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // bmpW and screenW both read the default display's width, so offset normally works out to
        // 0 and the cursor starts at the left edge.
        bmpW = wm.getDefaultDisplay().getWidth() / 2;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = screenW / 2 - bmpW;

        Matrix matrix = new Matrix();
        // The image matrix shifts the cursor image by offset so it sits under tab 0 before any
        // animation runs.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * viewpager对应的数据适配器
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Pages come straight from pageList, so getItem returns the same two fragment
            // instances on every call.
            return pageList.get(i);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            break;
        case R.id.ib_share_order:
            // Opens the lottery-win list with its label under the extra key "lotorryRecord", then
            // finishes this screen so back does not return here.
            Intent intent = new Intent(this, LotterySuccessListActivity.class);
            intent.putExtra("lotorryRecord", "中奖记录");
            startActivity(intent);
            finish();
            break;
        case R.id.btn_all_shareOrderList:
            setCurrentItem(0);
            break;
        case R.id.btn_my_shareOrderList:
            setCurrentItem(1);
            break;
        default:
            break;
        }

    }
    
    
    /**
     * 评论提交
     */
    public void submitComment(final ShareOrderBean orderBean, final String comment) {
        // Without a logged-in user the login screen opens and no request is sent; the box is
        // already hidden, but the text stays in et_comment.
        if (TyhcApplication.userbean == null) {
            Intent intent = new Intent(SunOrderActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            if (!sweet.isShowing()) {
                sweet.show();
            }
            new HandleAsync().excute(new HandleAsync.Listener() {

                @Override
                public void parse(String result) {
                    try {
                        // The spinner is dismissed before anything else so it closes on every
                        // outcome, bad JSON included.
                        if (sweet.isShowing() ) {
                            sweet.dismiss();
                        }
                        if (StringUtil.isEmpty(result)) {
                            Toast.makeText(SunOrderActivity.this, "服务端异常", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 200) {
                                Toast.makeText(SunOrderActivity.this, "评论成功！", Toast.LENGTH_SHORT).show();
                                et_comment.setText("");
                                // Reloads the tab showing when the response arrives by calling
                                // getData(0) on that tab's fragment.
                                if (currentItem == 0) {
                                    allShareOrderListFragment.getData(0);
                                }else {
                                    myShareOrderListFragment.getData(0);
                                }
                            } else {
                                Toast.makeText(SunOrderActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<Pair>();
                    // Sends the form fields uid, sdid and content. getUserId is read when this
                    // runs, so userbean must still be set then.
                    paras.add(new Pair("uid", TyhcApplication.userbean.getUserId() + ""));
                    paras.add(new Pair("sdid", orderBean.getSd_id() + ""));
                    paras.add(new Pair("content",comment));
                    return HttpEntity.doPostLocal("index.php?r=pshaidan/comment", paras);
                }
            });
        }
    }
}
