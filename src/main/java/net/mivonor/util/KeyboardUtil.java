/*
 * Shows, hides and toggles the soft keyboard for a view, applies window soft-input modes parsed
 * from strings or condition maps, and measures keyboard height. Measurement shares static state:
 * keyboardHeight caches the last result, measuring allows at most one measuring thread at a time,
 * and listener receives the height. Register a listener with setOnKeyboardHeightGettingListner
 * before calling getKeyboardHeight, because the cached path and both measuring threads call it
 * directly. Registering also resets the cache, so the next call measures again.
 */
package net.mivonor.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.mivonor.components.Component;

public class KeyboardUtil {
    /**
     * Cached height in pixels, where 0 means not yet measured. It is volatile because background
     * measuring threads write it while the caller's thread reads it.
     */
    private static volatile int keyboardHeight;
    /**
     * True while a measuring thread runs, so repeated getKeyboardHeight calls start no second
     * thread. Each thread clears it in its finally block.
     */
    private static final AtomicBoolean measuring = new AtomicBoolean(false);
    /**
     * Cached on the first getKeyboardHeight call and used by the reflective poll in the measuring
     * thread.
     */
    private static InputMethodManager imm;
    public static OnKeyboadrHeightGettingListener listener;

    /**
     * 키보드 닫기
     *
     * @param view EditText같은 키보드가 띄어진 input element
     */
    public static void closeKeyboard(View view) {
        // Any failure, including a null view, is printed and swallowed. Hide flags of 0 put no
        // limit on how the keyboard was shown before it can be hidden.
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 키보드 열기
     *
     * @param view EditText같은 키보드가 띄어진 input element
     */
    public static void openKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 키보드 토글
     *
     * @param view EditText같은 키보드가 띄어진 input element
     */
    public static void toggleKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The no-argument isActive() reports whether any view is the current input target.
            // When it is, the toggle passes SHOW_IMPLICIT as its show flag; otherwise it passes
            // HIDE_IMPLICIT_ONLY as its hide flag.
            if (imm.isActive()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
            else {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 정의된 대로 windowSoftInputMode 적용
     *
     * @param activity
     * @param inputModeProps 문자열 값이거나 Condition + mode의 Hash
     * @param contents 컨덴츠 내용
     */
    public static void setWindowSoftInputMode(Activity activity, Object inputModeProps, Object contents) {
        // The map form applies its "mode" only when Component.isEnabled accepts its "condition"
        // against the contents. A string is applied directly, and any other type, including null,
        // is ignored.
        if (inputModeProps instanceof HashMap) {
            if (Component.isEnabled(activity, null, DataUtil.getString((HashMap<String, Object>)inputModeProps, "condition"), contents)) {
                KeyboardUtil.setWindowSoftInputMode(activity, DataUtil.getString((HashMap<String, Object>)inputModeProps, "mode"));
            }
        }
        else if (inputModeProps instanceof String) {
            KeyboardUtil.setWindowSoftInputMode(activity, (String)inputModeProps);
        }
    }

    /**
     * Contents에서 window softinputmode 정의한대로 적용
     *
     * @param activity
     * @param softInputModeString windowSoftInputMode 에 정의된 값
     */
    public static void setWindowSoftInputMode(Activity activity, String softInputModeString) {
        // A null string throws here. Only the first two pipe-separated parts are used, so
        // "stateHidden|adjustResize|adjustPan" ORs stateHidden with adjustResize and drops
        // adjustPan.
        if (softInputModeString.length() > 0) {
            int softInputMode = 0;
            if (softInputModeString.contains("|")) {
                String[] arrModeString = softInputModeString.split("\\|");
                // String.split drops trailing empty parts, so "stateHidden|" yields one element,
                // softInputMode stays 0, and nothing is applied.
                if (arrModeString.length > 1) {
                    softInputMode = getSoftInputModeWithString(arrModeString[0]) | getSoftInputModeWithString(arrModeString[1]);
                }
            }
            else {
                softInputMode = getSoftInputModeWithString(softInputModeString);
            }
            // 0 also results from stateUnspecified and adjustUnspecified, whose constants are 0,
            // so those names alone never change the window.
            if (softInputMode != 0) {
                activity.getWindow().setSoftInputMode(softInputMode);
            }
        }
    }

    /**
     * Maps one manifest-style windowSoftInputMode name to its WindowManager.LayoutParams constant.
     * Matching is exact and case-sensitive, and an unknown name or null returns 0.
     */
    public static int getSoftInputModeWithString(String modeString) {
        int softInputMode = 0;
        if ("stateUnspecified".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
        else if ("stateUnchanged".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        }
        else if ("stateHidden".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }
        else if ("stateAlwaysHidden".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        }
        else if ("stateVisible".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        }
        else if ("stateAlwaysVisible".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        }
        else if ("adjustUnspecified".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;
        }
        else if ("adjustResize".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
        else if ("adjustPan".equals(modeString)) {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }
        return softInputMode;
    }

    /**
     * Receives a height in pixels. It may be invoked on a background measuring thread, so UI work
     * inside it must be posted to the main thread.
     */
    public interface OnKeyboadrHeightGettingListener{
        public void CompleteGettingHeight(int keyboardHeight);
    }

    /**
     * Replaces the single shared listener and zeroes the cache, so the next getKeyboardHeight
     * measures again instead of reporting the old value.
     */
    public static void setOnKeyboardHeightGettingListner(OnKeyboadrHeightGettingListener listener){
        KeyboardUtil.listener= listener;
        keyboardHeight = 0;
    }

    /**
     * Stores a height measured elsewhere. A non-zero value makes getKeyboardHeight report it to
     * the listener without measuring.
     */
    public static void setHeight(int inputHeight){
        keyboardHeight = inputHeight;
    }
    public static int getHeight(){
        return  keyboardHeight;
    }

    /**
     * Returns the cached height at once, which is still 0 while a measurement runs; the measured
     * value arrives later through the listener. On API 21 and above it polls a hidden
     * InputMethodManager method by reflection, and below that it probes the screen with synthetic
     * taps. When the cache is non-zero, the listener is called synchronously on the caller's
     * thread.
     */
    public static int getKeyboardHeight(final Context context) {
        try {
            if(Build.VERSION.SDK_INT >= 21){
                if(imm == null)
                    imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(keyboardHeight == 0){
                    // Only the caller that flips measuring from false to true starts a thread.
                    // Other callers fall through and just return the current value.
                    if(measuring.compareAndSet(false, true))
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Method method;
                                // getInputMethodWindowVisibleHeight is not public API, so it is
                                // looked up by reflection. If the lookup or invoke throws, the
                                // exception is printed and the listener is not called.
                                method = InputMethodManager.class.getDeclaredMethod("getInputMethodWindowVisibleHeight");
                                method.setAccessible(true);
                                int deadCount = 0;
                                // Poll until the input method window reports a height, giving up after about 10 seconds
                                while((keyboardHeight = Integer.valueOf(method.invoke(imm).toString())) == 0){
                                    Thread.sleep(100);
                                    deadCount++;
                                    // When the loop gives up, keyboardHeight is still 0 and the
                                    // listener is told 0.
                                    if(deadCount > 100)
                                        break;
                                }
                                // Runs on the measuring thread, not the main thread.
                                listener.CompleteGettingHeight(keyboardHeight);
                            }
                            catch (Throwable e){
                                e.printStackTrace();
                            }
                            finally {
                                // Clearing in finally lets a later call start a new measurement
                                // even after an exception or a 0 result.
                                measuring.set(false);
                            }
                        }
                    }).start();
                }
                else{
                    listener.CompleteGettingHeight(keyboardHeight);
                }
            }
            else {
                if(keyboardHeight == 0){
                    if(measuring.compareAndSet(false, true))
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The helper also passes its result to the listener, on this
                                // background thread.
                                keyboardHeight = getKeyboardHeightUnderLollipop(context);
                            }
                            finally {
                                measuring.set(false);
                            }
                        }
                    }).start();
                }
                else{
                    listener.CompleteGettingHeight(keyboardHeight);
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        // If the measuring thread has not finished, this read is still 0.
        return keyboardHeight;
    }

