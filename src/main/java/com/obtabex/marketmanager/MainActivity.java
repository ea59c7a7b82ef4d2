/*
 * Hosts the app's main screen: onCreate installs a HomeFragment, registers a receiver for the
 * shop-cart broadcast and logs in again with stored credentials, and onResume refreshes the four
 * pages that the fragment holds. Child pages call its public methods to scan, sign in, share, pick
 * or take an avatar photo, log in to chat, or open screens that need a permission. Activity
 * results come back through onActivityResult, keyed by request code. PermissionGen routes each
 * grant or denial to the annotated method for codes 100, 105, 106 or 107. The static
 * mInstance_activity exposes the newest instance to other classes.
 */
package com.obtabex.marketmanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.qr_codescan.MipcaActivityCapture;
import com.obtabex.marketmanager.activity.FaceActivity;
import com.obtabex.marketmanager.activity.SelectMoServiceActivity;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.activity.WritenewsActivity;
import com.obtabex.marketmanager.circluimage.CircularImageView;
import com.obtabex.marketmanager.fragment.HomeFragment;
import com.obtabex.marketmanager.home.GoldMarketPage;
import com.obtabex.marketmanager.home.MyInfoPage;
import com.obtabex.marketmanager.home.NewGoodPager;
import com.obtabex.marketmanager.home.NewHomePage;
import com.obtabex.marketmanager.jpush.HandleResponseCode;
import com.obtabex.marketmanager.jpush.ui.JChatActivity;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.SaveReadFile;
import com.obtabex.marketmanager.utils.ShareUtils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.utils.SystemUitl;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
  /**
   * Target file for a camera capture; takephoto creates it and the HEAD_TAKE_PHOTO result reads it
   * back.
   */
  private File file;
  private Uri uri;
  private String filepath;
  /**
   * The photo directory is evaluated once, when the activity object is constructed.
   */
  private String saveDir = Environment.getExternalStorageDirectory()
      .getPath() + "/temp_image";
  /**
   * These request codes are passed to startActivityForResult and matched in onActivityResult, so
   * each must stay distinct.
   */
  private static final int SCANNIN_GREQUEST_CODE = 1;
  private static final int HEAD_GARRAY = 2;
  private static final int HEAD_TAKE_PHOTO = 3;
  private FrameLayout frameLayout;
  public HomeFragment homeFragment;
  /**
   * These page references are filled lazily by refreshPage from homeFragment.list, by fixed index
   * 0 to 3.
   */
  private NewHomePage newHomePage;
  private NewGoodPager newGoodPager;
  private GoldMarketPage marketPage;
  private MyInfoPage iMyInfoPage;

  /**
   * Each view is remembered when a gallery pick or camera capture starts, so the result can be
   * drawn into the view that asked for it.
   */
  private CircularImageView garray_CircularImageView;
  private CircularImageView take_photo_CircularImageView;
  private Context ct = this;
  private String tag = null;
  private static SharedPreferences first_sp;
  private SharedPreferences sp;
  private SweetAlertDialog sweet;
  /**
   * Set to the newest instance in onCreate and never cleared in this class.
   */
  public static MainActivity mInstance_activity = null;
  private TyhcApplication mInstance;
  private CustomProgressDialog pd;
  private ShareUtils shareUtil;
  /**
   * The last camera bitmap; destoryImage recycles it before a new capture and on destroy.
   */
  private Bitmap photo;
  private String uid;
  private String TAG = "MainActivity";

  /** 购物车数量变化的广播 */
  public InnerBroadcast receiver;
  protected String newvervion;
  /**
   * Holds the shorter screen side, which setPic computes.
   */
  private int screen;
  int showTime = 0;

  @SuppressLint("ResourceAsColor")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_home);
    MobclickAgent.setDebugMode(true);//友盟调试模式
    MobclickAgent.openActivityDurationTrack(false);
    // 获取appliction实例
    mInstance = (TyhcApplication)getApplication();
    // Publishing the instance lets other classes reach this activity statically.
    mInstance_activity = this;
    sp = mInstance.getSpConfig();
    // 第一次启动设置
    first_sp = ct.getSharedPreferences("first_use", Context.MODE_PRIVATE);//第一次启动引导页面共享数据
    tag = getIntent().getStringExtra("tag");
    // 加载dialog
    sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

    // The receiver stays registered for the activity's whole life, and onDestroy unregisters it.
    receiver = new InnerBroadcast();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.action.add.shopcart");
    registerReceiver(receiver, filter);

    frameLayout = (FrameLayout)findViewById(R.id.content_frame);

    // 跳到主界面更新当前用户登录信息
    login2Service();
    // The fragment is added under the tag "Home". refreshPage resolves the pages only once
    // homeFragment.list is non-null.
    homeFragment = new HomeFragment();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, homeFragment, "Home").commit();
  }

  /** 购物车变化时刷新数量的广播 */
  class InnerBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the shop-cart action is handled, matching the filter registered in onCreate.
      if ("com.action.add.shopcart".equals(intent.getAction())) {
        homeFragment.getShopcartNum();
      }
    }
  }

  /** 用保存的账号密码登录服务器 */
  public void login2Service() {
    // Credentials come from the preferences saved under "account" and "pass"; if either is empty,
    // no login is attempted.
    String account = PreferenceUtils
        .getPrefString(getApplicationContext(), "account", "");
    String pass = PreferenceUtils.getPrefString(getApplicationContext(), "pass",
        "");
    if (!StringUtil.isNullOrEmpty(account)
        && !StringUtil.isNullOrEmpty(pass)) {
      SystemUitl.login2Service(this, account, pass);
    }
  }

  public void refreshPage() {
    // The pages are cast from the fragment's list only on a call where newHomePage is still null
    // and the list exists. The order must match the list: 0 home, 1 goods, 2 market, 3 my info.
    if (newHomePage == null && homeFragment != null && homeFragment.list != null) {
      newGoodPager = (NewGoodPager)homeFragment.list.get(1);
      iMyInfoPage = (MyInfoPage)homeFragment.list.get(3);
      newHomePage = (NewHomePage)homeFragment.list.get(0);
      marketPage = (GoldMarketPage)homeFragment.list.get(2);
    }
    // 刷新两个
    iMyInfoPage.refresh();
    marketPage.refresh();

    // The info and market pages refresh on every call. Home, goods and the cart count refresh only
    // when a user bean is present or the login flag is set.
    if (TyhcApplication.userbean != null || TyhcApplication.isLogin) {
      newHomePage.refresh();
      newGoodPager.onResume();
      homeFragment.getShopcartNum();
    }
  }

  /** 点击启动扫描活动 */
  public void scan(String uid) {
    Intent intent = new Intent();
    intent.setClass(this, MipcaActivityCapture.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("uid", uid);
    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    // The uid goes into the scan intent and is also kept on this activity.
    this.uid = uid;
  }

  /*
   * 分享
   */
  public void share() {
    // Sharing opens only when the application's login flag is set; otherwise the call does
    // nothing.
    if (mInstance.isLogin) {
      shareUtil = new ShareUtils(this);
      shareUtil.initSocialSDK();
      shareUtil.initPlatformMap();
      shareUtil.showCustomUI();
    }
  }

  /** 签到并重新登入 */
  public void sign(final String id) {

    // The progress dialog is shown while the request runs; onResume also dismisses it.
    if (!sweet.isShowing()) {
      sweet.show();

    }
    // HandleAsync runs getResult to post the id to the sign-in endpoint, then passes the response
    // text to parse; an empty response is ignored.
    new HandleAsync().excute(new HandleAsync.Listener() {
      private int state;
      private String message;
      private int uid;

      @Override
      public void parse(String result) {
        if (!StringUtil.isNullOrEmpty(result)) {
          try {
            JSONObject obj = new JSONObject(result);// 将数据解析成json数据
            // The response must carry an int state and a string message. A missing key throws, and
            // the catch shows a failure toast.
            state = obj.getInt("state");
            message = obj.getString("message");

            // State 1 means success: stored credentials log in again and a confirmation dialog
            // appears. Any other state is shown as already signed in today.
            if (state == 1) {
              login2Service();
              
              if (sweet.isShowing()) {
                sweet.dismiss();
              }
              // Listeners are attached through Custom_dialog's static setters after the dialog is
              // created.
              final Dialog dialog = Custom_dialog
                  .pumpConfirmDialog(MainActivity.this, "签到成功", "今日签到成功，已获1积分！", "我知道了");
              Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  dialog.dismiss();
                }
              });
              Custom_dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  dialog.dismiss();
                }
              });
            } else {
              if (sweet.isShowing()) {
                sweet.dismiss();
              }
              Dialog_Utils.pumpDialog(MainActivity.this, "签到失败", "今天已签到，明天再来吧！",
                  "好哒");
            }
          } catch (Exception e) {
            e.printStackTrace();
            if (sweet.isShowing()) {
              sweet.dismiss();
            }
            Toast.makeText(MainActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override
      public String getResult() {
        List<Pair> paras = new ArrayList<Pair>();
        paras.add(new Pair("id", id));
        return HttpEntity.doPostLocal("index.php?r=signin/index", paras);
      }
    });

  }

  /** 是否登录 */
  public boolean isLogin() {
    // Reads the login_state flag from the preferences returned by getSpConfig, defaulting to
    // false.
    boolean isLogin = sp.getBoolean("login_state", false);
    return isLogin;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the gallery and camera codes are handled; request code 1 from scan has no case here.
    switch (requestCode) {
      case HEAD_GARRAY:
        // 更换头像
        if (data != null && resultCode == RESULT_OK) {
          // The picked content URI is queried for its MediaStore DATA column to get a file path.
          uri = data.getData();
          // 照片的原始资源地址
          String[] filePathColumn = { MediaStore.Images.Media.DATA };
          // 使用ContentProvider通过照片的原始资源
          Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
              null, null);

          // Only the first row of the cursor is read.
          cursor.moveToNext();
          // 从游标中获取图片的具体路径
          filepath = cursor.getString(0);
          SharedPreferences sp = getSharedPreferences("config",
              Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = sp.edit();

          // The path is saved under picpath in the config preferences before the image is decoded.
          editor.putString("picpath", filepath);

          editor.commit();
          // 展示到界面上
          setPic(filepath);

        }
        break;

      case HEAD_TAKE_PHOTO:
        // The camera writes to file through EXTRA_OUTPUT, so success is checked by the file
        // existing rather than by the returned intent.
        if (resultCode == RESULT_OK) {
          if (file != null) {
            if (file.exists()) {
              BitmapFactory.Options option = new BitmapFactory.Options();
              // A sample size of 2 halves each side; for example, a 3000x4000 shot decodes to
              // 1500x2000, a quarter of the memory.
              option.inSampleSize = 2;
              // 缩小图片
              photo = BitmapFactory.decodeFile(file.getPath(), option);
              // The scaled bitmap is saved and shown in the view passed to takephoto, and stays in
              // photo so it can be recycled later.
              new SaveReadFile().saveBitmap(photo);
              take_photo_CircularImageView.setImageBitmap(photo);
            }
          }
        }
        break;
    }
  }

  /**
   * The dialog is dismissed and dropped only when it exists and is showing.
   */
  public void pdDismiss() {
    if (pd != null) {
      if (pd.isShowing()) {
        this.pd.dismiss();
        this.pd = null;
        Log.d("TAG", "进度条消失!!");

      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Recycles the camera bitmap, then releases the pages, which are non-null only once
    // refreshPage has resolved them.
    destoryImage();
    if (newGoodPager != null)
      newGoodPager.onDestroy();
    if (iMyInfoPage != null)
      iMyInfoPage.onDestory();
    if (receiver != null)
      unregisterReceiver(receiver);
  }

  @Override
  protected void onResume() {
    System.out.println("onResume()");
    super.onResume();
    // 页面回来就刷新数据
    refreshPage();
    // Returning to this screen clears any progress dialog left over from sign-in or chat login.
    if (sweet.isShowing()) {
      sweet.dismiss();
    }
    // Page tracking here pairs with onPageEnd in onPause, because onCreate turned off automatic
    // activity tracking.
    MobclickAgent.onResume(this);
    MobclickAgent.onPageStart("MainActivity");
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    MobclickAgent.onPageEnd("MainActivity");
  }

  /** 返回键监听 */
  @Override
  public void onBackPressed() {
    // Back never finishes the activity directly; it shows an exit confirmation dialog.
    Dialog_Utils.pumpBackConfirmDialog(MainActivity.this, "确认退出吗？", "");
  }

  // 展示dialog框 点击确认回到首页
  public void pumpDialog(final Context context, String title, String msg) {
    // Confirming and cancelling both start a new MainActivity and finish this one, returning to a
    // fresh home screen.
    final Dialog dialog = Custom_dialog.pumpConfirmDialog(context, title, msg,
        "太给力啦");
    Custom_dialog.setConfirmListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(context, MainActivity.class);
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
      }
    });
    Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        Intent intent = new Intent(context, MainActivity.class);
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
      }
    });
  }

  /** 调用系统相册给头像 */
  public void choosePicture(CircularImageView circularImageView) {
    Intent intent = new Intent();
    /* 开启Pictures画面Type设定为image */
    intent.setAction(Intent.ACTION_PICK);
    intent.setType("image/*");
    startActivityForResult(intent, HEAD_GARRAY);
    // The view is stored after launching the picker; onActivityResult later draws the chosen
    // picture into it.
    this.garray_CircularImageView = circularImageView;
  }

  /** 相机拍照 */
  public void takephoto(CircularImageView circularImageView) {
    // The view is stored first so the HEAD_TAKE_PHOTO result can draw into it, and the previous
    // bitmap is recycled before the capture.
    this.take_photo_CircularImageView = circularImageView;
    // 释放图片资源
    destoryImage();
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断存储是否可用
    {
      // A fixed file name is reused, so each capture deletes and recreates the same file.
      file = new File(saveDir, "temp.jpg");// sd卡的存储路径和图片别名
      file.delete(); // 删除已经存在的文件
      if (!file.exists()) // 判断文件是否存在
      {
        try {
          // mkdirs creates the temp_image directory on first use. If creation fails, a toast is
          // shown and the capture is aborted.
          file.getParentFile().mkdirs();
          file.createNewFile();// 创建文件
        } catch (IOException e) {
          e.printStackTrace();
          Toast.makeText(this, "照片创建失败!", Toast.LENGTH_LONG).show();
          return;
        }
      }

      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 拍照动作
                                                                  // 启动相机
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
      startActivityForResult(intent, HEAD_TAKE_PHOTO);
    } else {
      Toast.makeText(this, "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
    }
  }

  /*
   * 根据路径设置头像
   */
  private void setPic(String filepath) {
    BitmapFactory.Options opt = new BitmapFactory.Options();
    /* 不去真的解析图片，只是获取图片的头部信息，包含宽高等 */
    opt.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filepath, opt);
    int original_width = opt.outWidth;// 原始图片宽度
    int original_heigth = opt.outHeight;// 原始图片高度
    Display display = getWindowManager().getDefaultDisplay();
    int screenWidth = display.getWidth();// 屏幕的宽度
    int screenHeight = display.getHeight();// 屏幕高度
    System.out.println("屏幕的宽和高: " + screenWidth + " * " + screenHeight);
    screen = screenWidth > screenHeight ? screenHeight : screenWidth;
    // Integer division gives each axis's whole-number ratio. For example, 2400x3200 on a 1080x1920
    // screen gives 2 and 1, so the larger value, 2, becomes the sample size. A picture smaller
    // than the screen gives 0, which BitmapFactory treats as 1.
    int scale_width = original_width / screenWidth;
    int scale_height = original_heigth / screenHeight;
    // 计算压缩倍数 取(宽/屏幕宽)和(高/屏幕高)中比例大的作为压缩倍数
    int i = scale_width > scale_height ? scale_width : scale_height;

    // Decode the image file into a Bitmap sized to fill the view
    opt.inJustDecodeBounds = false;
    opt.inSampleSize = i;
    Bitmap bm = BitmapFactory.decodeFile(filepath, opt);
    // 保存图片
    new SaveReadFile().saveBitmap(bm);
    garray_CircularImageView.setImageBitmap(bm);
  }

  // 销毁图片
  private void destoryImage() {
    // Recycling frees the pixel memory, and photo is nulled so the bitmap is not recycled twice.
    if (photo != null) {
      photo.recycle();
      photo = null;
    }
  }

  /**
   * 登录极光聊天
   */
  public void loginJMessage() {

    if (!sweet.isShowing()) {
      sweet.show();
      
    }
    
    // If a chat session already exists, the chat screen opens at once. Otherwise login uses the
    // user's phone number, and status 0 opens the screen.
    if (JMessageClient.getMyInfo() == null) {
      JMessageClient.login(TyhcApplication.userbean.getPhoneNum(), "123456", new BasicCallback() {
        @Override
        public void gotResult(int status, String desc) {
          
          if (sweet.isShowing()) {
            sweet.dismiss();
          }
          
          if (status == 0) {
            Intent it = new Intent();
            it.setClass(ct, JChatActivity.class);
            ct.startActivity(it);
          } else {
            
            // On failure, the status goes to HandleResponseCode and a com.action.jchat.login
            // broadcast with result false is sent.
            Log.i("LoginController", "status = " + status);
            HandleResponseCode.onHandle(ct, status, false,TyhcApplication.userbean.getPhoneNum(),
                "123456");
            // 登陆失败
            Intent intent = new Intent();
            intent.setAction("com.action.jchat.login");
            intent.putExtra("result", false);
            ct.sendBroadcast(intent);

          }

        }
      });
    } else {
      Intent it = new Intent();
      it.setClass(ct, JChatActivity.class);
      ct.startActivity(it);
    }
  }
  
  /**
   * Remembers which entry asked for the location permission; openCamera reads it to choose the
   * screen.
   */
  String type = "";

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    // Forwards the result so that PermissionGen calls the method annotated with the matching
    // request code.
    PermissionGen.onRequestPermissionsResult(this, requestCode, permissions,
        grantResults);
  }

  //附近门店或游戏娱乐
  @PermissionSuccess(requestCode = 100)
  public void openCamera() {
	  Intent it=new Intent();
	 // On a code 100 grant, the nearby-stores entry opens the map search and any other type opens
	 // the web view on the games portal.
	 if("附近门店".equals(type)){
	  it.setClass(this, SearchMapActivity.class);
	 }else{
	  it.setClass(this, WebClientActivity.class);
      it.putExtra("url", "https://games.example/portal/app");
      it.putExtra("webTag", "游戏娱乐");
	 }
	  startActivity(it);
  }

  @PermissionFail(requestCode = 100)
  public void failOpenCamera() {
    // A denial only shows a hint to enable the permission in settings.
    Dialog_Utils.tishiDialog(this, "温馨提示",
        "定位权限获取失败，请进入设置-应用管理界面手动开启定位权限",
        "确定");
  }
  
