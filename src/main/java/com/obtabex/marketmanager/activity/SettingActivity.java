/*
 * Settings screen that shows the size of cached files, clears them, logs the user out, checks for
 * a newer app version and keeps a thumbnail preference. onCreate asks for storage permission on
 * Android 6.0 and later, injects the views, then calls initData, which measures the caches, wires
 * the click handlers and starts the version check. The version check and the cache clearing both
 * go through HandleAsync: getResult produces a string and parse applies it to the screen. Version
 * data lives in static TyhcApplication fields, which checkUpdate writes and the version row's
 * click handler reads. A hidden five-tap gesture switches MyConfig.host between two servers.
 */
package com.obtabex.marketmanager.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solrolix.widget.BadgeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.AppManager;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.DataCleanManager;
import com.obtabex.marketmanager.utils.PreferenceUtils;
import com.obtabex.marketmanager.utils.StringUtil;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class SettingActivity extends Parent{
	@ViewInject(R.id.lin_personal_loginout)
	LinearLayout lin_loginout;
	@ViewInject(R.id.lin_clear_image_caches)
	LinearLayout lin_clear;
	@ViewInject(R.id.lin_app_version)
	LinearLayout lin_version;
	@ViewInject(R.id.tv_app_version_show)
	TextView tv_show;
	@ViewInject(R.id.tv_clear_caches)
	TextView tv_caches;
	@ViewInject(R.id.tv_app_version)
	TextView tv_version;
	@ViewInject(R.id.check_set_thumbnail)
	CheckBox check_thumbnail;
	int is_upload = 0;
	protected String newvervion;
	private SweetAlertDialog dialog;
    private AlertDialog alert_dialog;

    /**
     * Only index 0 is checked before prompting, so the prompt depends on external storage write
     * access alone.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Before API 23 nothing happens. From API 23 on, a missing grant opens a dialog that cannot be
     * dismissed.
     */
    private void isGetPemmision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0才用动态权限
            int i = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (i != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            }
        }
    }
    /**
     * The dialog is not cancelable, so the user must either request the permission or leave the
     * screen through finish().
     */
    private void showDialogTipUserRequestPermission() {
        new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("由于阻击兽需要获取存储空间，为你存储个人信息；\n否则，您将无法正常使用阻击兽")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
    private void startRequestPermission() {
        // Request code 321 identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(this, permissions,321);
    }

	
    @Override
    public void onBackPressed() {
    	// Both refresh flags are cleared before the default back handling closes the screen.
    	TyhcApplication.view_fresh = false;
    	TyhcApplication.data_fresh = false;
    	super.onBackPressed();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
        isGetPemmision();
		AppManager.getAppManager().addActivity(this);
		// Injection must run before any @ViewInject field is read; the badge below and initData
		// both use these views.
		ViewUtils.inject(this);
		setLabel("设置");
		setTopRightBtnSatate(View.GONE, null);
		setTag("SettingActivity");
		
		// One progress dialog is created here and reused by clearCaches, which later switches it
		// to a success state.
		dialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);

		// String.compareTo compares lexicographically, so stored "1.2" against latest "1.3" gives
		// a negative result and the "new" badge is shown.
		if(TyhcApplication.old_version.compareTo(TyhcApplication.new_version) < 0) {
			BadgeView bv = new BadgeView(this, tv_version);
			bv.setText("new");
			bv.setTextColor(Color.WHITE);
			bv.setTextSize(12);
			bv.setBadgePosition(3);
			bv.show();
		}
		initData();
	}
	private void initData() {
		findData();
		lin_loginout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout empties the saved account and password, drops the global user and login
				// flag, then closes the screen.
				PreferenceUtils.setPrefString(getApplicationContext(), "account", "");
				PreferenceUtils.setPrefString(getApplicationContext(), "pass", "");
				TyhcApplication.userbean = null;
				TyhcApplication.isLogin = false;
				lin_loginout.setVisibility(View.GONE);
				finish();
			}
		});
		lin_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCaches();
			}
		});
		lin_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// is_upload comes from the last checkUpdate response: 0 means up to date, 1 gives
				// the dismissible dialog, and any other value gives a dialog whose cancel also
				// closes the screen.
				switch(TyhcApplication.is_upload) {
					case 0 : 
						Toast.makeText(SettingActivity.this, "您当前已是最新版本", Toast.LENGTH_SHORT).show();
						break;
					case 1 : 
						pumpUpdateDialog();
						break;
					default : 
						final Dialog pumpDialog = Custom_dialog.pumpDialog(SettingActivity.this, TyhcApplication.description, "立即更新");
						Custom_dialog.setConfirmListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								pumpDialog.dismiss();
								Intent intent = new Intent();
								// The APK URL opens through ACTION_VIEW, and this screen then
								// finishes.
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
						break;
				}
			}
		});
		// The checkbox starts from the saved preference, which defaults to false, and every click
		// saves its new state.
		check_thumbnail.setChecked(PreferenceUtils.getPrefBoolean(getApplicationContext(), "check_thumbnail", false));
		check_thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtils.setPrefBoolean(getApplicationContext(), "check_thumbnail", ((CheckBox)v).isChecked());
			}
		});
		// This shows the stored version before checkUpdate overwrites old_version from the package
		// info.
		tv_version.setText(TyhcApplication.old_version);
		checkUpdate();
		
	}
	/**
	 * Adds up the file sizes under MyConfig.path and the app's internal images and media folders,
	 * counting only folders that exist.
	 */
	private void findData() {
		Environment.getDataDirectory().getAbsolutePath();
		long len = 0;
		File f = new File(MyConfig.path);
		if(f.exists()) {
			len += caculateCaches(f);
		}
		File f1 = new File(getFilesDir().getAbsolutePath()+"/images");
		if(f1.exists()) {
			len += caculateCaches(f1);
		}
		File f2 = new File(getFilesDir().getAbsolutePath()+"/media");
		if(f2.exists()) {
			len += caculateCaches(f2);
		}
		
		// A total of 0 means there is nothing to clear, so the clear row is disabled.
		if(len != 0){
			// Sizes use 1024 steps: 500 shows "500b", 3000 shows "2Kb" because of integer
			// division, and 3145728 shows "3.00Mb".
			tv_caches.setText(len<1024?(len+"b"):(len<(1024*1024)?(len/1024+"Kb"):String.format("%.2f",len/(1024*1024d))+"Mb"));
			lin_clear.setEnabled(true);
		}else{
			lin_clear.setEnabled(false);
		}
	}
	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		try {
			// The installed versionName becomes old_version, which is sent as version_id in the
			// request below.
			TyhcApplication.old_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		HandleAsync handleAsync = new HandleAsync();
		handleAsync.excute(new HandleAsync.Listener() {
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				// The server is asked about app_id 1 at the current version.
				paras.add(new Pair("app_id", "1"));
				paras.add(new Pair("version_id", TyhcApplication.old_version+""));
				return HttpEntity.doPostLocal("index.php?r=version/check", paras);
			}
			@Override
			public void parse(String result) {
				if (!StringUtil.isNullOrEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// Only code 200 updates the shared version fields and shows the badge when
						// is_upload is non-zero; any other code shows the server's message.
						if (json.getInt("code") == 200) {
							JSONObject data = json.getJSONObject("data");
							TyhcApplication.new_version = data.getString("version_id");
							TyhcApplication.description = data.getString("upgrade_point");
							TyhcApplication.apkurl = data.getString("apk_url");
							TyhcApplication.is_upload = data.getInt("is_upload");
							if(TyhcApplication.is_upload != 0) {
								BadgeView bv = new BadgeView(SettingActivity.this, tv_version);
								bv.setText("new");
								bv.setTextColor(Color.WHITE);
								bv.setTextSize(12);
								bv.setBadgePosition(3);
								bv.show();
							}
						} else {
							Toast.makeText(SettingActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();

						}
					} catch (Exception e) {
						// A malformed or incomplete response is logged and ignored, so the version
						// fields keep their earlier values.
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Shows the optional upgrade dialog. Cancelling or pressing "暂不升级" only dismisses it, while
	 * "立即升级" opens the APK URL and closes the screen.
	 */
	protected void pumpUpdateDialog() {
		final Dialog dialog = Custom_dialog.pumpDialog(this, "软件升级提示", TyhcApplication.description, "暂不升级", "立即升级");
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
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse(TyhcApplication.apkurl);   
				intent.setData(content_url);  
				startActivity(intent);
				finish();
			}
		});
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 清除缓存
	 */
	protected void clearCaches() {
			// The progress dialog stays visible until parse switches it to success.
			dialog.show();
			/**
			 * 清除文件 后台执行
			 */
			new HandleAsync().excute(new HandleAsync.Listener() {

				@Override
				public String getResult() {
					// Removes files under MyConfig.path, then uses DataCleanManager for
					// download.db, the external and internal caches and the files directory.
					File f = new File(MyConfig.path);
					if(f.exists()) {
						deleteAll(f);
					}
					DataCleanManager.cleanDatabaseByName(SettingActivity.this,"download.db");
					DataCleanManager.cleanExternalCache(SettingActivity.this);
					DataCleanManager.cleanFiles(SettingActivity.this);
					DataCleanManager.cleanInternalCache(SettingActivity.this);
					
					// The result string is ignored; parse runs the same way whatever it receives.
					return "";
				}
				@Override
				public void parse(String result) {
					// On success the size label is hidden and the dialog closes itself 1500 ms
					// later.
					dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					dialog.setTitleText("清除成功");
					tv_caches.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 1500);
				}
			});

	}
	/**
	 * 递归删除目录下的所有文件
	 */
	protected void deleteAll(File f) {
		// Walks the tree depth first: regular files are deleted and subdirectories are descended
		// into.
		File[] listFiles = f.listFiles();
		for (File file : listFiles) {
			if(file.isDirectory()) {
				deleteAll(file);
			}else {
				file.delete();
			}
		}
	}
	/**
	 * 计算缓存大小
	 */
	private long caculateCaches(File f) {
		long len = 0;
		// Sums file lengths recursively; directories add only what their contents add.
		for (File file : f.listFiles()) {
			if(file.isDirectory()) {
				len = len + caculateCaches(file);
			}else {
				len = len + file.length();
			}
		}
		return len;
	}
	/**
	 * Tap counter plus the times of the first tap (ft) and the latest tap (st) for the
	 * server-switch gesture.
	 */
	int count = 0;
	long ft = 0;
	long st = 0;
	
	/**
	 * 2秒内连续点击5次，在线上与测试服务器之间切换
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The first tap sets ft and later taps set st. For example, taps at 0, 400, 800, 1200
			// and 1600 ms give count 5 and st-ft=1600, which toggles the server.
			if(ft == 0) {
				ft = System.currentTimeMillis();
			}else {
				st = System.currentTimeMillis();
			}
			count++;
			// count is compared with 5 only while the taps stay within 2000 ms, because any gap
			// over 2000 ms resets everything.
			if(count == 5 && (st-ft)<=2000) {
				// Only the two known hosts are swapped; any other host is left as is, but the
				// session below is still reset.
				if(MyConfig.host.equals(MyConfig.testhost)) {
					MyConfig.host = MyConfig.ImgUrl;
					showToast("已切换至线上模式");
				}else if(MyConfig.host.equals(MyConfig.ImgUrl)) {
					MyConfig.host = MyConfig.testhost;
					showToast("已切换至测试模式");
				}
				// After a switch, login state and the purchase count are cleared, and the gesture
				// counters start again.
				TyhcApplication.isLogin = false;
				TyhcApplication.userbean = null;
				Constant.buyNum = 0;
				ft = 0;
				st = 0;
				count = 0;
			}else if((st-ft)>2000) {
				ft = 0;
				st = 0;
				count = 0;
			}
			break;

		default:
			break;
		}
		// The event is always passed to the default handler, so the gesture does not consume it.
		return super.onTouchEvent(event);
	}
}
