/*
 * Draws falling snow by adding animated image views to a frame layout. A worker thread wakes every
 * 100 ms and posts one flake creation to a handler; each flake adds itself as a child and runs an
 * endless downward animation. The flakes created are kept in a list that `cancelAnimation` and
 * detach use. On detach the list and thread are dropped, and a flag stops further posts. Because a
 * `Thread` can be started only once, `startAnimation` may be called only once per view.
 */
package net.mivonor.styledo.glb.main.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import net.mivonor.styledo.glb.R;
import net.mivonor.util.UIUtil;

public class SnowAnimationView extends FrameLayout{

    Context mContext;
    /**
     * Flakes created so far. It is set to null on detach, which queued creations check before
     * adding a flake.
     */
    ArrayList<Snow> snowObjectArrayList;
    SnowRunnable runnable;
    Thread thread;
    Handler handler;

    /**
     * A single flake whose opacity, size, horizontal position and fall duration are random, fixed
     * when it is built.
     */
    public class Snow extends ImageView {

        /**
         * Holds all five animators of the flake so that they start and cancel together.
         */
        AnimatorSet animatorSet = new AnimatorSet();

        public Snow(final Context context) {
            super(context);

            // 눈 이미지 추가
            final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.snow);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);

            setImageDrawable(drawable);

            // random value
            final Random randomValue = new Random(System.currentTimeMillis());

