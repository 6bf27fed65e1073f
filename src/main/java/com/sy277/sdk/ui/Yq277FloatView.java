/*
 * Draws a 50dp floating ball inside a view that takes its whole measured area as the screen,
 * keeping the ball's square in mRect and painting a cropped bitmap (or a red square) into it. The
 * constructor picks the normal and sleep images through ready, then after 500 ms shows the normal
 * image and schedules sleep 3 s later. Touches drag the ball within the bounds; release snaps it
 * to the nearer side through active, which saves side and top via SPUtils and cancels sleep before
 * it is rearmed. onMeasure reads those saved values back to place the ball, and sleep swaps to the
 * sleep image and tucks half the ball past the edge.
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Yq277FloatView extends View {
    private Bitmap mBitmap = null;
    private Context mContext;
    private int mWidth;
    private int mScreenHeight, mScreenWidth;
    private Rect mRect;
    /*** 主悬浮球 与 试玩球区分*/
    public static boolean isAddGameFloat = false;
    /**
     * Set to true by ready when a trial ball is built; the shown code never sets it back to false.
     */
    public static boolean isAddTrialFloat = false;
    /*** 试玩按钮是否使用图片 根据这个变量控制是否显示*/
    public static boolean isUseIconFileTrial = false;
    /**
     * When true, ready loads float.png from the external cache dir instead of the bundled
     * drawable; isUseIconFileTrial does the same for trial.png.
     */
    public static boolean isUseIconFileFloat = false;
    /*** 主按钮上账号是否使用图片 根据这个变量控制是否显示*/
    public static boolean isUseIconFileFloatTop = false;
    public static boolean isUseIconFileFloatBottom = false;
    /*** 主按钮左账号是否使用图片 根据这个变量控制是否显示*/
    public static boolean isUseIconFileFloatLeft = false;
    public static boolean isUseIconFileFloatRight = false;

    /**
     * Created with the constructing thread's looper, so the delayed active and sleep runnables run
     * on that thread.
     */
    private Handler mHandler = new Handler();

    private BitmapDrawable mBDNormal;
    private BitmapDrawable mBDSleep;
    private SPUtils mSpUtils;

    /**
     * Static, so all instances share one Paint; each constructor replaces it with a new one.
     */
    private static Paint paint = new Paint();
    private boolean isGameFloat = true;

    /**
     * Defaults for the game ball; ready switches a trial ball to the _SY keys so the two balls
     * store separate sides and heights.
     */
    private String keyAlign="DRAG_VIEW_ALIGN_RIGHT";
    private String keyPosition="DRAG_VIEW_POSITION_TOP";

    public Yq277FloatView(Context context,  AttributeSet attrs,boolean isGameFloat) {
        super(context, attrs);
        mContext=context;
        mSpUtils=new SPUtils(context,"yq277_float");
        ready(isGameFloat);

        mWidth = dp2px(50);
        mRect = new Rect(0, 0, mWidth, mWidth);
        paint = new Paint();
        // mScreenWidth stays 0 until onMeasure runs, so the side active picks depends on
        // measurement having happened before these 500 ms pass.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                active();
                // Must be posted after active, because active removes any pending sleep callback.
                mHandler.postDelayed(mSleepRunnable, 3000);
            }
        }, 500);
    }

    private void ready(boolean isGameFloat){
        this.isGameFloat = isGameFloat;
        if(isGameFloat){
            isAddGameFloat=true;
            //如果使用本地图片
            if(!isUseIconFileFloat)
                mBDNormal = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_normal"));
            else
            {
                File f = new File(getContext().getExternalCacheDir(), "float.png");
                // createFromPath yields null if the file cannot be decoded; active then fails on
                // getBitmap, the exception is caught, and the previous image stays.
                mBDNormal = (BitmapDrawable)BitmapDrawable.createFromPath(f.getAbsolutePath());
            }

            // Only the game ball loads a sleep image, and sleep only uses it when isGameFloat is
            // true.
            mBDSleep = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_sleep"));
        }else{//试玩
            isAddTrialFloat=true;
            keyAlign="DRAG_VIEW_ALIGN_RIGHT_SY";
            keyPosition="DRAG_VIEW_POSITION_TOP_SY";
            //如果使用本地图片
            if(!isUseIconFileTrial)
                    mBDNormal = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_syzq"));
            else {
                    File f = new File(getContext().getExternalCacheDir(), "trial.png");
                    mBDNormal = (BitmapDrawable) BitmapDrawable.createFromPath(f.getAbsolutePath());
            }
        }
    }
    private int dp2px(int dp) {
        // Rounds to the nearest pixel; with density 3, 50dp gives 150.5, which becomes 150.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever the measure mode, and they become the bounds for
        // dragging, snapping and sleeping.
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wSpecSize, hSpecSize);
        mScreenWidth = wSpecSize;
        mScreenHeight = hSpecSize;
        boolean align_right = mSpUtils.getBoolean(keyAlign, true);
        // With no saved value the ball's centre sits at three quarters of the height; height 1920
        // and mWidth 150 give 1440 - 75 = 1365.
        int topPosition=mSpUtils.getInt(keyPosition,(mScreenHeight * 3 / 4 - mWidth / 2));

        // Each measure rebuilds the rect from stored values, so the ball returns to the side and
        // top that active last saved.
        mRect = new Rect(align_right ? mScreenWidth - mWidth : 0,
                topPosition, align_right ? mScreenWidth : mWidth, topPosition+ mWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first active, mBitmap is null and a red square is drawn; otherwise the whole
        // bitmap is scaled into mRect.
        if (mBitmap != null) {
            Rect srcRect = new Rect();
            srcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, srcRect, mRect, paint);
        } else {
            paint.setColor(Color.RED);
            canvas.drawRect(mRect, paint);
        }
    }

    /**
     * Sets the normal image, then snaps to the side nearest the ball's centre and saves that side
     * with the current top, which the snap leaves unchanged. With width 1080, mWidth 150 and left
     * 400, the centre is 475 < 540, so the ball goes to left 0.
     */
    private void active() {
        try{
            setBitmap((mBDNormal).getBitmap());
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            Rect old = new Rect(mRect);
            if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
                mSpUtils.putBoolean(keyAlign,false);
                mSpUtils.putInt(keyPosition,mRect.top);
                mRect.left = 0;
                mRect.right = mWidth;
            } else {
                mSpUtils.putBoolean(keyAlign,true);
                mSpUtils.putInt(keyPosition,mRect.top);
                mRect.left = mScreenWidth - mWidth;
                mRect.right = mScreenWidth;
            }
            // Invalidating the union repaints both the old and the new area, so no copy of the
            // ball is left behind.
            old.union(mRect);
            invalidate(old);
            // Cancels a pending sleep; callers that want the ball to sleep again must post
            // mSleepRunnable afterwards.
            mHandler.removeCallbacks(mSleepRunnable);
        }
    }

    /**
     * 主球切换为休眠图标，并将球收进屏幕边缘一半
     */
    public void sleep() {
        try{
            // A trial ball keeps its normal image and is only moved half off-screen.
            if(isGameFloat){
                setBitmap((mBDSleep).getBitmap());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            Rect old = new Rect(mRect);
            // Same centre test as active; with mWidth 150 the left side gives -75..75, hiding half
            // the ball. Nothing is saved here.
            if (mRect.left + mWidth / 2 < mScreenWidth / 2) {

                mRect.left = -(mWidth / 2);
                mRect.right = mWidth / 2;

            } else {

                mRect.left = mScreenWidth - mWidth / 2;
                mRect.right = mScreenWidth + mWidth / 2;
            }

            old.union(mRect);
            invalidate(old);
        }
    }
    // 按下
    private int mStartX, mStartY;
    private int deltaX, deltaY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                    // A down outside the ball returns false, so the view does not get the rest of
                    // that gesture.
                    if (mRect.contains(x, y)) {
                        mStartX = x;
                        mStartY = y;
                        deltaX = x - mRect.left;
                        deltaY = y - mRect.top;
                        // Wakes the ball during a drag and cancels any pending sleep.
                        active();
                    } else{
                        return result;
                    }
                break;

            case MotionEvent.ACTION_MOVE:
                    Rect old = new Rect(mRect);
                    // Clamps each edge in turn. With screen width 1080, x 1100 and deltaX 20, left
                    // is 1080 and right 1230 > 1080, so left becomes 930.
                    mRect.left = x - deltaX;
                    if (mRect.left < 0)
                        mRect.left = 0;

                    mRect.top = y - deltaY;
                    if (mRect.top < 0)
                        mRect.top = 0;

                    mRect.right = mRect.left + mWidth;
                    if (mRect.right > mScreenWidth) {
                        mRect.right = mScreenWidth;
                        mRect.left = mScreenWidth - mWidth;
                    }

                    mRect.bottom = mRect.top + mWidth;
                    if (mRect.bottom > mScreenHeight) {
                        mRect.bottom = mScreenHeight;
                        mRect.top = mScreenHeight - mWidth;
                    }
                    old.union(mRect);
                    invalidate(old);
                break;

            // Release or cancel snaps the ball to an edge and rearms the sleep timer. A release
            // with travel under 10 px on both axes counts as a click.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                    active();
                    mHandler.postDelayed(mSleepRunnable, 3000);
                    if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(mStartX - x) < 10 && Math.abs(y - mStartY) < 10 && mClickListener != null)
                        mClickListener.onClick(this);
                break;
        }
        // Every other action is also reported as consumed.
        result = true;
        return result;

    }

    /**
     * Stores the listener locally; onTouchEvent calls it itself on a short tap because it never
     * passes events to View's own click handling.
     */
    @Override
    public void setOnClickListener(
            OnClickListener l) {
        mClickListener = l;
    }

    private OnClickListener mClickListener;

    /**
     * Held in a field so removeCallbacks in active can find the same instance that was posted.
     */
    private final Runnable mSleepRunnable = new Runnable() {

        @Override
        public void run() {
            sleep();
        }
    };

    /**
     * Loads the PNG as a class-loader resource under /res/drawable-xhdpi/, then crops it to a
     * centred square exactly as setBitmap does.
     */
    public void setImageResource(String pngImagePath) {
        Bitmap bitmap = null;
        try (InputStream in = getContext().getClass().getResourceAsStream("/res/drawable-xhdpi/" + pngImagePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int targetWidth = mWidth;
        int targetHeight = mWidth;
        if ((float) bitmapWidth / targetWidth >= (float) bitmapHeight / targetHeight) {
            mBitmap = Bitmap.createBitmap(bitmap, (bitmapWidth - bitmapHeight) / 2, 0, targetWidth * bitmapHeight / targetHeight, bitmapHeight);
        } else {
            mBitmap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - bitmapWidth) / 2, bitmapWidth, targetHeight * bitmapWidth / targetWidth);
        }
        this.invalidate();
    }
    /**
     * Crops the bitmap to a centred square and onDraw scales it to mRect. The ratios decide which
     * axis is cropped. For example, a 200x100 bitmap with mWidth 150 gives 1.33 >= 0.67, so
     * x = 50 and width = 150*100/150 = 100, which yields a 100x100 square.
     */
    public void setBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int targetWidth = mWidth;
        int targetHeight = mWidth;
        if ((float) bitmapWidth / targetWidth >= (float) bitmapHeight / targetHeight) {
            mBitmap = Bitmap.createBitmap(bitmap, (bitmapWidth - bitmapHeight) / 2, 0, targetWidth * bitmapHeight / targetHeight, bitmapHeight);
        } else {
            mBitmap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - bitmapWidth) / 2, bitmapWidth, targetHeight * bitmapWidth / targetWidth);
        }
        this.invalidate();
    }
}
