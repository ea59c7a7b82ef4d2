/*
 * Lists the brand records saved in the local xUtils SQLite store, newest id first, in a grid whose
 * pull-to-refresh is turned off. An empty-state layout is shown when there are no records.
 * onCreate must run ViewUtils.inject before initData, because initData uses the injected grid and
 * empty layout. The title bar's right button opens a confirmation dialog whose confirm handler
 * deletes every BrandInfo row, clears the in-memory list the adapter wraps and refreshes the grid.
 */
package com.obtabex.marketmanager.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.TipDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.BrandInfoAdapter;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.bean.BrandInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史足迹
 */
public class HistoricalTrailActivity extends Parent {
    private String Tag = "历史足迹";

    /**
     * The adapter built in initData shares this list, so clearing it and calling
     * notifyDataSetChanged empties the grid without creating a new adapter.
     */
    List<BrandInfo> brands = new ArrayList<BrandInfo>();

    @ViewInject(R.id.pullrefresh_historical_trail_grid)
    PullToRefreshGridView grid;

    private BrandInfoAdapter adapter;

    @ViewInject(R.id.lin_historical_trail_empty)
    LinearLayout lin_empty;

    private DbUtils db;

    private Dialog tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_historical_trail);
        AppManager.getAppManager().addActivity(this);
        setLabel(Tag);
        setRightLabel("清空");
        setRightTxtColor(getResources().getColor(R.color.black));
        setRightImg(0);
        setTopRightBtnSatate(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tip is created in initData, which onCreate calls before any click can reach this
                // listener.
                tip.show();
            }
        });
        setTag(Tag);
        ViewUtils.inject(this);
        initData();
    }

    /**
     * init data
     */
    private void initData ()
    {
        //click tip
        TipDialog td = new TipDialog();
        tip = td.getDialog(this);
        td.setTipMsg("确认清空历史吗?");
        td.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick (View v)
            {
                try {
                    // Removes every row of the BrandInfo table; the empty view and the dismissal
                    // below run whether or not this succeeds.
                    db.deleteAll(BrandInfo.class);
                    brands.clear();
                    adapter.notifyDataSetChanged();
                    showToast("清除成功");
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                lin_empty.setVisibility(View.VISIBLE);
                tip.dismiss();
            }
        });
        //创建或连接历史足迹数据库
        db = DbUtils.create(this);
        //查询所有数据
        try {
            // This local list shadows the field, so the next line copies the results into the
            // field the adapter uses; the true flag asks xUtils for descending id order.
            List<BrandInfo> brands = db.findAll(Selector.from(BrandInfo.class).orderBy("id",true));
            this.brands.addAll(brands);
        }catch (Exception e)
        {
            // If the query fails, the field stays empty and the empty layout is shown below.
            e.printStackTrace();
        }
        //判断是否为空
        if (brands.size() == 0)
        {
            lin_empty.setVisibility(View.VISIBLE);
        }else
        {
            lin_empty.setVisibility(View.GONE);
        }
        // The list is read once from the local store, so pull gestures are disabled.
        grid.setMode(PullToRefreshBase.Mode.DISABLED);
        SweetAlertDialog pumpDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        adapter = new BrandInfoAdapter(this,brands,2);
        grid.setAdapter(adapter);
    }
}
