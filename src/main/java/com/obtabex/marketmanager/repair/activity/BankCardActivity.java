/*
 * Lists bank cards in a RecyclerView with a footer that opens AddBankCardActivity. setUpView must
 * create the adapter before calling setFooterView, because the footer is attached to that adapter.
 * The list holds a single fixed string entry, and tapping a row only toasts its position.
 */
package com.obtabex.marketmanager.repair.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.adapter.OnRecycleitemClickListener;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.repair.adpter.MyRecycleAdpter;
import com.obtabex.marketmanager.repair.adpter.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

public class BankCardActivity extends Parent {

	private MyRecycleAdpter adpter;
	private List<Object> lst = new ArrayList<Object>();

	private RecyclerView mRecyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_layout);
		setLabel("我的账户");
		initView();
		setUpView();
	}

	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.bank_card_recyclerview);

	}

	private void setUpView() {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		lst.add("adasd");
		adpter = new MyRecycleAdpter(lst);
		mRecyclerView.setAdapter(adpter);
		setFooterView(mRecyclerView);
		// Draws 5-unit dividers in split_color between rows, passing HORIZONTAL as the orientation
		// argument to RecyclerViewDivider.
		mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, 5, ContextCompat.getColor(this, R.color.split_color)));
		adpter.setOnItemClickListener(new OnRecycleitemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				showToast(position+"");
			}
		});
	}

	/**
	 * Builds the footer TextView in code, wrap-content sized, horizontally centered, with 10-unit
	 * margins on each side; its click forwards to AddBank.
	 */
	private void setFooterView(RecyclerView view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		TextView textView = new TextView(this);
		params.setMargins(10, 10, 10, 10);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.jdtwhite);
		textView.setTextSize(14);
		textView.setText("添加银行卡");
		textView.setTextColor(Color.BLACK);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddBank(v);
			}
		});
		adpter.setFooterView(textView);
	}

	/**
	 * Takes the clicked View without reading it and starts the add-card screen without waiting for
	 * a result.
	 */
	public void AddBank(View view) {
		Intent intent = new Intent(this, AddBankCardActivity.class);
		startActivity(intent);
	}
}
