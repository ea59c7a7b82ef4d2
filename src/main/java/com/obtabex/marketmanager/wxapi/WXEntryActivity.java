package com.obtabex.marketmanager.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 封装微信WXCallbackActivity
 *
 */
public class WXEntryActivity extends WXCallbackActivity {
}
