/*
 * Shows an animated welcome screen, makes sure five runtime permissions are granted, asks the
 * server whether a newer build exists, and then opens the guide screen on first launch or the main
 * screen after that. Control runs from onCreate, through the permission dialog and the
 * PermissionGen callbacks when needed, into checkUpdate, then an optional or forced update dialog,
 * then checkIsNeedTip and finally checkNet. The server's update answer is kept in static fields on
 * TyhcApplication, and the field time carries the delay chosen in checkUpdate into checkIsNeedTip.
 * The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.obtabex.marketmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obtabex.marketmanager.activity.GuideViewActivity;
import com.obtabex.marketmanager.jpush.ExampleUtil;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONObject;

@TargetApi(16)
public class SplashActivity extends Activity {
	private AlphaAnimation start_anima;
	/**
	 * Static, so other classes can ask whether this screen is resumed; it is set true in onResume
	 * and false in onPause.
	 */
	public static boolean isForeground = false;
	
	
	/**
	 * Milliseconds checkIsNeedTip waits before leaving the screen: 2000 on the normal path, 1000
	 * once an update dialog has been shown.
	 */
	private int time;
	private String nickname;
	private String pwd;
	
	private View view;
	private TyhcApplication app ;
	private ImageView iv_anim_welcome;

	private MessageReceiver mMessageReceiver;

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";

	/**
	 * A broadcast must carry this action for MessageReceiver to show it; any other action reaching
	 * the receiver is ignored.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		iv_anim_welcome = (ImageView) findViewById(R.id.iv_anim_welcome);
		// The resource is an animation-list, so getDrawable returns an AnimationDrawable, which
		// only animates after start is called.
		iv_anim_welcome.setImageResource(R.anim.anim_welcome_image);
		AnimationDrawable drawable = (AnimationDrawable) iv_anim_welcome
				.getDrawable();
		drawable.start();
		Constant.setStateBarColor(this, R.color.nav_color);
		AppManager.getAppManager().addActivity(this);
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws, so the two calls must stay together.
		registerMessageReceiver();
        // All five permissions must already be granted to skip the request dialog; if any one is
        // missing, pumpDialog asks for the whole set under request code 100.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // The same preference reads and checkUpdate call are repeated in readPreference and
            // failRead, the paths taken after a permission request.
            nickname = PreferenceUtils.getPrefString(
                    getApplicationContext(), "nickname", "");
            pwd = PreferenceUtils.getPrefString(getApplicationContext(), "pwd",
                    "");
			checkUpdate();
        } else {
			pumpDialog();
        }

	}

    private void checkUpdate(){
		try {
			// The installed versionName is stored on TyhcApplication and later sent as version_id;
			// if the lookup throws, the stored value is left as it was.
			TyhcApplication.old_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				// An empty or null response counts as no update: wait 2000 ms and continue.
				if (StringUtil.isNullOrEmpty(result)) {
					time = 2000;
					checkIsNeedTip();
				} else {
					Log.i("欢迎界面", result);
					try {
						// JSONTokener here is the local method at the end of the class, which only
						// strips a leading byte order mark before parsing.
						final JSONObject json = new JSONObject(JSONTokener(result));
						if (json.getInt("code") == 200) {
							JSONObject dataObject = json.getJSONObject("data");
							TyhcApplication.new_version = dataObject.getString("version_id");
							TyhcApplication.description = dataObject.getString("upgrade_point");
							TyhcApplication.apkurl = dataObject.getString("apk_url");
							TyhcApplication.is_upload = dataObject.getInt("is_upload");
							is_upload = TyhcApplication.is_upload;
							// is_upload picks the path: 0 continues after 2000 ms, 1 shows an
							// update the user may skip, and any other value, such as 2, shows a
							// dialog whose only outcomes are opening apk_url or closing the app.
							if (is_upload==0){
								time = 2000;
								checkIsNeedTip();
							}else if(is_upload == 1) {
								time = 1000;
                                pumpUpdateDialog();
                            }else {
                                time = 1000;
                                // Here confirming opens apk_url with an ACTION_VIEW intent and
                                // finishes, and cancelling only finishes, so checkIsNeedTip is
                                // never reached on this path.
                                final Dialog pumpDialog = Custom_dialog.pumpDialog(SplashActivity.this, TyhcApplication.description, "立即更新");
                                Custom_dialog.setConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pumpDialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(TyhcApplication.apkurl);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        pumpDialog.dismiss();
                                        finish();
                                    }
                                });

                            }
						} else {
							// A code other than 200 still lets the user in: its message is toasted
							// and the normal 2000 ms path follows.
							Toast.makeText(SplashActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                            time = 2000;
                            checkIsNeedTip();
						}
					} catch (Exception e) {
						// Any parse failure, such as a missing key, also falls back to the 2000 ms
						// path, so the splash never stops here.
						e.printStackTrace();
						time = 2000;
						checkIsNeedTip();
					}
				}
			}
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The request sends app_id fixed at 1 and the installed versionName read at the
				// start of checkUpdate.
				paras.add(new Pair("app_id", "1"));
				paras.add(new Pair("version_id", TyhcApplication.old_version + ""));
				return HttpEntity.doPostLocal("index.php?r=version/check", paras);
			}
		});
    }

	/**
	 * Copy of TyhcApplication.is_upload from the last successful check; it stays 0 until a
	 * response sets it.
	 */
	int is_upload = 0;
	/**
	 * Both "not now" and cancelling the dialog continue through checkIsNeedTip with the 1000 ms
	 * delay set before this call, while confirm opens apk_url and finishes.
	 */
	protected void pumpUpdateDialog() {
	    final Dialog dialog = Custom_dialog.pumpDialog(SplashActivity.this, "软件升级提示", TyhcApplication.description, "暂不升级", "立即升级");
	    Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                checkIsNeedTip();
            }
        });

		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(TyhcApplication.apkurl);
				intent.setData(content_url);
				SplashActivity.this.startActivity(intent);
				finish();
			}
		});
        Custom_dialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkIsNeedTip();
            }
        });
    }

	/**
	 * Every path that lets the user in ends here; initViews must run first because checkNet reads
	 * app.
	 */
	private void checkIsNeedTip() {
			initViews(); // 初始化组件
			// new Handler() binds to the calling thread's looper, and runOnUiThread makes sure the
			// navigation itself runs on the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkNet(); // 检测网络
							finish();
						}
					});
				}
			}, time);
	}

	private void initViews() {
		app = TyhcApplication.getInstance();
	}

	private void checkNet() {
		// Only a warning toast; navigation continues without a network.
		if (!app.isNetConnected()) {
			Toast.makeText(SplashActivity.this,
					"当前网络已断开，请检查网络", Toast.LENGTH_SHORT).show();
		}
		SharedPreferences first_sp = this.getSharedPreferences(
				"first_use", MODE_PRIVATE);
		// first_use defaults to true, so a fresh install sees the guide once; false is committed
		// before the guide starts, so later launches go straight to MainActivity.
		boolean is_first = first_sp.getBoolean("first_use", true);
		if (is_first) {
			SharedPreferences.Editor editor = first_sp.edit();
			editor.putBoolean("first_use", false);
			editor.commit();
			Intent intent = new Intent(SplashActivity.this,
					GuideViewActivity.class);
			intent.putExtra("tag", "SplashActivity");
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
		// Removes this activity from the AppManager list it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		// The JPush and MobclickAgent calls are paired with those in onPause, and the page is
		// tracked under the name "WelcomeActivity".
		JPushInterface.onResume(this);
        MobclickAgent.onPageStart("WelcomeActivity");
        MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("WelcomeActivity");
        MobclickAgent.onPause(this);

	}

	private void init(){
		JPushInterface.init(getApplicationContext());
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The filter matches only MESSAGE_RECEIVED_ACTION; the priority matters only for ordered
		// broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				// Builds, for example, "message : hi\n", adds "extras : ...\n" only when extras is
				// non-empty, and shows the result as a short toast.
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}
	
	private void setCostomMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}


    /**
     * PermissionGen calls this when every permission in request code 100 was granted.
     */
    @PermissionSuccess(requestCode = 100)
    public void readPreference() {
        nickname = PreferenceUtils.getPrefString(
                getApplicationContext(), "nickname", "");
        pwd = PreferenceUtils.getPrefString(getApplicationContext(), "pwd",
                "");
		checkUpdate();
    }

    /**
     * Called when any permission in code 100 was refused; the app still goes on as long as storage
     * reading was granted, because storage is the one permission pumpStorage insists on.
     */
    @PermissionFail(requestCode = 100)
    public void failRead() {
        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            nickname = PreferenceUtils.getPrefString(
                    getApplicationContext(), "nickname", "");
            pwd = PreferenceUtils.getPrefString(getApplicationContext(), "pwd",
                    "");
			checkUpdate();
        }

    }

    /**
     * Shown when storage was refused: confirm asks again for READ_EXTERNAL_STORAGE alone under
     * code 100, so the answer returns through the same callbacks, and cancel closes the app.
     */
    private void pumpStorage() {
        final Dialog pumpDialog = Custom_dialog.pumpDialog(SplashActivity.this,
                "温馨提示",
                "存储权限是必须的，否则APP无法读取运行所需的存储文件,请在权限设置中开启",
                "取消", "确定");
        Custom_dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pumpDialog.cancel();
                PermissionGen.needPermission(SplashActivity.this, 100,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }
                );
            }
        });
        Custom_dialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pumpDialog.dismiss();
                finish();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs before PermissionGen routes the result, and the break means a storage denial opens
        // pumpStorage only once even when several permissions are listed.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_DENIED) {//存储权限为拒绝选项
                pumpStorage();
                break;
            }

        }

        // Forwarding is what makes PermissionGen call the @PermissionSuccess or @PermissionFail
        // method for code 100.
        PermissionGen.onRequestPermissionsResult(SplashActivity.this, requestCode, permissions, grantResults);

    }
	/**
	 * Kept as a field so the button listener in pumpDialog can cancel it.
	 */
	Dialog dialog = null;

	/**
	 * Tapping outside does not close this dialog; its only button requests all five permissions
	 * under code 100 and then closes it.
	 */
	public void pumpDialog() {
        View view = View.inflate(this, R.layout.dialog_permission, null);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            dialog.setContentView(view, new ViewGroup.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        // 设置对话框大小
        WindowManager.LayoutParams wl = window.getAttributes();
        // Dims the content behind the dialog to 30%.
        wl.dimAmount = (float) 0.3;
        wl.gravity = Gravity.CENTER;
        wl.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        wl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);

        // 设置点击外围不关闭
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.getWindow().setAttributes(wl);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PermissionGen.with(SplashActivity.this)
                        .addRequestCode(100)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.CAMERA,
								Manifest.permission.READ_CONTACTS,
								Manifest.permission.CALL_PHONE
								)
                        .request();
				dialog.cancel();
            }
        });
    }
	public String JSONTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}
}
