/*
 * Lists the device's JPEG and PNG images taller than a minimum height in a three-column grid, lets
 * the user pick a numbered set within count limits, and returns the picked paths to the caller as
 * an activity result. onCreate reads the limits, first from main component properties and then
 * from main contents, builds the grid and checks the storage permission. albumDataSetting, run
 * either directly or after the grant, queries MediaStore and attaches AlbumAdapter. Each bound
 * cell's click listeners add to or remove from datas_selected, keyed by grid position, and adjust
 * the static PostingConfiguration.total_image_count, which other screens also read. Confirm
 * returns every picked path with code 3000, and a camera capture returns one path with code 2000.
 */
package net.mivonor.styledo.glb.styletalk;

import GalteMex.Slog;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.mivonor.components.CImageView;
import net.mivonor.components.CLayout;
import net.mivonor.components.CTextView;
import net.mivonor.components.Component;
import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.styledo.glb.common.LoadingView;
import net.mivonor.util.CameraUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.PermissionUtil;
import net.mivonor.util.UIUtil;

public class AlbumActivity extends BaseActivity implements ComponentEventListener {

    // STRING AREA //
    private final String ROOT_LAYOUT = "album_root_layout";
    /**
     * Template ids looked up through getComponentWithID, findComponent or createComponent; the
     * item ids name parts of a single grid cell.
     */
    private final String LAYOUT_ITEM_ROOT = "styletalk_posting_album_item";
    private final String LAYOUT_ITEM_ROOT_CHILD = "styletalk_posting_album_item_child";
    private final String LAYOUT_ITEM_TOAST = "styletalk_posting_custom_toast";
    private final String LAYOUT_LOADING = "styletalk_posting_album_loading_layout";
    private final String IMAGE_ITEM = "styletalk_posting_album_item_image";
    private final String IMAGE_ITEM_SELECT = "styletalk_posting_album_item_image_select";
    private final String IMAGE_ITEM_ALREADY_SELECT = "styletalk_posting_album_already_selected_image";
    private final String BUTTON_ALBUM_HEADER_BTN_CONFIRM = "album_header_btn_confirm";
    private final String BUTTON_CAMERA = "styletalk_posting_album_btn_camera";
    private final String TEXT_SELECT_NUMBER = "styletalk_posting_album_item_text_number";
    private final String TEXT_SELECT_NUMBER_BG = "styletalk_posting_album_item_text_number_bg";

    // MESSAGE
    private final String MESSAGE_MIN_IMAGE_COUNT = "image_min_count_toast_message";
    /**
     * The max and min count messages carry the placeholders ${MAX_COUNT} and ${MIN_COUNT}, which
     * are replaced with the current limit before display.
     */
    private final String MESSAGE_MAX_IMAGE_COUNT = "image_max_count_toast_message";
    private final String MESSAGE_MIN_IMAGE_HEIGHT = "image_min_height_toast_message";

    /**
     * Keys without _DEFAULT are read from the main contents and override the _DEFAULT values read
     * from the main component properties.
     */
    private final String PROPERTY_MIN_COUNT = "image_min_count";
    private final String PROPERTY_MIN_COUNT_DEFAULT = "image_min_count_default";
    private final String PROPERTY_MAX_COUNT = "image_max_count";
    private final String PROPERTY_MAX_COUNT_DEFAULT = "image_max_count_default";
    private final String PROPERTY_MIN_HEIGHT = "image_min_height";
    private final String PROPERTY_IMAGE_SIZE = "image_size";
    private final String PROPERTY_DUPLICATION_CHECK = "duplicationSelect";
    private final String PROPERTY_INCLUDE_CAMERA = "includeCamera";

    private final String ALREADY_SELECTED_IMAGE_DATA = "already_selected_image_data";

    /**
     * Execution names matched in onExecute.
     */
    private final String EXECUTION_TAKE_PICTURE = "execution_show_camera";
    private final String EXECUTION_SELECT_DATA_CONFIRM = "execution_select_data_confirm";
    private final String EXECUTION_SHOW_LOADINGVIEW = "execution_show_loadingview";

