/*
 * Builds the app's main home screen: a LazyViewPager holding four BasePage screens, switched by a
 * bottom RadioGroup, together with the host activity's shared title bar. initView must run first:
 * it registers with EventBus, inflates the layout and fills list in the order home, new goods,
 * market, my info. initData then calls initViewPager, which finds the title bar views, binds
 * HomePageAdapter, keeps the tabs and pages in step, and checks the starting tab before each
 * page's own initData runs. The other methods set the title bar, load the cart count badge, and
 * route users by account type.
 */
package com.obtabex.marketmanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.ChildShopInfoActivity;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ShopCenterActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.BeiyongmoActivity;
import com.obtabex.marketmanager.activity.RealnameAuthenticationActivity;
import com.obtabex.marketmanager.base.BaseFragment;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.home.GoldMarketPage;
import com.obtabex.marketmanager.home.MyInfoPage;
import com.obtabex.marketmanager.home.NewGoodPager;
import com.obtabex.marketmanager.home.NewHomePage;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.ShopCartActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.LazyViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    /**
     * Title bar views are looked up in the host Activity's layout by initTitleBar, not in this
     * fragment's view, so they are null until initViewPager has run.
     */
    private ImageView top_left_btn;
    private RelativeLayout parent_top_banner;
    private ImageView right_img;
    private Button top_right_btn;
    private TextView label;
    private TextView tv_buycount;
    private ImageView right_frame_img;// 购物车图标
    public FrameLayout backFrame;
    public FrameLayout frame_shopcart;// 加入购物车的按钮

    private RadioButton sy_btn;
    private RadioButton cp_btn;
    private RadioButton wd_btn;
    private RadioButton gd_btn;

    private View view;
    /**
     * Static, so other classes can reach the pager and tab group without a fragment reference;
     * each new instance's initView overwrites them.
     */
    public static LazyViewPager viewpager;
    public static RadioGroup main_radio;
    public HomePageAdapter adapter;

    /**
     * Seeds the first main_radio.check in initViewPager; the tab listener never writes it back, so
     * it stays the home tab.
     */
    private int checkedId = R.id.rb_function;

    private TyhcApplication mInstance;

    /**
     * Copied from the application object in initView.
     */
    private int default_pager = 0;
    public GoldMarketPage marketPage;
    public NewHomePage newHomePage;
    public NewGoodPager newGoodPager;
    /**
     * Read from the host activity's launch intent extra "tag" in initView.
     */
    public String tag;
    public MyInfoPage iMyInfoPage;

    /** 本地集合 */
    public List<BasePage> list = new ArrayList<>();
    /**
     * Progress spinner shown while the login/topinfo request runs and dismissed when its result is
     * parsed.
     */
    public SweetAlertDialog sweet;

    @Override
    public View initView(LayoutInflater inflater) {
        EventBus.getDefault().register(this);
        mInstance = (TyhcApplication) ((MainActivity) ct).getApplication();
        default_pager = mInstance.getDefault_pager();
        tag = ((MainActivity) ct).getIntent().getStringExtra("tag");

        view = inflater.inflate(R.layout.frag_home, null);
        viewpager = (LazyViewPager) view.findViewById(R.id.viewpager);
        main_radio = (RadioGroup) view.findViewById(R.id.main_radio);

        sweet = new SweetAlertDialog( ct, SweetAlertDialog.PROGRESS_TYPE );
        newGoodPager = new NewGoodPager( ct );
        iMyInfoPage = new MyInfoPage( ct );
        marketPage = new GoldMarketPage( ct );
        newHomePage = new NewHomePage( ct );

        list.add(newHomePage);
        list.add(newGoodPager);
        list.add(marketPage);
        list.add(iMyInfoPage);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so EventBus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister( this  );
    }

    // 监听新消息
    public void onEvent ( MessageEvent event ){
        Message msg = event.getMessage();
        ConversationType convType = msg.getTargetType();
        if( convType == ConversationType.group ){

        }else{
            //个人聊天信息
        }

    }

    //加载头部
    private void initTitleBar() {
        // All these lookups go through the Activity, so ct must be an Activity whose layout
        // contains these ids.
        backFrame = (FrameLayout) ((Activity) ct).findViewById(R.id.parent_back_frame);
        top_left_btn = (ImageView) ((Activity) ct).findViewById(R.id.parent_back);
        right_img = (ImageView) ((Activity) ct).findViewById(R.id.parent_right_img);
        top_right_btn = (Button) ((Activity) ct).findViewById(R.id.parent_right_btn);
        label = (TextView) ((Activity) ct).findViewById(R.id.parent_top_label);
        frame_shopcart = (FrameLayout) ((Activity) ct).findViewById(R.id.frame_shopcart);
        parent_top_banner = (RelativeLayout) ((Activity) ct).findViewById(R.id.parent_top_banner);
        right_frame_img = (ImageView) ((Activity) ct).findViewById(R.id.brand_shopping_iv);
        tv_buycount = (TextView) ((Activity) ct).findViewById( R.id.tv_bottom_brand_buycount );

        // 初始化底部
        cp_btn = (RadioButton) this.view.findViewById(R.id.rb_shop);
        wd_btn = (RadioButton) this.view.findViewById(R.id.rb_info_center);
        sy_btn = (RadioButton) this.view.findViewById(R.id.rb_function);
        gd_btn = (RadioButton) this.view.findViewById(R.id.rb_more);

        top_right_btn.setText("全部产品");
        // Logged-out users are sent to LoginActivity with from=MainActivity so the login screen
        // knows the caller; logged-in users go to BeiyongmoActivity.
        top_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    intent.setClass(ct, BeiyongmoActivity.class);
                    ct.startActivity(intent);
                }
            }
        });
        // 设置购物车为不可见
        setShopCartVisible(View.INVISIBLE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // initViewPager must come first so the adapter and tab listeners exist before pages load;
        // pages then load in list order.
        initViewPager();
        for( int i = 0; i < list.size(); i++) {
            BasePage page = list.get(i);
            page.initData();
        }
    }

    /** 设置购物车 显示状态*/
    public void getShopcartNum(){
        onResume();
        // With no signed-in user the badge count is reset to 0 and hidden without any network
        // call.
        if( TyhcApplication.userbean == null ){
            Constant.buyNum = 0;
            tv_buycount.setVisibility( View.GONE );
        }else{
            // getResult makes the POST with the user's id and parse receives its body; the shared
            // Constant.buyNum is updated together with the badge.
            new HandleAsync().excute( new HandleAsync.Listener() {
                @Override
                public void parse(String result) {
                    // An empty response leaves the badge and count unchanged.
                    if (StringUtil.isNullOrEmpty(result)) {
                    } else {
                        try {
                            // Only bodies containing "quantity" are parsed. Example:
                            // {"quantity":3} sets buyNum to 3 and shows "3"; {"quantity":0} resets
                            // buyNum to 0 and hides the badge.
                            if (result.contains("quantity")) {

                                int num = new JSONObject(result).getInt("quantity");
                                if (num != 0) {
                                    Constant.buyNum = num ;
                                    tv_buycount.setText( num + "" );
                                    tv_buycount.setVisibility( View.VISIBLE );
                                }else{
                                    Constant.buyNum = 0;
                                    tv_buycount.setVisibility( View.GONE );
                                }
                            }
                        }catch ( Exception e ){
                            // Malformed JSON is only logged, so the badge keeps its previous
                            // state.
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<Pair>();
                    paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
                    String result = HttpEntity.doPostLocal( "index.php?r=addshopcart/getshopcartnum" , paras );
                    return result;
                }
            } );
        }
    }

    private void initViewPager() {
        // Title bar and tab views must be found before the tab listener below, which uses them,
        // can fire.
        initTitleBar();
        adapter = new HomePageAdapter(ct, list);
        viewpager.setAdapter(adapter);
        viewpager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a move the pager asks its parents not to intercept the gesture; a cancel
                // gives interception back. Returning true reports every event as consumed by this
                // listener.
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    viewpager.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    viewpager.requestDisallowInterceptTouchEvent(false);
                    break;
                }
                return true;
            }
        });
        viewpager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) main_radio.getChildAt(position)).setChecked(true);
                System.out.println("第 " + position + "被选中");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            @SuppressLint("NewApi")
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The parameter shadows the checkedId field. Each case picks the page without
                // animation, swaps the top drawable of all four buttons to mark the chosen tab,
                // and sets title bar state for that page.
                switch (checkedId) {
                case R.id.rb_function:
                    // The home page is refreshed before it is shown, and the shared title bar is
                    // hidden for it.
                    newHomePage.refresh();
                    setNavVisible( false );
                    viewpager.setCurrentItem(0, false);
                    cp_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.cpb, 0, 0);
                    wd_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.wdb, 0, 0);
                    sy_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.syax, 0, 0);
                    gd_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.sja, 0, 0);
                    break;
                case R.id.rb_shop:
                    // Only the new goods tab shows the title bar, with its own label, background
                    // colour resource and white text.
                    setNavVisible(true);
                    viewpager.setCurrentItem(1, false);
                    cp_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.cpax, 0, 0);
                    wd_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.wdb, 0, 0);
                    sy_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.sy, 0, 0);
                    gd_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.sja, 0, 0);
                    setLabel("备用膜");
                    parent_top_banner.setBackgroundColor(ct.getResources()
                            .getColor(R.color.top_lanse));
                    label.setTextColor(ct.getResources().getColor(
                            R.color.white));
                    top_right_btn.setTextColor(ct.getResources().getColor(
                            R.color.white));
                    // The left button stays hidden in every branch; for 门店 or 商家 users it still
                    // gets the shop center icon and a click handler that opens ShopCenterActivity,
                    // or login if the user has signed out since.
                    if (TyhcApplication.userbean == null) {
                        setTopLeftImg(View.GONE);
                    } else {
                        String user_type = TyhcApplication.userbean.getUser_type();
                        if ("门店".equals(user_type) || "商家".equals(user_type)) {
                            setTopLeftImg(View.GONE, R.drawable.icon_shopcenter, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (TyhcApplication.userbean == null) {
                                        Intent it = new Intent(ct, LoginActivity.class);
                                        startActivity(it);
                                        return;
                                    } else {
                                        Intent intent = new Intent(ct, ShopCenterActivity.class);
                                        ct.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            // A null listener leaves any handler set earlier on the left button in
                            // place.
                            setTopLeftImg(View.GONE, R.drawable.icon_shopcenter, null);
                        }
                    }
                    setTopRightVisible(View.INVISIBLE);
                    // Flag 1 sets the normal cart icon; visibility GONE keeps the cart hidden
                    // while its listener is attached.
                    setShopCartParams(1, View.GONE, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The user is read again at click time because sign-in state can
                            // change after the tab was chosen.
                            if (TyhcApplication.userbean == null) {
                                Intent it = new Intent(ct, LoginActivity.class);
                                startActivity(it);
                                return;
                            }
                            String user_type = TyhcApplication.userbean.getUser_type();
                            // 商家 and 门店 users get an informational dialog instead of an order
                            // screen; any other signed-in type gets a short toast.
                            if ("商家".equals(user_type) || "门店".equals(user_type)) {
                                Dialog_Utils.pumpDialog(ct,"温馨提示","抱歉，会员版无法为您提供在线下单服务，请您前往商家版购买。",
                                        "我知道了");
                            } else {
                                Toast.makeText(ct, "您还不是商家或门店身份", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                case R.id.rb_info_center:{
                    setNavVisible( false );
                    viewpager.setCurrentItem( 3 , false);
                    cp_btn.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, R.drawable.cpa, 0, 0);
                    wd_btn.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, R.drawable.wdax, 0, 0);
                    sy_btn.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, R.drawable.sy, 0, 0);
                    gd_btn.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, R.drawable.sjb, 0, 0);
                    // The my info page is at index 3 and is refreshed each time its tab is chosen.
                    iMyInfoPage.refresh();
                    if( TyhcApplication.userbean != null  ){

                    }
                    break; }
                case R.id.rb_more:
                    setNavVisible( false );
                    // The rb_more tab shows list index 2, the market page, and refreshes it.
                    viewpager.setCurrentItem(2, false);
                    sy_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.sy, 0, 0);
                    cp_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.cpa, 0, 0);
                    wd_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.wdb, 0, 0);
                    gd_btn.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.sjax, 0, 0);
                    marketPage.refresh();
                    break;
                }
            }
        });

        // Runs after the listener is attached, so when this changes the selection the listener
        // sets up the title bar and page for the starting tab.
        main_radio.check(checkedId);
    }

    /**
     * Checks the application's isLogin flag rather than userbean; the intent is built with the
     * application context but started from the Activity.
     */
    void enterShopping(){
        if(!mInstance.isLogin) {
            Intent it = new Intent(ct.getApplicationContext(), LoginActivity.class);
            ((Activity) ct).startActivity(it);
        } else {
            Intent it = new Intent(ct.getApplicationContext(), ShopCartActivity.class);
            ((Activity) ct).startActivity(it);
        }
    }

    // 设置导航栏是否可见
    public void setNavVisible(boolean isVisible) {
        if (isVisible) {
            parent_top_banner.setVisibility(View.VISIBLE);
        } else {
            parent_top_banner.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the right image's background; a null listener keeps whatever click handler it already
     * had.
     */
    protected void setTopRightImg(int visibility, int drawimg,
            View.OnClickListener listener) {
        right_img.setVisibility(visibility);
        right_img.setBackgroundResource(drawimg);
        if (listener != null) {
            right_img.setOnClickListener(listener);
        }
    }

    public void setTopRightVisible(int visibility) {
        right_img.setVisibility(visibility);
    }

    /**
     * Same rule as setTopRightImg: visibility and image are always set, the listener only when
     * non-null.
     */
    protected void setTopLeftImg(int visibility, int drawimg,
            View.OnClickListener listener) {
        top_left_btn.setVisibility(visibility);
        top_left_btn.setImageResource(drawimg);
        if (listener != null) {
            top_left_btn.setOnClickListener(listener);
        }
    }

    protected void setTopLeftImg(int visibility) {
        top_left_btn.setVisibility(visibility);
    }

    protected void setShopCartVisible(int visibility) {
        frame_shopcart.setVisibility(visibility);
    }

    /**
     * Flag 2 hides the cart as INVISIBLE whatever visibility is passed; flag 1 applies icon,
     * visibility and listener; any other flag changes nothing.
     */
    protected void setShopCartParams(int flag, int visibility,
            View.OnClickListener listener) {
        if (flag == 2) {// 表示不可点击
            frame_shopcart.setVisibility(View.INVISIBLE);
        } else if (flag == 1) {
            right_frame_img.setImageResource(R.drawable.shopcart_normal);
            frame_shopcart.setVisibility(visibility);
            if (listener != null) {
                frame_shopcart.setOnClickListener(listener);
            }
        }
    }

    /**
     * Only the first argument is used; an empty call throws before the try. Text that parses as an
     * int is used as a string resource id, so setLabel("备用膜") fails to parse and is shown as is,
     * while "123" is tried as a resource id and, if no such resource exists, the exception is
     * caught and "123" is shown.
     */
    protected void setLabel(Object... objs) {
        Object obj = objs[0];
        try {
            int StringId = Integer.parseInt(obj.toString());
            label.setText(StringId);
        } catch (Exception e) {
            label.setText(obj.toString());
        }
    }

    /**
     * Static nested class with no reference to the fragment; pages are created once and their root
     * views are added and removed as the pager needs them.
     */
    public static class HomePageAdapter extends PagerAdapter {

        private Context ct;
        private List<BasePage> list;

        public HomePageAdapter(Context ct, List<BasePage> list) {
            this.ct = ct;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view itself as the key, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((LazyViewPager) container).removeView(list.get(position).getRootView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((LazyViewPager) container).addView(list.get(position).getRootView(), 0);
            return list.get(position).getRootView();
        }
    }

    /** 实名验证 */
    private void NewGoodPage_RefreshShop() {
        // Requires a signed-in user: userbean is dereferenced here and again inside getResult.
        String user_type = TyhcApplication.userbean.getUser_type();
        // 商家 and 门店 users go straight to the shop center without a network call.
        if ("商家".equals(user_type) || "门店".equals(user_type)) {
            Intent intent = new Intent( ct , ShopCenterActivity.class);
            ct.startActivity(intent);
        } else {
            if( !sweet.isShowing() && sweet != null ){
                sweet.show();
            }
            new HandleAsync().excute( new HandleAsync.Listener() {
                @Override
                public void parse(String result) {
                    if( sweet.isShowing() ){
                        sweet.dismiss();
                    }
                    // The spinner is dismissed before any outcome so it never stays up after a
                    // response arrives.
                    if (StringUtil.isNullOrEmpty(result)) {
                        Toast.makeText( ct, "数据获取失败！", Toast.LENGTH_SHORT).show();
                    }else {
                        try {
                            JSONObject json = new JSONObject( result );
                            // Only state 1 carries data. Example:
                            // {"state":1,"data":{"Apply_State":-2,"user_type":"会员"}} reaches
                            // NewGood_ApplyState and shows the rejection dialog; any other state
                            // shows the server's message as a toast.
                            if( json.getInt( "state" ) == 1 ){
                                JSONObject data = json.getJSONObject( "data" );
                                int applyState = data.getInt( "Apply_State" );
                                String user_type = data.getString( "user_type" );
                                // 用弹窗提示是否前往实名认证
                                NewGood_ApplyState(applyState, user_type);
                            }else{
                                String message = json.getString( "message" );
                                Toast.makeText( ct, "" + message , Toast.LENGTH_SHORT).show();
                            }
                        }catch ( Exception e ){
                            // Missing keys or bad JSON are only logged; the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<Pair>();
                    paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() + ""));
                    String result = HttpEntity.doPostLocal( "index.php?r=login/topinfo" , paras );
                    return result;
                }
            } );
        }
    }

    /**
     * Routes by account type: 门店 or 商家 open the shop center, 会员 or an empty type depend on the
     * verification state, 子店 opens its own shop info, and any other type gets a dialog asking for
     * a merchant account.
     */
    public void NewGood_ApplyState( int apply_state , String user_type ){
        if ("门店".equals(user_type) || "商家".equals(user_type)) {
            Intent intent = new Intent( ct , ShopCenterActivity.class);
            ct.startActivity(intent);
        } else if ("会员".equals(user_type) || TextUtils.isEmpty(user_type)) {
            // State 1 means under review and shows an info dialog; -2 means rejected and offers to
            // reapply; any other state shows nothing.
            if (apply_state == 1) {
                Dialog_Utils.pumpDialog(ct, "温馨提示", "您的实名验证信息正在审核中",
                        "我知道了");
            } else if (apply_state == -2) {
                // Final so the click listeners below can capture it and dismiss it; both buttons
                // close the dialog before anything else.
                final Dialog dialog = Custom_dialog.pumpDialog(ct,
                        "温馨提示",
                        "感谢您对护屏侠的信任，您的实名验证信息审核未通过，请确保上传图片清晰，身份证号填写正确",
                        "取消", "重新申请");
                Custom_dialog.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Reapplying opens RealnameAuthenticationActivity after the dialog is
                        // closed.
                        Intent intent = new Intent( ct , RealnameAuthenticationActivity.class);
                        ct.startActivity(intent);
                    }
                });
                Custom_dialog.setCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } else if ("子店".equals(user_type)) {
            Intent intent = new Intent( ct , ChildShopInfoActivity.class);
            // The "from" extra tells ChildShopInfoActivity the user is viewing their own branch
            // shop.
            intent.putExtra("from", "查看自己的子店信息");
            ct.startActivity(intent);

        } else {
            Dialog_Utils.pumpDialog(ct, "Sorry", "请使用商家账号登录", "好哒");
        }
    }


}
