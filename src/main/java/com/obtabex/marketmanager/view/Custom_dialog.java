/*
 * Builds, shows and returns Android dialogs for the app's screens. Each static factory inflates
 * its own layout, creates a Dialog with a style, tunes the window (dim, gravity, size,
 * outside-touch cancel) and fills in its text, image or list. Most factories also store the dialog
 * and its cancel and confirm views in static fields. The setCancleListener, setConfirmListener and
 * setOnCancleListener methods act on those fields, so they must be called after the factory and
 * before another factory overwrites them. Some dialogs wire their own buttons to start activities
 * or to call methods on the passed Activity, which must then be of the expected class. The
 * instance method pumpWritePadDialog hosts the inner PaintView signature pad and hands its bitmap
 * to a DialogListener.
 */
package com.obtabex.marketmanager.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.activity.AfterSalesActivity;
import com.obtabex.marketmanager.activity.SelectMoServiceActivity;
import com.obtabex.marketmanager.bean.ApiProblem;
import com.obtabex.marketmanager.login.LoginActivity;
import com.obtabex.marketmanager.repair.activity.EngineerOrderDetailActivity;
import com.obtabex.marketmanager.repair.activity.RepairEngineerActivity;
import com.obtabex.marketmanager.repair.activity.RepairQueryOrderActivity;
import com.obtabex.marketmanager.repair.adpter.ChooseProblemAdpter;
import com.obtabex.marketmanager.scoremarket.adapter.QuerydrawnumAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Custom_dialog {
	/**
	 * Static field assigned only by pumpConfirmDialog and the three-argument pumpDialog; the other
	 * factories use local views of the same name.
	 */
	private static TextView message;
	private static TextView cancle;
	private static TextView confirm;
	/**
	 * Holds the latest dialog built by any factory or by pumpWritePadDialog; the click handlers
	 * below read it when clicked, not when they are created.
	 */
	private	static Dialog	dialog;
	/**
	 * Signature view of this instance's latest pad dialog, read by the Clear and OK handlers.
	 */
	PaintView mView;
	/**
	 * Window parameters of the pad dialog; PaintView.init reads them to size its bitmap, so they
	 * must be set before a PaintView is built.
	 */
	LayoutParams wl;

	/**
	 * Shows a dialog with a title, a message and two buttons on a transparent window background.
	 * No clicks are wired here, so the caller attaches actions through setCancleListener and
	 * setConfirmListener after this returns.
	 */
	public static Dialog pumpDialog(Context ct, String title_text, String message_text, String cancle_text, String confirm_text) {
		
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.custom_dialog, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // A transparent background lets only the inflated layout show, with no default dialog
        // frame around it.
        window.setBackgroundDrawableResource(R.color.transparent);

		
		// 获取Dialog窗口的属性
		LayoutParams wl = window.getAttributes();
		// On the 0-to-1 dim scale, 0.3 darkens what lies behind the dialog lightly; width and
		// height follow the layout's own size.
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The parameters are applied again once the window is shown. The texts are set after show
		// because they live in the same inflated view and update in place.
		dialog.getWindow().setAttributes(wl);

		// 获取各控件
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		cancle = (TextView) view.findViewById(R.id.cancle_text);
		confirm = (TextView) view.findViewById(R.id.confirm_text);
		
		title.setText(title_text);
		message.setText(message_text);
		cancle.setText(cancle_text);
		confirm.setText(confirm_text);
		
		return dialog;
	}
	/**
	 * Shows a two-button dialog whose two extra text views start SelectMoServiceActivity with
	 * repairType "2" or "1". Its cancel and confirm views are stored for the caller to wire.
	 */
	public static Dialog pumpTwoBtnDialog(final Context ct, String title_text, String message_text, String cancle_text, String confirm_text) {
		
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.twobtn_custom_dialog, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

		
		// 获取Dialog窗口的属性
		final LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		// Also asks the window to blur the content behind it.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// 各种控件的点击事件
		TextView title = (TextView) view.findViewById(R.id.two_btn_title);
		TextView message = (TextView) view.findViewById(R.id.two_btn_message);
		TextView dialog_smwx = (TextView) view.findViewById(R.id.two_btn_dialog_smwx);
		TextView dialog_kdheddwx = (TextView) view.findViewById(R.id.two_btn_dialog_kdheddwx);
		cancle = (TextView) view.findViewById(R.id.two_btn_cancle_text);
		confirm = (TextView) view.findViewById(R.id.two_btn_confirm_text);
		title.setText(title_text);
		message.setText(message_text);
		cancle.setText(cancle_text);
		confirm.setText(confirm_text);
		 dialog_smwx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Repair type 2 needs a logged-in user. With one, the service screen opens and
					// the dialog closes; without one, LoginActivity opens and the dialog stays up.
					if (null != TyhcApplication.userbean && TyhcApplication.isLogin) { // 判断是否为登录状态
						intent.setClass(ct, SelectMoServiceActivity.class);
						intent.putExtra("repairType", "2");
						intent.putExtra("tag", 2);
						intent.putExtra("has_notice", false);
						ct.startActivity(intent);
						dialog.dismiss();
					} else {
						intent.setClass(ct, LoginActivity.class);
						ct.startActivity(intent);
					}
				}
			});
		 
		 dialog_kdheddwx.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This path has no login check and always closes the dialog after starting the
					// screen.
					Intent intent2 = new Intent(ct, SelectMoServiceActivity.class);
					intent2.putExtra("repairType", "1");
					intent2.putExtra("tag", 2);
					intent2.putExtra("has_notice", false);
					ct.startActivity(intent2);
					dialog.dismiss();
				}
			});
		
		return dialog;
	}
	/**
	 * Adapter of the latest draw-number dialog, replaced on each pumpDrawNumDialog call.
	 */
	private static QuerydrawnumAdapter querydrawnumAdapter;
	
	
	/**
	 * Shows a list dialog with the DrawnumBackground style. The strings and qcode go to
	 * QuerydrawnumAdapter, and only the draw_num_btn view is stored as confirm.
	 */
	public static Dialog pumpDrawNumDialog(Context ct, ArrayList<String> querydrawnumlist, String qcode) {
		
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.activity_query_draw_num, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.DrawnumBackground);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

		// 获取Dialog窗口的属性
		final LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// 获取各控件
		ListView query_draw_num_list = (ListView) view.findViewById(R.id.query_draw_num_list);
		// Zero divider height removes the lines between rows.
		query_draw_num_list.setDividerHeight(0);
		
		querydrawnumAdapter = new QuerydrawnumAdapter(ct,querydrawnumlist,qcode);
		query_draw_num_list.setAdapter(querydrawnumAdapter);
		confirm = (TextView) view.findViewById(R.id.draw_num_btn);
		
		return dialog;
	}
	/**
	 * Same as the one-button confirm dialog, except the message is parsed with Html.fromHtml so
	 * markup in it renders as styled text.
	 */
	public static Dialog pumpHtmlDialog(Context ct, String title_text, String message_text,  String confirm_text) {
		
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.custom_confirm_dialog, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

		
		// 获取Dialog窗口的属性
		final LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// 获取各控件
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		confirm = (TextView) view.findViewById(R.id.confirm_text);
		title.setText(title_text);
		message.setText(Html.fromHtml(message_text));
		confirm.setText(confirm_text);
		
		return dialog;
	}
	/**
	 * ct must be an AfterSalesActivity: the confirm handler casts it and passes both fields' texts
	 * and the dialog to comitKDInfo, so another Activity type throws ClassCastException on click.
	 * This handler does not dismiss the dialog itself. Only the cancel view is stored, for
	 * setCancleListener.
	 */
	public static Dialog TwoEdtDialog(final Activity ct, String title_text) {//两个输入框
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.two_edt_dialog, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

		// 获取Dialog窗口的属性
		final LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// 各种控件的点击事件
		TextView title = (TextView) view.findViewById(R.id.two_edt_title);
		// Both fields are read only when confirm is tapped, through getText.
		final TitleEditText one = (TitleEditText) view.findViewById(R.id.two_edt_one);
		final TitleEditText two = (TitleEditText) view.findViewById(R.id.two_edt_two);
		one.setTiltleSize(14);
		two.setTiltleSize(14);
		TextView qd = (TextView) view.findViewById(R.id.two_edt_confirm_text);
		qd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AfterSalesActivity) ct).comitKDInfo(one.getText(),two.getText(),dialog);
				
			}
		});
		cancle = (TextView) view.findViewById(R.id.two_edt_cancle_text);
		title.setText(title_text);
		
		return dialog;
	}
	/**
	 * Shows a one-button dialog with a title and a message. Unlike pumpHtmlDialog, the message is
	 * plain text, and its view goes into the static message field.
	 */
	public static Dialog pumpConfirmDialog(Context ct, String title_text, String message_text,  String confirm_text) {
		
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.custom_confirm_dialog, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

		
		// 获取Dialog窗口的属性
		final LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// 获取各控件
		TextView title = (TextView) view.findViewById(R.id.title);
		message = (TextView) view.findViewById(R.id.message);
		confirm = (TextView) view.findViewById(R.id.confirm_text);
		title.setText(title_text);
		message.setText(message_text);
		confirm.setText(confirm_text);
		
		return dialog;
	}
	/**
	 * Uses the confirm-dialog layout with only the title and button text set, so the message view
	 * keeps whatever text the layout gives it.
	 */
	public static Dialog pumpDialog(Context ct, String title_text,String confirm_text) {
		
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.custom_confirm_dialog, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

		
		// 获取Dialog窗口的属性
		final LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// 获取各控件
		TextView title = (TextView) view.findViewById(R.id.title);
		message = (TextView) view.findViewById(R.id.message);
		confirm = (TextView) view.findViewById(R.id.confirm_text);
		title.setText(title_text);
		
		confirm.setText(confirm_text);
		
		return dialog;
	}
	/**
	 * Shows the scan layout with no texts set; only its confirm view is stored, for
	 * setConfirmListener.
	 */
	public static Dialog pumpScanDialog(Context ct) {
		
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.scan_input_invitecode, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

		
		// 获取Dialog窗口的属性
		final LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		confirm = (TextView) view.findViewById(R.id.confirm_text);
		
		return dialog;
	}
	/**
	 * Multi-select dialog: shows lists in a grid, toggles each tapped item and, on confirm, hands
	 * the joined ids and titles of checked items to ct, chosen by type. selectSatues must hold an
	 * entry for every position, since a missing key unboxes null and throws on tap.
	 */
	public static Dialog GridViewDialog(final Context ct, final HashMap<Integer, Boolean> selectSatues, final List<ApiProblem> lists, final int type) {//故障多选
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.gridview_dialog, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

		// 获取Dialog窗口的属性
		final LayoutParams wl = window.getAttributes();
		// These values override the CENTER gravity set above: the dialog spans the full width at
		// the bottom of the screen and does not dim what lies behind it.
		wl.dimAmount = 0.0f;
		wl.gravity = Gravity.BOTTOM;
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// 各种控件的点击事件
		GridView gridView = (GridView) view.findViewById(R.id.dialog_gridview);
		// The adapter gets the same map that the click handler flips; lists is then added and the
		// grid refreshed.
		final ChooseProblemAdpter problemadpter = new ChooseProblemAdpter(ct, selectSatues);
		gridView.setAdapter(problemadpter);
		problemadpter.addCollection(lists);
		problemadpter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Map and bean flag are flipped together so that the adapter, which reads the map,
				// and the confirm handler, which reads the beans, agree.
				if(selectSatues.get(position)){//如果被选中
					selectSatues.put(position, false);
					lists.get(position).setChecked(false);
				}else{
					selectSatues.put(position, true);
					lists.get(position).setChecked(true);
				}
				problemadpter.notifyDataSetChanged();
							

			}
		});
		TextView qr = (TextView) view.findViewById(R.id.dialog_qr);
		qr.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// One buffer collects tids and the other titles, each item followed by a comma.
				StringBuffer stringBuffer = new StringBuffer();
				StringBuffer stringBuffer2 = new StringBuffer();
				for(int i = 0; i< lists.size();i++){
					if(lists.get(i).isChecked()){
						stringBuffer.append(lists.get(i).getTid()+",");//id
						stringBuffer2.append(lists.get(i).getTitle()+",");
					}
				}
				// With nothing checked, the user gets a toast and the dialog stays open.
				if(stringBuffer.length()<1){
					Toast.makeText(ct, "请选择故障!", Toast.LENGTH_LONG).show();
				}else{
				   
					// Drops the trailing comma: checked items with tids 3 and 7 give "3,7," and
					// then "3,7".
					String strs = stringBuffer2.toString().substring(0, stringBuffer2.toString().length()-1);
					String idString=stringBuffer.toString().substring(0, stringBuffer.toString().length()-1);
					// ct's class must match type: 0 passes titles and ids to
					// EngineerOrderDetailActivity, 1 passes only ids to RepairQueryOrderActivity,
					// and 3 passes both to RepairEngineerActivity. Any other type just closes the
					// dialog.
					if (type==0) 
					((EngineerOrderDetailActivity) ct).setGzData(strs,idString);
					if (type==1) 
					((RepairQueryOrderActivity) ct).loadRepairPrice(idString);
					if (type==3) 
					((RepairEngineerActivity) ct).getRepairIds(strs,idString);
					dialog.dismiss();
				}
			}
		});
		cancle = (TextView) view.findViewById(R.id.dialog_qx);
		
		return dialog;
	}
	 /**
	  * Acts on the cancel view stored by the latest factory that set one, so call it right after
	  * that factory. Before any such call the field is null and this throws.
	  */
	 public static void setCancleListener(OnClickListener listener){
		cancle.setOnClickListener(listener);
	}
	 
	/**
	 * Same rule as setCancleListener, applied to the latest stored confirm view.
	 */
	public static void setConfirmListener (OnClickListener listener){
		confirm.setOnClickListener(listener);
	}
	/**
	 * Applies to the latest dialog; the listener runs on back press, outside touch or cancel(),
	 * but not on dismiss().
	 */
	public static void setOnCancleListener (OnCancelListener listener){
		dialog.setOnCancelListener(listener);
	}
	
	//签名dialog
		public void pumpWritePadDialog(Context ct, final DialogListener dialogListener) {
			// Builds and shows a signature pad: a PaintView fills the tablet_view frame, Clear
			// wipes it, OK passes its bitmap to dialogListener.refreshActivity and closes, and
			// Cancel cancels. Unlike the static factories, it returns nothing and stores no cancel
			// or confirm view.
			View view = View.inflate(ct, R.layout.write_pad, null);
			dialog = new Dialog(ct, R.style.signDilogStyle);
			dialog.setContentView(view, new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			// Stores the window parameters in the instance field before PaintView is built,
			// because its init reads wl to size the drawing bitmap.
			wl = window.getAttributes();
			wl.dimAmount = 0.3f;
			wl.gravity = Gravity.CENTER;
			wl.width = LayoutParams.WRAP_CONTENT;
			wl.height = LayoutParams.WRAP_CONTENT;
			// 设置窗口的属性
			dialog.onWindowAttributesChanged(wl);
			dialog.setCanceledOnTouchOutside(true);
			// Here the parameters are set before show, which runs last once every button is wired.
			dialog.getWindow().setAttributes(wl);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
			             WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			
			mView = new PaintView(ct);
			FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.tablet_view);
			frameLayout.addView(mView);
			mView.requestFocus();
			Button btnClear = (Button) view.findViewById(R.id.tablet_clear);
			btnClear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mView.clear();
				}
			});

			Button btnOk = (Button) view.findViewById(R.id.tablet_ok);
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// If refreshActivity throws, the trace is printed and the dialog stays
						// open. The bitmap passed holds only finished strokes, since each stroke
						// is copied into it on finger lift.
						dialogListener.refreshActivity(mView.getCachebBitmap());
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});

			Button btnCancel = (Button) view.findViewById(R.id.tablet_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses cancel() rather than dismiss() so that an OnCancelListener on the
					// dialog runs.
					dialog.cancel();
				}
			});

			dialog.show();
		}

	/**
	 * Like the five-argument pumpDialog, but an ImageView shows the bitmap in place of the message
	 * text.
	 */
	public static Dialog imgDialog(Context ct, String title_text, Bitmap bitmap, String cancle_text, String confirm_text) {
		
		
		// 填充对话框的布局
		View view = View.inflate(ct, R.layout.custom_imgdialog, null);
		
		// 初始化控件
		
		dialog= new Dialog(ct, R.style.transparentFrameWindowStyle);
		// 将布局设置给Dialog
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.color.transparent);

		
		// 获取Dialog窗口的属性
		LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.3f;
		wl.gravity = Gravity.CENTER;
		wl.width = LayoutParams.WRAP_CONTENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置窗口的属性
		dialog.onWindowAttributesChanged(wl);
		
		// 点击 Dialog外部消失
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setAttributes(wl);

		// 获取各控件
		TextView title = (TextView) view.findViewById(R.id.title);
		ImageView message = (ImageView) view.findViewById(R.id.message);
		cancle = (TextView) view.findViewById(R.id.cancle_text);
		confirm = (TextView) view.findViewById(R.id.confirm_text);
		
		title.setText(title_text);
		message.setImageBitmap(bitmap);
		cancle.setText(cancle_text);
		confirm.setText(confirm_text);
		
		return dialog;
	}

		/**
		 * Drawing surface for signatures: strokes collect in a Path while the finger moves and are
		 * copied into a white cache bitmap on lift. onDraw paints the bitmap first and then the
		 * live path. As an inner class, it reads the enclosing instance's wl.
		 */
		class PaintView extends View   
		{   
		    //定义Paint画笔类对象  
		    private Paint paint;
		      
		    //画笔的当前坐标  
		    private float cur_x,cur_y;  
		     
		    //定义Path类对象，在触屏时记录路径  
		    private Path path;
		    
		    //用于临时存储正在画的图像和历史图像的缓存Bitmap和Canvas对象
		    private Bitmap cachebBitmap;
		    private Canvas cacheCanvas;
		    /**
		     * Returns the live cache bitmap, so later strokes keep drawing into the object already
		     * handed out unless onSizeChanged has replaced it.
		     */
		    public Bitmap getCachebBitmap() {
				return cachebBitmap;
			}
		     
		    //构造函数   
		    public PaintView(Context context)   
		    {   
		        super(context);   
		        //调用初始化方法   
		        init();   
		    }   
		     
		    //初始化方法   
		    private void init()   
		    {   
		    	//创建Paint画笔对象  
		        paint = new Paint();   
		        //抗锯齿 
		        paint.setAntiAlias(true);   
		        //设置画笔宽度    
		        paint.setStrokeWidth(3f);   
		        //设置画笔风格  
		        //空心  
		        paint.setStyle(Paint.Style.STROKE);   
		        //设置画笔的颜色  
		        paint.setColor(Color.BLACK);   
		         
		        //画笔拖动的路径
		        path = new Path(); 
		        
		        //创建临时图像处理的bitmap对象
		        // wl may hold the wrap-content sentinels, so the screen size stands in for them.
		        int bmpW = wl.width > 0 ? wl.width : getResources().getDisplayMetrics().widthPixels;
		        // With the wrap-content values from pumpWritePadDialog, a 1080 by 1920 screen
		        // gives a 1080 by 960 bitmap, half the screen height.
		        int bmpH = wl.height > 0 ? (int) (wl.height * 0.5) : (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
		        // Math.max keeps each side at least 1 pixel, as createBitmap rejects zero sizes.
		        cachebBitmap = Bitmap.createBitmap(Math.max(1, bmpW), Math.max(1, bmpH), Config.ARGB_8888);
		        cacheCanvas = new Canvas(cachebBitmap);
		        //设置背景色 
		        cacheCanvas.drawColor(Color.WHITE);
		    }   
		     
		    //清空画板      
		    public void clear()
		    {   	    	
		        if (cacheCanvas != null)   
		        {   
		        	//刷新cacheCanvas画布和画笔
		        	paint.setColor(Color.WHITE);
		        	// drawPaint floods the whole canvas white, then the colour goes back to black
		        	// so new strokes stay visible; the live path is left as it is.
		        	cacheCanvas.drawPaint(paint);
		        	paint.setColor(Color.BLACK);
		        	//填充白色背景
		        	cacheCanvas.drawColor(Color.WHITE);
		            invalidate();   
		        }    
		    }   
		   
		    //显示绘制前期的缓冲图形
		    @Override
		    protected void onDraw(Canvas canvas) {   
		          
		    	//从cacheCanvas绘制到canvas上
		    	canvas. drawBitmap(cachebBitmap, 0, 0, null);
		    	//显示正在绘制的路径
		    	canvas.drawPath(path, paint); 
		    	
		    }

		    /**
		     * Grows the cache only: a 1000 by 1200 view over a 1080 by 960 bitmap gives a new 1080
		     * by 1200 bitmap, with the old strokes copied at the top left.
		     */
		    @Override
		    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		        int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
		        int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
		        // Returns early when the bitmap already covers the new size, so shrinking never
		        // drops drawn strokes.
		        if (curW >= w && curH >= h) {
		            return;
		        }

		        if (curW < w) curW = w;
		        if (curH < h) curH = h;

		        // The added area is not filled white, so it stays transparent in the new ARGB_8888
		        // bitmap.
		        Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
		        Canvas newCanvas = new Canvas();
		        newCanvas.setBitmap(newBitmap); 
		        if (cachebBitmap != null) {
		            newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
		        }
		        cachebBitmap = newBitmap;
		        cacheCanvas = newCanvas;
		    }

		      
		    //触屏时触发的事件函数      
		    @Override   
		    public boolean onTouchEvent(MotionEvent event)   
		    {   
		        //获取当前点 x,y值   
		        float x = event.getX();   
		        // Down starts the path at the touch point. Each move adds a quadratic curve with
		        // the last point as control and the new point as end. Up copies the path into the
		        // cache and resets it. Returning true for every event keeps the rest of the
		        // gesture coming to this view.
		        float y = event.getY();   
		        //判断Touch运行状态  
		        switch (event.getAction())   
		        {   
		        //按下时触发事件   
		        case MotionEvent.ACTION_DOWN:   
		            //记录起始画笔位置的点坐标   
		            cur_x = x;   
		            cur_y = y;   
		            //设置路径起点   
		            path.moveTo(cur_x, cur_y);  
		            break;   
		        //拖动时触发事件   
		        case MotionEvent.ACTION_MOVE:   
		            //绘制贝塞尔曲线 
		            path.quadTo(cur_x, cur_y, x, y);
		            //重置当前画笔坐标                             
		            cur_x = x;   
		            cur_y = y;   
		            break;   
		        //松开时触发时件   
		        case MotionEvent.ACTION_UP:   
		            //将当前图形绘制到缓冲的bitmap上
		            cacheCanvas. drawPath(path, paint);           
		            //清空当前动作的路径
		            path.reset();
		            break;           
		        }   
		        //刷新当前图像显示内容
		        invalidate();
		        //表示该轨迹事件已被当前事件处理器处理。    
		        return true;   
		    }   
		}
}
