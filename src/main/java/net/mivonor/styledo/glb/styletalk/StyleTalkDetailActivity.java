/*
 * Runs a talk detail screen with a reply list, a reply input, like animations and an overflow
 * popup. As the component framework sets contents, onInterceptSetContents keeps references to
 * components by ID and attaches the reply input's touch, back-key and text listeners. onExecute
 * then uses those references for string commands, so each reference must be captured before its
 * command arrives. onCreate reads the reply limit and its alert action from the main component's
 * properties. Typing resizes the reply bar by line count and shows the limit alert at most once
 * per 500 ms window, and the back key first closes a visible popup.
 */
package net.mivonor.styledo.glb.styletalk;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import net.mivonor.components.CButton;
import net.mivonor.components.CEditText;
import net.mivonor.components.CLayout;
import net.mivonor.components.CRecyclerView;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

public class StyleTalkDetailActivity extends BaseActivity{

    private final String EXECUTION_GO_BOTTOM                = "goBottom";
    private final String EXECUTION_LIKE_ON_ANI              = "likeOn_complete_animation";
    private final String EXECUTION_LIKE_OFF_ANI             = "likeOff_complete_animation";
    private final String EXECUTION_UPDATE_SHARED_DATA       = "update_shared_data";

    private final String TALKDETAIL_DETAILPOP               = "styletalk_detailPop";
    private final String STYLETALK_DETAIL_GRID              = "styletalk_detail_grid";
    private final String STYLETALK_DETAIL_REPLYVIEW         = "styletalk_detail_replyView";
    private final String STYLETALK_DETAIL_REPLY_INPUT       = "styletalk_detail_replyView_Input";
    private final String TALKDETAIL_LIKE_ON                 = "like_animation_on";
    private final String TALKDETAIL_LIKE_OFF                ="like_animation_off";
    private final String TALKDETAIL_BTN_LIKE                = "styletalk_detail_btn_like";
    private final String TALKDETAIL_REPLY_AUTHCHECK         = "replyInput_authcheck_layout";
    private final String TALKDETAIL_EXECUTE_REPLY_MAX       = "styletalkdetail_reply_max_alert";
    private final String TALKDETAIL_REPLY_MAX               = "styletalkdetail_reply_max";
    private final String EXECUTE_TEXT_MAX_EXCEPTION  = "text_max_exception";

    /**
     * Milliseconds to wait after a touch on the reply input before scrolling the list to its end.
     */
    int keyboardDelay = 300;

    CRecyclerView listView;
    CEditText edit_reply;
    View themore_popup;
    CLayout likeOn, likeOff;
    boolean alert_delay_flag; // 최대 글자수 알림이 연속으로 뜨지 않도록 딜레이 동안 사용.
    Handler handler;
    CLayout view_reply;
    CButton btn_like;

    ComponentView componenet_authCheck;

