/*
 * Shows a grid of goods fetched from the server's "pshop/ready" endpoint, with pull-to-refresh and
 * a back-to-top button. onCreate sets up the refresh layout, starts the first request, and binds
 * the grid to exchangeGoods through a ScoreMarketGoodAdapter. Each pull-down refresh calls getData
 * again, which replaces the list's contents and notifies the adapter. The button appears once the
 * first visible item index reaches 4, and tapping it jumps back to the first item. Load-more is
 * turned off, so only a full refresh reloads the data.
 */
package com.obtabex.marketmanager.scoremarket;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.LotteryGoodEntity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.refreshlayout.BGAImageViewRefreshViewHolder;
import com.obtabex.marketmanager.refreshlayout.BGARefreshLayout;
import com.obtabex.marketmanager.scoremarket.adapter.ScoreMarketGoodAdapter;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantPublicActivity extends Parent implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private GridViewWithHeaderAndFooter instant_grid_collect;
    private ScoreMarketGoodAdapter exchangeGoodAdapter;
    public BGARefreshLayout mRefreshLayout;
    private Button instant_back_top;
    /**
     * The adapter is given this list object in onCreate; getData clears and refills this same
     * object instead of assigning a new list, then calls notifyDataSetChanged so the grid redraws.
     */
    ArrayList<LotteryGoodEntity> exchangeGoods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_draw);
        setTitle("立即开奖");
        setLabel("立即开奖");
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.instant_rl_refresh_view);
        initRefreshLayout();
        getData();
        exchangeGoodAdapter = new ScoreMarketGoodAdapter(this, exchangeGoods);
        instant_back_top = (Button) findViewById(R.id.instant_back_top);
        instant_grid_collect = (GridViewWithHeaderAndFooter) findViewById(R.id.instant_good_grid);
        instant_grid_collect.setOnScrollListener(new LvScrollEvent());
        instant_grid_collect.setAdapter(exchangeGoodAdapter);
        instant_back_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doTopSelection();
            }

        });

    }
    /**
     * Jumps the grid to its first item; only the back-to-top button's click listener calls it.
     */
    void doTopSelection() {
        instant_grid_collect.setSelection(0);
    }

    private class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The threshold is on the index of the first visible item: at firstVisibleItem 3 the
            // button is GONE and takes no space, and at 4 or more it shows. This runs on every
            // scroll callback, so it tracks the position in both directions.
            if (firstVisibleItem >= 4) {
                instant_back_top.setVisibility(View.VISIBLE);
            } else {
                instant_back_top.setVisibility(View.GONE);
            }
        }
    }
    private void initRefreshLayout() {
        // Setting the delegate routes pull-to-refresh into onBGARefreshLayoutBeginRefreshing
        // below.
        mRefreshLayout.setDelegate(this);
        BGAImageViewRefreshViewHolder bgaImageViewRefreshViewHolder = new BGAImageViewRefreshViewHolder(this, false);
        mRefreshLayout.setRefreshViewHolder(bgaImageViewRefreshViewHolder);
        // Load-more is hidden, and the matching delegate callback below is empty.
        mRefreshLayout.setLoadMoreVisiable(false);
    }
    private void getData(){

        // Without a logged-in user no request is sent, but both indicators are still ended so a
        // pull-down does not stay spinning.
        if (TyhcApplication.userbean == null) {
            mRefreshLayout.endLoadingMore();
            mRefreshLayout.endRefreshing();
            return;
        }
        new HandleAsync().excute(new HandleAsync.Listener() {
            @Override
            public void parse(String result) {
                // The indicators are stopped before anything else, so they end on every response,
                // whether it is empty, an error code or unparsable.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                if(StringUtil.isNullOrEmpty(result)){
                    showToast("网络异常，请检查网络设置");
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getInt("code") == 200){
                            // Gson parses the "data" string as a JSON array of LotteryGoodEntity.
                            // The old items are cleared only after this parse returns.
                            ArrayList<LotteryGoodEntity> lotteryGoods = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<ArrayList<LotteryGoodEntity>>(){}.getType());
                            exchangeGoods.clear();
                            exchangeGoods.addAll(lotteryGoods);
                            exchangeGoodAdapter.notifyDataSetChanged();

                        }
                        else {
                            // Any code other than 200 shows the server's "message" text. A
                            // JSONException from missing keys is only printed and leaves the grid
                            // unchanged.
                            showToast(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getResult() {
                // The request carries no parameters.
                ArrayList<Pair> paras = new ArrayList<>();
                String result = HttpEntity.doPostLocal("index.php?r=pshop/ready", paras);
                return result;
            }
        });
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Each pull-down reloads the whole list.
        getData();
    }
    @Override
    public void onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
    }
}
