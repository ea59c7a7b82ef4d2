/*
 * Shows one points-lottery prize and lets the user join its draw. onResume puts the refresh layout
 * into refreshing, and the delegate callback then starts three independent asynchronous POSTs:
 * prize details, recent participation records and winner info. The details response fills the
 * header and the image carousel (via initialize) and sets Req, has and gift_all_grade. The
 * exchange button compares those fields with the user's points from the "grade" extra to choose a
 * dialog or the join screen. The records response replaces lotteryUsers, and the adapter shows at
 * most five of them, with a footer link to the full list.
 */
package com.obtabex.marketmanager.scoremarket;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.ShowAllLotteryUsersActivity;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ADInfo;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.scoremarket.bean.ExchangeGoodDetailEntity;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.ViewFactory;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 积分抽奖商品详情
 */
public class LotteryGoodDetail extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Prize id from the "pid" extra; sent as "pid" to the record and list endpoints but as "id" to
     * the details endpoint.
     */
    String pid;
    /**
     * User's available points from the "grade" extra, 0 when absent; compared with Req on each
     * button click.
     */
    private int score;
    /**
     * Progress dialog shared by getData and getLotteryUserInfo; each shows it only if it is
     * hidden, and whichever response comes first dismisses it.
     */
    private SweetAlertDialog sweet;
    TextView tv_good_name;
    TextView tv_good_score;
    TextView tv_good_price;
    ImageView good_img;
    TextView tv_all_need_score;
    TextView tv_lottery_progress_detail;
    ProgressBar pb_lottery_progress;
    /**
     * 中奖用户信息
     */
    LinearLayout lin_lotteryUserInfo;
    TextView tv_lotteryUser;
    TextView tv_lotteryId;
    @ViewInject(R.id.user_listview)
    ListView user_listview;
    @ViewInject(R.id.bt_exchange_good)
    Button bt_exchange_good;
    private UserLotteryAdapter lotteryAdapter;
    /**
     * Points needed per entry, copied from the details entity; stays 0 until a details response
     * with code 200 arrives.
     */
    private int Req;
    ExchangeGoodDetailEntity entity;
    TextView tv_more;
    /**
     * Reassigned, not refilled, by each records response; the adapter reads this field on every
     * call, so it always sees the newest list.
     */
    ArrayList<LotteryUser> lotteryUsers = new ArrayList<LotteryUser>();
    @ViewInject(R.id.rl_refresh_view)
    BGARefreshLayout mRefreshLayout;
    /**
     * 所需的总积分
     */
    private int gift_all_grade;
    /**
     * 已有的积分
     */
    private int has;

    /**
     * ViewUtils.inject must run before initView, because initView uses the injected list, button
     * and refresh layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lottery_good_detail);
        setTitle("积分抽奖");
        setLabel("积分抽奖");
        setTopRightBtnSatate(View.GONE, null);
        ViewUtils.inject(this);
        sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // Must be read before any request, since every request body sends it.
        pid = getIntent().getStringExtra("pid");
        score = getIntent().getIntExtra("grade", 0);
        //初始化ImageLoader
        configImageLoader();
        initView();
    }

    /**
     * 初始化下拉刷新和加载更多视图
     */
    private void initRefreshLayout() {
        // Routes pull and programmatic refreshes to onBGARefreshLayoutBeginRefreshing; load-more
        // is hidden and its callback does nothing.
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setLoadMoreVisiable(false);

        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);

        //设置刷新样式下拉刷新的样式
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
    }

    /**
     * 获取中奖用户信息
     */
    private void getLotteryUserInfo() {
        // Fetches the winner's uid and record id for the header row that getData shows once the
        // prize is fully subscribed.
        if (!sweet.isShowing()) {
            sweet.show();
        }
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                // Each of the three responses ends both loading states, so the first one to return
                // stops the refresh animation.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                if (sweet.isShowing()) {
                    sweet.dismiss();
                }
                if (StringUtil.isNullOrEmpty(result)) {
                    showToast("返回数据为空");
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Any other code leaves the winner fields as they are, with no message;
                        // missing keys throw and are only printed.
                        if (json.getInt("code") == 200) {
                            JSONObject data = json.getJSONObject("data");
                            tv_lotteryUser.setText(data.getString("uid"));
                            tv_lotteryId.setText(data.getString("id"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                paras.add(new Pair("pid", pid));
                return HttpEntity.doPostLocal("index.php?r=pgshop/record", paras);
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Header and footer are inflated without a parent and added before setAdapter, which older
        // ListView versions require.
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.layout_lotterydetail_header, null);
        View footerView = inflater.inflate(R.layout.layout_lotterydetail_footer, null);
        tv_more = (TextView) footerView.findViewById(R.id.tv_more);
        tv_good_name = (TextView) headerView.findViewById(R.id.tv_good_name);
        tv_good_score = (TextView) headerView.findViewById(R.id.tv_good_score);
        tv_good_price = (TextView) headerView.findViewById(R.id.tv_good_price);
        lin_lotteryUserInfo = (LinearLayout) headerView.findViewById(R.id.lin_lotteryUserInfo);
        tv_lotteryUser = (TextView) headerView.findViewById(R.id.tv_lotteryUser);
        tv_lotteryId = (TextView) headerView.findViewById(R.id.tv_lotteryId);
        tv_all_need_score = (TextView) headerView.findViewById(R.id.tv_all_need_score);
        tv_lottery_progress_detail = (TextView) headerView.findViewById(R.id.tv_lottery_progress_detail);
        pb_lottery_progress = (ProgressBar) headerView.findViewById(R.id.pb_lottery_progress);
        user_listview.addHeaderView(headerView);
        user_listview.addFooterView(footerView);
        lotteryAdapter = new UserLotteryAdapter();
        user_listview.setAdapter(lotteryAdapter);
        bt_exchange_good.setOnClickListener(new View.OnClickListener() {
            // has and gift_all_grade both start at 0, so they compare equal until a details
            // response sets them; equality means no points remain and the draw has happened.
            @Override
            public void onClick(View v) {
                // 是否开奖
                if(has==gift_all_grade)
                {
                	pumpDialog1();
                }
                else{
                    // Example: score 50 and Req 100 gives the recharge prompt; score 100 or more
                    // opens JoinLotteryActivity for this pid.
                    if (score < Req) {
                        pumpDialog();
                    } else {
                        Intent intent = new Intent(LotteryGoodDetail.this, JoinLotteryActivity.class);
                        intent.putExtra("pid", pid);
                        startActivity(intent);
                    }
                }
            }
        });
        // The footer link is only made visible when more than five records exist; it opens the
        // full list for the same pid.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LotteryGoodDetail.this, ShowAllLotteryUsersActivity.class);
                intent.putExtra("pid", pid);
                startActivity(intent);
            }
        });
        // Set up last, once the list and its header are in place, so the first refresh has views
        // to fill.
        initRefreshLayout();
    }

    /**
     * Prompts for a recharge when the user lacks points. Cancel only dismisses; confirm opens
     * RechargeGradeActivity and finishes this screen. The listeners are registered through
     * Custom_dialog's static setters after the dialog is created.
     */
    public void pumpDialog() {
        final Dialog dialog1 = Custom_dialog.pumpDialog(LotteryGoodDetail.this, "积分不够，前往充值吗？", "", "取消", "确定");

        Custom_dialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        Custom_dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LotteryGoodDetail.this, RechargeGradeActivity.class);
                startActivity(it);
                finish();
            }
        });
    }
    
    /**
     * Same dialog pattern for a prize that has already been drawn; confirm opens
     * LotterySuccessListActivity and finishes this screen.
     */
    public void pumpDialog1() {
        final Dialog dialog1 = Custom_dialog.pumpDialog(LotteryGoodDetail.this, "该礼品已经开奖了，赶快去查看自己是否中奖啦~~", "", "取消", "确定");

        Custom_dialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        Custom_dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LotteryGoodDetail.this, LotterySuccessListActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 获取参与抽奖记录
     */
    public void getLotteryRecords() {
        // Shows no progress dialog, unlike the other two loaders, but still ends the refresh state
        // in parse.
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                System.out.println("getChangeGoodsData-----" + result);
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                if (StringUtil.isNullOrEmpty(result)) {
                    showToast("返回数据为空");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 200) {
                            // The clear only affects the old list; the Gson result below replaces
                            // the field entirely.
                            lotteryUsers.clear();
                            String data = jsonObject.getString("data");
                            lotteryUsers = new Gson().fromJson(data, new TypeToken<List<LotteryUser>>() {
                            }.getType());
                            // 如果记录超过5条则显示“查看全部”按钮
                            if (lotteryUsers.size() > 5) {
                                tv_more.setVisibility(View.VISIBLE);
                            } else {
                                tv_more.setVisibility(View.GONE);
                            }
                            lotteryAdapter.notifyDataSetChanged();
                        } else {
                            // Non-200 responses keep the previous list and show the server
                            // message.
                            showToast(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                paras.add(new Pair("pid", pid));
                return HttpEntity.doPostLocal("index.php?r=pgshop", paras);
            }
        });
    }

    /**
     * 获取抽奖商品详情
     */
    public void getData() {
        // Loads the prize and derives the progress numbers that the exchange button depends on.
        if (!sweet.isShowing()) {
            sweet.show();
        }
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                if (sweet.isShowing()) {
                    sweet.dismiss();
                }
                if (StringUtil.isNullOrEmpty(result)) {
                    showToast("返回数据为空");
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("code") == 200) {
                            String data = json.getString("data");
                            // The fields below stay unchanged unless the response code is 200.
                            entity = new Gson().fromJson(data, ExchangeGoodDetailEntity.class);

                            // imgList is rebuilt from the response so repeated refreshes don't
                            // pile up duplicate images.
                            imgList.clear();
                            String[] imgurls = entity.getImgurls();
                            for (int i = 0; i < imgurls.length; i++) {
                                imgList.add(imgurls[i]);
                            }

                            tv_good_name.setText(entity.getName() + "");
                            tv_good_score.setText(entity.getReq() + "");
                            Req = entity.getReq();
                            tv_good_price.setText("价值" + entity.getPrice() + "元");
                            tv_all_need_score.setText(entity.getIntegral() + "");
                            // Points already collected: for example, integral 1000 with residue
                            // "300" gives has 700, the text "700/1000" and a bar at 700 of 1000. A
                            // non-numeric residue throws here, and the catch below prints it.
                            has = entity.getIntegral() - Integer.parseInt(entity.getResidue());
                            tv_lottery_progress_detail.setText(has + "/" + entity.getIntegral());
                            gift_all_grade = entity.getIntegral();
                            pb_lottery_progress.setMax(entity.getIntegral());
                            pb_lottery_progress.setProgress(has);
                            // Zero residue means the prize is fully subscribed, so the winner row
                            // fetched by getLotteryUserInfo is shown.
                            if (Integer.parseInt(entity.getResidue()) == 0) {
                                lin_lotteryUserInfo.setVisibility(View.VISIBLE);
                            } else {
                                lin_lotteryUserInfo.setVisibility(View.GONE);
                            }
                        }
                        // Called whatever the code. With an empty imgList, initialize throws on
                        // infos.get(-1), which the catch below prints.
                        initialize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<Pair>();
                paras.add(new Pair("id", pid));
                return HttpEntity.doPostLocal("index.php?r=pshop/main", paras);
            }
        });
    }

    /**
     * Image paths from the last details response; initialize prefixes each one with
     * MyConfig.ImgUrl.
     */
    List<String> imgList = new ArrayList<String>();
    private List<ImageView> views = new ArrayList<ImageView>();
    private CycleViewPager cycleViewPager;
    private List<ADInfo> infos = new ArrayList<ADInfo>();

    /**
     * Builds the carousel with a copy of the last image in front and a copy of the first at the
     * end, so cycling can wrap. For example, images A, B, C give views [C, A, B, C, A] with infos
     * [A, B, C]. Requires at least one image.
     */
    private void initialize() {
        views.clear();
        infos.clear();
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        for (int i = 0; i < imgList.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(MyConfig.ImgUrl + imgList.get(i));
            info.setContent("图片-->" + i);
            infos.add(info);
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 设置轮播数据
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // 设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(2000);
        //设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
    }

    /**
     * In cycle mode, subtracts one from the clicked index to skip the leading copy; no other
     * action is taken on a click.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                position = position - 1;
            }
        }

    };

    /**
     * 配置ImageLoder
     */
    private void configImageLoader() {
        // 初始化ImageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.product_loading) // 设置图片下载期间显示的图片  
                .showImageForEmptyUri(R.drawable.product_loading) // 设置图片Uri为空或是错误的时候显示的图片  
                .showImageOnFail(R.drawable.product_loading) // 设置图片加载或解码过程中发生错误显示的图片      
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中  
                .build();

        // Configures the shared ImageLoader singleton: lower thread priority, one cached size per
        // image, MD5-named disk files, and newest requests first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.  
        ImageLoader.getInstance().init(config);
    }

    /**
     * Puts the layout into refreshing, which leads to the delegate callback below. That callback
     * is the only caller of the three loaders, so data reloads each time the screen returns, for
     * example after joining the draw.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRefreshLayout != null) {
            mRefreshLayout.changeToRefreshing();
        }
    }

    /**
     * The three requests run independently and may finish in any order; none waits for another's
     * result.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        getData();
        getLotteryRecords();
        getLotteryUserInfo();
    }

    /**
     * Intentionally empty because load-more is hidden in initRefreshLayout.
     */
    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

    }

    //    Lottery用户内部类
    class LotteryUser {
        /**
         * Filled by Gson from the record JSON keys uid, id and create_time, matched by field name.
         */
        String uid;
        String id;
        String create_time;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }

    /**
     * 抽奖用户Adapter，最多显示5条
     */
    class UserLotteryAdapter extends BaseAdapter {
        /**
         * Caps the rows at five whatever the record count, and shows none for a null list.
         */
        @Override
        public int getCount() {
            int size = 0;
            if (lotteryUsers == null) {
                size = 0;
            } else if (lotteryUsers.size() <= 5) {
                size = lotteryUsers.size();
            } else {
                size = 5;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return lotteryUsers.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            ViewHolder viewHolder = null;
            // position is always below getCount, so at most the first five records are ever read.
            final LotteryUser record = lotteryUsers.get(position);
            if (convertView == null) {
                view = LayoutInflater.from(LotteryGoodDetail.this).inflate(R.layout.lottery_user_info, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_userId.setText(record.getUid() + "");
            viewHolder.tv_lotteryDate.setText(record.getCreate_time());
            viewHolder.tv_lotteryId.setText(record.getId());
            return view;
        }

        /**
         * Holds the three row TextViews so that recycled rows skip the lookups.
         */
        class ViewHolder {
            TextView tv_userId;
            TextView tv_lotteryDate;
            TextView tv_lotteryId;

            public ViewHolder(View view) {
                tv_userId = (TextView) view.findViewById(R.id.tv_userId);
                tv_lotteryId = (TextView) view.findViewById(R.id.tv_lotteryId);
                tv_lotteryDate = (TextView) view.findViewById(R.id.tv_lotteryDate);
            }
        }
    }
}
