/*
 * Builds the app's common dialogs on Custom_dialog layouts and wires up their buttons. Each method
 * first asks Custom_dialog for a dialog and then registers click handlers through Custom_dialog's
 * static setters. Each handler closes over the final local holding that dialog. Most buttons only
 * dismiss. The exit confirm also finishes the activity, and the contact dialog dials
 * SERVICE_PHONE, which is static state written by another screen.
 */
package com.obtabex.marketmanager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obtabex.marketmanager.bean.ApiProblem;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.HashMap;
import java.util.List;

/** 常用对话框，都用 Custom_dialog 的布局 */
public class Dialog_Utils {

	/** 客服电话：首页数据（snipe/index/index 的 tel 第二个号码），NewHomePage 读到后填入 */
	public static String SERVICE_PHONE = "";

	/** 标题、内容和一个按钮，点按钮关闭 */
	public static void pumpDialog(Context ct, String title, String message, String confirm) {
		// The dialog is held in a final local so that the anonymous listener can capture it and
		// dismiss exactly this dialog.
		final Dialog dialog = Custom_dialog.pumpConfirmDialog(ct, title, message, confirm);
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 提示（如权限获取失败），点按钮关闭 */
	public static void tishiDialog(Activity activity, String title, String message, String confirm) {
		// Reuses pumpDialog unchanged, passing the Activity where a Context is enough.
		pumpDialog(activity, title, message, confirm);
	}

	/** 退出确认：确定后结束页面 */
	public static void pumpBackConfirmDialog(final Activity activity, String title, String message) {
		final Dialog dialog = Custom_dialog.pumpDialog(activity, title, message, "取消", "确定");
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Custom_dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before finish keeps the dialog window from outliving the activity,
				// which Android would otherwise report as a leaked window.
				dialog.dismiss();
				activity.finish();
			}
		});
	}

	/** 联系客服：确定后拨打客服电话 */
	public static void pumpContactDialog(final Context ct) {
		// The message takes SERVICE_PHONE as it is when the dialog opens, while the tel: URI below
		// reads it again at the moment of the tap.
		final Dialog dialog = Custom_dialog.pumpDialog(ct, "联系客服", "客服电话：" + SERVICE_PHONE, "取消", "拨打");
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
				// Constant.callAction chooses the intent action for this context, and the tel: URI
				// carries the number to it.
				Intent intent = new Intent(Constant.callAction(ct), Uri.parse("tel:" + SERVICE_PHONE));
				ct.startActivity(intent);
			}
		});
	}

	/**
	 * 申请售后：提示文字和两个入口（上门维修、快递/到店维修），由 Custom_dialog.pumpTwoBtnDialog
	 * 打开对应的服务页面。count 是页面上的售后通知角标，对话框不改它。
	 */
	public static void comitOKorCancel(Context ct, String title, String message, TextView count) {
		final Dialog dialog = Custom_dialog.pumpTwoBtnDialog(ct, title, message, "取消", "确定");
		// One listener serves both buttons, so confirm and cancel both only close the dialog.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		Custom_dialog.setCancleListener(close);
		Custom_dialog.setConfirmListener(close);
	}

	/** 填写快递信息的两个输入框，确定由 AfterSalesActivity.comitKDInfo 处理 */
	public static void ShowTwoEdtDialog(Activity activity, String title) {
		// Only the cancel button gets a handler here.
		final Dialog dialog = Custom_dialog.TwoEdtDialog(activity, title);
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 故障多选；type 决定确定后交给哪个页面（见 Custom_dialog.GridViewDialog） */
	public static void ChooseProblemDialog(Activity activity, HashMap<Integer, Boolean> selectSatues,
			List<ApiProblem> lists, int type) {
		// As with the two-field dialog, only cancel is wired here, and the selection map and type
		// go straight to Custom_dialog.
		final Dialog dialog = Custom_dialog.GridViewDialog(activity, selectSatues, lists, type);
		Custom_dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
