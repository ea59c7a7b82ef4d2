/*
 * Looks up another user from the phone text typed into the search box and acts on the server's
 * answer. Each edit clears the matched-contact list, asks PhoneContactTool for a fuzzy phone match
 * and shows a tappable row that echoes the text. The matched contacts arrive later through
 * GetContactsBroadcast, which refills contactLists and refreshes the adapter. Tapping the row
 * posts the echoed text to the friend-search endpoint. SearchUser then fills the result card and,
 * by response code, sets the card's click to send a friend request, show a repeat-invite notice or
 * open a chat, or pops up an SMS invitation. The shared progress dialog sweet is shown before each
 * request and dismissed once its result is parsed.
 */
package com.obtabex.marketmanager.jpush.ui;

import com.obtabex.marketmanager.net.MyConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.Constant;
import com.obtabex.marketmanager.view.CircleImageView;
import com.obtabex.marketmanager.view.Custom_dialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.bt_cancle)Button bt_cancle;
	@ViewInject(R.id.et_search_content)EditText et_search_content;
	@ViewInject(R.id.ll_searchUser)LinearLayout ll_searchUser;
	@ViewInject(R.id.lv_match_contacts)ListView lv_match_contacts;
	@ViewInject(R.id.tv_nickname)TextView tv_nickname;
	@ViewInject(R.id.tv_phoneNumber)TextView tv_phoneNumber;
	@ViewInject(R.id.tv_userId)TextView tv_userId;
	@ViewInject(R.id.item_result)LinearLayout item_search_result;
	@ViewInject(R.id.tv_userPhone)TextView tv_userPhone;
	@ViewInject(R.id.search_phone_btn)Button search_phone_btn;
	@ViewInject(R.id.avatar_iv)CircleImageView avatar_iv;
	@ViewInject(R.id.btn_add_friend)RelativeLayout btn_add_friend;
	private GetContactsBroadcast receive;
	private PhoneContactTool contactTool;
	/**
	 * Backs the list adapter. It is cleared on every text change and replaced in full when the
	 * contacts broadcast arrives, so it only ever holds matches for the latest query.
	 */
	private ArrayList<SectionListItem> contactLists = new ArrayList<SectionListItem>();
	private ContactsAdapter adapter;
	LayoutInflater inflater;
	private SweetAlertDialog sweet;
	private ImageLoader imageloader;
	private Dialog mLoadingDialog;
	/**
	 * MemberID of the latest search result. The chat and SMS handlers read it when they run, so
	 * they always act on the most recent result rather than the one shown when they were set.
	 */
	private String search_user_ID;
	
	@SuppressLint("ResourceAsColor") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user);
		sweet = new SweetAlertDialog(SearchUserActivity.this, SweetAlertDialog.PROGRESS_TYPE);
		// Fills the @ViewInject fields from the layout set above; it must run before initView,
		// which uses those views.
		ViewUtils.inject(this);
		Constant.setStateBarColor(this, R.color.nav_color);
		imageloader = TyhcApplication.getImageLoader();
		initView();
	}
	private void initView() {
		adapter = new ContactsAdapter(SearchUserActivity.this, contactLists);
		lv_match_contacts.setAdapter(adapter);
		receive = new GetContactsBroadcast();
		// Contact matches are applied only when a broadcast with this action is received, not from
		// the query call's return value.
		IntentFilter filter = new IntentFilter("com.action.get.phonecontacts");
		registerReceiver(receive, filter);
		contactTool = new PhoneContactTool(SearchUserActivity.this);
		inflater = LayoutInflater.from(this);
		bt_cancle.setOnClickListener(this);
		et_search_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing first makes matches for the previous text disappear at once, even if no
				// broadcast follows.
				SearchUserActivity.this.contactLists.clear();
				adapter.notifyDataSetChanged();
				// Empty text hides the search row, so an empty key cannot be submitted by tapping.
				if(s.length() == 0){
					ll_searchUser.setVisibility(View.GONE);
				}else{
					contactTool.getFuzzyQueryByPhone(s.toString());
					ll_searchUser.setVisibility(View.VISIBLE);
					// tv_userPhone doubles as storage for the search key; getResult reads it back
					// as the "key" parameter.
					tv_userPhone.setText(s);

				}
			}
		});
		ll_searchUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchUserActivity.this.SearchUser();
			}
		});
	}
	
	public void SearchUser(){
		if(!sweet.isShowing()){
			if (sweet!=null) {
				sweet.show();
			}
		}
		// getResult builds and posts the request; parse receives the response string and updates
		// the views.
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// Codes 200 to 203 all carry a "data" object describing the user. Any other
					// code shows a fixed hint to check the phone or ID; the server message is read
					// but not shown.
					if (code == 200 || code == 201 || code == 202 || code ==203) {
						JSONObject json = new JSONObject(jsonObject.getString("data"));
						// A missing nickname can arrive as an empty string or as the text "null",
						// which is what org.json returns for a JSON null. Both cases get the
						// placeholder text.
						if(TextUtils.isEmpty(json.getString("Nickname")) || json.getString("Nickname") == null || "null".equals(json.getString("Nickname"))){
							tv_nickname.setText("未设置昵称");
						}else{
							tv_nickname.setText(json.getString("Nickname"));
						}
						item_search_result.setVisibility(View.VISIBLE);
						tv_userId.setText("(用户ID:"+json.getString("MemberID_LJ_")+")");
						tv_phoneNumber.setText(json.getString("MemberID"));
						// The avatar URL is MyConfig.ImgUrl followed by MemberLogo. big_head_icon
						// serves as both the default image and the error image.
						imageloader.get(MyConfig.ImgUrl+json.getString("MemberLogo"), ImageLoader.getImageListener(avatar_iv, R.drawable.big_head_icon, R.drawable.big_head_icon));
						search_user_ID = json.getString("MemberID");
						// 200 means the user can be added: tapping the card sends a friend request
						// for that MemberID.
						if(code == 200){							
							item_search_result.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									try {
										SearchUserActivity.this.addFriend(""+ json.getString("MemberID"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}else if(code == 201){							
							search_phone_btn.setText("已邀请");
							item_search_result.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Toast.makeText(SearchUserActivity.this, "您已经发送过好友邀请，不能重复邀请", Toast.LENGTH_LONG).show();									
								}
							});
						}else if(code == 202){
							search_phone_btn.setText("已添加");
							item_search_result.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The conversation is built from the stored MemberID.
									// ChatActivity receives the target's user name and app key,
									// isGroup false, an empty draft and the displayed nickname.
									Conversation conv = Conversation.createSingleConversation(search_user_ID);
									String targetId = ((UserInfo) conv.getTargetInfo()).getUserName();
									Intent intent = new Intent();
									intent.putExtra("targetId", targetId);
									intent.putExtra("targetAppKey", conv.getTargetAppKey());
									intent.putExtra("isGroup", false);
									intent.putExtra("draft", "");
									intent.putExtra("nick", tv_nickname.getText()+"");
									intent.setClass(SearchUserActivity.this, ChatActivity.class);
									startActivity(intent);
								}
							});
						}else if(code == 203){
							item_search_result.setOnClickListener(null);
							final Dialog dialog = Custom_dialog.pumpDialog(SearchUserActivity.this, "邀请好友", "对方暂时没有注册阻击兽，是否邀请对方注册", "取消", "确定");
							Custom_dialog.setCancleListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							Custom_dialog.setConfirmListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									//邀请好友
									dialog.dismiss();
									// Opens an SMS draft to the searched number with a fixed
									// invitation text.
									SearchUserActivity.this.doSendSMSTo(search_user_ID, "我发现了一款很好用的App,阻击兽，赶紧使用吧");
								}
							});
						}
					}else{
						String message = jsonObject.getString("message");
						Toast.makeText(SearchUserActivity.this, "请检查输入的手机号和用户ID是否正确！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("key", tv_userPhone.getText()+""));
				// Sends the searched key together with the signed-in user's own phone number.
				paras.add(new Pair("phone", TyhcApplication.userbean.getPhoneNum()));
				return HttpEntity.doPostLocal("index.php?r=nfriend/searchfri", paras);
			}
		});
	
	}
	/**
	 * 邀请好友方法
	 * @param phoneNumber
	 * @param message
	 */
	public void doSendSMSTo(String phoneNumber,String message){
	  // Only numbers accepted by isGlobalPhoneNumber open the composer. For example "13800000000"
	  // passes and "abc" does nothing, with no message to the user.
	  if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){
	    // The smsto URI plus the sms_body extra only prefills the draft; the user still sends it.
	    Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
	    intent.putExtra("sms_body", message);
	    startActivity(intent);
	  }
	}
	
	/**
	 * Posts the current messaging user's name as "phone" and the target as "friend". Code 200
	 * switches the button to the added label and shows a toast about waiting for approval; any
	 * other code shows the server's message.
	 */
	public void addFriend(String targetPhone) {
		if (!sweet.isShowing()) {
			if (sweet!=null) {
				sweet.show();
			}
		}
		
		new HandleAsync().excute(new HandleAsync.Listener() {
			
			@Override
			public void parse(String result) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 200) {
						search_phone_btn.setText("已添加");
						Toast.makeText(SearchUserActivity.this,
								"好友请求发送成功，等待对方同意", Toast.LENGTH_SHORT).show();
					} else {
						String msg = jsonObject.getString("message");
						Toast.makeText(SearchUserActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getResult() {
				ArrayList<Pair> paras = new ArrayList<Pair>();
				paras.add(new Pair("phone", JMessageClient.getMyInfo()
						.getUserName()));
				paras.add(new Pair("friend", targetPhone));
				return HttpEntity.doPostLocal("index.php?r=nfriend/pal", paras);
			}
		});
	}
	/**
	 * On the contacts action, closes the progress dialog if it is showing and replaces
	 * contactLists with contactTool.getData(), then refreshes the list.
	 */
	class GetContactsBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.action.get.phonecontacts".equals(intent.getAction())) {
				if (sweet.isShowing()) {
					sweet.dismiss();
				}
				contactLists.clear();
				ArrayList<SectionListItem> exampleArray = contactTool.getData();
				contactLists.addAll(exampleArray);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only the cancel button is registered with this listener; it finishes the activity.
		switch(v.getId()){
			case R.id.bt_cancle:
				finish();
				break;
		}
	}
}
