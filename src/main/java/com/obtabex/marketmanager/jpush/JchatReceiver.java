/*
 * Reacts to the login and register broadcasts from JMessageController. After a successful login it
 * copies the app user's avatar and nickname to the chat profile. After a successful register it
 * logs in with the user id and password carried on the broadcast.
 */
package com.obtabex.marketmanager.jpush;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.im.android.api.JMessageClient;

import com.obtabex.marketmanager.TyhcApplication;

public class JchatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.action.jchat.login".equals(intent.getAction())){
            boolean result = intent.getBooleanExtra("result",false);
            // Needs both the app's user and the chat profile loaded; a missing result extra
            // defaults to false and skips everything.
            if(result&&TyhcApplication.userbean!=null&& JMessageClient.getMyInfo()!=null){
                // The avatar is uploaded only when the app user has one and the chat profile has
                // none, so a profile avatar is not replaced once set.
                if(!TextUtils.isEmpty(TyhcApplication.userbean.getUserAvatar())&& TextUtils.isEmpty(JMessageClient.getMyInfo().getAvatar())){
                    JMessageController.updateAvator(MyConfig.ImgUrl+TyhcApplication.userbean.getUserAvatar());
                }

                // The nickname is pushed on every successful login while the app user has a
                // non-empty one.
                if(!TextUtils.isEmpty(TyhcApplication.userbean.getUserNickName())){
                    JMessageController.updateNickName(context, TyhcApplication.userbean.getUserNickName());
                }
            }
        }else if("com.action.jchat.register".equals(intent.getAction())){
            boolean result = intent.getBooleanExtra("result",false);
            if(result){
                final String userId = intent.getStringExtra("userId");
                final String passWord = intent.getStringExtra("password");
                JMessageController.Jlogin(context, userId, passWord);
            }
        }
    }
}
