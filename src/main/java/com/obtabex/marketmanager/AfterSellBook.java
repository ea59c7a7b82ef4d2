/*
 * Shows the user notice screen and, when the launching intent's "tag" extra is not 1, 2 or 3, a
 * commit button that opens a dialog for entering a retail-store code. Confirming a non-empty code
 * closes the dialog and posts it as "invite_num" to the invite endpoint through HandleAsync. A
 * reply with state 1 ends this screen and starts MipcaActivityCapture carrying the returned "uid".
 * Any other state shows the server's message as a toast.
 */
package com.obtabex.marketmanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.qr_codescan.MipcaActivityCapture;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterSellBook extends Parent implements View.OnClickListener {
	@ViewInject(R.id.commit)
	Button commit;
	private SweetAlertDialog sweet;
	/**
	 * Launch mode read from the "tag" extra, defaulting to 0 when absent; it only decides whether
	 * the commit button is shown.
	 */
	private int tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_sell_book);
		tag=getIntent().getIntExtra("tag",0);
		getIntent().getBooleanExtra("search",false);
		setTitle("用户需知");
		setLabel("用户需知");
		setTopRightBtnSatate(View.GONE, null);
		ViewUtils.inject(this);
		sweet = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		commit.setVisibility(View.GONE);
		commit.setOnClickListener(this);
		// Tags 1, 2 and 3 keep the button hidden; any other value, including the default 0, shows
		// it.
		if(tag==1||tag==2||tag==3){
			commit.setVisibility(View.GONE);
		}else{
			commit.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// Commit is the only view registered with this listener, so every click here opens the
		// code dialog.
		pumpScanDialog();
	 
	}
	/**
	 * Builds a new dialog over a freshly inflated scan_input_invitecode layout on each call.
	 */
	public void pumpScanDialog(){
		View view=View.inflate(this, R.layout.scan_input_invitecode, null);
		final Dialog dialog = new Dialog(this,R.style.transparentFrameWindowStyle); 
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();        
		// A dim amount of 0.3 darkens the screen behind the dialog partially rather than fully.
		wl.dimAmount=0.3f;
		wl.gravity = Gravity.CENTER;        
		 wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		 wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);        // 设置点击外围解散        
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The attributes are set again once the dialog is shown, so the centered wrap-content size
		// and dim level apply to its window.
		dialog.getWindow().setAttributes(wl);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);


		final EditText invite_code_edit=(EditText) view.findViewById(R.id.invite_code_edit);
		TextView confirm=(TextView) view.findViewById(R.id.confirm_text);
	   TextView cancle_text=(TextView) view.findViewById(R.id.cancle_text);
	   cancle_text.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			
		}
	});
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String invite_code=invite_code_edit.getText().toString();
				// An empty field keeps the dialog open and shows a toast; no request is sent.
				if(TextUtils.isEmpty(invite_code)){
					Toast.makeText(getApplicationContext(), "您需要填写购买贴膜的授权零售店身份码方可成功激活", Toast.LENGTH_SHORT).show();
				}else{
					dialog.dismiss();
					submitInviteCode(invite_code);
				}
			}

		});
	}
	
	/**
	 * getResult posts the code and parse reads the JSON reply. A missing or non-numeric "state"
	 * throws JSONException, which is only printed.
	 */
	private void submitInviteCode(final String invite_code) {
		new HandleAsync().excute(new HandleAsync.Listener() {
			private int state;
			private String message;
			private String uid;
			@Override
			public void parse(String result) {
				// A null or empty reply is ignored with no message.
				if(!StringUtil.isNullOrEmpty(result)){
					try {
						JSONObject json=new JSONObject(result);
						state=json.getInt("state");
						if(state==1){
							 finish();
							 uid=json.getString("uid");
							 Intent intent=new Intent();
							 intent.setClass(getApplicationContext(), MipcaActivityCapture.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							 intent.putExtra("uid", uid);
							 // The scan activity is started with request code 1.
							 startActivityForResult(intent, 1);
						}else{
							showToast(json.getString("message"));
						}
						 
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				
			}
			
			@Override
			public String getResult() {
				List<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair(
						"invite_num", invite_code));
				return HttpEntity.doPostLocal("index.php?r=invite/index", paras);
			}
		});
	 
		
	}

}
