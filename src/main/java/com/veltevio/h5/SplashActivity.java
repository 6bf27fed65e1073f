/*
 * Plays a full-screen run of splash images, then opens MainActivity and finishes. startSplash
 * collects drawable IDs named game_splash_img_ with suffixes 0, 1, 2 and so on. playSplash fades
 * one image in and out, and its animation end callback calls playSplash with the next index. When
 * the list runs out, onSplashStop opens MainActivity. With no image at suffix 0, the layout is
 * never built and onSplashStop runs at once.
 */
package com.veltevio.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    private ImageView imageView;
    private RelativeLayout rootLayout;
    /**
     * True from the moment playSplash starts an image until that image's animation ends; while
     * true, further playSplash calls return without effect.
     */
    private boolean animating = false;

    /**
     * Drawable IDs in suffix order, filled by startSplash and read by index in playSplash.
     */
    private List<Integer> imageIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which runs later in
        // createLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startSplash();
    }

    public void startSplash() {
        // getIdentifier returns 0 when no drawable has that name, so a missing first image sends
        // the activity straight on to MainActivity.
        int resId = getResources().getIdentifier("game_splash_img_" + 0,
                "drawable", this.getPackageName());

        if (resId == 0) {
            onSplashStop();
            return;
        }

        // Scans upward from suffix 0 and stops at the first gap: with images 0, 1 and 3 present,
        // only 0 and 1 are collected.
        int idx = 0;
        while (true) {
            resId = getResources().getIdentifier("game_splash_img_" + idx,
                    "drawable", this.getPackageName());
            if (resId == 0) {
                break;
            }
            imageIds.add(resId);
            idx++;
        }

        createLayout();
        playSplash(0);
    }

    public void stopSplash() {
        this.onSplashStop();
    }

    private void createLayout() {
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setBackgroundColor(getBackgroundColor());
        // Kept invisible until playSplash starts the first animation, so the background color is
        // not shown beforehand.
        this.rootLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        imageView = new ImageView(this);
        // CENTER_CROP fills the whole screen while keeping the image's aspect ratio, cropping
        // whatever overflows.
        imageView.setScaleType(ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout.addView(imageView, params);
        setContentView(rootLayout, rootLp);
    }

    private static Animation createFadeAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1500);
        fadeOut.setDuration(500);

        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        return animation;
    }

    private void playSplash(final int index) {

        if (imageIds.size() > index) {
            // ignore requests while an image is still fading
            if (animating)
                return;

            animating = true;
            imageView.setImageResource(imageIds.get(index));

            // Timeline for each image: fade in over 0 to 500 ms, stay opaque until 1500 ms, fade
            // out from 1500 to 2000 ms.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(500);

            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setStartOffset(1500);
            fadeOut.setDuration(500);

            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeIn);
            animation.addAnimation(fadeOut);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    // The view returns to full opacity once the animation ends, so hiding it keeps
                    // the finished image from flashing back before the next one.
                    rootLayout.setVisibility(View.INVISIBLE);
                    createFadeAnimation();
                    // The flag must be cleared before the next call, or the guard in playSplash
                    // would return early and the sequence would stop.
                    animating = false;
                    playSplash(index + 1);
                }
            });
            rootLayout.startAnimation(animation);
            // Made visible right after the animation starts, so the first frame drawn is already
            // at alpha 0.
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            onSplashStop();
        }
    }

    /**
     * Reached after the last image, when no image exists, or through stopSplash; finishing keeps
     * Back from returning to the splash screen.
     */
    public void onSplashStop() {
        Log.d("QuickSplashActivity", "onSplashStop");
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Builds the same layout as createLayout and then plays from the first image, so imageIds must
     * already be filled.
     */
    private void createLayoutAndPlay() {
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setBackgroundColor(getBackgroundColor());
        this.rootLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        imageView = new ImageView(this);
        imageView.setScaleType(ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout.addView(imageView, params);
        setContentView(rootLayout, rootLp);
        playSplash(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result delivered to this activity runs startSplash again, rescanning the drawables
        // and replaying from the first image.
        startSplash();
    }
}
