package com.obtabex.marketmanager.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtabex.marketmanager.ApplyChildShopActivity;
import com.obtabex.marketmanager.ChildShopInfoActivity;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.NotificationCenterActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ScreenTestActivity;
import com.obtabex.marketmanager.SelectApplyShopTypeActivity;
import com.obtabex.marketmanager.ShopCenterActivity;
import com.obtabex.marketmanager.ShowSaleRaceListActivity;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.SelectMoServiceActivity;
import com.obtabex.marketmanager.activity.ViewPagerGalleryActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.bean.AgentBean;
import com.obtabex.marketmanager.bean.UserBean;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.AdBoardUtil;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.FocusedTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FunctionPage extends BasePage implements
        BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private TextView msgNum_txt, msg_txt, sys_txt;
    private ImageLoader imageloader;
    private TyhcApplication mInstance;
    private CustomProgressDialog pd;
    private AdBoardUtil adTools;
    private CycleViewPager cycleViewPager;
    private RelativeLayout function_title, list_tilte;
    public BGARefreshLayout mRefreshLayout;
    List<Conversation> convList;

    private View rootView, view;
    LinearLayout show_game_pic;
    private List<String> imgList = new ArrayList<>();
    private TextView ib_scan, ib_news,
            my_shop, tv_myfriend,
            tv_help_center, sign, tv_goToRaceList, tv_GoToGame,
            show_guarantee, tv_apply_repair, tv_news_count, tv_apply_repair_count,
            tv_chat_unread_count, tv_smwx, tv_qglb;
    public UserBean userbean;
    public ArrayList<AgentBean> agent_list = new ArrayList<>();
    private SparseArray recordSp = new SparseArray(0);
    private int mCurrentfirstVisibleItem = 0;
    public MyAdapter adapter;
    public ShopApplyBroadcast shopApplyBroadcast;
    public ListView show_list;
    SweetAlertDialog sweet;
    private String URL;//公告跳转地址
    private FocusedTextView tv_news;//滚动公告

    public FunctionPage(Context ct) {
        super(ct);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        mInstance = (TyhcApplication) ((Activity) ct).getApplication();
        rootView = View.inflate(ct, R.layout.listview_has_header, null);
        sweet = new SweetAlertDialog(ct, SweetAlertDialog.PROGRESS_TYPE);

        adTools = new AdBoardUtil(ct);
        initChildView();
        adTools.configImageLoader();
        getAdImages();
        getNotice();
        shopApplyBroadcast = new ShopApplyBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.shopapply.change");
        ct.registerReceiver(shopApplyBroadcast, filter);
        return rootView;
    }

    /**
     * 广播，加用户未登录时，可判断是否登陆
     **/
    class ShopApplyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.action.shopapply.change".equals(intent.getAction())) {
                if (TyhcApplication.userbean == null) {
                    ((MainActivity) ct).login2Service();
                } else {
                    NewGoodPage_RefreshShop();
                }
            }
        }

    }

    /**
     * 门店审核申请状态变更，广播已接收，登录后申请门店
     */
    private void getNoticeBundle() {
        Intent intent = ((Activity) ct).getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String state = bundle.getString("state");
                if ("店铺审核申请状态变更".equals(state)) {
                    if (TyhcApplication.userbean == null) {
                        ((MainActivity) ct).login2Service();
                    } else {
                        NewGoodPage_RefreshShop();
                    }
                }
            }
        }
    }

    /**
     * 页面回收时，注销广播
     */
    public void onDestory() {
        if (shopApplyBroadcast != null)
            ((Activity) ct).unregisterReceiver(shopApplyBroadcast);
    }

    @SuppressLint("InflateParams")
    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.rl_refresh_view);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setLoadMoreVisiable(false);
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(ct, false);
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
    }


    private void getAgentRise() {
        new HandleAsync().excute(new HandleAsync.Listener() {

            @Override
            public void parse(String result) {
                try {
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                    JSONObject json = new JSONObject(result);
                    int state = json.getInt("state");
                    int recordCount = json.getInt("recordCount");
                    String msg = json.getString("message");
                    if (state == 1) {
                        agent_list.clear();
                        if (recordCount > 0) {
                            JSONArray Shop = json.getJSONArray("Shop");
                            for (int i = 0; i < Shop.length(); i++) {
                                JSONObject info = (JSONObject) Shop.get(i);
                                AgentBean bean = new AgentBean();
                                bean.setAddress(info.getString("address"));
                                bean.setUsername(info.getString("username"));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(ct, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<>();
                return HttpEntity.doPostLocal("index.php?r=shoplist", paras);
            }
        });
    }

    private void NewGoodPage_RefreshShop() {
        String user_type = TyhcApplication.userbean.getUser_type();
        if ("商家".equals(user_type) || "门店".equals(user_type)) {
            Intent intent = new Intent(ct, ShopCenterActivity.class);
            ct.startActivity(intent);
        } else {
            new HandleAsync().excute(new HandleAsync.Listener() {
                @Override
                public void parse(String result) {
                    if (StringUtil.isNullOrEmpty(result)) {
                        Toast.makeText(ct, "数据获取失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("state") == 1) {
                                JSONObject data = json.getJSONObject("data");
                                int Apply_State = data.getInt("Apply_State");
                                String user_type = data.getString("user_type");
                                int apply_shop = data.getInt("apply_shop");

                                NewGood_ApplyState(Apply_State, user_type, apply_shop);
                            } else {
                                String message = json.getString("message");
                                Toast.makeText(ct,
                                        message + "",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<>();
                    paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() +
                            ""));
                    return HttpEntity
                            .doPostLocal("index.php?r=login/topinfo", paras);
                }
            });
        }
    }

    /**
     * 申请门店界面
     */
    public void NewGood_ApplyState(int apply_state, String user_type, int apply_shop) {
        if ("门店".equals(user_type) || "商家".equals(user_type)) {
            Intent intent = new Intent(ct,
                    ShopCenterActivity.class);
            ct.startActivity(intent);
        } else if ("会员".equals(user_type) || TextUtils.isEmpty(user_type)) {
            if (apply_shop == 0) {
                Intent intent = new Intent(ct, SelectApplyShopTypeActivity.class);
                ct.startActivity(intent);
            } else if (apply_shop == 1) {
                if (apply_state == 1) {
                    Dialog_Utils.pumpDialog(ct, "温馨提示", "您的实名验证信息正在审核中", "我知道了");
                }
            } else {
                Intent it = new Intent(ct, ApplyChildShopActivity.class);
                ct.startActivity(it);
            }
        } else if ("子店".equals(user_type)) {
            Intent intent = new Intent(ct, ChildShopInfoActivity.class);
            intent.putExtra("from", "查看自己的子店信息");
            ct.startActivity(intent);

        } else {
            Dialog_Utils.pumpDialog(ct, "Sorry", "请使用商家账号登录", "好哒");
        }
    }

    private void refreshMainData() {
        if (!TyhcApplication.isLogin) {
            mRefreshLayout.endRefreshing();
            mRefreshLayout.endLoadingMore();
        } else {
            new HandleAsync().excute(new HandleAsync.Listener() {
                @Override
                public void parse(String result) {
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                    if (StringUtil.isNullOrEmpty(result)) {
                        Toast.makeText(ct, "数据获取失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("state") == 1) {
                                JSONObject data = json.getJSONObject("data");
                                data.getInt("Apply_State");
                                String user_type = data.getString("user_type");
                                int signin_num = data.getInt("signin_num");
                                int countdown = data.getInt("countdown");
                                TyhcApplication.userbean.setUser_type(user_type);
                                TyhcApplication.userbean.setNum(signin_num);
                                TyhcApplication.userbean.setAt(countdown);

                                sign.setText("签到" + signin_num + "天");
                                show_guarantee.setText("保修" + countdown + "天");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<>();
                    paras.add(new Pair("userId", TyhcApplication.userbean.getUserId() +
                            ""));
                    return HttpEntity
                            .doPostLocal("index.php?r=login/topinfo", paras);
                }
            });
        }
    }

    public void onResume() {
        loadData();
    }

    public void initChildView() {
        sys_txt = (TextView) rootView.findViewById(R.id.list_scan);
        msg_txt = (TextView) rootView.findViewById(R.id.list_news);
        msgNum_txt = (TextView) rootView.findViewById(R.id.list_news_count);

        show_list = (ListView) rootView.findViewById(R.id.lv_payRecord);
        view = LayoutInflater.from(ct).inflate(R.layout.function_page, null);
        show_list.addHeaderView(view);
        ib_scan = (TextView) view.findViewById(R.id.ib_scan);
        ib_news = (TextView) view.findViewById(R.id.ib_news);
        tv_apply_repair = (TextView) view.findViewById(R.id.tv_apply_repair);
        tv_help_center = (TextView) view.findViewById(R.id.tv_help_center);
        tv_myfriend = (TextView) view.findViewById(R.id.tv_myfriend);
        show_guarantee = (TextView) view.findViewById(R.id.show_guarantee);

        sign = (TextView) view.findViewById(R.id.sign);
        my_shop = (TextView) view.findViewById(R.id.my_shop);
        tv_GoToGame = (TextView) view.findViewById(R.id.tv_GoToGame);
        tv_goToRaceList = (TextView) view.findViewById(R.id.tv_goToRaceList);
        show_game_pic = (LinearLayout) view.findViewById(R.id.show_game_pic);

        tv_news_count = (TextView) view.findViewById(R.id.tv_news_count);
        tv_apply_repair_count = (TextView) view.findViewById(R.id.tv_apply_repair_count);
        tv_chat_unread_count = (TextView) view.findViewById(R.id.tv_chat_unread_count);

        tv_news = (FocusedTextView) view.findViewById(R.id.tv_news);
        cycleViewPager = (CycleViewPager) ((MainActivity) ct)
                .getFragmentManager().findFragmentById(
                        R.id.fragment_cycle_viewpager_content);

        tv_qglb = (TextView) view.findViewById(R.id.tv_qglb);
        tv_smwx = (TextView) view.findViewById(R.id.tv_smwx);
        function_title = (RelativeLayout) view.findViewById(R.id.function_title);
        list_tilte = (RelativeLayout) rootView.findViewById(R.id.list_title);
        tv_qglb.setOnClickListener(this);
        tv_smwx.setOnClickListener(this);
        tv_help_center.setOnClickListener(this);
        sign.setOnClickListener(this);
        tv_myfriend.setOnClickListener(this);
        tv_goToRaceList.setOnClickListener(this);
        show_guarantee.setOnClickListener(this);
        ib_news.setOnClickListener(this);
        tv_apply_repair.setOnClickListener(this);
        tv_GoToGame.setOnClickListener(this);
        show_game_pic.setOnClickListener(this);
        ib_scan.setOnClickListener(this);
        my_shop.setOnClickListener(this);
        sys_txt.setOnClickListener(this);
        msg_txt.setOnClickListener(this);


        userbean = TyhcApplication.userbean;
        adapter = new MyAdapter();
        show_list.setAdapter(adapter);

        loadData();
        initRefreshLayout();
        getAgentRise();
        getNoticeBundle();

        setUpView();
    }

    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    public void setUpView() {
        show_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                ItemRecod itemRecord = null;
                if (firstView != null) {
                    itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (itemRecord == null) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                    // 列表滚动超过 50px 时切换标题栏
                    if (getScrollY() > 50) {
                        list_tilte.setVisibility(View.VISIBLE);
                        function_title.setVisibility(View.GONE);
                    } else {
                        function_title.setVisibility(View.VISIBLE);
                        list_tilte.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public int getScrollY() {
        View c = show_list.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = show_list.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    public void loadData() {
        userbean = TyhcApplication.userbean;
        if (userbean != null) {
            sign.setText("签到" + userbean.getNum() + "天");
            show_guarantee.setText("保修" + userbean.getAt() + "天");
            getNewMessage();
            refresh();
        } else {
            sign.setText("签到0天");
            show_guarantee.setText("保修 0 天");
        }

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return agent_list != null && agent_list.size() > 0 ? agent_list
                    .size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AgentBean agentBean = agent_list.get(position);

            View v = View.inflate(ct, R.layout.agent_rise_item, null);
            TextView address = (TextView) v.findViewById(R.id.address);
            TextView username = (TextView) v.findViewById(R.id.username);
            address.setText(agentBean.getAddress());
            username.setText(agentBean.getUsername());

            return v;
        }

    }

    public void getAdImages() {
        new HandleAsync().excute(new HandleAsync.Listener() {

            @Override
            public void parse(String result) {
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (StringUtil.isNullOrEmpty(result)) {
                    Toast.makeText(ct, "网络异常", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        if (code == 200) {
                            JSONArray data = json.getJSONArray("data");
                            imgList.clear();
                            String img;
                            for (int i = 0; i < data.length(); i++) {
                                img = data.getJSONObject(i).getString("image");
                                imgList.add(img);
                            }

                            adTools.initialize(imgList, cycleViewPager);
                        } else {
                            Toast.makeText(ct, "数据为空", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<>();
                return HttpEntity
                        .doPostLocal("index.php?r=ad/adima",
                                paras);
            }
        });
    }

    @Override
    public void initData() {

    }

    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        refresh();
    }

    public void refresh() {
        refreshMainData();
        getAgentRise();
        getAdImages();
        getNotice();
        getNewMessage();
        getAfterSellNotice();
    }

    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    }

    public void getNewMessage() {
        if (TyhcApplication.userbean != null) {
            new HandleAsync().excute(new HandleAsync.Listener() {

                @Override
                public void parse(String result) {
                    if (!StringUtil.isNullOrEmpty(result)) {
                        try {
                            if (result.contains("code")) {
                                int code = new JSONObject(result).getInt("code");
                                if (code == 200) {
                                    tv_news_count.setVisibility(View.VISIBLE);
                                    msgNum_txt.setVisibility(View.VISIBLE);
                                } else {
                                    tv_news_count.setVisibility(View.GONE);
                                    msgNum_txt.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<>();
                    paras.add(new Pair("id", TyhcApplication.userbean.getUserId()
                            + ""));
                    return HttpEntity.doPostLocal("index.php?r=nmsg/is", paras);
                }
            });
        }
    }

    /**
     * 获取未读消息数量
     */
    public void getNewMsgNumber() {
        Constant.unReadCount = 0;
        List<Conversation> convList = JMessageClient.getConversationList();
        if (convList != null) {
            for (int i = 0; i < convList.size(); i++) {
                if (convList.get(i).getType() != ConversationType.group) {
                    if (convList.get(i).getUnReadMsgCnt() > 0) {
                        Constant.unReadCount += convList.get(i).getUnReadMsgCnt();
                    }
                }
            }

            if (Constant.unReadCount > 0 && tv_chat_unread_count != null) {
                tv_chat_unread_count.setVisibility(View.VISIBLE);
                tv_chat_unread_count.setText("" + Constant.unReadCount);
            } else {
                tv_chat_unread_count.setVisibility(View.GONE);
            }
        }
    }

    public void getAfterSellNotice() {
        if (TyhcApplication.userbean != null) {
            if (JMessageClient.getMyInfo() != null) {
                getNewMsgNumber();
            }
            new HandleAsync().excute(new HandleAsync.Listener() {
                @Override
                public void parse(String result) {
                    if (!StringUtil.isNullOrEmpty(result)) {
                        try {
                            int code = new JSONObject(result).getInt("code");
                            if (code == 200) {
                                tv_apply_repair_count.setVisibility(View.VISIBLE);
                                tv_apply_repair_count.setText("1");
                            } else {
                                tv_apply_repair_count.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<>();
                    paras.add(new Pair("id", TyhcApplication.userbean.getUserId() + ""));
                    return HttpEntity.doPostLocal("index.php?r=nmsg/iscs", paras);
                }
            });
        }


    }


    /**
     * 获取公告信息
     */
    private void getNotice() {
        new HandleAsync().excute(new HandleAsync.Listener() {
            private String message;
            private int code;
            @Override
            public void parse(String result) {
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (!StringUtil.isNullOrEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray data = json.getJSONArray("data");
                        code = json.getInt("code");
                        if (code == 200) {
                            tv_news.setText(data.getJSONObject(0).getString("create_time") + " "
                                    + data.getJSONObject(0).getString("title"));
                            URL = data.getJSONObject(0).getString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public String getResult() {
                List<Pair> paras = new ArrayList<Pair>();
                return HttpEntity.doPostLocal("index.php?r=ad/admes", paras);
            }
        });
    }

    public void pdDismiss() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
            Log.d("TAG", "进度条消失!!");
        }
    }
    public void pumpScanDialog() {
        View view = View.inflate(ct, R.layout.scan_input_invitecode, null);
        final Dialog dialog = new Dialog(ct, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.dimAmount = 0.3f;
        wl.gravity = Gravity.CENTER;
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setAttributes(wl);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        final EditText invite_code_edit = (EditText) view.findViewById(R.id.invite_code_edit);
        TextView confirm = (TextView) view.findViewById(R.id.confirm_text);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invite_code = invite_code_edit.getText().toString();
                if (TextUtils.isEmpty(invite_code)) {
                    Toast.makeText(ct, "您需要填写购买贴膜的授权零售店身份码方可成功激活", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    submitInviteCode(invite_code);
                }
            }

        });

    }

    private void submitInviteCode(final String invite_code) {
        new HandleAsync().excute(new HandleAsync.Listener() {
            private String message;
            private int state;
            private String uid;

            @Override
            public void parse(String result) {
                if (!StringUtil.isNullOrEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        state = json.getInt("state");
                        if (state == 1) {
                            uid = json.getString("uid");
                            final Dialog dialog = Custom_dialog.pumpConfirmDialog(ct, "您的邀请码填写正确", "用需要保修的手机扫描贴膜上的二维码才可以成功激活保修服务哦~", "现在去扫");
                            Custom_dialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (ct instanceof MainActivity) {
                                        System.out.println("uid = " + uid);
                                        ((MainActivity) ct).scan(uid);
                                    }
                                }
                            });
                        } else {
                            String message = json.getString("message");
                            Dialog_Utils.pumpDialog(ct, "温馨提示", message, "确认");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public String getResult() {
                List<Pair> paras = new ArrayList<Pair>();
                paras.add(new Pair("invite_num", invite_code + ""));
                return HttpEntity.doPostLocal("index.php?r=invite/index", paras);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_scan://扫一扫
                if (!TyhcApplication.isLogin) {
                    Intent it = new Intent(ct, LoginActivity.class);
                    it.putExtra("from", "MainActivity");
                    ct.startActivity(it);
                    return;
                }
                Intent intent = new Intent(ct, ScreenTestActivity.class);
                ct.startActivity(intent);
                break;
            case R.id.ib_news://消息
                if (TyhcApplication.userbean == null || !TyhcApplication.isLogin) {
                    Intent it = new Intent(ct, LoginActivity.class);
                    ct.startActivity(it);
                } else {
                    tv_news_count.setVisibility(View.GONE);
                    msgNum_txt.setVisibility(View.GONE);
                    Intent intent1 = new Intent(ct, NotificationCenterActivity.class);
                    ct.startActivity(intent1);
                }
                break;
            case R.id.show_game_pic://跳转到最新公告
                Intent intent2 = new Intent(ct, WebClientActivity.class);
                intent2.putExtra("url", URL);
                intent2.putExtra("webTag", "最新公告");
                ct.startActivity(intent2);
                break;
            case R.id.tv_apply_repair://申请售后客服
                if (TyhcApplication.userbean != null && TyhcApplication.isLogin) {
                    Dialog_Utils.comitOKorCancel(ct, "提示", "“3.0产品”部分城市20公里内免费上门换屏哦，详情电4000000000", tv_apply_repair_count);
                } else {
                    Intent it = new Intent(ct, LoginActivity.class);
                    ct.startActivity(it);
                }
                break;
            case R.id.show_guarantee://保修详情
                if (!TyhcApplication.isLogin) {
                    Intent it = new Intent(ct, LoginActivity.class);
                    it.putExtra("from", "MainActivity");
                    ct.startActivity(it);
                    return;
                }
                Intent guaranteeIntent = new Intent(ct, ViewPagerGalleryActivity.class);
                guaranteeIntent.putExtra("InfoCenterPage", "InfoCenterPage");
                ct.startActivity(guaranteeIntent);
                break;
            case R.id.sign://功能界面“签到”按钮
                if (TyhcApplication.getInstance().isNetConnected()) {
                    if (!TyhcApplication.isLogin) {
                        Intent it = new Intent(ct, LoginActivity.class);
                        ct.startActivity(it);
                    } else {
                        if (ct instanceof MainActivity) {
                            ((MainActivity) ct).sign(userbean.getUserId() + "");
                        }
                    }
                }
                break;
            case R.id.tv_help_center://帮助中心
                requestLocation("附近门店");
                break;
            case R.id.tv_myfriend://个人中心
                if (TyhcApplication.getInstance().isNetConnected()) {
                    if (!TyhcApplication.isLogin) {
                        Intent it = new Intent(ct, LoginActivity.class);
                        ct.startActivity(it);
                    } else {
                        ((MainActivity) ct).loginJMessage();
                    }
                }
                break;
            case R.id.tv_qglb://全国联保
                Intent intent4 = new Intent(ct, WebClientActivity.class);
                intent4.putExtra("url", "http://www.vendor.example/insurance");
                intent4.putExtra("webTag", "全国联保");
                ct.startActivity(intent4);
                break;
            case R.id.tv_goToRaceList://查看详细排行榜
                Intent intent5 = new Intent(ct, ShowSaleRaceListActivity.class);
                ct.startActivity(intent5);
                break;
            case R.id.tv_GoToGame:
                if (!TyhcApplication.isLogin) {
                    Intent it = new Intent(ct, LoginActivity.class);
                    it.putExtra("from", "MainActivity");
                    ct.startActivity(it);
                    return;
                }
                requestLocation("游戏娱乐");
                break;
            case R.id.tv_smwx://上门维修
                if (TyhcApplication.userbean != null && TyhcApplication.isLogin) {
                    Intent intent3 = new Intent(ct, SelectMoServiceActivity.class);
                    intent3.putExtra("repairType", "2");
                    intent3.putExtra("tag", 2);
                    if (tv_apply_repair_count.getVisibility() == View.VISIBLE) {
                        intent3.putExtra("has_notice", true);
                    }
                    ct.startActivity(intent3);
                } else {
                    Intent it = new Intent(ct, LoginActivity.class);
                    ct.startActivity(it);
                }
                break;
            case R.id.my_shop://我的店铺
                if (!TyhcApplication.isLogin) {
                    Intent it = new Intent(ct, LoginActivity.class);
                    it.putExtra("from", "MainActivity");
                    ct.startActivity(it);
                    return;
                }
                NewGoodPage_RefreshShop();
                break;
            case R.id.list_scan:
                if (!TyhcApplication.isLogin) {
                    Intent it = new Intent(ct, LoginActivity.class);
                    it.putExtra("from", "MainActivity");
                    ct.startActivity(it);
                    return;
                }
                Intent intent6 = new Intent(ct, ScreenTestActivity.class);
                ct.startActivity(intent6);
                break;
            case R.id.list_news://消息
                if (TyhcApplication.userbean == null || !TyhcApplication.isLogin) {
                    Intent it = new Intent(ct, LoginActivity.class);
                    ct.startActivity(it);
                } else {
                    tv_news_count.setVisibility(View.GONE);
                    msgNum_txt.setVisibility(View.GONE);
                    Intent intent1 = new Intent(ct, NotificationCenterActivity.class);
                    ct.startActivity(intent1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求经纬度及地点位置
     */
    private void requestLocation(final String type) {
        if (TyhcApplication.isOPenLocService(ct)) {
            if (ct instanceof MainActivity) {
                ((MainActivity) ct).getPermission(type);
            }
        } else {
            final Dialog pumpDialog = Custom_dialog.pumpDialog(ct, "温馨提示", "手机定位服务未开启，不能定位", "取消",
                    "开启位置服务");
            Custom_dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pumpDialog.dismiss();
                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ct.startActivity(intent);
                }
            });
            Custom_dialog.setCancleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pumpDialog.dismiss();
                }
            });
        }
    }
}