//   拨打电话
  @PermissionSuccess(requestCode = 105)
  public void openCall() {
	  
	  // On a code 105 grant, the contact dialog is shown.
	  Dialog_Utils.pumpContactDialog(ct);

  }

  @PermissionFail(requestCode = 105)
  public void failOpenCall() {
    Dialog_Utils.tishiDialog(this, "温馨提示",
        "拨打电话权限获取失败，请进入设置-应用管理界面手动开启权限",
        "确定");
  }
//   刷脸
  @PermissionSuccess(requestCode = 106)
  public void openPhone() {

    Intent intent3=new Intent();
    MainActivity activity=(MainActivity) ct;
    // On a code 106 grant, a user who is not logged in goes to login. When the home page's flag is
    // 1, a confirmation dialog comes before the face screen; otherwise the write-news screen
    // opens.
    if (!TyhcApplication.isLogin) {//未登录
        // 跳转登录
        intent3.setClass(ct, LoginActivity.class);
        intent3.putExtra("from", "MainActivity");
        ct.startActivity(intent3);
        
      } else if(activity.homeFragment.newHomePage.flag==1){
    	  final Dialog dialog=Custom_dialog.pumpDialog(this, "温馨提示", "请机主本人刷脸，一旦刷脸成功不可更改", "取消", "确定");
    	  Custom_dialog.setCancleListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    			
    		}
    	});
    	  Custom_dialog.setConfirmListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    			// The same intent3 is completed inside the listener, only when the user confirms.
    			intent3.setClass(ct, FaceActivity.class);
    			intent3.putExtra("face", "face");
    			ct.startActivity(intent3);
    			
    		}
    	});
    	  dialog.show();
    	  
      }else{
    	  intent3.setClass(ct, WritenewsActivity.class);
          ct.startActivity(intent3);
      }
  }
  
  @PermissionFail(requestCode = 106)
  public void failopenPhone() {
    Dialog_Utils.tishiDialog(this, "温馨提示",
        "获取手机信息和相机限获取失败，请进入设置-应用管理界面手动开启权限",
        "确定");
  }
  
