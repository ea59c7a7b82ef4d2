/*
 * Runs a screen where the user photographs a phone for activation and uploads the photos. A QR
 * code made from the "sum" intent extra is shown for a second phone to scan. Taking a photo goes
 * through several steps in order: a tap sets flag, requestPermission runs, openCamera shows the
 * popup, the popup starts the camera or gallery, onActivityResult compresses the chosen image and
 * upFile posts it. The shared int flag (0 or 1) picks the file path, the paths slot and the
 * preview ImageView for every step. The confirm button asks the server whether the upload is
 * complete before moving on to the capture screen.
 */
package com.obtabex.marketmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.ImageLoader;
import com.example.qr_codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.TyhcApplication;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.net.HandleAsync;
import com.obtabex.marketmanager.net.HttpEntity;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.net.Pair;
import com.obtabex.marketmanager.utils.BMapUtil;
import com.obtabex.marketmanager.utils.SpannableBuilder;
import com.obtabex.marketmanager.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPinganActivity extends Parent implements OnClickListener {

    /**
     * Set in onCreate, so it always points to the most recently created instance of this activity.
     */
    public static UploadPinganActivity instance;

    private ImageView pingan_upload1;
    private ImageView pingan_upload2;
    private Button pingan_confirm1;
    private PopupWindow mPopupWindow;
    private BMapUtil bmap;
    private SweetAlertDialog sweet;
    private ArrayList<Activity> activities;
    /**
     * Fixed local files under MyConfig.path, indexed by flag. The camera writes into them, and
     * upFile always sends the file at imagePaths[flag].
     */
    private static String[] imagePaths = {MyConfig.path + "pingan_phone0.jpg",
            MyConfig.path + "pingan_phone1.jpg"};
    private TextView shuoming;
    private ImageView erweima;
    /**
     * Selects the photo slot (0 or 1) for the whole capture and upload chain. It must not change
     * between upFile and its callback, or the response path lands in the other slot and preview.
     */
    private int flag = 0;
    /**
     * Holds the server path returned for each uploaded photo at index flag, so only indices 0 and
     * 1 are written.
     */
    private String paths[] = new String[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingan_upload);
        instance = this;
        shuoming = (TextView) findViewById(R.id.shuoming);
        erweima = (ImageView)findViewById(R.id.erweima);
        // Builds the instruction text from segments that share one size; the key requirements are
        // coloured red and the rest use the normal text colour.
        shuoming.setText(SpannableBuilder.create(UploadPinganActivity.this)
                .append("请用", R.dimen.text_default_size, R.color.text_nomal)
                .append("另一台手机使用微信扫描该手机上的二维码",R.dimen.text_default_size,R.color.red)
                .append("，之后按要求拍摄该手机照片并上传。\n拍摄条件：\n\t\t新机需提供", R.dimen.text_default_size,
                        R.color.text_nomal)
                .append("IMEI号的屏幕正面照片、手机包装盒照片", R.dimen.text_default_size, R.color.red)
                .append("，IMEI清晰可见（IMEI号获取方式：拨号界面输入*#06#）；苹果安卓手机激活半年内的仅需提供显示",R.dimen.text_default_size,
                        R.color.text_nomal)
                .append("手机IMEI号的屏幕正面照片", R.dimen.text_default_size, R.color.red)
                .append("即可。", R.dimen.text_default_size, R.color.text_nomal).build());
        pingan_upload1 = (ImageView) findViewById(R.id.pingan1);
        pingan_upload2 = (ImageView) findViewById(R.id.pingan3);
        pingan_confirm1 = (Button) findViewById(R.id.pingan_confirm);
        bmap = new BMapUtil(this);
        bmap.getPicture(100, 100);
        initPopupWindow();
        sweet = new SweetAlertDialog(UploadPinganActivity.this, SweetAlertDialog.PROGRESS_TYPE);

        setLabel("上传照片");
        setTitle("上传照片");
        setTopLeftImg(R.drawable.gray_back_arrow, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        erweima = (ImageView)findViewById(R.id.erweima);
        // The QR content is whatever the caller put in the "sum" extra; it is encoded as-is.
        createQRImage(getIntent().getStringExtra("sum"),erweima);

        pingan_confirm1.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The pingan1 and pingan3 cases record which photo slot is being filled before asking for
        // permissions, because the permission callback and the camera result both read flag.
        switch (v.getId()) {
            case R.id.pingan1:
                flag = 0;
                requestPermission();
                break;
            case R.id.pingan3:
                flag = 1;
                requestPermission();
                break;
            case R.id.pingan_confirm:
                // Guarded so that a second tap while the dialog is already open does not call show
                // again.
                if (!sweet.isShowing()) {
                    sweet.show();
                }
                // The listener's getResult posts the user id and the "type" extra to
                // invite/isupload and returns the response text; parse then handles that text.
                new HandleAsync().excute(new HandleAsync.Listener() {
                    private String message;
                    private int state;

                    @Override
                    public void parse(String result) {
                        Log.i("激活图片信息", result);
                        // An empty or null response only closes the progress dialog, with no
                        // message to the user.
                        if (StringUtil.isNullOrEmpty(result)) {
                            sweet.dismiss();
                        } else {
                            sweet.dismiss();

                            try {
                                JSONObject json = new JSONObject(result);
                                // 判断状态码status
                                state = json.getInt("status");
                                // Only status 10000 counts as success. Any other status, including
                                // a missing photo, shows the upload-first hint and stays on this
                                // screen.
                                if(state==10000){
                                    showToast(json.getString("message"));
                                    // CLEAR_TOP returns to an existing capture activity if one is
                                    // in the stack. The string extras "flag", "uid" and "imei" are
                                    // passed through from this activity's own intent; the "flag"
                                    // extra is unrelated to the int field flag.
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(),MipcaActivityCapture.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("flag",getIntent().getStringExtra("flag"));
                                    intent.putExtra("uid",getIntent().getStringExtra("uid"));
                                    intent.putExtra("imei",getIntent().getStringExtra("imei"));
                                    startActivity(intent);
                                }else{
                                    showToast("请按照页面提示上传图片成功再进行下一步");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                showToast(e1.getMessage().toString());
                                Log.i("激活图片错误", e1.getMessage().toString());
                            }

                        }
                    }

                    @Override
                    public String getResult() {
                        List<Pair> paras = new ArrayList<Pair>();
                        paras.add(new Pair("id", TyhcApplication.userbean.getUserId()
                                + ""));
                        paras.add(new Pair("type", getIntent().getStringExtra("type")));

                        return HttpEntity.doPostLocal("index.php?r=invite/isupload", paras);
                    }
                });
                break;
        }
    }
    /**
     * Renders tcode as a 500×500 QR bitmap with UTF-8 character encoding and shows it in iv_tcode.
     * Only WriterException is caught here, so any other exception thrown by encode reaches the
     * caller.
     */
    public void createQRImage(String tcode,ImageView iv_tcode)
    {
        try
        {
            //二维码配置参数
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置字符编码
            //实例化矩阵转换器
            QRCodeWriter writer = new QRCodeWriter();
            //将内容转换成BitMatrix矩阵
            final int QR_WIDTH = 500, QR_HEIGHT = 500;
            BitMatrix encode = writer.encode(tcode, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            //创建画布,使用ARGB_8888farmat
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // Fills the pixel array row by row: module (x, y) goes to index y*500+x. For example,
            // x=3, y=2 gives 1003. Set modules become opaque black and all others opaque white.
            for (int y = 0; y < QR_HEIGHT; y++)
            {
                for (int x = 0; x < QR_WIDTH; x++)
                {
                    if(encode.get(x, y))//若该点的颜色值为true
                    {
                        pixels[y * QR_WIDTH + x] = 0xff000000;//设置该点的颜色为：Color.BLACK
                    }
                    else
                    {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride is QR_WIDTH because the array holds exactly one bitmap row per 500
            // entries.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            //显示二维码
            iv_tcode.setImageBitmap(bitmap);
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called through PermissionGen when every permission requested with code 100 in
     * requestPermission is granted; it opens the photo source popup at the bottom of the screen.
     */
    @PermissionSuccess(requestCode = 100)
    public void openCamera() {
        View parent = null;
        switch (flag) {
            case 0:
                parent = pingan_upload1;
                break;
            case 1:
                parent = pingan_upload1;
                break;
        }
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Called when the code-100 request is refused, so no popup opens and flag keeps the slot that
     * was tapped.
     */
    @PermissionFail(requestCode = 100)
    public void failOpenCamera() {
        Toast.makeText(UploadPinganActivity.this,
                "存储权限获取失败，请进入设置-应用管理界面手动开启存储权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result on to PermissionGen, which calls the annotated success or fail
        // method matching the request code.
        PermissionGen.onRequestPermissionsResult(UploadPinganActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * Requests storage read/write and camera together under code 100; that code must match the
     * annotations on openCamera and failOpenCamera.
     */
    public void requestPermission() {
        PermissionGen.with(UploadPinganActivity.this).
                addRequestCode(100).
                permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).
                request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: camera, 2: picture chosen from storage
        if (requestCode != 1 && requestCode != 2)
            return;
        Uri imgUri = null;
        // A camera result is used only on RESULT_OK, and then the image is read back from the file
        // the camera was told to write.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imgUri = Uri.fromFile(new File(imagePaths[flag]));
        }
        // A gallery result is accepted whenever data is non-null, whatever the result code.
        if (requestCode == 2) {
            if (data != null)
                imgUri = data.getData();
        }
        if (imgUri != null) {
            // The decoded bitmap is only used to check that the image can be read; the uploaded
            // image is rebuilt from the real file path.
            Bitmap bitmap = bmap.decodeUriAsBitmap(imgUri, this.getContentResolver());
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The image is compressed and shrunk, then written over imagePaths[flag] at
                // quality 85. The write must finish before upFile, because upFile sends that file
                // rather than a bitmap.
                String filename = bmap.getRealFilePath(this, imgUri);
                Bitmap picture = bmap.comp(filename);
                picture = bmap.saveAsSmall(picture);
                bmap.writeToFile(imagePaths[flag], picture, 85);
                upFile(picture);
            }
        }
    }

    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_take_photo, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText("屏安激活图片上传");
        mPopupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background drawable lets the popup close on outside touches when
        // setOutsideTouchable is true, and it stays transparent because the bitmap is null.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        // Making the popup focusable lets it take touch and back-key input before the activity
        // does.
        mPopupWindow.setFocusable(true);

        Button btn_camera = (Button) view.findViewById(R.id.btn_pop_camera);
        btn_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera output target depends on flag, so onActivityResult with request code
                // 1 finds the photo at the same imagePaths entry.
                bmap.openCamera(imagePaths[flag]);
            }
        });
        Button btn_sd = (Button) view.findViewById(R.id.btn_pop_sd);
        btn_sd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bmap.enterSD();
            }
        });
        Button btn_cancel = (Button) view.findViewById(R.id.btn_pop_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }


    /**
     * Posts the file at imagePaths[flag] with the user id as a multipart request to
     * upfile/aftersell, and shows the progress dialog while it runs.
     */
    private void upFile(Bitmap photo) {
        if (!sweet.isShowing()) {
            sweet.show();
        }
        // Closes the photo source popup, since the image has already been chosen by this point.
        mPopupWindow.dismiss();
        try {
            RequestParams paras = new RequestParams();
            paras.addBodyParameter("file", new File(imagePaths[flag]));
            paras.addBodyParameter("uid", "" + TyhcApplication.userbean.getUserId());
            HttpUtils hand = new HttpUtils();
            // Both the socket and connection timeouts are 120*1000 = 120000 ms, that is, two
            // minutes, which leaves room for large photos on slow networks.
            hand.configSoTimeout(120 * 1000);
            hand.configTimeout(120 * 1000);
            hand.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                    MyConfig.ImgUrl + "index.php?r=upfile/aftersell", paras,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String arg1) {
                            sweet.dismiss();
                            showToast("上传图片失败，请检查网络设置");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            sweet.dismiss();
                            // On success the server JSON must contain "path". The path is stored
                            // in paths[flag] and loaded as MyConfig.ImgUrl + path into the preview
                            // for that slot, with the same drawable used for loading and error.
                            if (responseInfo != null && responseInfo.result != null) {
                                try {
                                    String str = responseInfo.result;
                                    JSONObject json = new JSONObject(str);
                                    String path = json.getString("path");
                                    System.out.println("path = " + path);
                                    paths[flag] = path;
                                    if (flag == 0)
                                        TyhcApplication.getImageLoader().get(
                                                MyConfig.ImgUrl + path,
                                                ImageLoader.getImageListener(pingan_upload1,
                                                        R.drawable.shizi2x, R.drawable.shizi2x));
                                    if (flag == 1)
                                        TyhcApplication.getImageLoader().get(
                                                MyConfig.ImgUrl + path,
                                                ImageLoader.getImageListener(pingan_upload2,
                                                        R.drawable.shizi2x, R.drawable.shizi2x));
                                    showToast("上传成功");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no response body, the message depends on connectivity: a
                                // connected device gets the server-busy toast, and a disconnected
                                // one gets the network toast.
                                if (TyhcApplication.getInstance().isNetConnected()) {
                                    showToast("服务器无响应，请稍候");
                                } else {
                                    showToast("网络中断，请检查网络");
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only logged, so the
            // progress dialog stays open.
            e.printStackTrace();
        }

    }

}
