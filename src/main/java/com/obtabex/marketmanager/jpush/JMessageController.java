/*
 * Wraps the JMessage client calls for logging in, registering, and updating the signed-in user's
 * nickname and avatar. Login and register report their outcome as package-scoped broadcasts that
 * JchatReceiver listens for. A successful register is followed by a login inside the same
 * callback, and the receiver then runs Jlogin again from the register broadcast. Failed statuses
 * go to HandleResponseCode, which may in turn start Jregister. Avatar upload runs on its own
 * thread because it decodes an image and writes a file first.
 */
package com.obtabex.marketmanager.jpush;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.umeng.socialize.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class JMessageController {


    public static void Jlogin(final Context context,final String userId,final String passWord){
        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // Login uses a fixed chat password; passWord is passed on only to HandleResponseCode for
        // its registration case.
        JMessageClient.login(userId, "123456", new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                if (status == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.action.jchat.login");
                    // setPackage limits delivery to receivers inside this app, such as
                    // JchatReceiver.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("result",true);
                    context.sendBroadcast(intent);
                } else {
                    Log.i("LoginController", "status = " + status);
                    // The failure status is handled before the false broadcast goes out, so a
                    // status that starts registration does so before listeners see the failed
                    // login.
                    HandleResponseCode.onHandle(context, status, false,userId,passWord);
                    Intent intent = new Intent();
                    intent.setAction("com.action.jchat.login");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("result",false);
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    public static void Jregister(final Context mContext,final String userId,final String password){
        final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        JMessageClient.register(userId, "123456", new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                if (status == 0) {
                    // Login happens only after registration succeeds, with the chat password
                    // it was registered with.
                    JMessageClient.login(userId, "123456", new BasicCallback() {
                        @Override
                        public void gotResult(int status, String desc) {
                            if (status == 0) {
                                Intent intent = new Intent();
                                intent.setAction("com.action.jchat.register");
                                intent.setPackage(mContext.getPackageName());
                                intent.putExtra("result",true);
                                // userId and password ride on the broadcast so the receiver can
                                // call Jlogin with them.
                                intent.putExtra("userId",userId);
                                intent.putExtra("password",password);
                                mContext.sendBroadcast(intent);

                            } else {
                                HandleResponseCode.onHandle(mContext, status, false,userId,password);
                                Intent intent = new Intent();
                                intent.setAction("com.action.jchat.register");
                                intent.setPackage(mContext.getPackageName());
                                intent.putExtra("result",false);
                                mContext.sendBroadcast(intent);
                            }
                        }
                    });

                } else {
                    // When registration itself fails no broadcast is sent; only HandleResponseCode
                    // sees the status.
                    HandleResponseCode.onHandle(mContext, status, false,userId,password);
                }
            }
        });
    }

    public static void updateNickName(final Context context, String nickname){
        // The nickname is set on the object getMyInfo returns, and that object is then sent with
        // only the nickname field selected.
        JMessageClient.getMyInfo().setNickname(nickname);
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, JMessageClient.getMyInfo(), new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, final String responseMessage) {
            }
        });
    }

    public static void updateAvator(final String path){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This reads the method parameter; the local named path declared on the next
                    // line shadows it for the rest of the block.
                    Bitmap avator_bitmap = BMapUtil.getBitMBitmap(path);
                    final String path = MyConfig.path+"/avator/";
                    File dirFile = new File(path);  //新建一级主目录
                    if(!dirFile.exists()){
                        // mkdir creates only the last directory level, so the directory at
                        // MyConfig.path must already exist.
                        dirFile.mkdir();
                    }
                    final File myCaptureFile = new File(path + "avator.png");   //新建二级路径（存放图片路径）
                    BufferedOutputStream bos =  new   BufferedOutputStream(new FileOutputStream( myCaptureFile));
                    // Written as JPEG at quality 80 into the same avatar file on every call,
                    // overwriting the previous one.
                    avator_bitmap.compress(Bitmap.CompressFormat. JPEG, 80 , bos);
                    bos.flush();
                    bos.close();
                    JMessageClient.updateUserAvatar(myCaptureFile, new BasicCallback() {
                        @Override
                        public void gotResult(final int responseCode, final String responseMessage) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
