/*
 * A callback with a single no-argument method, used to signal that a refresh is wanted.
 */
package com.obtabex.marketmanager.view;

/**
 * 刷新回调接口
 *
 */
public interface OnRefreshListener {
    public void onRefresh();
}