    /**
     * Result extra holding the number of returned paths, stored as a string.
     */
    public static final String IMAGE_SELECTED_COUNT = "imageSelectedCount";

    // DATA AREA
    GridView gridView;
    /**
     * Created on the UI thread with the activity, so the delayed finish posted from the confirm
     * worker thread runs on the main thread.
     */
    Handler handler = new Handler();
    ViewGroup root_layout;

    /**
     * Each row is either {"imagePath": path} or, at index 0 when the camera cell is enabled,
     * {"camera": "true"} with no path.
     */
    ArrayList<HashMap<String, String>> datas;      // Album Grid view data
    /**
     * Paths already chosen on the previous screen, used to mark cells when duplicationCheck is on.
     */
    ArrayList<String> datas_alreay_selected;
    /**
     * Keyed by grid position; each value holds "number" (1-based pick order as a string),
     * "textView" and "imagePath".
     */
    HashMap<Integer, HashMap<String, Object>> datas_selected;   // user selected data

    /**
     * Image views that received a thumbnail; onDestroy clears their drawables.
     */
    ArrayList<ImageView> imageViewArrList;

    ComponentView layout_confirm;
    ComponentView layout_toast;
    ViewGroup layout_loading;
    LoadingView loadingView;

    /**
     * Starting values only: onCreate overwrites the first three, and albumDataSetting sets
     * IMAGE_SIZE in pixels, used as both thumbnail width and height.
     */
    int MIN_COUNT = 1;
    int MAX_COUNT = 10;
    int MIN_HEIGHT = 300;
    int IMAGE_SIZE = 0;

    /**
     * When true, cells whose path is in datas_alreay_selected show the already-selected overlay.
     */
    boolean duplicationCheck;
    boolean includeCameraCheck;

    String min_count_error_message;
    String max_count_error_message;

    AlbumAdapter adpapter;

