/*
 * Collects a repair evaluation: four seek bars give scores, an edit box gives a comment, a
 * checkbox sets anonymity, and three photo slots each upload one image. Tapping a slot records the
 * slot in type and requests storage and camera permissions through PermissionGen. When they are
 * granted, a picture popup opens. The chosen or captured image comes back in onActivityResult,
 * where it is compressed into imagePath, uploaded, and its server path added to imgPath. Tapping
 * commit copies the bars and text into the string fields and posts them as JSON together with
 * order_id, gcsid and imgPath. A reply with status 10000 closes the screen.
 */
package com.obtabex.marketmanager.repair.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HandleAsync.Listener;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.repair.adpter.TipsAdpter;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.CommenUtil;
import com.obtabex.marketmanager.utils.ValidateUtil;
import com.obtabex.marketmanager.view.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：维修评价
 */
public class RepairAppraiseActivity extends Parent implements OnClickListener{
	/**
	 * Each bar's listener in setUpView mirrors its progress into the grade label with the same
	 * letter, but commitData reads them in D, A, B, C order as total, service, repair and speed
	 * scores.
	 */
	private SeekBar seekA,seekB,seekC,seekD;
	private TextView gradeA,gradeB,gradeC,gradeD;
	private EditText mark;
	private ImageView pjimga,pjimgb,pjimgc;
	private MyGridView GridView;
	private CheckBox chx;
	private TextView commit;
	private BMapUtil bmap;
	private TipsAdpter adpter;
	/**
	 * Static, so every instance shares one file; onActivityResult overwrites it with each
	 * compressed photo and reads it back as the camera result for request code 1.
	 */
	private static String imagePath = MyConfig.path + "avatar.jpg";
	/**
	 * Filled from the intent in onCreate and sent to the server under the key "ruid".
	 */
	private String gcsid = "";
	private String order_id = "";							//订单id
	private String total_mark = "";							//综合评分(单位分)
	private String service_mark = "";						//服务态度评分(单位分)
	private String repair_mark = "";						//维修效果评分(单位分)
	private String service_speed_mark = "";					//服务速度评分(单位分)
	private String label = "";								//标签
	private String images = "";								//评价图片,多个逗号拼接
	private String is_anonymity = "0";						//是否匿名评价(0不匿名,1匿名)
	private String comment = "";
	/**
	 * Comma-joined server paths built by addImgPath; this, not images, is what the request sends
	 * as "images".
	 */
	String imgPath = "";
	/**
	 * 0 means no slot chosen yet, and 1 to 3 mean slots a, b and c; with 0, onActivityResult falls
	 * to its default branch and uploads nothing.
	 */
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_appraise_layout);
		setLabel("评价");
		bmap = new BMapUtil(this);
		bmap.getPicture(100, 100);
		// getStringExtra returns null for a missing extra, and org.json's put with a null value
		// drops the key, so the request would then carry no order_id.
		order_id = getIntent().getStringExtra("order_id");
		gcsid = getIntent().getStringExtra("gcsid");
		// initView must run first because setUpView attaches listeners to the views it looks up.
		initView();
		setUpView();
	}
	private void initView() {
		seekA = (SeekBar)findViewById(R.id.repair_appraise_seekbarA);
		seekB = (SeekBar)findViewById(R.id.repair_appraise_seekbarB);
		seekC = (SeekBar)findViewById(R.id.repair_appraise_seekbarC);
		seekD = (SeekBar)findViewById(R.id.repair_appraise_seekbarD);
		gradeA = (TextView)findViewById(R.id.repair_appraise_Agrade);
		gradeB = (TextView)findViewById(R.id.repair_appraise_Bgrade);
		gradeC = (TextView)findViewById(R.id.repair_appraise_Cgrade);
		gradeD = (TextView)findViewById(R.id.repair_appraise_Dgrade);
		mark = (EditText)findViewById(R.id.repair_appraise_edittext);
		GridView = (MyGridView)findViewById(R.id.repair_appraise_gridview);
		pjimga = (ImageView)findViewById(R.id.repair_appraise_imga);
		pjimgb = (ImageView)findViewById(R.id.repair_appraise_imgb);
		pjimgc = (ImageView)findViewById(R.id.repair_appraise_imgc);
		chx = (CheckBox)findViewById(R.id.repair_appraise_checkbox);
		commit = (TextView)findViewById(R.id.repair_appraise_commit);
		adpter = new TipsAdpter(this);
		GridView.setAdapter(adpter);
	}
	private void setUpView() {
		pjimga.setOnClickListener(this);
		pjimgb.setOnClickListener(this);
		pjimgc.setOnClickListener(this);
		commit.setOnClickListener(this);
		//下面是设置seekbar的监听
		seekA.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label follows the bar live, for example progress 80 shows "80分".
				gradeA.setText(progress+"分");
			}
		});
		seekB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				gradeB.setText(progress+"分");
			}
		});
		seekC.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				gradeC.setText(progress+"分");
			}
		});
		seekD.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				gradeD.setText(progress+"分");
			}
		});
		chx.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored as the string flag sent with the request, so unchecking restores "0".
				if(isChecked){
					is_anonymity = "1";
				}else{
					is_anonymity = "0";
				}
			}
		});
	}
	
	public void commitData(){
		// Progress values are captured only at submit time, so moving a bar later has no effect
		// until commit is tapped again.
		total_mark = "" + seekD.getProgress();
		service_mark = "" + seekA.getProgress();
		repair_mark = "" + seekB.getProgress();
		service_speed_mark = "" + seekC.getProgress();
		comment = mark.getText().toString();
		new HandleAsync().excute(new Listener() {
			
			@Override
			public void parse(String result) {
				// An empty reply is ignored: no toast is shown and the screen stays open.
				if(!ValidateUtil.isEmpty(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						String rstMsg = jsonObject.getString("message");
						// Reading "data" throws JSONException when the key is absent, which skips
						// the toast and the status check below.
						jsonObject.getString("data");
						showToast(rstMsg);
						// Any other status still shows the server message but leaves the screen
						// open, so the user can change the input and submit again.
						if ((10000 == jsonObject.getInt("status" ) ) ) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public String getResult() {
				JSONObject paras = new JSONObject();
				try {
					// Needs TyhcApplication.userbean to be set; the id is sent as a string.
					paras.put("uid", ""+ TyhcApplication.userbean.getUserId());
					paras.put("ruid", gcsid);
					paras.put("order_id", order_id);
					paras.put("total_mark", total_mark);
					paras.put("service_mark", service_mark);
					paras.put("repair_mark", repair_mark);
					paras.put("service_speed_mark", service_speed_mark);
					paras.put("label", label);
					paras.put("comment", comment);
					paras.put("images", imgPath);
					paras.put("is_anonymity", is_anonymity);
					// Always sent as the fixed string "1", whatever the user entered.
					paras.put("check_true", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The path is relative; HttpEntity.doPostLocalForJson combines it with its own
				// base address.
				return HttpEntity.doPostLocalForJson("index.php?r=snipe/order_comment/add", paras);
			}
		});
	}
	
	@PermissionSuccess(requestCode = 100)
	public void openCamera(){
		// PermissionGen calls this once every permission for request code 100 is granted, and the
		// popup it shows is anchored to the bottom of the screen.
		CommenUtil.initPopupWindow(this,bmap).showAtLocation(pjimga, Gravity.BOTTOM, 0, 0);
	}
	@PermissionFail(requestCode = 100)
	public void failOpenCamera(){
		// Called when any permission for code 100 is refused; type keeps the slot chosen in
		// onClick, but no image is picked.
		Toast.makeText(this, "存储权限获取失败，请进入设置-应用管理界面手动开启存储权限", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Forwarding is what lets PermissionGen find and call the annotated success and failure
		// methods above.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes 1 (camera) and 2 (gallery) are handled; other results pass through unchanged.
		if (requestCode == 1 || requestCode == 2) {
			Uri imgUri = null;

			// The camera result has no data Uri, so the photo is read from the fixed imagePath
			// file, and only when the result is RESULT_OK.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				imgUri = Uri.fromFile(new File(imagePath));
			}

			// The gallery result takes its Uri from the returned intent whenever one is present.
			if (requestCode == 2 && data != null) {
				imgUri = data.getData();
			}

			if (imgUri != null) {
				// The decoded bitmap serves only as a check; if the Uri cannot be decoded, the
				// method returns before any upload.
				if (bmap.decodeUriAsBitmap(imgUri,
						getContentResolver()) == null) {
					return;
				}

				ByteArrayOutputStream os = new ByteArrayOutputStream();

				//压缩
				String realPath=BMapUtil.getRealFilePath( this, imgUri );
				// comp and saveAsSmall shrink the photo, which is then written to imagePath at
				// JPEG quality 85 and shown in the slot.
				Bitmap photo = bmap.comp(realPath);
				photo = bmap.saveAsSmall(photo);
				bmap.writeToFile(imagePath, photo, 85);
			
				// Each case uploads the file at realPath under "snipe", folder "appraise" and
				// today's date, named user id plus the slot letter; a return of 1 means success.
				switch (type) {
				case 1:
					if(CommenUtil.UpImgFile(this, "snipe", 
							"appraise", CommenUtil.getCurrentDate(), 
							TyhcApplication.userbean.getUserId()+"a.jpg",realPath)==1){
						// A repeated pick for the same slot on the same day yields the same path,
						// so addImgPath keeps a single entry, and the upload reuses the same name.
						addImgPath("appraise" + "/" + CommenUtil.getCurrentDate() + "/"
								+ TyhcApplication.userbean.getUserId()+"a.jpg");
						pjimga.setImageBitmap(photo);
						Toast.makeText(this, "上传成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "上传失败！", Toast.LENGTH_SHORT).show();
					}
					
					break;
				case 2:
					if(CommenUtil.UpImgFile(this, "snipe", 
							"appraise", CommenUtil.getCurrentDate(), 
							TyhcApplication.userbean.getUserId()+"b.jpg",realPath)==1){
						addImgPath("appraise" + "/" + CommenUtil.getCurrentDate() + "/"
								+ TyhcApplication.userbean.getUserId()+"b.jpg");
						pjimgb.setImageBitmap(photo);
						Toast.makeText(this, "上传成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "上传失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					if(CommenUtil.UpImgFile(this, "snipe", 
							"appraise", CommenUtil.getCurrentDate(), 
							TyhcApplication.userbean.getUserId()+"c.jpg",realPath)==1){
						addImgPath("appraise" + "/" + CommenUtil.getCurrentDate() + "/"
								+ TyhcApplication.userbean.getUserId()+"c.jpg");
						pjimgc.setImageBitmap(photo);
						Toast.makeText(this, "上传成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "上传失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
		
	}
	// Each slot appends its path with a comma once its upload succeeds; user 7 choosing slot a
	// then slot b gives "appraise/<date>/7a.jpg,appraise/<date>/7b.jpg".
	private void addImgPath(String path) {
		// Wrapping both sides in commas matches whole entries only, for example imgPath
		// "x/a/7a.jpg" does not count as containing "a/7a.jpg".
		if (("," + imgPath + ",").contains("," + path + ",")) {
			return;
		}
		// The first path is stored without a comma, so the joined list never starts with one.
		imgPath = imgPath.length() == 0 ? path : imgPath + "," + path;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.repair_appraise_imga:
			// The slot must be recorded before the request because the image arrives later in
			// onActivityResult, which reads type to pick the slot.
			type = 1;
			// All three slots share request code 100, and type alone tells them apart.
			PermissionGen.with(this).addRequestCode(100).permissions(
					"android.permission.READ_EXTERNAL_STORAGE",
					"android.permission.CAMERA").request();
			break;
		case R.id.repair_appraise_imgb:
			type = 2;
			PermissionGen.with(this).addRequestCode(100).permissions(
					"android.permission.READ_EXTERNAL_STORAGE",
					"android.permission.CAMERA").request();
			break;
		case R.id.repair_appraise_imgc:
			type = 3;
			PermissionGen.with(this).addRequestCode(100).permissions(
					"android.permission.READ_EXTERNAL_STORAGE",
					"android.permission.CAMERA").request();
			break;
		case R.id.repair_appraise_commit:
			// Every tap sends a new request; nothing here disables the button while one is
			// pending.
			commitData();
			break;
		}
	}
}
