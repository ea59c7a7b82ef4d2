/*
 * Sends order-state changes for the order screens and checks their input. handleOrderState shows
 * the given progress dialog, then starts a HandleAsync request. Its listener's getResult posts the
 * user id, order id and flag, and its parse dismisses the dialog and either calls the
 * OrderCallback or shows a toast. getMethod maps a flag to a server route, and checkInput rejects
 * flags 1, 2 and 5 when no reason is given. The static ctx is shared by handleOrderState and
 * toast, so messages go to the context of the latest call.
 */
package com.obtabex.marketmanager.order;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderUtils {
/**
 * Overwritten by each handleOrderState call and read only when a reply arrives, so with
 * overlapping calls the toast uses the context of the last caller.
 */
private static Context ctx;
	
	/**
	 * 
	 * @param context
	 * @param sweet
	 * @param orderId
	 * @param flag 操作标志位
	 * @param reasonString 原因
	 * @param oc
	 */
	public static void handleOrderState(Context context, final Dialog sweet, final String orderId, final int flag, String reasonString, final OrderCallback oc) {
		ctx = context;
		
		// Shown before the request starts; parse dismisses it first thing when the reply comes
		// back.
		if(!sweet.isShowing()) sweet.show();
		new HandleAsync().excute(new HandleAsync.Listener() {
			@Override
			public void parse(String result) {
				if(sweet.isShowing()) sweet.dismiss();
				Log.i("订单操作", "订单操作："+result);
				String msg = "";
				// An empty reply is reported as no response from the service when the device is
				// online, and as an offline error otherwise.
				if(StringUtil.isNullOrEmpty(result)){
					if(TyhcApplication.getInstance().isNetConnected()){
						msg = ctx.getResources().getString(R.string.error_service_no_response);
					}else {
						msg = ctx.getResources().getString(R.string.error_net_offfline);
					}
					toast(msg);
				}else {
					try {
						JSONObject json = new JSONObject(result);
						// Only a status of 10000 with a callback present counts as success. Any
						// other status, or a missing callback, shows the server's "message" text.
						// JSON errors are only printed.
						if(json.getInt("status")==10000&&oc != null){
							oc.success(orderId);
						}else {
							toast(json.getString("message"));
						}
					} catch (Exception e){
						e.printStackTrace();
					}
					
				}
					
			}
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("uid", ""+TyhcApplication.userbean.getUserId()));
				paras.add(new Pair("oid", orderId));
				// The flag is sent as the "state" value together with the user id and order id.
				paras.add(new Pair("state", ""+flag));
				
				Log.i("订单操作参数", paras.toString());
				return HttpEntity.doPostLocal("index.php?r=standbymo/cancel", paras);
			}
		});	
	}
	
	/**
	 * 
	 * @param flag 操作标志位
	 * @return 返回不同操作对应的URL
	 */
	protected static String getMethod(int flag) {
		String method = "";
		// For example, flag 3 yields the confirm-receipt route, and any flag outside 1 to 8 yields
		// an empty string.
		switch (flag) {
		case 1:
			method = "index.php?r=orderlist/ordercancel";
			break;
		case 2:
			method = "index.php?r=orderlist/refundorder";
			break;
		case 3:
			method = "index.php?r=orderlist/confirmrecept";
			break;
		case 4:
			method = "index.php?r=orderlist/delayrecieve";
			break;
		case 5:
			method = "index.php?r=orderlist/returngoods";
			break;
		case 6:
			method = "index.php?r=orderlist/cancelreturngoods";
			break;
		case 7:
			method = "index.php?r=orderlist/cancelrefundorder";
			break;
		case 8:
			method = "index.php?r=orderlist/deleteorder";
			break;
		default:
			break;
		}
		return method;
	}
	
	/**
	 * 校验原因输入
	 */
	protected static boolean checkInput(Context context, int flag, String reasonString) {
		// Example: flag 2 with an empty reason shows the refund-reason message and returns false,
		// while flag 3 returns true whatever the reason is.
		if((flag==1|flag==2|flag==5)&&StringUtil.isNullOrEmpty(reasonString)){
			String msg = "";
			switch (flag) {
			case 1:
				msg = context.getResources().getString(R.string.error_cancel_reason);
				break;
			case 2:
				msg = context.getResources().getString(R.string.error_refund_reason);
				break;
			case 5:
				msg = context.getResources().getString(R.string.error_return_reason);
				break;
			default:
				break;
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private static void toast(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Receives the order id passed to handleOrderState once the server answers with status 10000.
	 */
	public interface OrderCallback {
		void success(String orderId);
	}
}
