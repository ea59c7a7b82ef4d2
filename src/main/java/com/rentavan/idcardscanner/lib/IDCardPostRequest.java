/*
 * Holds an ID-card request and, on a new thread, delivers the result of PostRequest to a UI
 * Handler in a Message with what 3 and the string under the key "postresult". initContent must run
 * before sendPost, since the thread uses uihandler.
 */
package com.rentavan.idcardscanner.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

public class IDCardPostRequest {

    private String murl = null;
    private String allinfo = null;
    private String imgstr64 = null;
    private Handler uihandler = null;
    private String result = null;
	private String apixKey = null;
	



	public IDCardPostRequest(String key) {
		this.apixKey = key;
	}

    /**
     * Returns allinfo unchanged, so the delivered result is the string given to initContent.
     */
    private String PostRequest() {
        return allinfo;
    }

    public void initContent(byte[] imgbaos, String allinfo, Handler uihandler) {
        this.murl = "http://recognizer.example/lab/idcardscanner/recognize";
        this.allinfo = allinfo;
        this.uihandler = uihandler;
        this.imgstr64 = Base64.encodeToString(imgbaos, Base64.DEFAULT);
    }

    public void sendPost() {

        new Thread(
				new Runnable() {
					@Override
					public void run() {

						String postresult = null;
						Bundle bundledata = null;
						Message msg = null;

						// Gives this thread a Looper so that myLooper() below returns one; without
						// it the quit() call would throw.
						Looper.prepare();

						postresult = PostRequest();
						msg = Message.obtain();

						bundledata = new Bundle();
						bundledata.putString("postresult", postresult);

						msg.setData(bundledata);
						msg.what = 3;
						uihandler.sendMessage(msg);

						// loop() does not return until this thread's looper quits, so quit is
						// requested first and the thread ends after posting.
						Looper.myLooper().quit();
						Looper.loop();
					}
				}
		).start();
    }
}