    // 권한 요청 code
    private final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Components must be found before the grid is built, and root_layout must resolve to a
     * ViewGroup because the grid is added to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.right_enter, R.anim.fade_out);

        // Style.Do Main Layout
        ComponentView root = getComponentWithID(ROOT_LAYOUT);
        if (root instanceof ViewGroup) {
            root_layout = (ViewGroup) root;
        }

        // Custom Toast Layout
        ComponentView toast_layout = getComponentWithID(LAYOUT_ITEM_TOAST);
        if (toast_layout != null) {
            layout_toast = toast_layout;
            // The toast starts fully transparent; toastAnimation fades it in and back out.
            layout_toast.setAlpha(0f);
        }

        // Loading Layout
        ComponentView load_layout = getComponentWithID(LAYOUT_LOADING);
        if (load_layout instanceof ViewGroup) {
            layout_loading = (ViewGroup) load_layout;
            loadingView = new LoadingView(this);
            layout_loading.addView(loadingView.getLoadingView());
        }

        // Header Bar Confirm Button
        ComponentView confirm = getComponentWithID(BUTTON_ALBUM_HEADER_BTN_CONFIRM);
        if (confirm != null) {
            layout_confirm = confirm;
        }

        // Default Data Setting
        ComponentView mainComponent = this.getMainComponent();
        // Defaults come from the main component properties, with 1, 10 and 300 passed as the
        // fallback arguments.
        MIN_COUNT = DataUtil.getInt(mainComponent.getProperties(), PROPERTY_MIN_COUNT_DEFAULT,1);
        MAX_COUNT = DataUtil.getInt(mainComponent.getProperties(), PROPERTY_MAX_COUNT_DEFAULT,10);
        MIN_HEIGHT = DataUtil.getInt(mainComponent.getProperties(), PROPERTY_MIN_HEIGHT,300);
        // Duplicate marking stays off unless the contents hold duplicationSelect.
        duplicationCheck = false;

        // Set MAX_COUNT & MIN_COUNT from the main contents
        HashMap datas = (HashMap)getMainComponentContents();
        // Contents override a limit only when their key is present; for example, contents
        // {"image_max_count": 5} give MAX_COUNT 5 while MIN_COUNT keeps the property value.
        if(datas != null) {

            if(datas.containsKey(PROPERTY_MIN_COUNT)){
                MIN_COUNT = DataUtil.getInt(datas, PROPERTY_MIN_COUNT, MIN_COUNT);
            }

            if(datas.containsKey(PROPERTY_MAX_COUNT)){
                MAX_COUNT = DataUtil.getInt(datas,PROPERTY_MAX_COUNT,MAX_COUNT);
            }

            if(datas.containsKey(PROPERTY_DUPLICATION_CHECK)){
                duplicationCheck = DataUtil.getBoolean(datas,PROPERTY_DUPLICATION_CHECK);
            }

            if(datas.containsKey(PROPERTY_INCLUDE_CAMERA)){
                includeCameraCheck = DataUtil.getBoolean(datas,PROPERTY_INCLUDE_CAMERA);
            }
        }

        // Property Set
        min_count_error_message = DataUtil.getString(getMainComponent().getProperties(), MESSAGE_MIN_IMAGE_COUNT);
        max_count_error_message = DataUtil.getString(getMainComponent().getProperties(), MESSAGE_MAX_IMAGE_COUNT);

        // GridView
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView = new GridView(this);
        // Columns are a third of the device width, so AUTO_FIT yields three columns, matching the
        // square cell size set in getView.
        gridView.setColumnWidth(UIUtil.getDeviceWidth(this)/3);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setLayoutParams(param);
        root_layout.addView(gridView);

        // Android M Permission check
        if (Build.VERSION.SDK_INT >= 23 && !PermissionUtil.check(this, permissions)) {
            PermissionUtil.request(this, permissions, Component.PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            albumDataSetting();
        }
    }

    /**
     * Must run after MIN_HEIGHT and includeCameraCheck are set, because the query filters by both.
     * The already-selected paths are filled before the adapter is attached, so the first bound
     * cells can mark them.
     */
    private void albumDataSetting(){

        imageViewArrList = new ArrayList<>();
        datas = getAllPictureImages(this,includeCameraCheck);
        datas_selected = new HashMap<>();
        datas_alreay_selected = new ArrayList<>();
        setAlreadySelectedImageData();
        adpapter = new AlbumAdapter();
        gridView.setAdapter(adpapter);

        IMAGE_SIZE = UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(this), DataUtil.getString(getMainComponentProperties(), PROPERTY_IMAGE_SIZE));
    }

    /**
     * Pairs the exit animation with the enter animation set in onCreate.
     */
    public void finish(){
        super.finish();

        overridePendingTransition(R.anim.fade_in, R.anim.right_exit);
    }

    /**
     * Releases thumbnail drawables and removes the loading view if it is showing. Any throwable is
     * caught and printed, so destruction still reaches the gc request.
     */
    public void onDestroy() {
        super.onDestroy();
        try {
            for (ImageView iv : imageViewArrList) {
                iv.setBackgroundResource(0);
                iv.setImageDrawable(null);
            }

            imageViewArrList.clear();
            if(loadingView.isShow()) {
                loadingView.hidden();
                layout_loading.removeAllViews();
                loadingView = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * The camera request under the limit and the confirm request return without calling super;
     * every other path, including the camera at its limit, falls through to super.onExecute.
     */
    @Override
    public boolean onExecute(ComponentView component, Object execution, Object contents) {
        boolean re = true;

        if(execution.equals(EXECUTION_TAKE_PICTURE)){ // take picture

            // The camera is allowed only while StyleTalkPostingActivity.total_image_count is below
            // MAX_COUNT; with MAX_COUNT 10, the toast text gets "10" in place of ${MAX_COUNT}.
            if( StyleTalkPostingActivity.total_image_count < MAX_COUNT ){
                CameraUtil.startCameraActivity(this, new CameraUtil.CameraOptions());
                return re;
            }else{
                try{
                    HashMap data = new HashMap();
                    data.put("message", max_count_error_message.replace("${MAX_COUNT}", String.valueOf(MAX_COUNT)));

                    layout_toast.updateContents(data);
                    toastAnimation();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }else if(execution.equals(EXECUTION_SELECT_DATA_CONFIRM)){ // Confirm Button

            // Confirm requires at least MIN_COUNT images in the shared PostingConfiguration count,
            // which includes picks made outside this screen.
            if(PostingConfiguration.total_image_count < MIN_COUNT){
                try{
                    HashMap data = new HashMap();
                    data.put("message", min_count_error_message.replace("${MIN_COUNT}", String.valueOf(MIN_COUNT)));

                    layout_toast.updateContents(data);
                    toastAnimation();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }else{

                // The result is built off the UI thread, and the close is posted to the main
                // handler 1200 ms later.
                new Thread(new Runnable() {
                    @Override
                    public void run() {  // 백그라운드 작업

                        // Copies the selections and orders them by their "number" value, so the
                        // result extras follow pick order rather than grid position.
                        List temp = new ArrayList(datas_selected.values());
                        Collections.sort(temp,new Comparator<HashMap<String ,Object>>(){

                            @Override
                            public int compare(HashMap<String ,Object> o1, HashMap<String ,Object> o2) {

                                int count1 = Integer.parseInt(String.valueOf(o1.get("number")));
                                int count2 = Integer.parseInt(String.valueOf(o2.get("number")));

                                // Numbers are compared as integers, so "10" and above sort after
                                // "9" and the result follows selection order.
                                return count1 < count2 ? -1 : (count1 == count2 ? 0 : 1);
                            }
                        });

                        // result Intent setting
                        Intent intent = new Intent();
                        // Extras are keyed "0", "1", and so on; three picks numbered 1 to 3 give
                        // keys "0" to "2" and a count of "3".
                        for (int i = 0; i < temp.size(); i++){

                            String filePath = String.valueOf(((HashMap)temp.get(i)).get("imagePath"));
                            intent.putExtra(String.valueOf(i),filePath);
                        }

                        intent.putExtra(IMAGE_SELECTED_COUNT, String.valueOf(temp.size()));
                        // Result code 3000 marks a multi-image album result; onChoosePicture uses
                        // 2000 for a single camera image.
                        setResult(3000,intent);
                        // ALBUM Activity Close
                        handler.postDelayed(new Runnable() {
                            public void run() {//화면 종료
                                finish();
                            }
                        }, 1200);
                    }
                }).start();
            }
            return re;
        }else if(execution.equals("toast")) {
            toastAnimation();
        }else if(execution.equals(EXECUTION_SHOW_LOADINGVIEW)) { // Loading View
            // The loading view stays visible until onDestroy hides it.
            loadingView.show();
            layout_loading.setVisibility(View.VISIBLE);
        }

        re = super.onExecute(component, execution, contents);
        return re;
    }

    /**
     * After a camera capture, returns that single file path with result code 2000 and closes,
     * skipping grid selection.
     */
    @Override
    public void onChoosePicture(Bitmap bitmap, File file) {
        super.onChoosePicture(bitmap, file);

        Intent intent = new Intent();
        intent.putExtra("filePath", file.getAbsolutePath());
        setResult(2000,intent);
        finish();
    }

    /**
     * Reads the ComponentManager shared data as a list of maps and keeps every non-empty
     * "image_path". A cast or read failure is caught and printed, and paths collected before it
     * remain.
     */
    private void setAlreadySelectedImageData(){

        try{
            ArrayList<HashMap> temp = (ArrayList<HashMap>) ComponentManager.getInstance().getSharedData();

            if(temp != null){

                for (HashMap data : temp){

                    String path = (String) data.get("image_path");

                    if(!(path == null || path.equals(""))){
                        datas_alreay_selected.add(path);
                    }
                }
            }

        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a component from its template properties with this activity as the event listener;
     * returns null if any step throws.
     */
    public ComponentView createComponent(String component_id, ViewGroup root){

        ComponentView component_view = null;

        try {
            HashMap Object = ComponentManager.getInstance().getTemplateProperty(component_id);
            component_view = ComponentManager.getInstance().createComponent(this, root, Object, null, this);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return component_view;
    }

    /**
     * Fetches path, id and height for images newest-first by DATE_TAKEN. It keeps only rows taller
     * than MIN_HEIGHT whose file still exists; with MIN_HEIGHT 300, a 300-pixel image is dropped
     * and a 301-pixel one is kept.
     */
    public ArrayList<HashMap<String, String>> getAllPictureImages(Context inContext, boolean includeCameraCheck) {
        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.HEIGHT };
        // The two placeholders take the MIME types that MimeTypeMap gives for jpg and png.
        final String MIME_TYPE_SELECTION = "mime_type IN (?, ?)";
        final String[] MIME_TYPE_SELECTION_VALUES = new String[] {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")
        };

        Cursor imagecursor = inContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns ,
                MIME_TYPE_SELECTION,
                MIME_TYPE_SELECTION_VALUES ,
                MediaStore.Images.Media.DATE_TAKEN + " DESC"  );

        ArrayList<HashMap<String, String>> arrImageData = new ArrayList<HashMap<String, String>>();

        // The camera row has no "imagePath", which makes imageLoad show the camera button for it.
        HashMap temp = new HashMap();
        if (includeCameraCheck) {
            temp.put("camera", "true");

            arrImageData.add(temp);
        }

        if( imagecursor != null ) {
            final int count = imagecursor.getCount();
            for (int i = 0; i < count; i++) {
                imagecursor.moveToPosition(i);

                int height = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                // only images taller than MIN_HEIGHT
                if(height > MIN_HEIGHT){

                    String filePath = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // Skips index rows whose file no longer exists on disk.
                    if(new File(filePath).exists()){
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("imagePath", filePath);

                        arrImageData.add(data);
                    }
                }
            }
            imagecursor.close();
        }
        return arrImageData;
    }

    /**
     * Cells are recycled, so the image and selection marks are cleared first, then restored from
     * datas_selected for this position.
     */
    private void initObject(int position, Holder holder){

        holder.imageView.setImageDrawable(null);
        holder.imageView_select.setVisibility(View.GONE);
        holder.layout_text_number_bg.setVisibility(View.GONE);

        // restore selection state
        if(datas_selected.get(position) != null){
            holder.imageView_select.setVisibility(View.VISIBLE);
            holder.layout_text_number_bg.setVisibility(View.VISIBLE);

            HashMap data = (HashMap)datas_selected.get(position);
            holder.text_select_number.setText(String.valueOf(data.get("number")));
        }
    }

    /**
     * Rows with a path load a square thumbnail of IMAGE_SIZE and hide the camera button; the
     * pathless camera row shows the button instead.
     */
    public void imageLoad(final int position, final Holder holder){

        // Album Item Image Load
        String imagePath = datas.get(position).get("imagePath");

        if(imagePath != null){

            holder.layout_btn_camera.setVisibility(View.GONE);
            // Each image view is tracked once, even though recycled cells pass through here many
            // times.
            if (!imageViewArrList.contains(holder.imageView)) {
                imageViewArrList.add(holder.imageView);
            }

            ImageLoader.load(this, holder.imageView, "styletalk posting album", "file://" + imagePath, IMAGE_SIZE, IMAGE_SIZE);

            Slog.e("imagePath = " + imagePath);
        }else{
            holder.layout_btn_camera.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the confirm button state to "true" when any pick exists and "false" otherwise, then
     * attaches fresh listeners on each bind so they capture this cell's current position.
     */
    public void itemSelectCheck(final int position, final Holder holder){

        HashMap stateData = new HashMap();

        if(datas_selected.size() > 0){
            stateData.put("state", "true");
            layout_confirm.updateContents(stateData);
        }else{
            stateData.put("state", "false");
            layout_confirm.updateContents(stateData);
        }

        // click listener check
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The next pick number is the selection count plus one; with two picks held, the
                // tap gets "3".
                int selectedNumbers = datas_selected.size() + 1;

                HashMap map = new HashMap();
                map.put("number", String.valueOf(selectedNumbers));
                map.put("textView", holder.text_select_number);

                String filePath = datas.get(position).get("imagePath");
                map.put("imagePath", filePath);

                // The height is read from the file header. An unreadable file gives a height below
                // any positive MIN_HEIGHT, so it is rejected with the raw min-height message
                // property.
                if(getBitmapOfHeight(filePath) < MIN_HEIGHT){
                    try{
                        HashMap data = new HashMap();
                        data.put("message", getMainComponent().getProperties().get(MESSAGE_MIN_IMAGE_HEIGHT));

                        layout_toast.updateContents(data);
                        toastAnimation();
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                } else if( PostingConfiguration.total_image_count >= MAX_COUNT ){
                    try{
                        HashMap data = new HashMap();
                        data.put("message", max_count_error_message.replace("${MAX_COUNT}", String.valueOf(MAX_COUNT)));

                        layout_toast.updateContents(data);
                        toastAnimation();
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }else{

                    holder.imageView_select.setVisibility(View.VISIBLE);
                    holder.layout_text_number_bg.setVisibility(View.VISIBLE);

                    holder.text_select_number.setText(String.valueOf(selectedNumbers));
                    datas_selected.put(position,map);

                    PostingConfiguration.total_image_count ++;
                }
            }
        });

        // Tapping the selection overlay deselects the cell. Every selection numbered above the
        // removed one moves down by one; with picks 1, 2 and 3, removing 2 turns 3 into 2.
        holder.imageView_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                holder.imageView_select.setVisibility(View.GONE);
                holder.layout_text_number_bg.setVisibility(View.GONE);

                Iterator keys = datas_selected.keySet().iterator();
                int removeNumber = Integer.parseInt(String.valueOf(((HashMap)datas_selected.get(position)).get("number")));

                while (keys.hasNext()){

                    int key = (int)keys.next();
                    // The removed entry is visited too, but its number is not greater than itself,
                    // so it stays unchanged before removal.
                    numberCalculate(removeNumber ,datas_selected.get(key), holder);
                }

                // remove user datas
                datas_selected.remove(position);
                // Rebinding all cells makes initObject redraw the renumbered labels.
                adpapter.notifyDataSetChanged();

                PostingConfiguration.total_image_count --;
            }
        });
    }

    /**
     * Linear scan of the already-selected paths; the camera row has no path and gives false.
     */
    private boolean isAlreadySelectedImageCheck(int position){

        String path = datas.get(position).get("imagePath");
        if(path != null){
            for (String alreadySelectedPath : datas_alreay_selected){

                if(alreadySelectedPath.equals(path)){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    /**
     * Decrements the "number" entry when it is greater than removeNumber and leaves other keys
     * untouched.
     */
    private void numberCalculate(int removeNumber, HashMap data, Holder holder){

        Iterator keys = data.keySet().iterator();
        while(keys.hasNext()){

            String key = (String)keys.next();

            if(key.equals("number")){

                int number = Integer.parseInt(String.valueOf(data.get(key)));
                if(removeNumber < number){

                    // recalculate the selection number
                    data.put(key, String.valueOf(number-1));
                }
            }
        }
    }

    /**
     * Fades in over 200 ms, then on end fades out over 1000 ms after a 1000 ms pause.
     */
    private void toastAnimation()
    {
        layout_toast.animate().alpha( 1f )
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg0) {}
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator arg0) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener keeps the fade-out's own end from starting another
                        // fade-in.
                        layout_toast.animate()
                                .alpha( 0f )
                                .setDuration( 1000 )
                                .setStartDelay( 1000 )
                                .setListener(null);
                    }
                })
                .setStartDelay(0);
    }

    /**
     * The count includes the camera row when present; item ids are the positions, and getItem has
     * no backing object.
     */
    public class AlbumAdapter extends BaseAdapter{

        /**
         * Space-separated top, right, bottom and left values from the cell child's "margin"
         * property, parsed when a cell is first created and reused for recycled cells.
         */
        String[] margin = null;

        @Override
        public int getCount() {
            return datas.size();        //Image Item count
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position , View convertView, ViewGroup parent) {

            // New cells fill the holder by component lookup, and recycled cells take it back from
            // their tag.
            Holder holder = new Holder();

            if (convertView == null) {
                convertView = (View) createComponent(LAYOUT_ITEM_ROOT,parent);

                ViewGroup.LayoutParams params = convertView.getLayoutParams();

                // Square cells one third of the device width.
                params.width = UIUtil.getDeviceWidth(AlbumActivity.this) / 3;
                params.height = params.width;

                convertView.setLayoutParams(params);

                ComponentView child = ((ComponentView)convertView).findComponent(LAYOUT_ITEM_ROOT_CHILD);
                margin = String.valueOf(child.getProperties().get("margin")).trim().split(" ");

                holder.layout_root_child = (CLayout) child;
                holder.imageView = (CImageView) ((ComponentView)convertView).findComponent(IMAGE_ITEM);
                holder.imageView_select = (CImageView) ((ComponentView)convertView).findComponent(IMAGE_ITEM_SELECT);
                holder.imageView_already_selected = (CImageView) ((ComponentView)convertView).findComponent(IMAGE_ITEM_ALREADY_SELECT);

                holder.layout_btn_camera = (CLayout)((ComponentView)convertView).findComponent(BUTTON_CAMERA);

                holder.text_select_number = (CTextView) ((ComponentView)convertView).findComponent(TEXT_SELECT_NUMBER);
                holder.layout_text_number_bg = (CLayout) ((ComponentView)convertView).findComponent(TEXT_SELECT_NUMBER_BG);

            } else {
                holder = (Holder)convertView.getTag();
            }

            try{
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.layout_root_child.getLayoutParams();
                float density = UIUtil.getDensity(AlbumActivity.this);

                // Position % 3 == 2 is the third column, for example position 5, which gets only a
                // top margin and no right margin so the row ends flush.
                if(position % 3 == 2){
                    // Layout Margin Setting
                    params.topMargin = UIUtil.getPxSizeFromProperty(AlbumActivity.this, density, margin[0]);
                    params.rightMargin = 0;
                }else{
                    // Layout Margin Setting
                    params.topMargin = UIUtil.getPxSizeFromProperty(AlbumActivity.this, density, margin[0]);
                    params.rightMargin = UIUtil.getPxSizeFromProperty(AlbumActivity.this, density, margin[1]);
                    params.bottomMargin = UIUtil.getPxSizeFromProperty(AlbumActivity.this, density, margin[2]);
                    params.leftMargin = UIUtil.getPxSizeFromProperty(AlbumActivity.this, density, margin[3]);
                }

                holder.layout_root_child.setLayoutParams(params);
                // Order matters: reset the recycled state, load the image, then rebind selection
                // listeners for this position.
                initObject(position,holder);        // INIT Object for hide
                imageLoad(position, holder);        // Image load
                itemSelectCheck(position,holder);   // DATA Select check and click setting

                // dupliction Check
                if(isAlreadySelectedImageCheck(position) && duplicationCheck){
                    holder.imageView_already_selected.setVisibility(View.VISIBLE);
                }else{
                    holder.imageView_already_selected.setVisibility(View.GONE);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }

            // Stored so a recycled convertView hands this holder back.
            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Caches one cell's components so recycled cells skip the component lookups.
     */
    static class Holder {

        CLayout layout_root_child;
        CImageView imageView;
        CImageView imageView_select;
        CImageView imageView_already_selected;
        CTextView text_select_number;
        CLayout layout_text_number_bg;
        CLayout layout_btn_camera;
    }

    /**
     * With inJustDecodeBounds only the dimensions are decoded and no pixels are allocated. If
     * decoding fails, outHeight is -1, and an exception leaves 0.
     */
    public int getBitmapOfHeight(String filePath) {
        int height = 0;
        try{

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            height = options.outHeight;
        }
        catch(Exception e){

        }

        return height;
    }

    /**
     * The camera request goes to super, the storage grant loads the album, and any denial or other
     * request code closes the activity.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean fail = false;
        for (int result : grantResults) {
            // PackageManager.PERMISSION_DENIED is -1, so any negative result counts as a denial.
            if (result < 0) {
                fail = true;
            }
        }

        if (!fail) {
            switch (requestCode) {
                case Component.PERMISSION_CAMERA:
                    // Camera permission (CameraUtil asks with code 0): the camera opens as in ComponentActivity.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                case Component.PERMISSION_READ_EXTERNAL_STORAGE:
                    // 외부 저장 권한 받음
                    albumDataSetting();
                    return;
            }
        }
        finish();
    }
}
