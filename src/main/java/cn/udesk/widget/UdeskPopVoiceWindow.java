/*
 * A popup shown during voice recording that displays a hint text and a status or volume image,
 * counts recorded seconds and reports when a 60-second limit runs out. The constructor loads
 * sizes, strings and image ids, and show() inflates the layout, resets the seconds counter and
 * starts a Handler that ticks once a second. readyToContinue, readyToCancelRecord and
 * showTooShortHint switch the hint and image, and updateRecordStatus maps a volume level to a
 * recording image. These need the views that show() creates, so show() must come first. Dismissal,
 * including the delayed one after the too-short hint, runs recycleResource, which stops the ticks
 * and releases the handler, callback and strings.
 */
package cn.udesk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.udesk.R;

public class UdeskPopVoiceWindow extends PopupWindow implements
        PopupWindow.OnDismissListener {

    private TextView mRecordHint;
    private ImageView mIvState;
    private ImageView mIvCancle;
    private View stateLinear;
    /**
     * Pixel size of the popup, read from dimension resources in initResId during construction and
     * applied in show().
     */
    private int WIDTH = 0;
    private int HEIGHT = 0;
    private String udeskHintRecording;
    private String udeskHintCancel;
    private String udeskHintTooShort;
    /** 已录音的秒数 **/
    private  int videoTime =0;
    /**
     * Drawable ids copied from R in initResId; ID_udesk_im_recording is the recording10 image,
     * which is also the default case of updateRecordStatus.
     */
    private int ID_udesk_im_record_cancel;
    private int ID_udesk_im_record_too_short;
    private int ID_udesk_im_recording;

    /**
     * Message codes for mTimeHandler: show() and each tick send the literal 0, and
     * showTooShortHint sends the literal 1, which match these values.
     */
    private final int HandleTypeTimeOver = 0;
    private final int HandleTypeShowTooShort = 1;

    private UdeskTimeEndCallback mCallback;
    public interface UdeskTimeEndCallback{
        void onTimeOver();
    }
    /** 计时器 **/
    Handler mTimeHandler = new Handler() {
        // Ticks left before the limit, held by the handler and set to 60 once, when the handler is
        // created.
        int time = 60;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandleTypeTimeOver:
                    time--;
                    videoTime++;
                    // Worked example: after show(), the first tick leaves time 59 and videoTime 1;
                    // the 60th tick, about 60 seconds in, brings time to 0, fires onTimeOver and
                    // schedules no further tick.
                    if (time == 0) {
                        if (mCallback!=null) {
                            mCallback.onTimeOver();
                        }

                    } else {
                        sendEmptyMessageDelayed(0, 1000L);
                    }
                    break;
                case HandleTypeShowTooShort:
                    // Sent 600 ms after showTooShortHint, so the too-short image is visible
                    // briefly before dismiss() triggers onDismiss and recycleResource.
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    private Context mContext;

    public UdeskPopVoiceWindow(Context context, UdeskTimeEndCallback callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
        init(context);
    }

    /**
     * Because the popup neither takes focus nor accepts touches, touch events pass to the views
     * beneath it, and the transparent background leaves the inflated layout as the only visible
     * content.
     */
    private void init(Context content) {
        initResId(content);
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(content.getResources().getColor(
                android.R.color.transparent)));
    }

    /**
     * Inflates a new layout on each call and rebinds the view fields to it, so every state method
     * after this acts on the layout currently shown.
     */
    public void show(Context content, View locationView) {
        LayoutInflater layoutInflater = LayoutInflater.from(content);
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(
                R.layout.udesk_im_record_popup, null);
        setContentView(rootView);
        mRecordHint=(TextView)rootView.findViewById(R.id.udesk_im_record_hint);
        mIvState = (ImageView) rootView.findViewById(R.id.udesk_im_record_state);
        mIvCancle = (ImageView) rootView.findViewById(R.id.udesk_im_record_cancle);
        stateLinear = rootView.findViewById(R.id.udesk_record_linearLayout);
        setOnDismissListener(this);
        setWidth(WIDTH);
        setHeight(HEIGHT);
        // Reset before the first tick is scheduled below.
        videoTime = 0;
        showAtLocation(locationView, Gravity.CENTER, 0, 0);
        // The first tick comes one second after showing; each tick then schedules the next until
        // the countdown reaches zero.
        mTimeHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    private void recycleResource() {
        // Removing pending messages before the handler is nulled stops any queued tick or delayed
        // dismiss from running after dismissal.
        mTimeHandler.removeCallbacksAndMessages(null);
        mCallback=null;
        udeskHintRecording = null;
        udeskHintCancel = null;
        mTimeHandler = null;
        mContext = null;
        udeskHintTooShort=null;
    }

    /** 更新为继续录音提示状态 **/
    public void readyToContinue() {
        // Setting mAudioTipsImgId back to the recording id lets updateRecordStatus change the
        // volume image again after a cancel state.
        mRecordHint.setText(udeskHintRecording);
        stateLinear.setVisibility(View.VISIBLE);
        mIvCancle.setVisibility(View.GONE);
        mIvState.setImageResource(ID_udesk_im_recording);
        /** 切换为默认图 **/
        mAudioTipsImgId = ID_udesk_im_recording;
    }

    /** 更新为取消录音提示状态 **/
    public void readyToCancelRecord() {
        // With the stored id equal to the cancel id, updateRecordStatus returns early, so volume
        // changes cannot replace the cancel image until readyToContinue is called.
        mRecordHint.setText(udeskHintCancel);
        stateLinear.setVisibility(View.GONE);
        mIvCancle.setVisibility(View.VISIBLE);
        mIvCancle.setImageResource(ID_udesk_im_record_cancel);
        /** 切换为取消录音图 **/
        mAudioTipsImgId = ID_udesk_im_record_cancel;
    }

    /**
     * 更新为时间过短下提示状态
     */
    public void showTooShortHint() {
        // The image shown is the too-short drawable, but the stored id is the cancel id; either
        // value makes updateRecordStatus return early, so volume updates stop here.
        mRecordHint.setText(udeskHintTooShort);
        stateLinear.setVisibility(View.GONE);
        mIvCancle.setVisibility(View.VISIBLE);
        mIvCancle.setImageResource(ID_udesk_im_record_too_short);
        /** 切换为取消录音图 **/
        mAudioTipsImgId = ID_udesk_im_record_cancel;
        mTimeHandler.sendEmptyMessageDelayed(1, 600);
    }

    @Override
    public void onDismiss() {
        // Every dismissal path, whether from showTooShortHint's delayed message or from an outside
        // call to dismiss(), ends in recycleResource.
        recycleResource();
    }

    private void initResId(Context context) {
        Resources res = context.getResources();
        WIDTH = res.getDimensionPixelOffset(R.dimen.udesk_im_record_popup_width);
        HEIGHT = res.getDimensionPixelOffset(R.dimen.udesk_im_record_popup_height);
        udeskHintRecording= res.getString(R.string.udesk_label_hint_recording);
        udeskHintCancel = res.getString(R.string.udesk_label_hint_cancel);
        udeskHintTooShort = res.getString(R.string.udesk_label_hint_too_short);
        ID_udesk_im_record_cancel = R.drawable.udesk_im_record_cancel;
        ID_udesk_im_record_too_short = R.drawable.udesk_im_record_too_short;
        ID_udesk_im_recording = R.drawable.udesk_im_recording10;
    }

    // 当前显示的提示图片资源id
    private int mAudioTipsImgId = 0;

    public void updateRecordStatus(int volume_radio) {
        // While the cancel or too-short state is shown, volume levels are ignored, so the state
        // image stays until readyToContinue.
        if (mAudioTipsImgId == ID_udesk_im_record_cancel||mAudioTipsImgId == ID_udesk_im_record_too_short) {
            return;
        }
        // Levels 1 to 8 map to recording2 through recording9, and any other value, including 0 or
        // 9, falls to recording10; for example, level 3 shows recording4.
        switch (volume_radio) {
            case 1:
                changePopupTips(R.drawable.udesk_im_recording2);
                break;
            case 2:
                changePopupTips(R.drawable.udesk_im_recording3);
                break;
            case 3:
                changePopupTips(R.drawable.udesk_im_recording4);
                break;
            case 4:
                changePopupTips(R.drawable.udesk_im_recording5);
                break;
            case 5:
                changePopupTips(R.drawable.udesk_im_recording6);
                break;
            case 6:
                changePopupTips(R.drawable.udesk_im_recording7);
                break;
            case 7:
                changePopupTips(R.drawable.udesk_im_recording8);
                break;
            case 8:
                changePopupTips(R.drawable.udesk_im_recording9);
                break;
            default:
                changePopupTips(R.drawable.udesk_im_recording10);
                break;
        }
    }

    /** 切换音量图 **/
    private void changePopupTips(int resid) {
        // Only a change of image reaches the ImageView, so repeated reports of the same level do
        // not reload the drawable.
        if(resid != mAudioTipsImgId){
            mAudioTipsImgId = resid;
            mIvState.setImageResource(resid);
        }
    }

    /**
     * Whole seconds counted by the ticks since the last show(); dismissing after 4.5 seconds gives
     * 4, because each tick adds 1 only when it fires.
     */
    public int getVideoTime() {
        return videoTime;
    }
}
