/*
 * Captures a handwritten signature. PaintView draws finger strokes into an offscreen bitmap, and
 * the activity's buttons cancel, clear the pad, or confirm. Confirm accepts the bitmap only after
 * some stroke has moved more than 10 px (isDirty). It then puts the bitmap in
 * TyhcApplication.bitmap and finishes with result 100 for type "0" and 101 otherwise. The intent
 * extra "type" chooses the title: "0" and "1" show the user-signature label, and anything else,
 * including a missing extra, shows the engineer label.
 */
package com.obtabex.marketmanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.obtabex.marketmanager.base.Parent;
import com.obtabex.marketmanager.view.Custom_dialog;

/**
 * 手写签名控件
 */
public class SignatureActivity extends Parent implements View.OnClickListener {

    @ViewInject(R.id.tablet_view)
    FrameLayout tablet_view;//存放手写签名的view
    @ViewInject(R.id.tablet_cancel)
    Button tablet_cancel;
    @ViewInject(R.id.tablet_clear)
    Button tablet_clear;
    @ViewInject(R.id.tablet_ok)
    Button tablet_ok;
    /**
     * The drawing surface, created in code and added to tablet_view; its cached bitmap is what
     * gets returned.
     */
    PaintView mView;

    static final int BRUSH_COLOR = 0xFF000000;
    static final int BACKGROUND_COLOR = Color.WHITE;

    int mColorIndex;
    int width, height;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ViewUtils.inject(this);

        type = getIntent().getStringExtra("type");//type是他的类型，去区分是工程师签名还是用户签名
        if ("0".equals(type) || "1".equals(type)){
            setLabel("用户签名");
            setTitle("用户签名");
        }else{
            setLabel("工程师签名");
            setTitle("工程师签名");
        }
        initView();
    }

    private void initView() {
        mView = new PaintView(this);
        tablet_view.addView(mView);
        mView.requestFocus();
        tablet_cancel.setOnClickListener(this);
        tablet_clear.setOnClickListener(this);
        tablet_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tablet_cancel:
                finish();
                break;
            case R.id.tablet_clear:
                mView.clear();
                break;
            case R.id.tablet_ok:
                System.out.println("mView.cur_x  ============= "+mView.cur_x+"----"+mView.cur_y);
                // Without a real stroke the result is not set and the screen stays open; a dialog
                // asks the customer to write their name.
                if (isDirty) {
                    TyhcApplication.bitmap = mView.getCachebBitmap();
                    // Type "1" shares the user title with "0" but returns 101, the same code as
                    // the engineer case.
                    if ("0".equals(type))
                        setResult(100);
                    else
                        setResult(101);
                    finish();
                }else{
                    final Dialog dialog = Custom_dialog.pumpConfirmDialog(this, "温馨提示",
                            "本签名将作为售后审核参考依据,请机主（客户）手写本人正楷姓名。", "我知道了");
                    Custom_dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Owned by the activity but written by PaintView: set during strokes, cleared by clear(), and
     * read when confirming.
     */
    private boolean isDirty = false;

    class PaintView extends View {

        /**
         * Returns the live cache bitmap itself, so later strokes or clear() change what a holder
         * of this reference sees.
         */
        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        private Paint paint;
        private Canvas cacheCanvas;
        private Bitmap cachebBitmap;
        public Path path;

        public PaintView(Context context) {
            super(context);
            init();
        }

        /**
         * Stroke style with width 12 px draws lines rather than filled shapes.
         */
        private void init() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(12);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(BRUSH_COLOR);
            path = new Path();
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            int mScreenHeight = localDisplayMetrics.heightPixels;
            int mScreenWidth = localDisplayMetrics.widthPixels;
            // The cache is the screen width by 80% of the screen height, e.g. 1080 x 1920 gives
            // 1080 x 1536, and starts filled white.
            cachebBitmap = Bitmap.createBitmap(mScreenWidth, (int) (mScreenHeight * 0.8), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(BACKGROUND_COLOR);

        }

        /**
         * Repaints the cache with the background and resets isDirty, so confirm again requires a
         * new stroke.
         */
        public void clear() {
            if (cacheCanvas != null) {
                cur_x=0;cur_y =0;
                isDirty = false;
                // The paint is switched to the background colour for drawPaint, then restored to
                // the brush colour so later strokes are black.
                paint.setColor(BACKGROUND_COLOR);
                cacheCanvas.drawPaint(paint);
                paint.setColor(BRUSH_COLOR);
                cacheCanvas.drawColor(BACKGROUND_COLOR);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Committed strokes come from the cache; the stroke still in progress is drawn live
            // from path on top of it.
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The cache only grows: if the view is no larger than the bitmap nothing changes.
            // Otherwise a bigger bitmap is made and the old content is copied at the origin, so
            // existing strokes are kept.
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
            if (curW >= w && curH >= h) {
                return;
            }
            if (curW < w)
                curW = w;
            if (curH < h) {
                curH = h;
            }

            Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (cachebBitmap != null) {
                newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            cachebBitmap = newBitmap;
            cacheCanvas = newCanvas;
        }

        private float cur_x, cur_y;
        private float start_x, start_y;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Each stroke starts a new subpath at the touch point; start_x/start_y are kept to
                // measure how far the stroke travels.
                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    start_x = x;
                    start_y = y;
                    path.moveTo(cur_x, cur_y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Uses the previous point as the control point, which smooths the line between
                    // touch samples.
                    path.quadTo(cur_x, cur_y, x, y);
                    // A stroke counts as writing once it has moved more than 10 px from where it
                    // started, in any direction.
                    if (Math.abs(x - start_x) > 10 || Math.abs(y - start_y) > 10) {
                        isDirty = true;
                    }
                    cur_x = x;
                    cur_y = y;
                    break;

                case MotionEvent.ACTION_UP:
                    // On lift the stroke is committed to the cache and the live path is emptied,
                    // so each stroke is drawn once into the bitmap.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
            }

            invalidate();
            // Returning true keeps delivering the MOVE and UP events of the gesture to this view.
            return true;
        }

    }
}
