/*
 * Builds the home tab page: it inflates the layout, sets up pull-to-refresh and an image banner,
 * and sends clicks on its shortcut views to other activities. Each refresh, the first from
 * initView and later ones from a pull-down, fires four separate HandleAsync requests: home content
 * and config, face status, warranty countdown, and the unread-notice flag. Each listener's parse
 * updates views or shared static state such as MyConfig.ImgUrl, Dialog_Utils.SERVICE_PHONE and
 * TyhcApplication.userbean. initView must wire the refresh layout and views before the first
 * refresh, because the parse callbacks use them. Member features check the login flag first and
 * open LoginActivity when it is off.
 */
package com.obtabex.marketmanager.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.NetworkImageHolderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.SearchMapActivity;
import com.obtabex.marketmanager.NotificationCenterActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.MemberHomeActivity;
import com.obtabex.marketmanager.activity.MyIntegraleActivity;
import com.obtabex.marketmanager.activity.SelectMoServiceActivity;
import com.obtabex.marketmanager.activity.ViewPagerGalleryActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.base.PreferencesManager;
import com.obtabex.marketmanager.bean.ApiNewHomeAd;
import com.obtabex.marketmanager.bean.ApiNewHomeData;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.repair.activity.HtmlTextActivity;
import com.obtabex.marketmanager.repair.activity.NearbyEngiActivity;
import com.obtabex.marketmanager.repair.activity.RepairPhoneActivity;
import com.obtabex.marketmanager.repair.activity.RepairScreenActivity;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.FocusedTextView;
import com.obtabex.marketmanager.view.MyScrollViews;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的首页
 */
