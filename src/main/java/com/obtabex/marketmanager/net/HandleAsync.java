/*
 * Runs a Listener's getResult on an AsyncTask background thread and then passes the outcome to its
 * parse method through a Handler. onComplete turns the string into a message code. A normal result
 * travels as msg.obj with code 0. A result that StringUtil.isNullOrEmpty rejects gets code -1, and
 * the timeout marker gets code -2. Each excute call builds a new task.
 */
package com.obtabex.marketmanager.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obtabex.marketmanager.utils.StringUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 用异步方式执行耗时请求：getResult() 在后台线程执行，
 * 结果通过 parse() 回调；无结果或超时时回调空字符串。
 */
public class HandleAsync {

    public void excute(Listener dealListener) {
        new MyAsync(dealListener).execute();
    }

    class MyAsync extends AsyncTask<Void, Void, String> {

        Listener listener;

        public MyAsync(Listener listener) {
            this.listener = listener;
            

        }

        /**
         * This handler is bound to the looper of the thread that constructs MyAsync, so parse runs
         * on that thread, and that thread must have a Looper.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Only code 0 carries an object. Both -1 and -2 reach parse as an empty string, so
                // the listener cannot tell a timeout from an empty result.
                if (msg.what == 0) {
                    listener.parse(msg.obj.toString());
                } else {
                    listener.parse("");
                }

            }

        };

        // Background thread
        // Can't update ui in this state
        @Override
        protected String doInBackground(Void... params) {
            String strResult = listener.getResult();
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            try {
                // 设置访问超时时间
                get(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            } catch (ExecutionException e) {

            } catch (TimeoutException e) {
                strResult = "访问超时";
            }

            onComplete(strResult);

        }

        private void onComplete(String strResult) {
            Message msg = handler.obtainMessage();
            // The marker is checked first because it is a non-empty string and would otherwise be
            // delivered as a normal result.
            if ("访问超时".equals(strResult)) {
                msg.what = -2;
            } else if (StringUtil.isNullOrEmpty(strResult)) {
                msg.what = -1;
            } else {
                msg.obj = strResult;
                msg.what = 0;
            }
            msg.sendToTarget();
        }

    }

    // 处理数据接口
    public interface Listener {
        String getResult();

        void parse(String xml);
    }

}