            createSnow(randomValue);
        }

        /**
         * Reads the screen size through the outer view's context. Alpha and scale fall in 0 to
         * 0.99, and x in 0 to width minus 1.
         */
        void createSnow(Random randomValue) {
            int deviceWidth = UIUtil.getDeviceWidth(mContext);
            int deviceHeight = UIUtil.getDeviceHeight(mContext);

            float alpha = 0.01f * randomValue.nextInt(100);
            float scale = 0.01f * randomValue.nextInt(100);
            float positionX = randomValue.nextInt(deviceWidth);
            // The fall duration in ms is the screen height plus 3000 to 30000. For example, with
            // height 1920 and a draw of 4, it is 1920 + 5 × 3000 = 16920 ms.
            int speed = deviceHeight + ((randomValue.nextInt(10) + 1) * 3000);

            ObjectAnimator transparetAnimator = getTransparentAnimator(alpha);
            ObjectAnimator positionXAnimator = getPositionXAnimator(positionX);
            // The flake starts 200 px above the top, so it enters from off screen.
            ObjectAnimator positionYAnimator = getPositionYAnimator(-200f, deviceHeight, speed);
            ObjectAnimator scaleXAnimator = getScaleXAnimator(scale);
            ObjectAnimator sacaleYAnimator = getScaleYAnimator(scale);

            animatorSet.playTogether(transparetAnimator, positionXAnimator, positionYAnimator, scaleXAnimator, sacaleYAnimator);
        }

        /**
         * Recycles the drawable's bitmap and drops the animator set, after which `start` and
         * `cancel` do nothing.
         */
        void remove(){
            try{
                if (getDrawable() != null){
                    Bitmap srcBitmap = ((BitmapDrawable)getDrawable()).getBitmap();
                    if (srcBitmap != null) {
                        srcBitmap.recycle();
                    }else{
                        Log.e("test", "bitmap is null");
                    }
                }

                animatorSet = null;
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        public void start() {
            if (animatorSet != null) {
                animatorSet.start();
            }
        }

        public void cancel() {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
        }

        public AnimatorSet getAnimatorSet() {
            return animatorSet;
        }

        /**
         * The zero-duration animators apply their value at once when the set starts, holding the
         * flake's opacity, x position and scale steady while y moves.
         */
        ObjectAnimator getTransparentAnimator(float alpha) {

            ObjectAnimator transparentAnim = ObjectAnimator.ofFloat(Snow.this, "alpha",
                    alpha);
            transparentAnim.setDuration(0);

            return transparentAnim;
        }

        ObjectAnimator getPositionXAnimator(float positionX) {
            ObjectAnimator positionXAnim = ObjectAnimator.ofFloat(Snow.this, "translationX",
                    positionX);
            positionXAnim.setDuration(0); // 일정위치 유지

            return positionXAnim;
        }

        ObjectAnimator getPositionYAnimator(float fromY, float toY, int speed) {

            ObjectAnimator positionYAnim = ObjectAnimator.ofFloat(Snow.this, "translationY", fromY, toY);
            positionYAnim.setDuration(speed);
            // The fall repeats forever, restarting from the top, until the set is cancelled.
            positionYAnim.setRepeatCount(ObjectAnimator.INFINITE);
            positionYAnim.setRepeatMode(ObjectAnimator.RESTART );

            return positionYAnim;
        }

        ObjectAnimator getScaleXAnimator(float scale) {

            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(Snow.this, "scaleX", scale);
            scaleXAnim.setDuration(0);

            return scaleXAnim;
        }

        ObjectAnimator getScaleYAnimator(float scale) {

            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(Snow.this, "scaleY", scale);
            scaleYAnim.setDuration(0);

            return scaleYAnim;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }

    public SnowAnimationView(Context context) {
        super(context);
        this.mContext = context;
        snowObjectArrayList = new ArrayList<>();

        // The runner starts uninterrupted with 50 flakes. The handler is bound to the constructing
        // thread's looper, so flakes are created and added on that thread.
        runnable = new SnowRunnable(false);
        thread = new Thread(runnable);
        handler = new Handler();
    }

    /**
     * Runs on the worker thread and only schedules work; all view changes happen in the posted
     * runnables.
     */
    public class SnowRunnable implements Runnable{

        boolean interrupted;
        int snowCount;

        public SnowRunnable(boolean interruped){
            this.interrupted = interruped;
            this.snowCount = 50;
        }

        void setInteruppted(boolean interrupted){
            this.interrupted = interrupted;
        }

        void setSnowCount(int snowCount){
            this.snowCount = snowCount;
        }

        @Override
        public void run() {

            try{

                // Each pass sleeps 100 ms and posts a creation delayed another 100 ms, so 50
                // flakes appear over about five seconds.
                for(int i = 0 ; i<snowCount ; i++){

                    try{
                        // An interrupt from detach wakes this sleep with an exception; the inner
                        // catch prints it and the loop goes on to the next pass.
                        Thread.sleep(100);

                        // Once detach sets the flag, later passes post nothing.
                        if(!interrupted){

                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // The list is null after detach, so runnables still queued
                                    // add and start no snow.
                                    if(snowObjectArrayList == null) return;

                                    Snow snow = new Snow(mContext);
                                    addView(snow);
                                    snow.start();

                                    snowObjectArrayList.add(snow);
                                }
                            }, 100);

                        }
                    }catch(Throwable e){
                        e.printStackTrace();
                    }
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    public void startAnimation(){
        Log.e("test", "startAnimation");

        thread.start();
    }

    /**
     * Sets how many flakes the runner creates, which must happen before the thread starts.
     */
    public void startAnimation(int snowCount){
        Log.e("test", "startAnimation");

        runnable.setSnowCount(snowCount);
        thread.start();
    }

    /**
     * Stops every flake's animation but leaves the flakes attached as child views.
     */
    public void cancelAnimation(){

        if(snowObjectArrayList != null){

            for(Snow snow : snowObjectArrayList){
                snow.cancel();
            }
        }
    }

    /**
     * Cancels and forgets the flakes, interrupts the worker and sets its flag. Queued creations
     * then see a null list and do nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Log.e("test", "onDetachedFromWindow");

        try{
            if(snowObjectArrayList != null){
                cancelAnimation();

                snowObjectArrayList.clear();
                snowObjectArrayList = null;
            }

            // After this the thread is null, so calling `startAnimation` again would fail.
            if(thread != null){
                thread.interrupt();
                thread = null;
            }

            if(runnable != null){
                runnable.setInteruppted(true);
                runnable = null;
            }

        }catch(Throwable e){
            e.printStackTrace();
        }

        System.gc();
    }
}
