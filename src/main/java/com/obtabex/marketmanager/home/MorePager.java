/*
 * Builds the "more" page from five row views, each opening a web page, a contact dialog, or the
 * feedback screen (login screen when signed out), and also runs the app-update flow. checkUpdate
 * posts the app id and version name from a worker thread, stores the download URL and upgrade text
 * in fields, and always sends one message code to handler on the main thread. handler dismisses
 * the shared progress dialog pd and shows the matching dialog; confirming an upgrade calls
 * update_soft, which downloads the APK with xUtils HttpUtils while updating pd, then installAPK
 * hands the file to the system installer. pump_dialog and update_soft read discription and apkurl,
 * so they rely on a prior checkUpdate having filled them.
 */
package com.obtabex.marketmanager.home;

import com.obtabex.marketmanager.net.MyConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obtabex.marketmanager.MainActivity;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.FeedBackActivity;
import com.obtabex.marketmanager.activity.NoNetServerError;
import com.obtabex.marketmanager.activity.WebClientActivity;
import com.obtabex.marketmanager.base.BasePage;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.utils.Dialog_Utils;
import com.obtabex.marketmanager.utils.NetUtils;
import com.obtabex.marketmanager.view.CustomProgressDialog;
import com.obtabex.marketmanager.view.Custom_dialog;
import com.obtabex.marketmanager.view.Person_information__view_head;

import java.io.File;

import org.json.JSONObject;

public class MorePager extends BasePage {

	private Person_information__view_head user_notes;
	private Person_information__view_head about_us;
	private Person_information__view_head help_center;
	private Person_information__view_head feed_back;
	private Person_information__view_head contact_us;
	private View rootView;
	/**
	 * Written by checkUpdate's worker thread from "apk_url"; while still null, update_soft only
	 * shows a toast and downloads nothing.
	 */
	private String apkurl;
	/**
	 * Upgrade text from "upgrade_point", shown as the body of pump_dialog.
	 */
	private String discription;
	/**
	 * Message codes that checkUpdate puts in msg.what and handler switches on.
	 */
	protected static final int NO_UPDATE = 0;
	protected static final int PUMP_UPDATE_DIALOG = 1;
	protected static final int ERROR_SERVER_CONNECT = 2;
	protected static final int GET_VERSION_INFO_SUCCESS = 4;
	protected static final int GET_VERSION_INFO_FAILURE = 5;
	protected static final int UPDATE_SOFT = 6;
	/**
	 * Created in the download's onStart, shown during downloads and set back to null by pdDismiss,
	 * so pdDismiss is a no-op when no dialog is open.
	 */
	private CustomProgressDialog pd;

