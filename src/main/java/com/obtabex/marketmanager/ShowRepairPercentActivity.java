/*
 * Shows after-sales ratios: a list header holds the overall repair percentage, activation count
 * and repair count, and the rows below list each brand. Each resume and each pull-to-refresh sends
 * two independent async requests, one for the header totals and one for the brand list. Both
 * callbacks end the refresh spinner, so whichever returns first stops it. The brand list object is
 * shared with the adapter, so results are written into it in place and the adapter is then
 * notified.
 */
package com.obtabex.marketmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.adapter.RepairBrandAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.ChildBrandStorageBean;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 维修比
 */
public class ShowRepairPercentActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @ViewInject(R.id.lv_repair_brand)
    ListView lv_repair_brand;//维修品牌列表

    @ViewInject(R.id.rl_refresh_view)
    BGARefreshLayout mRefreshLayout; //刷新组件

    TextView repair_percent, active_number, repair_number; //总维修比 总激活数量 总维修数量

    RepairBrandAdapter adapter;
    private SweetAlertDialog sweet;
    /**
     * Handed to the adapter once in initView, so it must stay the same instance; getList refills
     * it with clear and addAll rather than replacing it.
     */
    private List<ChildBrandStorageBean> brandNums = new ArrayList<>(); //品牌信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_return);
        setTitle("售后比");
        setLabel("售后比");
        setTopRightBtnSatate(View.GONE, null);
        ViewUtils.inject(this);
        sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        initView();
    }

    private void initView() {
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        View headview = LayoutInflater.from(this).inflate(R.layout.layout_repairpercent_headview, null);
        lv_repair_brand.addHeaderView(headview);
        repair_percent = (TextView) headview.findViewById(R.id.repair_percent);
        active_number = (TextView) headview.findViewById(R.id.active_number);
        repair_number = (TextView) headview.findViewById(R.id.repair_number);


        adapter = new RepairBrandAdapter(ShowRepairPercentActivity.this, brandNums);
        lv_repair_brand.setAdapter(adapter);

        //初始化刷新组件
        initRefreshLayout();

    }

    /**
     * Load-more is hidden because both requests return their full data in one response; only
     * pull-down refresh is used.
     */
    private void initRefreshLayout() {
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setLoadMoreVisiable(false);
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so returning from another screen reloads the totals
        // and the list.
        getData();
        getList();

    }

    //获取品牌维修列表
    private void getList() {
        // Shows the progress dialog only if it is not already up, so a refresh while loading does
        // not show it again.
        if (!sweet.isShowing()) {
            sweet.show();
        }
        HandleAsync handleAsync = new HandleAsync();
        handleAsync.excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {

                if (sweet.isShowing()) {
                    sweet.dismiss();
                }
                // Ends the pull-to-refresh animation here as well as in getData, whichever
                // response arrives first.
                mRefreshLayout.endRefreshing();

                // On an empty response the current rows are kept and only a toast is shown.
                if (StringUtil.isNullOrEmpty(result)) {
                    Toast.makeText(ShowRepairPercentActivity.this, "获取数据为空", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        JSONObject json = new JSONObject(result);
                        // This endpoint signals success with "code" 200; any other code shows the
                        // server's "message" instead.
                        if (json.getInt("code") == 200) {
                            ArrayList<ChildBrandStorageBean> childs
                                    = new Gson().fromJson(json.getString("data"), new TypeToken<ArrayList<ChildBrandStorageBean>>() {
                            }.getType());

                            // Replaces the rows in place, so a duplicate refresh never appends the
                            // same brands twice.
                            brandNums.clear();
                            brandNums.addAll(childs);
                            adapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(ShowRepairPercentActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged; the dialog was already dismissed above, so
                        // the screen keeps its previous rows.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                ArrayList<Pair> paras = new ArrayList<>();
                // The user id is read from the app-wide user bean, so a logged-in user must be set
                // before this screen resumes.
                paras.add(new Pair("mid", "" + TyhcApplication.userbean.getUserId()));

                return HttpEntity.doPostLocal("index.php?r=customerservice/slist", paras);
            }
        });

    }

    //获取总激活 总维修 总分数
    private void getData() {
        HandleAsync handleAsync = new HandleAsync();
        handleAsync.excute(new HandleAsync.Listener() {

            @Override
            public void parse(String result) {

                mRefreshLayout.endRefreshing();

                if (StringUtil.isNullOrEmpty(result)) {
                    showToast("服务端返回数据为空");
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        // This endpoint uses "state" == 1 for success, unlike getList; any other
                        // state leaves the header text unchanged and shows nothing.
                        int state = jsonObject.getInt("state");
                        // getString throws if "message" is absent, which sends the whole response
                        // to the catch block and leaves the header as it was.
                        jsonObject.getString("message");

                        if (state == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");

                            // The percentage is shown exactly as the server formats it; the two
                            // counts get the unit 张 appended, e.g. 12 becomes "12张".
                            repair_percent.setText("" + data.getString("fixed_percent"));
                            active_number.setText(data.getInt("active_count") + "张");
                            repair_number.setText(data.getInt("fix_count") + "张");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {

                List<Pair> paras = new ArrayList<Pair>();
                paras.add(new Pair("userId", "" + TyhcApplication.userbean.getUserId()));
                return HttpEntity.doPostLocal("index.php?r=percent", paras);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh repeats the same two requests as onResume.
        getData();
        getList();
    }

    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

    }


}
