/*
 * Acts as the hub screen for a user's earnings. setUpView hands the earnings text view a period
 * list of this month, last month and all, and registers this activity as the click listener of
 * four entry views. onClick matches the clicked view's id and opens the order list, withdrawal,
 * bank card or earnings-detail screen.
 */
package com.obtabex.marketmanager.repair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.base.Parent;

import java.util.ArrayList;
import java.util.List;

public class MyGainsActivity extends Parent implements View.OnClickListener {

    private TextView yhk_txt;
    private TextView dd_txt;
    private TextView mx_txt;
    private TextView tx_txt;
    private TextView gains_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gains_layout);
        setLabel("我的收益");
        initView();
        setUpView();
    }

    private void initView() {
        yhk_txt = (TextView) findViewById(R.id.my_gains_yhcard);
        dd_txt = (TextView) findViewById(R.id.my_gains_order);
        mx_txt = (TextView) findViewById(R.id.my_gains_des);
        tx_txt = (TextView) findViewById(R.id.my_gains_tixian);
        gains_txt = (TextView) findViewById(R.id.my_gains_gains);
    }

    private void setUpView() {
        List<String> list = new ArrayList<>();
        list.add("本月");
        list.add("上月");
        list.add("全部");
        // The list order this month, last month, all is what setSprinAdpter receives for the
        // earnings view.
        setSprinAdpter(gains_txt, list);
        mx_txt.setOnClickListener(this);
        dd_txt.setOnClickListener(this);
        yhk_txt.setOnClickListener(this);
        tx_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click; it is only started when the clicked id matches a case.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.my_gains_order:
                it.setClass(MyGainsActivity.this, RepairOrderListActivity.class);
                // "orderKind" 2 is the only extra passed; the other three targets open with no
                // extras.
                it.putExtra("orderKind", 2);
                startActivity(it);
                break;
            case R.id.my_gains_tixian:
                it.setClass(MyGainsActivity.this, TiXianActivity.class);
                startActivity(it);
                break;
            case R.id.my_gains_yhcard:
                it.setClass(MyGainsActivity.this, BankCardActivity.class);
                startActivity(it);
                break;
            case R.id.my_gains_des:
                it.setClass(MyGainsActivity.this, GainListActivity.class);
                startActivity(it);
                break;
        }
    }
}
