/*
 * Shows a grid of goods for the brand or category given by the "brand_id" intent extra, with a
 * brand header and a row of category tabs above it. onCreate fetches the detail record first. Its
 * response builds one RadioButton per category behind a leading "all" entry, and checking that
 * first button fires the group listener, which clears the list and loads page 1. refreshData picks
 * the endpoint from the checked button's id, and both scroll paging and pull-to-refresh go through
 * it, appending into the static brandinfos list behind the grid adapter. A login broadcast clears
 * the list, reloads it, and registers the user with the push and messaging services.
 */
package com.obtabex.marketmanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.solrolix.widget.CloudEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.lidroid.xutils.ViewUtils;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.adapter.CateInfoAdapter;
import com.obtabex.marketmanager.bean.ApiBrandInfo;
import com.obtabex.marketmanager.bean.ApiCateGoods;
import com.obtabex.marketmanager.jpush.JMessageController;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.order.GoodCenterShopCartActivity;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ListScrollListener;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.GridViewWithHeaderAndFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the refresh delegate so a pull-down on mRefreshLayout calls back into this activity.
 */
public class NewGoodKindsActivity extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    public ImageView collect;
    public ImageView shopping;
    public ImageView person;
    public int pageIndex = 1;
    public int pageSize = 20;
    public Boolean lastPage = false;
    public String catInfo;
    public HashMap<String, String> slCells1;
    public boolean isShowGoods;
    public CloudEditText cet_filter;
    public LinearLayout lin_filter;
    public LinearLayout lin_empty;
    public LinearLayout lin_no_net;
    public Button btn_no_net;
    public SweetAlertDialog sweet;
    public GridViewWithHeaderAndFooter grid;
    public int recordCount;
    public CateInfoAdapter adapter;
    public LoginBroadcast loginReceiver;
    public BGARefreshLayout mRefreshLayout;
    /**
     * Static, so every instance of this activity shares one list; it is the adapter's backing data
     * and is cleared before each fresh load and in onDestroy.
     */
    public static List<ApiCateGoods> brandinfos = new ArrayList<>();
    private int pageCount;
    private TextView tv_buycount;
    private TextView newGoods_title;
    private RadioGroup radioGroup;
    private ImageView newGoods_back;
    private FrameLayout newGoods_shopcart;
    private View view;
    private ImageView brand_head_item_bigimg;
    private TextView brand_head_item_title;
    private TextView brand_head_item_name;
    private Button btn_brand_empty;
    /**
     * Read from the intent once; it keys the detail request and, under the name category_id, the
     * list request for the "all" tab.
     */
    private String brandid = "";
    /**
     * Id of the checked tab; 1 always means the leading "all" tab, because getKindsData numbers
     * buttons from 1.
     */
    int radioButtonID = 1;
    /**
     * Tag of the checked tab, the brandid that getKindsData stored on the button; sent with the
     * per-category request.
     */
    private String category_id = "";
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    boolean toggle = false;
    private boolean isAll = false;

    private ListScrollListener listScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_good);
        // Analytics debug logging is on, and automatic activity timing is off because onResume and
        // onPause report the page by name themselves.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        Intent intent = getIntent();
        brandid = intent.getStringExtra("brand_id");
        initView();
        setUpView();
        // Must run after setUpView: its response checks the first tab, and the tab listener uses
        // listScrollListener and adapter, which initData1 creates inside setUpView.
        getData();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Inflated without a parent because initData1 adds it as the grid header; the radio group
        // and brand widgets are looked up in this view, not in the activity layout.
        view = LayoutInflater.from(this).inflate(R.layout.layout_brand_center_info, null);
        sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        initRefreshLayout();
        radioGroup = (RadioGroup) view.findViewById(R.id.goods_center_radiogroup);
        newGoods_shopcart = (FrameLayout) findViewById(R.id.newGoods_shopcart);
        tv_buycount = (TextView) findViewById(R.id.newGoods_buycount);
        newGoods_back = (ImageView) findViewById(R.id.newGoods_back);
        newGoods_title = (TextView) findViewById(R.id.newGoods_title);
        // Requires the launching intent to carry extras, since getExtras() is dereferenced
        // directly; "kindTitle" becomes the title text.
        newGoods_title.setText(getIntent().getExtras().getString("kindTitle"));
        //品牌详情中心
        brand_head_item_bigimg = (ImageView) view.findViewById(R.id.brand_head_item_bigimg);
        brand_head_item_title = (TextView) view.findViewById(R.id.brand_head_item_title);
        brand_head_item_name = (TextView) view.findViewById(R.id.brand_head_item_name);
        lin_no_net = (LinearLayout) view.findViewById(R.id.lin_brand_no_neta);
        lin_filter = (LinearLayout) view.findViewById(R.id.lin_brandinfo_filtera);
        btn_no_net = (Button) view.findViewById(R.id.btn_brand_no_neta);
        lin_empty = (LinearLayout) view.findViewById(R.id.lin_brand_emptya);
        cet_filter = (CloudEditText) view.findViewById(R.id.cet_brandinfo_filtera);
        btn_brand_empty = (Button) view.findViewById(R.id.btn_brand_emptya);
    }

    private void setUpView() {
        newGoods_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newGoods_shopcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewGoodKindsActivity.this, GoodCenterShopCartActivity.class);
                startActivity(intent);
            }
        });
        btn_brand_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin_filter.setVisibility(View.GONE);
                // Clears the shared list without notifying the adapter, so the grid redraws on the
                // next notifyDataSetChanged.
                brandinfos.clear();
            }
        });
        btn_no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioButtonID = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) group.findViewById(radioButtonID);
                // Reads the brandid that getKindsData attached to this button as its tag.
                category_id = (String) radioButton.getTag();
                // Clearing first keeps the new tab's pages from merging into the old tab's rows,
                // and reset restarts the scroll listener's page tracking before page 1 is
                // requested.
                brandinfos.clear();
                listScrollListener.reset();
                refreshData(1);
                Log.i("IMG", radioButton.getText().toString());
            }
        });
        ViewUtils.inject(this);
        AppManager.getAppManager().addActivity(this);
        initData1();
        loginReceiver = new LoginBroadcast();
        IntentFilter loginfilter = new IntentFilter();
        loginfilter.addAction("com.action.login");
        // On API 33 and above the receiver must declare whether other apps may reach it;
        // NOT_EXPORTED limits delivery to this app, and older versions lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, loginfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, loginfilter);
        }
    }

    private void initRefreshLayout() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh_view);
        mRefreshLayout.setDelegate(this);
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
        // The layout's own load-more footer stays hidden; further pages come from
        // ListScrollListener in initData1.
        mRefreshLayout.setLoadMoreVisiable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("采购分类列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("采购分类列表");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        if (loginReceiver != null) {
            super.onDestroy();
            this.unregisterReceiver(loginReceiver);
        }
        // Emptying the static list here means a later instance starts without this one's rows.
        brandinfos.clear();
        adapter.notifyDataSetChanged();
        AppManager.getAppManager().finishActivity(this);
    }

    private void initData1() {
        grid = ((GridViewWithHeaderAndFooter) findViewById(R.id.good_grid));
        grid.addHeaderView(view);
        // The callback gets the index the listener reports and asks for the next one; for example
        // a reported 2 requests page 3.
        listScrollListener = new ListScrollListener(grid, new ListScrollListener.OnLoadNextPage() {
            @Override
            public void loadNextPage(int pageindex) {
                refreshData(pageindex + 1);
            }
        }, 1);

        grid.setOnScrollListener(listScrollListener);
        adapter = new CateInfoAdapter(NewGoodKindsActivity.this, brandinfos, "1", NewGoodKindsActivity.this); // 传入加载了XML视图的this，是用来解析和加载布局
        // Wraps the real adapter so rows fade in; setAbsListView gives the wrapper the grid it
        // animates.
        AlphaInAnimationAdapter alphadapter = new AlphaInAnimationAdapter(adapter);
        alphadapter.setAbsListView(grid);
        adapter.setShopcartImg(shopping);
        grid.setAdapter(alphadapter);
    }

    /**
     * Sets the whole window's opacity, from 0 (transparent) to 1 (opaque).
     */
    private void setAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    void doTopSelection() {
        // Position 0 is the header view, so this scrolls back to the brand header.
        grid.setSelection(0);
    }

    private void getData() {
        sweet.show();
        // getResult produces the raw response string, which HandleAsync then hands to parse.
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String cont) {
                sweet.dismiss();
                if (StringUtil.isNullOrEmpty(cont)) {
                    Toast.makeText(NewGoodKindsActivity.this, "获取分类数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // org.json's getString throws when a key is missing, so a record lacking any
                    // of these fields ends in the catch, and neither the header nor the tabs get
                    // built.
                    String data = new JSONObject(cont).getString("data");
                    if (!ValidateUtil.isEmpty(data)) {
                        JSONObject object = new JSONObject(data);
                        String brandId = object.getString("brandid") == null ? null : object.getString("brandid");
                        String brandName = object.getString("brandName") == null ? "" : object.getString("brandName");
                        String brandTitle = object.getString("digest") == null ? "" : object.getString("digest");
                        String brandBigimg = object.getString("SmallPic") == null ? "" : object.getString("SmallPic");
                        String category = object.getString("category");
                        ApiBrandInfo apiBrandInfo = new ApiBrandInfo();
                        // A synthetic entry labelled "all categories" with no id is put at index
                        // 0, so its button gets id 1 and selects the getAllData path.
                        apiBrandInfo.setBrandName("全部分类");
                        List<ApiBrandInfo> caiGouCates = new Gson().fromJson(category, new TypeToken<List<ApiBrandInfo>>() {
                        }.getType());
                        caiGouCates.add(0, apiBrandInfo);
                        Log.i("IMG", "" + caiGouCates.get(0).getBrandName().toString());
                        brand_head_item_name.setText(brandName);
                        brand_head_item_title.setText(brandTitle);
                        // Volley loads the picture into the header, showing R.drawable.mrtp while
                        // loading; 0 sets no separate error image.
                        TyhcApplication.getImageLoader().get(CommenUtil.getImgUrl(brandBigimg), ImageLoader.getImageListener(brand_head_item_bigimg, R.drawable.mrtp, 0));
                        getKindsData(caiGouCates);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras3 = new ArrayList<>();
                paras3.add(new Pair("brand_id", brandid));
                String result = HttpEntity.doPostLocal("index.php?r=category/detail", paras3);
                return result;
            }
        });
    }

    private void getAllData(final int page) {
        sweet.show();
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String cont) {
                sweet.dismiss();
                // Both indicators are stopped before the early return, so a failed load does not
                // leave the refresh spinner running.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (StringUtil.isNullOrEmpty(cont)) {
                    Toast.makeText(NewGoodKindsActivity.this, "获取分类数据失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    String data = new JSONObject(cont).getString("data");
                    if (!ValidateUtil.isEmpty(data)) {
                        List<ApiCateGoods> caiGouCates = new Gson().fromJson(data, new TypeToken<List<ApiCateGoods>>() {
                        }.getType());
                        // Gives the page to the scroll listener so it can judge whether more pages
                        // follow; setList(null) below signals that none do.
                        listScrollListener.setList(caiGouCates);
                        // containsAll uses ApiCateGoods.equals: a page is skipped only when every
                        // item is already present, while a partly overlapping page is appended
                        // whole.
                        if (!brandinfos.containsAll(caiGouCates))
                            brandinfos.addAll(caiGouCates);
                        adapter.notifyDataSetChanged();
                        lin_empty.setVisibility(View.GONE);
                        return;
                    }
                    listScrollListener.setList(null);
                    // The empty view appears only when nothing has been loaded at all; an empty
                    // later page leaves earlier rows visible.
                    if (brandinfos.size() < 1) {
                        lin_empty.setVisibility(View.VISIBLE);
                    }
                    if (TyhcApplication.getInstance().isNetConnected()) {
                        lin_no_net.setVisibility(View.GONE);
                    } else {
                        // Offline wins over empty: the no-network view is shown and the empty view
                        // is hidden.
                        lin_no_net.setVisibility(View.VISIBLE);
                        lin_empty.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras3 = new ArrayList<>();
                // The "all" tab sends the activity's brandid as category_id, with six items per
                // page.
                paras3.add(new Pair("category_id", brandid));
                paras3.add(new Pair("user_id", TyhcApplication.userbean.getUserId() + ""));
                paras3.add(new Pair("page", page + ""));
                paras3.add(new Pair("pageSize", "6"));
                String result = HttpEntity.doPostLocal("index.php?r=category/lists", paras3);
                return result;
            }
        });
    }

    @SuppressLint("NewApi")
    public void getKindsData(List<ApiBrandInfo> brands) {
        // Builds one tab per entry; for example [all, A, B] gives buttons with ids 1, 2 and 3
        // whose tags are null-or-unset, A's brandid and B's brandid.
        for (int i = 0; i < brands.size(); i++) {
            RadioButton rbu = new RadioButton(this);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(20, 0, 20, 0);
            rbu.setLayoutParams(lp);
            // An empty StateListDrawable removes the radio circle, so only the selector background
            // marks the checked tab.
            rbu.setButtonDrawable(new StateListDrawable());
            rbu.setText(brands.get(i).getBrandName());
            rbu.setBackground(getResources().getDrawable(R.drawable.title_selector_blue_drawable));
            rbu.setTextColor(getResources().getColor(R.color.blue_black_color));
            rbu.setGravity(Gravity.CENTER); // 让radioButton文字居中
            // This ColorStateList replaces the plain color set above, so the text color follows
            // the checked state.
            ColorStateList csl = this.getResources().getColorStateList(R.color.rblue_black_color);
            rbu.setTextColor(csl);
            rbu.setTextSize(12);// 大小
            rbu.setTag(brands.get(i).getBrandid());
            // Ids start at 1 so the first tab matches the radioButtonID == 1 test in refreshData.
            rbu.setId(i + 1);

            radioGroup.addView(rbu);
            // Checking the first button after it is added fires the group listener, which is what
            // triggers the initial page-1 load.
            if (i == 0) {
                rbu.setChecked(true);
            }
        }
    }

    public void getCategoryData(final int page) {
        // Shows the dialog only if it isn't already up, since a tab change or scroll can start
        // this while another request is still pending.
        if (!sweet.isShowing() && sweet != null) {
            sweet.show();
        }
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String cont) {
                if (sweet.isShowing()) {
                    sweet.dismiss();
                }
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                try {
                    // Unlike getAllData there is no check for an empty response here; a null or
                    // blank response throws, so it is logged in the catch and no toast appears.
                    String data = new JSONObject(cont).getString("data");
                    if (!ValidateUtil.isEmpty(data)) {
                        List<ApiCateGoods> caiGouCates = new Gson().fromJson(data, new TypeToken<List<ApiCateGoods>>() {
                        }.getType());
                        listScrollListener.setList(caiGouCates);
                        if (!brandinfos.containsAll(caiGouCates))
                            brandinfos.addAll(caiGouCates);
                        adapter.notifyDataSetChanged();
                        lin_empty.setVisibility(View.GONE);
                    } else {
                        listScrollListener.setList(null);
                        if (brandinfos.size() < 1) {
                            lin_empty.setVisibility(View.VISIBLE);
                        }
                        if (TyhcApplication.getInstance().isNetConnected()) {
                            lin_no_net.setVisibility(View.GONE);
                        } else {
                            lin_no_net.setVisibility(View.VISIBLE);
                            lin_empty.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras3 = new ArrayList<>();
                // The checked tab's category_id is sent under the brand_id key.
                paras3.add(new Pair("brand_id", category_id));
                paras3.add(new Pair("user_id", TyhcApplication.userbean.getUserId() + ""));
                paras3.add(new Pair("page", page + ""));
                paras3.add(new Pair("pageSize", "6"));
                String result = HttpEntity.doPostLocal("index.php?r=category/category_list", paras3);
                return result;
            }
        });
    }

    /**
     * Null or empty input is ignored; otherwise the filter box is cleared and holds a single span
     * for the value.
     */
    public void parseFilter(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return;
        }
        cet_filter.setText("");
        cet_filter.addSpan(value, "");
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 在这里加载最新数据
        brandinfos.clear();
        // Pull-down clears the rows and requests page 1 of the current tab, then resets the scroll
        // listener so paging restarts from the top.
        adapter.notifyDataSetChanged();
        refreshData(1);
        listScrollListener.reset();
    }

    /**
     * Does nothing, because the built-in load-more is hidden and ListScrollListener drives paging.
     */
    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

    }

    /**
     * Dispatches on the checked tab: id 1 ("all") loads through getAllData keyed by brandid, and
     * any other id, such as 3 for the second real category, loads through getCategoryData keyed by
     * category_id.
     */
    public void refreshData(final int index) {
        if (radioButtonID == 1) {
            getAllData(index);
        } else {
            getCategoryData(index);
        }
    }

    /**
     * Both callbacks are empty, so it reacts to no scroll events.
     */
    private class LvScrollEvent implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Registered in setUpView for "com.action.login" and unregistered in onDestroy.
     */
    class LoginBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context ct, Intent intent) {
            String action = intent.getAction();
            String user_type = TyhcApplication.userbean.getUser_type();
            if ("com.action.login".equals(action)) {
                // Raises the application-wide flag, then reloads page 1 through getCategoryData
                // with the current category_id, whichever tab is checked.
                TyhcApplication.refreshProducts = true;
                brandinfos.clear();
                adapter.notifyDataSetChanged();
                getCategoryData(1);
            }
            // This runs for every action received, which with the registered filter means each
            // login broadcast.
            Set<String> set = new HashSet<>();
            set.add(TyhcApplication.userbean.getUser_type());
            //调用JPush API设置Alias
            JPushInterface.setAliasAndTags(ct, TyhcApplication.userbean.getUserId() + "", set);
            String username = intent.getStringExtra("phone");
            String passwords = intent.getStringExtra("password");
            // Logs in to the messaging service with the "phone" and "password" extras carried by
            // the broadcast.
            JMessageController.Jlogin(ct, username, passwords);
        }
    }

}