    /**
     * Action passed to ComponentManager.execute when the reply limit is reached. It stays null
     * when the property is absent.
     */
    Object reply_max_alert;
    /**
     * Reply length limit in characters. It stays 0 when the property is absent.
     */
    int reply_text_max = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with the reversed slide in finish.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The handler posts both the delayed list scroll and the reset of alert_delay_flag.
        handler = new Handler();
        alert_delay_flag = false;
        try {
            if(getMainComponent().getProperties().containsKey(TALKDETAIL_EXECUTE_REPLY_MAX)){
                reply_max_alert = getMainComponent().getProperties().get(TALKDETAIL_EXECUTE_REPLY_MAX);
            }

            if(getMainComponent().getProperties().containsKey(TALKDETAIL_REPLY_MAX))
                reply_text_max = DataUtil.getInt(getMainComponent().getProperties(),TALKDETAIL_REPLY_MAX);
        }catch (Throwable e){
            // Errors while reading properties are only printed, and the defaults above are kept.
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * 화면 복귀 시 인증 체크 컴포넌트를 리로드한다.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(componenet_authCheck != null) {
            componenet_authCheck.reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onInterceptSetContents(ComponentView componentView, Object contents) {
        // Each case keeps a typed reference to a component when its contents are set, for later
        // use by onExecute and the listeners.
        switch (componentView.getID()) {
            case STYLETALK_DETAIL_GRID:
                listView = (CRecyclerView)componentView;
                break;

            case TALKDETAIL_DETAILPOP:
                themore_popup = (View)componentView;
                break;

            case TALKDETAIL_LIKE_ON:
                likeOn = (CLayout) componentView;
                break;

            case TALKDETAIL_LIKE_OFF:
                likeOff = (CLayout)componentView;
                break;

            case TALKDETAIL_BTN_LIKE:
                btn_like = (CButton)componentView;
                break;

            case TALKDETAIL_REPLY_AUTHCHECK:
                componenet_authCheck = componentView;
                break;

            case STYLETALK_DETAIL_REPLYVIEW:
                view_reply = (CLayout)componentView;
                break;

            case STYLETALK_DETAIL_REPLY_INPUT:
                edit_reply = (CEditText)componentView;

                // Each touch schedules a scroll to the last list item after keyboardDelay ms.
                // Returning false lets the edit text still handle the touch itself.
                edit_reply.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.scrollToBottom();
                            }
                        }, keyboardDelay);

                      return false;
                    }
                });

                // A back press from the keyboard clears the draft reply. Returning false lets
                // normal back handling continue.
                edit_reply.setOnBackPressListener(new CEditText.OnBackPressListener() {
                    @Override
                    public boolean onKeyboardBackPress() {
                        edit_reply.setText("");
                        return false;
                    }
                });
                edit_reply.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Each change at or past the limit raises the alert only when the flag is
                        // clear, and each one posts its own 500 ms reset. Example: an alert at t=0
                        // sets the flag, a change at t=200 is silent, the reset posted at t=0
                        // clears the flag at 500, and a change at t=600 alerts again.
                        if(editable.toString().length() >= reply_text_max){

                            if(!alert_delay_flag) {
                                alert_delay_flag = true;
                                ComponentManager.getInstance().execute(StyleTalkDetailActivity.this,getMainComponent(), reply_max_alert,null);
                            }

                            if(handler != null){
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        alert_delay_flag = false;
                                    }
                                },500);
                            }
                        }

                        // The reply bar height follows the input's line count: 96 for one line or
                        // fewer, 130 for two, and 160 for three or more, converted from digit
                        // properties. The input itself wraps its content.
                        RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) view_reply.getLayoutParams();
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edit_reply.getLayoutParams();
                        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        if(edit_reply.getLineCount() == 2) {
                            vlp.height = UIUtil.getPxFromDigitProperty(StyleTalkDetailActivity.this, "130");

                        }else if(edit_reply.getLineCount() >= 3){
                            vlp.height = UIUtil.getPxFromDigitProperty(StyleTalkDetailActivity.this, "160");
                        }else{
                            vlp.height = UIUtil.getPxFromDigitProperty(StyleTalkDetailActivity.this, "96");
                        }

                        edit_reply.setLayoutParams(lp);
                        view_reply.setLayoutParams(vlp);

                    }
                });
                break;
        }
        // The parent still runs, so the default content handling takes place after the reference
        // is stored.
        return super.onInterceptSetContents(componentView, contents);
    }

    @Override
    public boolean onExecute(ComponentView componentView, Object param, Object context){

        if(param instanceof String){
            switch((String)param) {
                case EXECUTION_GO_BOTTOM:
                    // The last item's index is the adapter's item count minus one.
                    listView.scrollToPosition(listView.getAdapter().getItemCount() - 1);
                    break;

                case EXECUTION_LIKE_ON_ANI:
                    startBookmarkAnimation(likeOn, btn_like);
                    break;

                case EXECUTION_LIKE_OFF_ANI:
                    startBookmarkAnimation(likeOff,btn_like );
                    break;

                case EXECUTE_TEXT_MAX_EXCEPTION:
                    // Drops the last character of the reply.
                    edit_reply.setText(edit_reply.getText().subSequence(0, edit_reply.getText().length() - 1));
                    break;

                case EXECUTION_UPDATE_SHARED_DATA:
                    // Copies the like flag and the like, view and comment counts from the like
                    // button's "talk_detail" contents into the shared data map, so any reader of
                    // ComponentManager's shared data sees the current values.
                    Object shared_data = ComponentManager.getInstance().getSharedData();
                    if(shared_data instanceof HashMap){
                        HashMap datamap = (HashMap)shared_data;

                        try {

                            Object o_detail_contents = btn_like.getContents();
                            if(o_detail_contents instanceof HashMap){
                                HashMap<String,Object> detail_contents = (HashMap<String,Object>)o_detail_contents;

                                // If "talk_detail" is missing, the exception thrown on the first
                                // put is caught and printed, and none of the counts are copied.
                                HashMap<String,Object> detail = (HashMap<String,Object>)detail_contents.get("talk_detail");

                                datamap.put("is_my_like", detail.get("is_my_like"));
                                datamap.put("like_cnt", detail.get("like_cnt"));
                                datamap.put("view_cnt", detail.get("view_cnt"));
                                datamap.put("comment_cnt", detail.get("comment_cnt"));

                            }



                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        // Every command is also passed to the parent, including the ones handled above.
        return super.onExecute(componentView, param, context);
    }

    /**
     * 더보기 팝업 보일경우 처리를
     */
    @Override
    public void onBackPressed() {
      // A visible overflow popup is hidden instead of leaving the screen. Back only goes to the
      // parent when the popup is hidden or has no reference.
      if(themore_popup != null && themore_popup.getVisibility() == View.VISIBLE){
          themore_popup.setVisibility(View.GONE);
      }else{
          super.onBackPressed();
      }
    }
}
