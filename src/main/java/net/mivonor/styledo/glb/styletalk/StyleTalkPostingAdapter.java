/*
 * Backs a RecyclerView post editor whose rows are StyleTalkPostingData items of none, text, image,
 * header or footer type, each built as a component through ComponentManager. getItemViewType maps
 * an item's type to a view type, getComponentByViewType and createComponent build the view, and
 * onBindViewHolder fills it and wires editor listeners on text rows. The adapter works on the
 * caller's own list and reads and writes state on the owning StyleTalkPostingActivity, such as
 * focusedPosition, cursor and TEXT_MAX. Component events return through onExecute, where deleting
 * an image removes its row and merges the text after it into the text before it.
 */
package net.mivonor.styledo.glb.styletalk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CButton;
import net.mivonor.components.CEditText;
import net.mivonor.components.CImageView;
import net.mivonor.components.CLayout;
import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.FileUploader;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.styledo.glb.styletalk.PostingConfiguration.CONTENTS_TYPE;
import net.mivonor.styledo.glb.styletalk.PostingConfiguration.PostingData;
import net.mivonor.util.DataUtil;

public class StyleTalkPostingAdapter extends RecyclerView.Adapter<StyleTalkPostingAdapter.PostingViewHolder> implements ComponentEventListener{
    public static final String TAG = "StyleTalkPostingAdapter";

    /**
     * Component template names. createComponent uses them to choose properties, and
     * PostingViewHolder uses them to pick which child IDs to look up.
     */
    public static final String POSTING_ITEM_NONE = "posting_none";
    public static final String POSTING_ITEM_TEXT = "posting_text";
    public static final String POSTING_ITEM_IMAGE = "posting_image";
    public static final String POSTING_GRID_HEADER = "posting_grid_header";
    public static final String POSTING_GRID_FOOTER = "posting_grid_footer";

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder and
     * getComponentByViewType.
     */
    public static final int VIEW_TYPE_NONE = 0;
    public static final int VIEW_TYPE_TEXT = 1;
    public static final int VIEW_TYPE_IMAGE = 2;
    public static final int VIEW_TYPE_HEADER = 3;
    public static final int VIEW_TYPE_FOOTER = 4;


    /**
     * Execute key matched in onExecute; it triggers deleteImage for the index stored on an image
     * row's delete button.
     */
    private final String EXECUTION_DELETE_IMAGE = "delete_image";

    /**
     * The caller's list itself, held by reference, so changes made here or by the caller are seen
     * by both.
     */
    ArrayList<StyleTalkPostingData> datas;

    Context context;
    /**
     * Set once a max-length alert has been shown. While it is set, checkCurrentTextState neither
     * alerts nor trims again, and afterTextChanged stops copying editor text into the data.
     */
    boolean alert_delay_flag = false;
    StyleTalkPostingActivity activity;

    /**
     * The context must be a StyleTalkPostingActivity, or the cast throws ClassCastException.
     */
    public StyleTalkPostingAdapter(Context context, ArrayList<StyleTalkPostingData> datas){
        this.context = context;
        this.datas = datas;
        this.activity = (StyleTalkPostingActivity) context;
    }

    public int getCount(){
        return getItemCount();
    }

    /**
     * The item count minus two, so five items give 3.
     */
    public int getLastItemCount() {
        return getItemCount() - 2;
    }

    public StyleTalkPostingData getItem(int position){
        return datas.get(position);
    }

    /**
     * add, insert and remove change only the list. The RecyclerView sees the change only once the
     * caller notifies it.
     */
    public void add(StyleTalkPostingData data){
        datas.add(data);
    }

    public void insert(StyleTalkPostingData data,int position){
        datas.add(position,data);
    }

    public void remove(StyleTalkPostingData data){
        datas.remove(data);
    }

    /**
     * Null-safe. System.gc only requests a collection, and no change notification is sent.
     */
    public void clear(){
        if(datas != null)
            datas.clear();

        System.gc();
    }

    @Override
    public PostingViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        PostingViewHolder holder = null;

        ComponentView componentView = getComponentByViewType(viewType);

