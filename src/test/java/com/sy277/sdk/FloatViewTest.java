/*
 * Checks Yq277FloatView, a ball added over the game's content, by reading its private mRect,
 * sampling the colour it draws, sending it synthetic touches and reading the "yq277_float"
 * preferences, where it stores its side and top. Time moves with idleFor on the main looper; after
 * a pause this makes the ball slide half off its edge. An instance initializer turns off both
 * static icon-file flags for every test, because drawsDownloadedIconWhenFlagSet sets one and
 * static state would carry over.
 */
package com.sy277.sdk;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.*;
import android.os.Looper;
import android.view.*;

import com.sy277.sdk.ui.Yq277FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    /**
     * Expected ARGB pixels of the ball in its normal, sleeping and trial states, as named.
     */
    static final int NORMAL = 0xff1e88e5, SLEEP = 0xff9e9e9e, TRIAL = 0xfffb8c00;
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    SharedPreferences prefs = game.getSharedPreferences("yq277_float", 0);
    int clicks;

    {
        Yq277FloatView.isUseIconFileFloat = Yq277FloatView.isUseIconFileTrial = false;
    }

    /**
     * true adds the game ball and false the trial ball. It counts clicks and idles 500 ms so the
     * ball is laid out and placed before any check.
     */
    Yq277FloatView add(boolean gameFloat) {
        Yq277FloatView v = new Yq277FloatView(game, null, gameFloat);
        v.setOnClickListener(x -> clicks++);
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(v, -1, -1);
        idle(500);
        return v;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Rect rect(View v) {
        return ReflectionHelpers.getField(v, "mRect");
    }

    /** the drawn colour at the visible middle of the ball */
    static int color(View v) {
        Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(Math.min(Math.max(rect(v).centerX(), 0), 319), rect(v).centerY());
    }

    /**
     * Calls onTouchEvent directly with zero down and event times, bypassing touch dispatch.
     */
    static void touch(View v, int action, int x, int y) {
        v.onTouchEvent(obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void drawsIconSleepsHalfOffAndShortPressClicks() {
        Yq277FloatView v = add(true);
        assertEquals(new Rect(270, 327, 320, 377), rect(v));
        assertEquals(NORMAL, color(v));
        assertEquals("{DRAG_VIEW_ALIGN_RIGHT=true, DRAG_VIEW_POSITION_TOP=327}", prefs.getAll().toString());
        // After 3000 ms the ball has moved 25 px, half its 50 px width, past the right edge and
        // draws in the sleep colour.
        idle(3000);
        assertEquals(new Rect(295, 327, 345, 377), rect(v));
        assertEquals(SLEEP, color(v));
        touch(v, ACTION_DOWN, 300, 350);
        // A press that moves 9 px on each axis still counts as a click.
        touch(v, ACTION_UP, 309, 341);
        assertEquals(1, clicks);
    }

    @Test
    public void dragStaysOnScreenSnapsToNearerEdgeAndIsRemembered() {
        Yq277FloatView v = add(true);
        touch(v, ACTION_DOWN, 300, 350);
        // The grab offset from the press is (30, 23). Moving to (-100, 1000) gives top 977, which
        // is clamped to 420 so the bottom stays at 470, while left is clamped to 0.
        touch(v, ACTION_MOVE, -100, 1000);
        assertEquals(new Rect(0, 420, 50, 470), rect(v));
        touch(v, ACTION_MOVE, 100, 200);
        // At (100, 200) the ball sits at left 70 and top 177. On release its centre, 95, is nearer
        // the left edge, so it snaps to left 0.
        touch(v, ACTION_UP, 100, 200);
        assertEquals(new Rect(0, 177, 50, 227), rect(v));
        assertEquals("{DRAG_VIEW_ALIGN_RIGHT=false, DRAG_VIEW_POSITION_TOP=177}", prefs.getAll().toString());
        assertEquals(0, clicks);
        idle(3000);
        assertEquals(-25, rect(v).left);
        // A new game ball starts from the saved left side and top 177.
        assertEquals(new Rect(0, 177, 50, 227), rect(add(true)));
    }

    @Test
    public void trialBallKeepsOwnKeys() {
        // Pre-filled game-ball keys, which the trial ball must ignore: it takes the default right
        // side and top 327 and writes only its own _SY keys.
        prefs.edit().putBoolean("DRAG_VIEW_ALIGN_RIGHT", false).putInt("DRAG_VIEW_POSITION_TOP", 10).commit();
        Yq277FloatView v = add(false);
        assertEquals(new Rect(270, 327, 320, 377), rect(v));
        assertEquals(TRIAL, color(v));
        // The TreeMap sorts the keys so the string compares the same on every run.
        assertEquals("{DRAG_VIEW_ALIGN_RIGHT=false, DRAG_VIEW_ALIGN_RIGHT_SY=true, DRAG_VIEW_POSITION_TOP=10, DRAG_VIEW_POSITION_TOP_SY=327}",
                new java.util.TreeMap<>(prefs.getAll()).toString());
    }

    /**
     * Writes a solid w x h PNG as float.png in the external cache dir, which the ball draws once
     * isUseIconFileFloat is set.
     */
    void icon(int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(game.getExternalCacheDir() + "/float.png"));
    }

    @Test
    public void drawsDownloadedIconWhenFlagSet() throws Exception {
        icon(96, 96, Color.RED);
        Yq277FloatView.isUseIconFileFloat = true;
        assertEquals(Color.RED, color(add(true)));
        // A non-square 40x48 icon still covers the ball's centre pixel.
        icon(40, 48, Color.GREEN);
        assertEquals(Color.GREEN, color(add(true)));
    }
}