//  申请定位权限
  public void getPermission(String type){
		// type must be set before the request, because openCamera reads it later from the
		// permission callback.
		this.type=type;
		 PermissionGen.needPermission(this, 100, "android.permission.ACCESS_FINE_LOCATION");
  }
	
//	 维修 申请售后 
	@PermissionSuccess(requestCode = 107)
	  public void shenq_shouhou() {
		Intent intent = new Intent();
		// On a code 107 grant, is_face 2 sends the user to face comparison. Any other value opens
		// service selection with repairType "1", tag 2 and has_notice false.
		if(TyhcApplication.userbean.getIs_face()==2){
			// 是否刷脸2表示已刷脸
			intent.setClass(ct, FaceActivity.class);
			intent.putExtra("face", "facecompaire");
		}else{
			intent.setClass(ct, SelectMoServiceActivity.class);
			intent.putExtra("repairType", "1");// 保修维修服务
			intent.putExtra("tag", 2);
			intent.putExtra("has_notice", false);
		}
		startActivity(intent);
	  }

	  @PermissionFail(requestCode = 107)
	  public void failshenq_shouhou() {
	    Dialog_Utils.tishiDialog(this, "温馨提示",
	        "定位权限获取失败，请进入设置-应用管理界面手动开启相机权限",
	        "确定");
	  }
}