public class NewHomePage extends BasePage implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    /**
     * Bound in initRefreshLayout; only getData's parse ends its refreshing and loading-more
     * states.
     */
    public BGARefreshLayout mRefreshLayout;
    private View rootView;
    private MyScrollViews scrollView;
    private ConvenientBanner<String> convenientbanner;
    /**
     * Page source for the banner; getData clears and refills it on every response, each entry
     * being MyConfig.ImgUrl followed by an ad's image path.
     */
    private List<String> imgList = new ArrayList<>();
    private TextView titleone, titletwo;
    private TextView ib_scan, ib_news;
    private ImageView picone, pictwo;
    /**
     * Taken from the hosting Activity's Application in initView; onClick reads isLogin through it,
     * and since the same field is also read as TyhcApplication.isLogin it is static, so both forms
     * see one value.
     */
    private TyhcApplication mInstance;
    private String URL;
    private TextView tv_news_count, new_home_counta;
    private TextView new_home_scana, new_home_newsa;
    private FocusedTextView new_home_content;
    private RelativeLayout relativeLayout;
    private TextView new_home_bxdjs;
    private TextView new_home_sjwx, new_home_spkx, new_home_fjgcs;
    private LinearLayout new_home_sqsh;
    private LinearLayout new_home_cksh;
    private TextView new_home_jinbi;//金币累计
    private LinearLayout new_home_mendian;
    private LinearLayout lin_jinbi;//金币
    private TextView new_home_gdtq;
    private LinearLayout lin_bxdjs;
    private LinearLayout new_home_lianbao;
    private SweetAlertDialog sweet;
    private TextView zxkf_txt;
    private TextView dhzx_txt;
    /**
     * Both numbers stay empty until getData parses the tel array. kfphone is also handed to
     * Dialog_Utils as the customer-service number that 联系客服 calls.
     */
    String dhphone = "";
    String kfphone = "";
    /**
     * Starts at 1; isFace sets it to 1 when the status is 10000 and to 2 for any other status,
     * keeping it in step with userbean's is_face.
     */
    public int flag = 1;

    /**
     * ct is kept by BasePage and later cast to Activity in initView and onClick, so the page must
     * be built with an Activity context.
     */
    public NewHomePage(Context ct) {
        super(ct);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Precondition: ct must be an Activity, or this cast throws ClassCastException.
        mInstance = (TyhcApplication) ((Activity) ct).getApplication();
        rootView = View.inflate(ct, R.layout.new_home_page, null);
        sweet = new SweetAlertDialog(ct, 5);
        // The refresh layout and the views must be bound before refresh() runs, since its
        // callbacks call mRefreshLayout and set text on these views.
        initRefreshLayout();
        setUpView();
        // Starts the first load at once, so the page fills without the user pulling down.
        refresh();
        return rootView;
    }

    /**
     * 初始化view
     */
    @SuppressLint("NewApi")
    public void setUpView() {
        // Every lookup runs against rootView, so this must be called after initView has inflated
        // it.
        ib_scan = (TextView) rootView.findViewById(R.id.new_home_scan);
        ib_news = (TextView) rootView.findViewById(R.id.new_home_news);
        tv_news_count = (TextView) rootView.findViewById(R.id.new_home_count);
        new_home_content = (FocusedTextView) rootView.findViewById(R.id.new_home_content);
        // The banner starts turning every 5000 ms before it has any pages; getData supplies them
        // later through setPages.
        convenientbanner = (ConvenientBanner<String>) rootView.findViewById(R.id.new_home_imgplayer);
        convenientbanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        convenientbanner.startTurning(5000);
        scrollView = (MyScrollViews) rootView.findViewById(R.id.new_home_srcollview);
        new_home_scana = (TextView) rootView.findViewById(R.id.new_home_scana);
        new_home_newsa = (TextView) rootView.findViewById(R.id.new_home_newsa);
        new_home_counta = (TextView) rootView.findViewById(R.id.new_home_counta);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.new_home_titlea);
        new_home_bxdjs = (TextView) rootView.findViewById(R.id.new_home_bxdjs);
        lin_bxdjs = (LinearLayout) rootView.findViewById(R.id.lin_bxdjs);
        new_home_sjwx = (TextView) rootView.findViewById(R.id.new_home_sjwx);
        new_home_spkx = (TextView) rootView.findViewById(R.id.new_home_spkx);
        new_home_fjgcs = (TextView) rootView.findViewById(R.id.new_home_fjgcs);
        new_home_sqsh = (LinearLayout) rootView.findViewById(R.id.new_home_sqsh);
        new_home_gdtq = (TextView) rootView.findViewById(R.id.new_home_gdtq);
        new_home_cksh = (LinearLayout) rootView.findViewById(R.id.new_home_cksh);
        new_home_jinbi = (TextView) rootView.findViewById(R.id.new_home_jinbi);
        new_home_mendian = (LinearLayout) rootView.findViewById(R.id.new_home_mendian);
        lin_jinbi = (LinearLayout) rootView.findViewById(R.id.lin_jinbi);
        new_home_lianbao = (LinearLayout) rootView.findViewById(R.id.new_home_lianbao);
        // Every clickable view shares this one listener, and onClick picks the action by view id;
        // a view registered here without a matching case falls to default and does nothing.
        new_home_lianbao.setOnClickListener(this);
        new_home_mendian.setOnClickListener(this);
        new_home_cksh.setOnClickListener(this);
        new_home_gdtq.setOnClickListener(this);
        lin_jinbi.setOnClickListener(this);
        lin_bxdjs.setOnClickListener(this);
        new_home_sqsh.setOnClickListener(this);
        new_home_sjwx.setOnClickListener(this);
        new_home_spkx.setOnClickListener(this);
        new_home_fjgcs.setOnClickListener(this);
        new_home_scana.setOnClickListener(this);
        new_home_newsa.setOnClickListener(this);
        new_home_content.setOnClickListener(this);
        ib_scan.setOnClickListener(this);
        ib_news.setOnClickListener(this);
        // The overlay title bar (new_home_titlea, with its own scan, news and count views) appears
        // once the vertical offset t is more than 80 and hides again at 80 or less; for example t
        // = 81 shows it and t = 80 hides it.
        scrollView.setOnScrollChanged(new MyScrollViews.OnScrollChanged() {
            @Override
            public void onScroll(View view, int l, int t, int oldl, int oldt) {

                if (t > 80) {
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 联网获取数据
     */

    private void getData() {

        // Posts to the home index endpoint with no parameters and fills the notice line, the
        // shared image prefix, the phone numbers and the banner from the response.
        new HandleAsync().excute(new HandleAsync.Listener() {
            private int code;
            private String message;

            @Override
            public void parse(String result) {
                // Ends both indicators before any checks, so the spinner stops even when the
                // result is empty or parsing fails.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // An empty result leaves all views and shared config as they were.
                if (!StringUtil.isNullOrEmpty(result)) {
                    try {
                        // Expected shape: a top-level object whose "par" holds a JSON object as a
                        // string and whose "data" holds a JSON array of ApiNewHomeData; org.json
                        // getString throws JSONException for a missing key, which jumps to the
                        // catch below and skips every later step.
                        JSONObject json = new JSONObject(result);
                        String par;
                        if (json.getString("par") == null) {
                            par = "";
                        } else {
                            par = json.getString("par");
                        }
                        JSONObject parjson = new JSONObject(par);
                        String data = json.getString("data");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<ApiNewHomeData>
                        // type so Gson can build the list items.
                        List<ApiNewHomeData> datas = gson.fromJson(data, new TypeToken<List<ApiNewHomeData>>() {
                        }.getType());
                        // When data has at least one item, only the first item's digest is
                        // shown, and its id is kept as the view tag that the content click passes
                        // to HtmlTextActivity.
                        if (!datas.isEmpty()) {
                            new_home_content.setText(datas.get(0).getDigest());
                            new_home_content.setTag(datas.get(0).getId());
                        }

                        String img_url;
                        if (parjson.getString("img_url") == null) {
                            img_url = "";
                        } else {
                            img_url = parjson.getString("img_url");
                        }
                        if (parjson.getString("image_url") != null) {
                            String image_url = parjson.getString("image_url");
                        }
                        // MyConfig.ImgUrl is static and shared with other screens; the banner loop
                        // below prefixes each ad image with it, so it has to be set first.
                        MyConfig.ImgUrl = img_url;
                        //电话配置
                        String tel;
                        if (parjson.getString("tel") == null) {
                            tel = "";
                        } else {
                            tel = parjson.getString("tel");
                        }
                        // tel must be a JSON array with at least two entries: index 0 goes to
                        // dhphone and index 1 to kfphone; for ["a","b"], dhphone is "a" and
                        // kfphone is "b". A shorter array throws JSONException, and the ads and
                        // banner are then not updated.
                        JSONArray telarray = new JSONArray(tel);
                        dhphone = telarray.getString(0);
                        kfphone = telarray.getString(1);
                        // Static field, so dialogs built anywhere after this see the new service
                        // number.
                        Dialog_Utils.SERVICE_PHONE = kfphone;
                        String ad = parjson.getString("ad");
                        List<ApiNewHomeAd> ads = gson.fromJson(ad, new TypeToken<List<ApiNewHomeAd>>() {
                        }.getType());
                        // Cleared first so repeated refreshes replace the pages instead of adding
                        // to them; with prefix p and two ads whose images are x.jpg and y.jpg, the
                        // list becomes [p+"x.jpg", p+"y.jpg"].
                        imgList.clear();
                        for (int i = 0; i < ads.size(); i++) {
                            imgList.add(MyConfig.ImgUrl + ads.get(i).getImage());
                            Log.i("IMG", MyConfig.ImgUrl + ads.get(i).getImage());
                        }
                        // Hands the banner a creator that builds one NetworkImageHolderView per
                        // page, together with the refreshed URL list.
                        convenientbanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, imgList);
                    } catch (JSONException e) {

                        // Steps that ran before the failing one stay applied; for example, the
                        // notice text may update while the banner does not.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                // The index request takes no parameters, so the response is the same for every
                // user.
                List<Pair> paras = new ArrayList<Pair>();
                return HttpEntity.doPostLocal("index.php?r=snipe/index/index",
                        paras);

            }
        });
    }

    /**
     * 获取新通知数量
     */
    public void getNewMessage() {
        // Without a logged-in user bean no request is sent, and both badges keep their current
        // visibility.
        if (TyhcApplication.userbean != null) {
            new HandleAsync().excute(new HandleAsync.Listener() {

                @Override
                public void parse(String result) {
                    if (!StringUtil.isNullOrEmpty(result)) {
                        {
                            try {
                                // The "code" check comes before JSON parsing; code 200 shows both
                                // the main and the overlay badge, and any other code hides them
                                // both.
                                if (result.contains("code")) {
                                    JSONObject messageobj = new JSONObject(result);
                                    int count = messageobj.getInt("code");
                                    if (count == 200) {
                                        tv_news_count.setVisibility(View.VISIBLE);
                                        new_home_counta.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_news_count.setVisibility(View.GONE);
                                        new_home_counta.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }

                @Override
                public String getResult() {
                    ArrayList<Pair> paras = new ArrayList<Pair>();
                    // The user id is sent as a string under "id".
                    paras.add(new Pair(
                            "id", "" + TyhcApplication.userbean.getUserId()));
                    return HttpEntity.doPostLocal("index.php?r=nmsg/is", paras);
                }
            });
        } else {
            return;
        }
    }

    /**
     * 初始化刷新加载布局
     */
    private void initRefreshLayout() {
        // Setting this page as delegate makes a pull-down call onBGARefreshLayoutBeginRefreshing;
        // load-more is hidden, which is why its callback is empty.
        mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.rl_refresh_view);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setLoadMoreVisiable(false);
        /**
         *  设置刷新视图
         */
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(ct, false);
        // Must be set before the layout is used, or it has no header to show while refreshing.
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
    }


    /**
     * Left empty because loading already starts in initView through refresh().
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case; each branch sets its own target class and extras before
        // starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Both scan views only ask for phone-state and camera permissions under request code
            // 106; nothing starts here, and the grant result goes back through the host Activity.
            case R.id.new_home_scana:
            case R.id.new_home_scan:
                PermissionGen.with((Activity) ct)
                        .addRequestCode(106)
                        .permissions(
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CAMERA)
                        .request();
                break;
            // Not logged in opens LoginActivity tagged with from=MainActivity; otherwise both
            // unread badges are hidden before the notification center opens, so they do not stay
            // shown after the notices have been opened.
            case R.id.new_home_newsa:
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    tv_news_count.setVisibility(View.GONE);
                    new_home_counta.setVisibility(View.GONE);
                    intent.setClass(ct, NotificationCenterActivity.class);
                    ct.startActivity(intent);
                }
                break;
            // Same behaviour as the overlay news view above, for the main title bar's news view.
            case R.id.new_home_news:
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    tv_news_count.setVisibility(View.GONE);
                    new_home_counta.setVisibility(View.GONE);
                    intent.setClass(ct, NotificationCenterActivity.class);
                    ct.startActivity(intent);
                }
                break;
            case R.id.new_home_content:
                intent.setClass(ct, HtmlTextActivity.class);
                // Passes the id that getData stored as the view's tag; if no data has arrived yet
                // the tag is null, and so is the extra.
                intent.putExtra("id", (String) new_home_content.getTag());
                ct.startActivity(intent);
                break;
            case R.id.new_home_sjwx:
                // Reads the static login flag directly; logged-out users go to LoginActivity
                // without the "from" extra that other cases add.
                if (!TyhcApplication.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                } else {
                    if (PreferencesManager.getInstance().getBoolean("isEngineer")) {
                        Toast.makeText(ct, "工程师不能做此操作", Toast.LENGTH_SHORT).show();
                        // This break leaves the switch before the startActivity below, so an
                        // engineer only sees the toast.
                        break;
                    } else {
                        //申请手机维修
                        intent.setClass(ct, RepairPhoneActivity.class);
                        intent.putExtra("wherecome", "sjwx");
                    }
                }
                ct.startActivity(intent);
                break;
            // Same checks as phone repair: login first, then the engineer preference, and only
            // non-engineers reach RepairScreenActivity.
            case R.id.new_home_spkx:
                if (!TyhcApplication.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                } else {
                    //屏幕检查
                    if (PreferencesManager.getInstance().getBoolean("isEngineer")) {
                        Toast.makeText(ct, "工程师不能做此操作", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        intent.setClass(ct, RepairScreenActivity.class);
                    }

                }
                ct.startActivity(intent);
                break;
            // No login check, so logged-out users can open the nearby-engineer list.
            case R.id.new_home_fjgcs: //附近工程师
                intent.setClass(ct, NearbyEngiActivity.class);
                ct.startActivity(intent);
                break;
            // Logged-in users open MyIntegraleActivity from the coin row; others go to login.
            case R.id.lin_jinbi:
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    intent.setClass(ct, MyIntegraleActivity.class);
                    ct.startActivity(intent);
                }
                break;
            case R.id.new_home_mendian://我的门店
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    intent.setClass(ct, SearchMapActivity.class);
                    ct.startActivity(intent);
                }
                break;
            case R.id.lin_bxdjs://保修倒计时
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    intent.setClass(ct, ViewPagerGalleryActivity.class);
                    ct.startActivity(intent);
                }
                break;
            case R.id.new_home_sqsh://申请售后
                // Needs both a user bean and the login flag; if either is missing it goes to
                // LoginActivity, otherwise it asks for the same permissions as scan but under
                // request code 107, so the grant can be told apart from a scan request.
                if (TyhcApplication.userbean == null || !TyhcApplication.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    ct.startActivity(intent);
                } else {
                    PermissionGen.with((Activity) ct)
                            .addRequestCode(107)
                            .permissions(
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.CAMERA)
                            .request();
                }
                break;
            case R.id.new_home_cksh://查看售后
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    // Opens the after-sales list with repairType "3", tag 2 and has_notice false.
                    intent.setClass(ct, SelectMoServiceActivity.class);
                    intent.putExtra("repairType", "3");
                    intent.putExtra("tag", 2);
                    intent.putExtra("has_notice", false);//维修是否有通知
                    ct.startActivity(intent);
                }
                break;
            case R.id.new_home_lianbao://全国联保
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    // Opens the in-app web view with a fixed page address and a label string.
                    intent.setClass(ct, WebClientActivity.class);
                    intent.putExtra("url", "http://www.repairshop.example/insurance");
                    intent.putExtra("webTag", "全国联保 ");
                    ct.startActivity(intent);
                }
                break;
            case R.id.new_home_gdtq: //会员中心
                if (!mInstance.isLogin) {
                    intent.setClass(ct, LoginActivity.class);
                    intent.putExtra("from", "MainActivity");
                    ct.startActivity(intent);
                } else {
                    intent.setClass(ct, MemberHomeActivity.class);
                    ct.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        refresh();
    }

    /**
     * Never called while load-more is hidden by initRefreshLayout.
     */
    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    }

    /**
     * 刷新
     */
    public void refresh() {
        // The four requests are fired one after another without waiting, so their responses can
        // arrive in any order; only getData ends the refresh indicator, and getNewMessage is
        // skipped when there is no user bean.
        getData();
        isFace();
        getBxData();
        getNewMessage();
    }

    /**
     * 判断人脸
     */
    private void isFace() {
        // Posts the user id to the face-status endpoint; status 10000 sets flag and is_face to 1,
        // and any other status sets both to 2 and stores the "face" value from the data object,
        // which is itself sent as a JSON string.
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                if (StringUtil.isNullOrEmpty(result)) {
                    // An empty result only shows a failure toast; flag and the user bean stay
                    // unchanged.
                    Toast.makeText(ct, "数据获取失败！", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        //判断状态
                        int status = json.getInt("status");
                        if (status == 10000) {
                            flag = 1;
                            TyhcApplication.userbean.setIs_face(1);
                        } else {
                            flag = 2;
                            JSONObject data = new JSONObject(json.getString("data"));
                            String face = data.getString("face");
                            TyhcApplication.userbean.setFace(face);
                            TyhcApplication.userbean.setIs_face(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                // With no user bean an empty uid is still posted, so the request is always sent.
                if (TyhcApplication.userbean == null) {
                    paras.add(new Pair("uid", ""));
                } else paras.add(new Pair("uid", "" + TyhcApplication.userbean.getUserId()));

                return HttpEntity.doPostLocal("index.php?r=member/isface",
                        paras);
            }
        });
    }

    /**
     * 请求保修日期
     */
    private void getBxData() {
        // Posts the user id to the top-info endpoint and shows the warranty countdown in days on
        // new_home_bxdjs.
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                if (StringUtil.isNullOrEmpty(result)) {
                    Toast.makeText(ct, "数据获取失败！", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        //判断状态
                        int state = json.getInt("state");
                        // State 1 reads countdown from the data object, stores it on the user bean
                        // and shows it, e.g. 30 shows "30天保修倒计时"; any other state shows 0 days and
                        // leaves the user bean unchanged.
                        if (state == 1) {
                            JSONObject data = json.getJSONObject("data");
                            int countdown = data.getInt("countdown");
                            TyhcApplication.userbean.setAt(countdown);
                            new_home_bxdjs.setText(countdown + "天保修倒计时");
                        } else {
                            new_home_bxdjs.setText("0天保修倒计时");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                // As in isFace, a missing user bean posts an empty userId instead of skipping the
                // request.
                if (TyhcApplication.userbean == null) {
                    paras.add(new Pair("userId", ""));
                } else paras.add(new Pair("userId", "" + TyhcApplication.userbean.getUserId()));

                return HttpEntity.doPostLocal("index.php?r=login/topinfo",
                        paras);
            }
        });
    }
}
