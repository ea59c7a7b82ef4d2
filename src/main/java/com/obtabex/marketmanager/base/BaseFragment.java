/*
 * Abstract fragment base that asks subclasses for a root view in onCreateView, keeps that view and
 * the host activity as context, then runs subclass data setup once the activity is created. After
 * that setup it registers itself with JMessageClient and unregisters in onDestroy, so that in
 * between onEventMainThread can handle login state changes with a short toast.
 */
package com.obtabex.marketmanager.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

/**
 * Fragment基类，实现Fragment公用部分
 */
public abstract class BaseFragment extends Fragment {
	
	public View view;
	/**
	 * Set in onCreate from getActivity(), so it is null before then; the event handler uses it as
	 * the toast context.
	 */
	public Context ct;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
		System.out.println("onActivityCreated");
		JMessageClient.registerEventReceiver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ct = this.getActivity();
		System.out.println("onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = initView(inflater);
		System.out.println("onCreateView");
		return view;
	}
	
	//初始化控件
	public abstract View initView(LayoutInflater inflater);
	
	//初始化数据
	public abstract void initData(Bundle savedInstanceState);	
	
	
	//获得根视图
	public View getRootView(){
		return view;
	}
	
	
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated.
		JMessageClient.unRegisterEventReceiver(this);
	}

	public void onEventMainThread(LoginStateChangeEvent event) {
		LoginStateChangeEvent.Reason reason = event.getReason();
		event.getMyInfo();
		// Any reason other than these two falls to default and shows nothing.
		switch (reason) {
		case user_password_change:
			Toast.makeText(ct, "您的聊天工具密码已被修改", Toast.LENGTH_SHORT).show();
			break;
		case user_deleted:
			Toast.makeText(ct, "用户已被删除", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