	public MorePager(Context ct) {
		super(ct);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// 创建一个view布局
		rootView = View.inflate(ct, R.layout.more_pager, null);
		// Each row gets a leading icon through setIcon1 and the same trailing arrow drawable
		// through setIcon3.
		help_center = (Person_information__view_head) rootView
				.findViewById(R.id.help_center);
		help_center.setIcon1(R.drawable.help_center);
		help_center.setIcon3(R.drawable.jt2x);
		help_center.setText("帮助中心");

		feed_back = (Person_information__view_head) rootView
				.findViewById(R.id.feed_back);
		feed_back.setIcon1(R.drawable.feedback_icon);
		feed_back.setIcon3(R.drawable.jt2x);
		feed_back.setText("意见反馈");

		user_notes = (Person_information__view_head) rootView
				.findViewById(R.id.user_notes);
		user_notes.setIcon1(R.drawable.user_instructions_icon);
		user_notes.setIcon3(R.drawable.jt2x);
		user_notes.setText("用户须知");

		contact_us = (Person_information__view_head) rootView
				.findViewById(R.id.contact_us);
		contact_us.setIcon1(R.drawable.contactus_icon);
		contact_us.setIcon3(R.drawable.jt2x);
		contact_us.setText("联系客服");

		about_us = (Person_information__view_head) rootView
				.findViewById(R.id.about_us);
		about_us.setIcon1(R.drawable.aboutus_icon);
		about_us.setIcon3(R.drawable.jt2x);
		about_us.setText("关于我们");

		about_us.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ct, WebClientActivity.class);
				intent.putExtra("url", "http://www.app-site.example/abutsteam");
				intent.putExtra("webTag", "关于我们");
				ct.startActivity(intent);
			}
		});

		contact_us.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog_Utils.pumpContactDialog(ct);
			}
		});

		help_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ct, WebClientActivity.class);
				it.putExtra("webTag", "帮助中心");
				it.putExtra("url", "http://www.app-site.example/helpcenter");
				ct.startActivity(it);
			}
		});

		feed_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When signed out, this only opens the login screen; feedback is not opened
				// afterwards by this code.
				if (TyhcApplication.isLogin) {
					Intent intent = new Intent(ct, FeedBackActivity.class);
					ct.startActivity(intent);
				} else {
					Intent intent = new Intent(ct, LoginActivity.class);
					ct.startActivity(intent);
				}
			}
		});

		user_notes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ct, WebClientActivity.class);
				// Without a user bean, the uid query parameter is sent empty, e.g.
				// "...nsigned/view&uid=".
				if (TyhcApplication.userbean == null) {
					intent.putExtra(
							"url",
							MyConfig.ImgUrl + "index.php?r=nsigned/view&uid=");
				} else {
					intent.putExtra(
							"url",
							MyConfig.ImgUrl + "index.php?r=nsigned/view&uid="
									+ TyhcApplication.userbean.getUserId());
				}

				intent.putExtra("webTag", "用户协议");
				intent.putExtra("isSigned", false);
				ct.startActivity(intent);
			}
		});

		help_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.setClass(ct, WebClientActivity.class);
				it.putExtra("webTag", "帮助中心");
				it.putExtra("url", "http://www.app-site.example/helpcenter");
				ct.startActivity(it);
			}
		});

		return rootView;
	}

	/**
	 * Left empty: all view setup and listener wiring happen in initView.
	 */
	@Override
	public void initData() {

	}

	/**
	 * Reads versionName from this app's own PackageInfo; if the lookup throws, it returns "",
	 * which checkUpdate then sends as version_id.
	 */
	public String getVersionName() {

		// 获取packagemanager的实例
		PackageManager packageManager = ct.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(ct.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs MorePager, so the
	 * dialogs and startActivity calls below run there, not on checkUpdate's worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached only when the server answers success but is_upload is not 0, 1 or 2, because
			// checkUpdate sets this code first and then overwrites it for those three values.
			case GET_VERSION_INFO_SUCCESS:
				pdDismiss();
				break;
			case NO_UPDATE:
				pdDismiss();
				final Dialog dialog = Custom_dialog.pumpConfirmDialog(ct,
						"好给力", "您的软件已经是最新版本了哦", "好哒");
				Custom_dialog.setConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				break;
			// Opens the error screen and finishes the host; the cast requires ct to be an
			// Activity.
			case ERROR_SERVER_CONNECT:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
					Log.d("TAG", "进度条消失!!");
				}
				Intent intent = new Intent(ct, NoNetServerError.class);
				ct.startActivity(intent);
				((Activity) ct).finish();
				break;
			case PUMP_UPDATE_DIALOG:
				pdDismiss();
				pump_dialog();
				break;
			case GET_VERSION_INFO_FAILURE:
				pdDismiss();
				break;
			// Offers a single upgrade button; cancelling the dialog only dismisses it and leaves
			// the app running.
			case UPDATE_SOFT:
				pdDismiss();
				final Dialog dialog1 = Custom_dialog.pumpConfirmDialog(ct,
						"软件升级提示",
						"为了配合公司的新政策，软件进行了重大更新，优化了用户体验，提高了账户安全保障，建议您升级后使用",
						"升级为最新版本");
				Custom_dialog.setConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog1.dismiss();
						update_soft();// 升级
					}
				});
				Custom_dialog.setOnCancleListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						dialog1.dismiss();
					}
				});
				break;
			}
		};
	};

	/**
	 * Nulling pd after dismissing means a second call, e.g. onSuccess then a handler message, does
	 * nothing.
	 */
	public void pdDismiss() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
			Log.d("TAG", "进度条消失!!");
		}
	}

	/**
	 * Two-button prompt: "not now" just closes it, "upgrade now" closes it and starts update_soft.
	 */
	protected void pump_dialog() {
		final Dialog dialog = Custom_dialog.pumpDialog(ct, "软件升级提示", discription,
				"暂不升级", "立即升级");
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
				update_soft();// 升级
			}
		});
	}

	public void update_soft() {
		// Names the file after the current time in milliseconds, e.g. "<filesDir>/12345.apk", so
		// each call writes a new file in the app's private files directory.
		String target = ct.getFilesDir().getAbsolutePath()
				+ "/" + System.currentTimeMillis() + ".apk";
		if (apkurl == null) {
			Toast.makeText(ct, "apk的下载地址为空", Toast.LENGTH_LONG).show();
		} else {
			HttpUtils http = new HttpUtils();
			http.download(apkurl, target, true, true,
					new RequestCallBack<File>() {
						// 下载刚开始调用的方法
						@Override
						public void onStart() {
							pd = new CustomProgressDialog(ct);
							pd = CustomProgressDialog.createDialog(ct);
							pd.setMessage("开始下载");
							pd.setCancelable(false);
							pd.show();
						}

						// 进度条更新
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Multiplying as long before dividing keeps large byte counts from
							// overflowing; e.g. current 512, total 2048 gives 51200 / 2048 = 25,
							// shown as "25%".
							int progressbar_progress = (int) (100L * current / total);
							pd.setMessage("当前下载了：" + progressbar_progress + "%");
							pd.setCancelable(false);
							pd.show();
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							pdDismiss();
							// The file sits in private app storage, so it is made readable by all
							// users to let the installer, a separate app, open it.
							responseInfo.result.setReadable(true, false);
							installAPK(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							pdDismiss();
							Toast.makeText(ct, "本地已存在同名文件",
									Toast.LENGTH_SHORT).show();
							System.out.println(msg);
						}
					});
		}
	}

	public void installAPK(File t) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(t),
				"application/vnd.android.package-archive");
		ct.startActivity(intent);
		((MainActivity) ct).finish();
	}

	/**
	 * Runs the network call off the main thread; results return only through handler.
	 */
	public void checkUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				long starttime = System.currentTimeMillis();
				Message msg = Message.obtain();
				JSONObject obj = new JSONObject();
				try {
					// 获得json对象
					obj.put("app_id", 1);
					obj.put("version_id", getVersionName());
					// The request body is the JSON {"app_id":1,"version_id":<version name>} posted
					// to the URL in the softUpdate_Uri string resource.
					obj = NetUtils.HttpPostData(
							ct.getResources().getString(
									R.string.softUpdate_Uri), obj.toString());

					// A null reply is treated the same as an exception: the error screen opens and
					// the host finishes.
					if (obj == null) {
						// 服务器连接失败
						msg.what = ERROR_SERVER_CONNECT;
					} else {
						// 获得status的结果
						int code = obj.getInt("code");
						// 获得message的内容
						String message = obj.getString("message");
						// 判断返回的status结果
						if (code == 212) {
							JSONObject data = obj.getJSONObject("data");
							// 获得apk的下载地址以及更新点
							apkurl = data.getString("apk_url");

							discription = data.getString("upgrade_point");
							// 假如升级
							int is_upload = data.getInt("is_upload");
							msg.what = GET_VERSION_INFO_SUCCESS;
							// is_upload 0 shows "already latest", 1 the optional two-button
							// prompt, 2 the single-button upgrade prompt.
							if (is_upload == 0) {
								msg.what = NO_UPDATE;
							} else if (is_upload == 1) {
								msg.what = PUMP_UPDATE_DIALOG;
							} else if (is_upload == 2) {
								msg.what = UPDATE_SOFT;
							}

						} else {
							msg.what = GET_VERSION_INFO_FAILURE;
						}

						msg.obj = message;

					}
				} catch (Exception e) {
					// 服务器连接失败
					msg.what = ERROR_SERVER_CONNECT;
					e.printStackTrace();
				} finally {
					long endtime = System.currentTimeMillis();
					long dtime = endtime - starttime;
					// Pads the call to at least two seconds; e.g. a reply after 500 ms sleeps 1500
					// ms before sending.
					if (dtime < 2 * 1000) {
						try {
							Thread.sleep(2 * 1000 - dtime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Sent from finally, so every run delivers exactly one message whatever
					// happened above.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Contact dialog showing the contact_phone resource; confirming starts the action from
	 * Constant.callAction with a tel: Uri of that number, and only cancel dismisses it.
	 */
	protected void pumpCallDialog() {
		final Dialog dialog = Custom_dialog.pumpDialog(ct, "联系我们", "客服热线： "
				+ ct.getResources().getString(R.string.contact_phone)
				+ "\n官网地址：http://www.app-site.example/", "取消", "拨打客服热线");
		Custom_dialog.setCancleListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.callAction(ct), Uri.parse("tel:"
						+ ct.getResources().getString(R.string.contact_phone)));
				ct.startActivity(intent);
			}
		});
	}

}