        // The string key decides which child components the holder looks up. Header and footer
        // views are given the image key, so their holders search for the same child IDs as an
        // image row.
        switch (viewType){
            case VIEW_TYPE_NONE:
                holder = new PostingViewHolder(componentView, POSTING_ITEM_NONE);
                break;
            case VIEW_TYPE_TEXT:
                holder = new PostingViewHolder(componentView, POSTING_ITEM_TEXT);
                break;
            case VIEW_TYPE_IMAGE:
                holder = new PostingViewHolder(componentView, POSTING_ITEM_IMAGE);
                break;
            case VIEW_TYPE_HEADER:
                holder = new PostingViewHolder(componentView, POSTING_ITEM_IMAGE);
                break;
            case VIEW_TYPE_FOOTER:
                holder = new PostingViewHolder(componentView, POSTING_ITEM_IMAGE);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(PostingViewHolder holder, int position){
        try {
            // The bound position is kept on the holder as its tag.
            holder.setTag(position);

            PostingData data = datas.get(position);
            if(data.type == CONTENTS_TYPE.NONE){
            }else if(data.type == CONTENTS_TYPE.TEXT){
                // Listeners are wired on every bind because a recycled editor may now stand for
                // another position. boundPositions records which position is current.
                setEditTextListeners(holder.editText, position);

                // Storing the holder on the data lets afterTextChanged reach the focused item's
                // editor to restore its hint.
                datas.get(position).holder = holder;
                // The hint is cleared first so a recycled editor never keeps it. It is shown again
                // only when the list holds exactly three items and item 1 is the text row with a
                // placeholder.
                holder.editText.setHint(null);
                holder.editText.setGravity(Gravity.TOP);
                if(position == 1 && datas.get(1).placeHolder != null && datas.size() == 3){
                    holder.editText.setHint(datas.get(1).placeHolder);
                    holder.editText.setText(datas.get(position).text);
                }

                // A null text leaves whatever the editor already shows. Clearing
                // cursorPositionSettingState before setText stops the selection moves that setText
                // causes from being recorded as the user's cursor until the next touch sets it
                // again.
                if(datas.get(position).text != null) {
                    if(datas.get(position).text.length() == 0){
                        holder.editText.setText("");
                    } else {
                        datas.get(position).cursorPositionSettingState = false;
                        holder.editText.setText(datas.get(position).text);
                    }
                }
            }else if(data.type == CONTENTS_TYPE.IMAGE){
                ImageLoader.load(context, holder.imageView, "talk posting", data.imageUrl, data.imageWidth, data.imageHeight);

                // The delete button carries this row's position under "@indexNo", and onExecute
                // reads it back when the button fires delete_image.
                HashMap contents = new HashMap();
                contents.put("@indexNo", position);
                holder.btn_imageDelete.updateContents(contents);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount(){
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps each CONTENTS_TYPE to its VIEW_TYPE constant. Any other type falls back to 0, which
        // is VIEW_TYPE_NONE.
        return datas.get(position).type == CONTENTS_TYPE.NONE ? VIEW_TYPE_NONE : datas.get(position).type == CONTENTS_TYPE.TEXT ? VIEW_TYPE_TEXT : datas.get(position).type == CONTENTS_TYPE.IMAGE ? VIEW_TYPE_IMAGE : datas.get(position).type == CONTENTS_TYPE.HEADER ? VIEW_TYPE_HEADER : datas.get(position).type == CONTENTS_TYPE.FOOTER ? VIEW_TYPE_FOOTER : 0;
    }


    public ComponentView getComponentByViewType(int viewType){
        ComponentView componentView = null;
        switch (viewType) {
            case VIEW_TYPE_NONE:
                componentView = createComponent(POSTING_ITEM_NONE,null);
                break;
            case VIEW_TYPE_TEXT:
                componentView = createComponent(POSTING_ITEM_TEXT,null);
                break;
            case VIEW_TYPE_IMAGE:
                componentView = createComponent(POSTING_ITEM_IMAGE,null);
                break;
            case VIEW_TYPE_HEADER:
                componentView = createComponent(POSTING_GRID_HEADER, null);
                break;
            case VIEW_TYPE_FOOTER:
                componentView = createComponent(POSTING_GRID_FOOTER, null);
                // The footer component is also published to the activity through component_footer.
                activity.component_footer = componentView;
                break;
            default:
                componentView = createComponent(POSTING_ITEM_TEXT,null);
                break;
        }

        return componentView;
    }

    public ComponentView createComponent(String componentName, ViewGroup parentView) {
        ComponentView componentView = null;
        HashMap properties = null;

        try {
            Object contents = null;

            // Header and footer take the recycler view's contents and its "header" or "footer"
            // property sub-map. Every other row uses the template properties under its name, with
            // null contents.
            if(POSTING_GRID_HEADER.equals(componentName)){
                contents = activity.recyclerView.getContents();

                properties = DataUtil.getHashMap(activity.recyclerView.getProperties(), "header");
            }else if(POSTING_GRID_FOOTER.equals(componentName)){
                contents = activity.recyclerView.getContents();

                properties = DataUtil.getHashMap(activity.recyclerView.getProperties(), "footer");
            }else{
                properties = ComponentManager.getInstance().getTemplateProperty(componentName);
            }

            // 컴포넌트 생성
            componentView = ComponentManager.getInstance().createComponent(context, parentView, properties, contents, this);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return componentView;
    }

    public void deleteImage(int position){
        try {
            if(datas.get(position) != null && datas.size() > position) {
                StyleTalkPostingData postingData = datas.get(position);

                // Removal is by the element found at this index. Afterwards, position points at
                // the item that followed the image.
                remove(postingData);

                // Cancels an upload still pending for the image. Only a resized file is deleted
                // from disk.
                if(postingData.uploadRequest != null){
                    FileUploader fileUploader = activity.getFileUploader();
                    if(fileUploader != null){
                        fileUploader.cancel(postingData.uploadRequest);
                    }
                }
                if (postingData.resized && postingData.file != null) {
                    postingData.file.delete();
                }

                // Merge the text that followed the removed image into the preceding text block
                if (datas.size() > position && datas.get(position).text != null) {
                    // An empty following text is just dropped. Otherwise it is appended to the
                    // item before the image, separated so that exactly one blank line results:
                    // "abc" + "def" and "abc\n" + "def" both give "abc\n\ndef", while an empty
                    // preceding text gets "def" with no separator.
                    if(datas.get(position).text.length() == 0){
                        remove(datas.get(position));
                    } else {
                        String str = datas.get(position - 1).text;
                        if (str.length() == 0) {
                            datas.get(position - 1).text += datas.get(position).text;
                        } else {
                            if (str.substring(str.length() - 1).equals("\n")) {
                                datas.get(position - 1).text += ("\n" + datas.get(position).text);
                            } else {
                                datas.get(position - 1).text += ("\n\n" + datas.get(position).text);
                            }
                        }
                        remove(datas.get(position));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }finally{
            // Runs even after a failure, so the list is redrawn whatever state the removal
            // reached.
            notifyDataSetChanged();
        }

    }


    /**
     * Sums the text length of TEXT items only, and expects each of their texts to be non-null.
     */
    public int getAllTextLength(){
        int length = 0;
        for(int i = 0; i < getCount(); i ++){
            if(datas.get(i).type == CONTENTS_TYPE.TEXT)
                length  += datas.get(i).text.length();
        }

        return length;
    }

    private void checkCurrentTextState(final CEditText editText, final int position) {
        // Runs only once the total reaches TEXT_MAX, outside the first row, and for a non-empty
        // editor. The flag is set before setText so the nested afterTextChanged that setText fires
        // skips this block.
        if(getAllTextLength() >= activity.TEXT_MAX){
            if(alert_delay_flag == false && position > 0){
                if(editText.length() > 0){
                    alert_delay_flag = true;
                    ComponentManager.getInstance().execute(activity,
                            activity.getMainComponent(),
                            activity.execute_max_alert, null);

                    // The keep length is TEXT_MAX + currentText - allTextLength2, with both terms
                    // capped at TEXT_MAX - 1. With TEXT_MAX 100, other rows at 40 and this row at
                    // 61, the total is 101, so allTextLength2 = 99, currentText = 60 and the keep
                    // length is 61.
                    int allTextLength2 = getAllTextLength() - 1;
                    allTextLength2 = allTextLength2 < activity.TEXT_MAX ? allTextLength2 : activity.TEXT_MAX - 1;
                    int currentText = editText.length() - 1;
                    currentText = currentText < activity.TEXT_MAX ? currentText : activity.TEXT_MAX - 1;

                    StringBuffer bf = new StringBuffer();
                    // If the recorded cursor lies inside the kept range, the character at the
                    // cursor index is cut out. With a keep length of 61 this leaves 60 characters.
                    // Otherwise the first keep length minus one characters are kept, which is also
                    // 60.
                    if(datas.get(position).cursorInEditText > 0 && datas.get(position).cursorInEditText < activity.TEXT_MAX + currentText - allTextLength2) {
                        bf.append(datas.get(position).text.substring(0, datas.get(position).cursorInEditText));
                        bf.append(datas.get(position).text.substring(datas.get(position).cursorInEditText + 1, activity.TEXT_MAX + currentText - allTextLength2));
                    }else{

                        bf.append(editText.getText().subSequence(0, activity.TEXT_MAX + currentText - allTextLength2 - 1).toString());
                    }

                    datas.get(position).text = bf.toString();

                    editText.setText(datas.get(position).text);
                }
            }
        }
    }


    /**
     * Latest position bound to each editor. Older listeners on a recycled editor compare against
     * it and ignore selection events.
     */
    private final HashMap<CEditText, Integer> boundPositions = new HashMap<CEditText, Integer>();

    private void setEditTextListeners(final CEditText editText, final int position){
        boundPositions.put(editText, position);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is written to the activity's focusedPosition, not to this listener's own
                // position, and only while this editor has focus.
                if(editText.hasFocus()) {
                    if (getItemCount() == 3 && s.toString().length() == 0)
                        datas.get(activity.focusedPosition).holder.editText.setHint(datas.get(activity.focusedPosition).placeHolder);

                    if(s.toString().length() != 0)
                        if(editText.getHint() != null)
                            editText.setHint(null);

                    if(!alert_delay_flag) {
                        datas.get(activity.focusedPosition).text = s.toString();
                    }
                }
                // Runs even without focus, so the length check always applies to the focused row.
                checkCurrentTextState(editText, activity.focusedPosition);
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Lifting a touch makes this row the activity's cursor and focused row and
                    // turns cursor recording on. Returning false lets the editor still handle the
                    // touch itself.
                    case MotionEvent.ACTION_UP:
                        activity.cursor = position;
                        activity.focusedPosition = position;
                        datas.get(position).cursorPositionSettingState = true;
                }

                return false;
            }
        });

        editText.addOnSelectionChangedListener(new CEditText.SelectionChangedListener() {
            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                try{
                    Integer bound = boundPositions.get(editText);
                    // Skips events from listeners left over from an earlier bind of this editor.
                    if(bound == null || bound.intValue() != position) {
                        return;
                    }
                    if(datas.get(position).cursorPositionSettingState) {
                        datas.get(position).cursorInEditText = selStart;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });


    }


    class PostingViewHolder extends RecyclerView.ViewHolder{
        /**
         * Holds the bound position set in onBindViewHolder.
         */
        Object tag;
        protected CButton btn_imageDelete;
        protected CEditText editText;
        protected CImageView imageView;
        protected CLayout none;
        protected ComponentView header;
        protected ComponentView footer;

        public PostingViewHolder(ComponentView viewItem, String item_type) {
            super((View)viewItem);

            // Only the fields for the given key are filled. The rest stay null, so text binding
            // needs editText and image binding needs imageView and btn_imageDelete.
            switch (item_type) {
                case POSTING_ITEM_NONE:
                    none = (CLayout) viewItem.findChildComponentWithID("none");
                    break;
                case POSTING_ITEM_TEXT:
                    editText = (CEditText) viewItem.findChildComponentWithID("text");
                    break;
                case POSTING_ITEM_IMAGE:
                    imageView = (CImageView) viewItem.findChildComponentWithID("image");
                    btn_imageDelete = (CButton)viewItem.findChildComponentWithID("btn_delete");
                    break;
                case POSTING_GRID_HEADER:

                    break;
                case POSTING_GRID_FOOTER:

                    break;
            }
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return this.tag;
        }
    }

    public static class StyleTalkPostingData extends PostingData {
        /**
         * Set when a text row is bound, and used to reach that row's editor from the data.
         */
        PostingViewHolder holder;

        public StyleTalkPostingData(CONTENTS_TYPE type) {
            super(type);
        }

        public StyleTalkPostingData(CONTENTS_TYPE type, String imageUrl, File file, int maxide) {
            super(type, imageUrl, file, maxide);
        }

        public StyleTalkPostingData(CONTENTS_TYPE type, String desc) {
            super(type, desc);
        }
    }

    @Override
    public void onCreatedComponent(Context context, ViewGroup parentView, HashMap properties, Object contents, ComponentView componentView) {
    }

    @Override
    public void onStartDataLoading(ComponentView componentView, String url) {
    }

    @Override
    public void onFinishDataLoading(ComponentView componentView, String url, Object loadeddata) {
    }

    @Override
    public boolean onInterceptExecute(ComponentView componentView, Object execute, Object contents) {
        // Returning false here, and from the other callbacks below, performs no work for the
        // event.
        return false;
    }

    @Override
    public boolean onExecute(ComponentView componentView, Object execute, Object contents) {
        // execute must be non-null, since equals is called on it. "requestFocus" and the footer
        // refresh key are passed on to the activity, and every branch returns false.
        if(execute.equals(EXECUTION_DELETE_IMAGE)){
            int indexNo = DataUtil.getInt((HashMap) contents, "@indexNo");
            deleteImage(indexNo);
        }else if(execute.equals("requestFocus")) {
            activity.onExecute(componentView, execute, contents);

        }else if(execute.equals("execution_posting_listview_footer_refresh")){
            activity.onExecute(componentView, execute, contents);
        }

        return false;
    }

    @Override
    public boolean onOrder(ComponentView componentView, String id, String action, Object option, Object contents) {
        return false;
    }

    @Override
    public boolean onInterceptSetContents(ComponentView componentView, Object contents) {
        return false;
    }
}