    /**
     * Finds the keyboard top by injecting a tap at x=10, starting two pixels above the screen
     * bottom and moving up one pixel per try. A tap that goes through without throwing means the
     * point is not covered. Example: on a 1920-pixel screen it starts at y=1918; if taps throw
     * down to 1101 and one succeeds at 1100, the height is 1920-1100=820. It must run off the main
     * thread because sendPointerSync cannot be called from it.
     */
    private static int getKeyboardHeightUnderLollipop(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int screenHeight = displayMetrics.heightPixels;
        final int x = 10;
        int y = screenHeight - 2;
        final int startY = y;
        int keyboardHeight = 0;
        boolean ePointerOnSoftkeyboard = false;
        Instrumentation instrumentation = new Instrumentation();

        int counter = 0;
        final int dummy = 0;
        while (true) {
            MotionEvent m = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, dummy);
            MotionEvent m1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, dummy);

            ePointerOnSoftkeyboard = false;

            try { // Imitate touch event
                instrumentation.sendPointerSync(m);
                instrumentation.sendPointerSync(m1);
            }
            catch (Throwable e) {
                // Touch was rejected, so another window (the soft keyboard) covers this point
                ePointerOnSoftkeyboard = true;
            }

            if (ePointerOnSoftkeyboard == false) {
                if (y == startY) {
                    // A tap that succeeds at the starting row may mean the keyboard is not up yet.
                    // That row is retried up to 100 times with a yield between tries, and then the
                    // method gives up with height 0.
                    if (counter++ < 100) {
                        Thread.yield();
                        continue;
                    }
                }
                else if (y > 0) {
                    // Keyboard top found at y+1
                    keyboardHeight = screenHeight - y;
                    break;
                }
                break;
            }
            --y;
            m.recycle();
            m1.recycle();
            // Stops once y runs past minus the screen height, leaving the height at 0.
            if (y < -screenHeight) {
                break;
            }
        }


        // Recomputes screenHeight - y only when a top was found; every other exit reports 0.
        if (keyboardHeight > 0) {
            keyboardHeight = screenHeight - y;
        }
        else {
            keyboardHeight = 0;
        }
        listener.CompleteGettingHeight(keyboardHeight);
        return keyboardHeight;
    }
}
