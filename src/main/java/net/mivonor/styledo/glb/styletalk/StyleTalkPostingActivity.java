/*
 * Runs a post editor where text blocks and images alternate as rows of a recycler list, with a
 * header row first and a footer row last. onCreate finds components by ID, builds the rows from
 * the main component's contents in recyclerViewSetting, and reads limits from the main properties.
 * Related products are stored through StorageUtil under SELECTED_RELATED_ITEMS_GLOBAL.
 * getRelatedDataArr and getRelatedPrdNos read them back, refresh related_cnt and pass product
 * numbers to the register button. Camera and picker results arrive in onActivityResult and are
 * spliced in at the focused text row by updateListView. The upload execution sends each new image
 * file, and once uploads end the register button gets the text from createUploadContentsData and
 * is executed.
 */
package net.mivonor.styledo.glb.styletalk;

import GalteMex.Slog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CEditText;
import net.mivonor.components.CLayout;
import net.mivonor.components.CRecyclerView;
import net.mivonor.components.CSortableLayout;
import net.mivonor.components.CTextView;
import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.net.ErrorCode;
import net.mivonor.net.FileUploader;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.CameraUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.KeyboardUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StorageUtil;
import net.mivonor.util.UIUtil;

/**
 * Fields below are filled in two ways: by ID lookup in onCreate, or in onCreatedComponent as each
 * component is built; the lookups here are skipped when a component is missing.
 */
public class StyleTalkPostingActivity extends PostingBaseActivity implements ComponentEventListener {

	CLayout root;
	CRecyclerView recyclerView;
	CLayout posting_type_tab;
	CLayout posting_bottombar;
	CSortableLayout btn_fashion;
	CSortableLayout btn_beauty;
	CSortableLayout btn_smida;
	CTextView posting_bottombar_related_item_cnt;
	ComponentView component_btn_regist;
	ComponentView component_btn_image_upload;
	ComponentView component_footer;
	ComponentView component_btn_close;
	/**
	 * Both codes are compared with resultCode, not requestCode, in onActivityResult; the single
	 * picture path comes in the filePath extra, a multi-pick as imageSelectedCount plus one extra
	 * per index.
	 */
	public static final int RESULT_CODE_DATA_CALL_BACK_AFTER_TAKE_PICTURE = 2000;
	public static final int RESULT_CODE_DATAS_CALL_BACK = 3000;
	CLayout layout_toast;
	StyleTalkPostingAdapter adapter;
	View footer;
	/**
	 * Row list handed to the adapter's constructor; getPhotoCnt and createUploadContentsData walk
	 * it directly.
	 */
	ArrayList<StyleTalkPostingAdapter.StyleTalkPostingData> datas;
	/**
	 * Copy made right after the rows are first built; the ArrayList copy constructor is shallow,
	 * so it shares the same row objects.
	 */
	ArrayList<StyleTalkPostingAdapter.StyleTalkPostingData> datas_update_origin;

	/**
	 * Count of related products whose selected flag is T; rewritten by getRelatedDataArr,
	 * getRelatedPrdNos and SettingRelatedData, shown by settingRelatedCnt.
	 */
	int related_cnt;

	private final String POSTING_ROOT = "posting_root_layout";
	private final String POSTING_GRID = "posting_grid";
	private final String POSTING_LISTVIEW_FOOTER = "posting_listview_footer";
	private final String POSTING_TYPE_TAB = "posting_type_tab";
	private final String POSTING_BTN_FASHION = "posting_btn_fashion";
	private final String POSTING_BTN_BEAUTY = "posting_btn_beauty";
	private final String POSTING_BTN_SMIDA = "posting_btn_smida";
	private final String POSTING_BOTTOM_BAR = "posting_bottombar";
	private final String POSTING_BOTTOMBAR_RELATED_ITEM_CNT = "posting_bottombar_related_item_cnt";
	private final String POSTING_BTN_REGEST = "posting_topbar_btn_regist";
	private final String POSTING_TOPBAR_BTN_UPLOAD_IMAGE = "posting_topbar_btn_upload_image";
	private final String POSTING_BTN_CLOSE = "posting_topbar_btn_close";
	private final String POSTING_UPLOAD_LOADING = "posting_upload_loading_layout";

	private final String POSTING_TEXT_MAX = "posting_text_max";
	private final String POSTING_IMAGE_MAX = "posting_image_max";
	private final String POSTING_IMAGE_HEIGHT_MIN = "posting_image_height_min";

	private final String LAYOUT_ITEM_TOAST = "styletalk_posting_custom_toast";
	private final String MESSAGE_MAX_IMAGE_COUNT = "image_max_count_toast_message";
	private final String PLACEHOLDER = "placeHolder";

	private final String EXECUTION_GET_REGISTRATION_CONTENTS = "execution_get_registration_contents";
	private final String EXECUTE_UPLOAD_FAIL = "execute_upload_fail";
	private final String EXECUTE_TEXT_MAX_ALERT = "posting_text_max_size_over";
	private final String EXECUTE_TEXT_MAX_EXCEPTION = "text_max_exception";
	private final String EXECUTION_REQUEST_FOCUS = "requestFocus";
	private final String EXECUTION_LISTVIEW_GO_TOP = "listview_go_top";
	private final String EXECUTION_IMAGE_UPLOAD = "execution_upload_image";
	private final String EXECUTION_POSTING_LISTVIEW_FOOTER_REFRESH = "execution_posting_listview_footer_refresh";

	private final String UPLOAD_NORMAL_MESSAGE_KEY = "upload_normal_message_key";
	private final String UPLOAD_ERROR_MESSAGE_KEY = "upload_error_message_key";
	private final String TALK_USER_PRD_LIST = "talk_user_prd_list";

	private final String SELECTED_RELATED_ITEMS_GLOBAL = "selected_related_items_global";
	public Object execute_max_alert;

	private String hint;

	int cursor;

	/**
	 * touchY and dispatchEvent hold the last touch seen by dispatchTouchEvent; density is set only
	 * when the bottom bar exists.
	 */
	float touchY;
	MotionEvent dispatchEvent;
	float density;

	/**
	 * -1 means no row chosen; onActivityResult then uses adapter.getLastItemCount() and puts -1
	 * back after inserting.
	 */
	int focusedPosition = -1;

	int bottomBarheight = 0;

	/**
	 * Defaults, replaced in onCreate when the main properties carry posting_text_max,
	 * posting_image_max or posting_image_height_min.
	 */
	int TEXT_MAX = 2000;
	int IMAGE_MAX = 10;
	int IMAGE_MIN_HEIGHT = 300;
	/**
	 * Message text in which ${MAX_COUNT} is replaced by IMAGE_MAX before the toast shows.
	 */
	String max_count_error_message;

	/**
	 * Steps run in order inside a single try, so a failure is only printed and every later lookup
	 * is skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_open_enter, R.anim.popup_open_exit);

		focusedPosition = -1;
		try {
			ComponentView component = getComponentWithID(POSTING_ROOT);
			if(component != null) {
				root = (CLayout)component;
			}

			component = getComponentWithID(POSTING_GRID);
			if(component != null) {
				recyclerView = (CRecyclerView)component;
				// Builds the rows from this component's contents; it also reads mProperties for
				// the placeholder, so its result depends on that field being set when it runs.
				recyclerViewSetting((HashMap)component.getContents());
			}

			component = getComponentWithID(POSTING_LISTVIEW_FOOTER);
			if(component != null) {
				// Seeds the footer contents with an empty product number list.
				component_footer = component;
				((HashMap)component_footer.getContents()).put("user_prd_nos","");
			}

			component = getComponentWithID(POSTING_BTN_CLOSE);
			if(component != null) {
				component_btn_close = component;
			}

			component = getComponentWithID(POSTING_BOTTOM_BAR);
			if(component != null) {
				posting_bottombar = (CLayout)component;
				density = getResources().getDisplayMetrics().density;
				// Bottom bar height converted to pixels from its height property and the screen
				// density.
				bottomBarheight =  UIUtil.getPxSizeFromProperty(StyleTalkPostingActivity.this,density,DataUtil.getString(component.getProperties(), "height"));
			}

			component = getComponentWithID(POSTING_TOPBAR_BTN_UPLOAD_IMAGE);
			if(component != null) {
				component_btn_image_upload = component;
				HashMap contents = new HashMap();
				// Upload button starts at zero photos; settingPhotoCnt later replaces this with
				// the real image row count.
				contents.put("photo_cnt",0);
				component_btn_image_upload.updateContents(contents);
			}

			component = getComponentWithID(POSTING_BOTTOMBAR_RELATED_ITEM_CNT);
			if(component != null) {
				posting_bottombar_related_item_cnt = (CTextView)component;
			}

			mProperties = getMainComponentProperties();
			if ( mProperties != null ) {

				if(mProperties.containsKey(EXECUTE_TEXT_MAX_ALERT)) {
					execute_max_alert = mProperties.get(EXECUTE_TEXT_MAX_ALERT);
				}

				if(mProperties.containsKey(POSTING_TEXT_MAX)) {
					TEXT_MAX = DataUtil.getInt(mProperties, POSTING_TEXT_MAX);
				}

				if(mProperties.containsKey(POSTING_IMAGE_MAX)) {
					IMAGE_MAX = DataUtil.getInt(mProperties, POSTING_IMAGE_MAX);
				}

				if(mProperties.containsKey(POSTING_IMAGE_HEIGHT_MIN)) {
					IMAGE_MIN_HEIGHT = DataUtil.getInt(mProperties, POSTING_IMAGE_HEIGHT_MIN);
				}

			}

			component = getComponentWithID(LAYOUT_ITEM_TOAST);
			if(component != null) {
				layout_toast = (CLayout)component;
				// Toast starts fully transparent; toastAnimation fades it in and back out.
				layout_toast.setAlpha(0);
			}

			if(mProperties != null ) {
				max_count_error_message = DataUtil.getString(mProperties,MESSAGE_MAX_IMAGE_COUNT); // 사용자안내문구
			}

			// Runs last, after the count label and buttons have been looked up, since it updates
			// them.
			SettingRelatedData();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Posted through handler rather than run inline; hides the loading view and makes the upload
	 * overlay non-clickable and gone, the reverse of what imageUpload sets.
	 */
	private void initloadingView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingView.hidden();
				posting_loading.setClickable(false);
				posting_loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Records every touch event and its y position before normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		dispatchEvent = ev;
		touchY = ev.getY();
		return super.dispatchTouchEvent(dispatchEvent);
	}



	/**
	 * 관련상품 데이터 설정(전달받은 상품목록 설정, 상품개수 구하기)
	 */
	public void SettingRelatedData() {
		// 저장된 데이터가 없으면 전달받은 상품목록의 선택상태를 T로 설정한다.
		HashMap dataMap = getRelatedDataArr();

		// Seeds only when getRelatedDataArr returns an empty map, meaning nothing is stored; a
		// stored list with zero selected items still yields two keys, so it is not reseeded.
		if (dataMap.size() == 0) {
			HashMap intent = (HashMap) getMainComponent().getContents();
			if (intent.containsKey(TALK_USER_PRD_LIST)) {
				Object dataarr = intent.get(TALK_USER_PRD_LIST);
				if (dataarr instanceof ArrayList) {
					ArrayList dataArr = (ArrayList) dataarr;
					for (int i = 0; i < dataArr.size(); i++) {
						HashMap data = (HashMap) dataArr.get(i);
						// Marks every product passed in as selected.
						data.put("selected", "T");
					}
					intent.put("talk_user_prd_list", dataArr);

					// Stores the whole main contents map, so later reads pick talk_user_prd_list
					// out of it.
					StorageUtil.putDataToMemory(this, SELECTED_RELATED_ITEMS_GLOBAL, intent);
					setRelatedCnt(dataArr.size());
					// Return value is dropped; the call is kept for its side effects of recounting
					// and pushing product numbers to the register button.
					getRelatedDataArr();
					settingRelatedCnt();
				}
			}
		}
	}

	/**
	 * 메모리에 저장한 관련상품 데이터를 셋팅한다.
	 *
	 * @return HashMap
	 */
	public HashMap getRelatedDataArr() {
		ArrayList add_contents_arr = new ArrayList();
		HashMap contents = new HashMap();

		try {
			// Instance check guards the cast; anything else stored under the key leaves the result
			// empty.
			if(StorageUtil.getDataFromMemory(this, SELECTED_RELATED_ITEMS_GLOBAL) instanceof HashMap) {
				HashMap related_items = (HashMap) StorageUtil.getDataFromMemory(this, SELECTED_RELATED_ITEMS_GLOBAL);
				if (related_items != null) {
					ArrayList items_arr = (ArrayList) related_items.get(TALK_USER_PRD_LIST);
					if (items_arr != null) {
						for (Object obj : items_arr) {
							HashMap item = (HashMap) obj;
							// An item with no selected entry throws here; the catch then returns
							// the map still empty, since its keys are only set after the loop.
							if (item.get("selected").equals("T")) {
								add_contents_arr.add(item);
							}
						}
						// Example: three stored items, two flagged T, gives related_cnt 2 and a
						// returned map holding related_cnt 2 and just those two items.
						setRelatedCnt(add_contents_arr.size());

						contents.put("related_cnt", related_cnt);
						contents.put("talk_user_prd_list", add_contents_arr);
						//목록 업데이트 될때마다 등록버튼쪽에 상품번호 업데이트
						HashMap btn_regist_contents = (HashMap) component_btn_regist.getContents();
						btn_regist_contents.put("user_prd_nos", getRelatedPrdNos());
						component_btn_regist.updateContents(btn_regist_contents);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Empty when nothing is stored; SettingRelatedData relies on that emptiness as its cue to
		// seed.
		return contents;
	}

	/**
	 * RecyclerView 설정
	 * @param contents
	 */
	private void recyclerViewSetting(HashMap contents) {

		// Row 0 is always the header.
		datas = new ArrayList<StyleTalkPostingAdapter.StyleTalkPostingData>();
		datas.add(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.HEADER));

		if(contents != null && contents.containsKey("contents")) {
			try {
				ArrayList arr = (ArrayList)contents.get("contents");

				if(arr != null) {
					// A text row is placed first so that content starting with an image still has
					// a text block above it.
					datas.add(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.TEXT));
					StyleTalkPostingAdapter.StyleTalkPostingData data;

					HashMap obj;
					int length = arr.size();

					String template = "";
					for(int i =0; i < length; i++) {
						obj = (HashMap)arr.get(i);
						template = DataUtil.getString(obj,"template");
						if( template.equals("text") ) {
							// When the list ends in a TEXT row, that row is replaced rather than
							// kept. Example for contents [image, text]: the image gives [H, T, I,
							// T], then the text entry drops the last T and adds T with the
							// content.
							if(datas.size() > i) {
								data = datas.get(datas.size()-1);
								if(data.type.equals(PostingConfiguration.CONTENTS_TYPE.TEXT)) {
									datas.remove(datas.size()-1);
								}
							}

							data = new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.TEXT, DataUtil.getString(obj, "content"));
							datas.add(data);
						}
						else if ( template.equals("image") ) {
							// Image rows take their URL, image ID and size from the content, read
							// under the "&width" and "&height" keys.
							data = new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.IMAGE);
							data.setImageUrl(DataUtil.getString(obj, "content"));
							data.setImageID( DataUtil.getString(obj, "img_id"));
							data.setImageSize(DataUtil.getInt(obj, "&width"), DataUtil.getInt(obj, "&height"));
							datas.add(data);
							// Each image is followed by an empty text row, so a cursor always has
							// a place after it.
							datas.add(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.TEXT));
						}

					}
					// Guarantees the last row before the footer is a text row.
					if(!datas.get(datas.size()-1).type.equals(PostingConfiguration.CONTENTS_TYPE.TEXT)) {
						datas.add(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.TEXT));
					}
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Size 1 means only the header was added, which happens when no contents key exists; one
		// text row is added, carrying the placeholder when configured.
		if(datas.size()==1) {
			datas.add(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.TEXT));

			if(mProperties.containsKey(PLACEHOLDER)) {
				StyleTalkPostingAdapter.StyleTalkPostingData placeHolderData = datas.get(1);
				placeHolderData.placeHolder = DataUtil.getString(mProperties,PLACEHOLDER);
			}
		}
		// Footer goes last, so rows 1 to size-2 are the editable content.
		datas.add(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.FOOTER));

		datas_update_origin = new ArrayList<StyleTalkPostingAdapter.StyleTalkPostingData>(datas);

		adapter = new StyleTalkPostingAdapter(StyleTalkPostingActivity.this, datas);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		footer = (View)recyclerView.getFooterView();

		// related_cnt may still be zero here; SettingRelatedData and onStart refresh it later.
		settingRelatedCnt();
		settingPhotoCnt();
	}

	/**
	 * 선택된 상품의 상품번호 리턴하기
	 *
	 * @return
	 */
	public String getRelatedPrdNos() {
		ArrayList add_contents_arr = new ArrayList();
		// Numbers are joined with commas; selected products 11 and 42 give "11,42".
		StringBuffer related_prdnos = new StringBuffer();
		try {
			HashMap related_items = (HashMap) StorageUtil.getDataFromMemory(this, SELECTED_RELATED_ITEMS_GLOBAL);
			if (related_items != null) {
				ArrayList items_arr = (ArrayList) related_items.get(TALK_USER_PRD_LIST);
				// A stored map without talk_user_prd_list throws here, and the catch returns the
				// empty string.
				for (Object obj : items_arr) {
					HashMap item = (HashMap) obj;
					if (item.get("selected").equals("T")) {
						add_contents_arr.add(item);
						if (related_prdnos.length() > 0)
							related_prdnos.append(",");
						related_prdnos.append(item.get("prd_no"));
					}
				}
				// Recounts related_cnt as a side effect, like getRelatedDataArr.
				setRelatedCnt(add_contents_arr.size());
			}
			// Returns an empty string when nothing is stored.
			return related_prdnos.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			return related_prdnos.toString();
		}
	}

	/**
	 * 이미지 장수 설정
	 */
	public void settingPhotoCnt() {
		int photo_cnt = getPhotoCnt();
		HashMap contents = new HashMap();
		contents.put("photo_cnt", photo_cnt);
		if (component_btn_image_upload != null) {
			component_btn_image_upload.updateContents(contents);
		}
	}

	/**
	 * 이미지 장수 반환
	 */
	public int getPhotoCnt() {
		int photo_cnt = 0;
		// Bounds come from the adapter's item count but rows are read from datas, so the two must
		// have the same length.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (datas.get(i).type.equals(PostingConfiguration.CONTENTS_TYPE.IMAGE))
				photo_cnt++;
		}
		return photo_cnt;
	}

	/**
	 * 상품장수 설정
	 */
	public void settingRelatedCnt() {
		HashMap contents = new HashMap();
		// Pushes the same count to both the bottom bar label and the close button contents.
		contents.put("related_item_cnt", related_cnt);
		if (posting_bottombar_related_item_cnt != null) {
			posting_bottombar_related_item_cnt.updateContents(contents);
		}

		if (component_btn_close != null) {
			HashMap contents1 = (HashMap) component_btn_close.getContents();
			contents1.put("related_item_cnt", related_cnt);
			component_btn_close.updateContents(contents1);
		}
	}

	/**
	 * 상품장수 저장
	 */
	public void setRelatedCnt(int i) {
		related_cnt = i;
	}

	/**
	 * 사진장 선택시 아이템 추가
	 */
	public void updateListView(String imagePath, File file, int focusedPosition,  boolean resized) {

		try {
			// A negative position falls back to 0, the header row.
			int position = focusedPosition < 0 ? 0 : focusedPosition;
			StyleTalkPostingAdapter.StyleTalkPostingData postingData = adapter.getItem(position);

			// If the target row is not text, an empty text row is inserted there, pushing the old
			// row down, so the image always sits after a text row.
			if (postingData == null || !PostingConfiguration.CONTENTS_TYPE.TEXT.equals(postingData.type)) {
				adapter.insert(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.TEXT), position);
			}
			StyleTalkPostingAdapter.StyleTalkPostingData postingImageData = new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.IMAGE, imagePath, file, getImageMaxWidth());
			postingImageData.resized = resized;
			int imagePostion = position + 1;

			String description = datas.get(position).text;
			Slog.e("imagePostion = "+String.valueOf(imagePostion));

			// Splits the text at the stored cursor. Example: "abcdef" with the cursor at 2 keeps
			// "ab" in the row, puts the image at position+1 and a new text row "cdef" at
			// position+2.
			if (description != null && description.length() > datas.get(position).cursorInEditText) {

				datas.get(position).text = description.substring(0, datas.get(position).cursorInEditText); //imagePosition에 들어갈 이미지 text를 앞쪽만 남기고 뒤쪽은 새로 insert 될 textData에 넣는다

				String newDataDesc = description.substring(datas.get(position).cursorInEditText, description.length());
				adapter.insert(postingImageData, imagePostion);
				adapter.insert(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.TEXT, newDataDesc), imagePostion+1);
			} else {
				adapter.insert(postingImageData, imagePostion);
				// Cursor at or past the end: the image is added, and a following text row is
				// reused when one exists, else an empty one is inserted.
				if(imagePostion + 1 < adapter.getCount() && PostingConfiguration.CONTENTS_TYPE.TEXT.equals(adapter.getItem(imagePostion + 1).type)) {
					// ignore
				} else {
					adapter.insert(new StyleTalkPostingAdapter.StyleTalkPostingData(PostingConfiguration.CONTENTS_TYPE.TEXT), imagePostion + 1);
				}
			}

			// Scrolls so the new image is visible.
			recyclerView.scrollToPosition(imagePostion);

		}catch (Throwable e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onCreatedComponent(Context context, ViewGroup parent,
								   HashMap properties, Object contents, ComponentView componentView) {
		// Captures references as each component is built, which may happen before onCreate's own
		// lookups.
		super.onCreatedComponent(context, parent, properties, contents, componentView);
		String id = componentView.getID();
		if(id.equals(POSTING_TYPE_TAB)) {
			posting_type_tab = (CLayout)componentView;
		} else if(id.equals(POSTING_BTN_FASHION)) {
			btn_fashion = (CSortableLayout)componentView;
		} else if(id.equals("posting_btn_beauty")) {
			btn_beauty = (CSortableLayout)componentView;
		} else if(id.equals("posting_btn_smida")) {
			btn_smida = (CSortableLayout)componentView;
		} else if(id.equals(POSTING_UPLOAD_LOADING)) {
			posting_loading = (CLayout) componentView;
		} else if (id.equals(POSTING_BTN_REGEST)) {
			// Register button gets the current selected product numbers as soon as it exists.
			component_btn_regist = componentView;
			HashMap btn_regist_contents = (HashMap) component_btn_regist.getContents();
			btn_regist_contents.put("user_prd_nos", getRelatedPrdNos());
			component_btn_regist.updateContents(btn_regist_contents);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Counts are shown again on each start.
		settingRelatedCnt();
		settingPhotoCnt();

	}

	@Override
	public void onRestart() {

		super.onRestart();
		try {
			focusedPosition = -1;

			// Footer gets the stored selection map and count from getRelatedDataArr.
			component_footer.updateContents(getRelatedDataArr());

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			for(StyleTalkPostingAdapter.StyleTalkPostingData data: datas) {
				// Existing rows without a resized flag are kept; only resized files are removed.
				if ( data.resized && data.file != null ) { //새로 resize 했던 이미지만 삭제한다.
					data.file.delete();
				}
			}

			if (adapter != null) {
				adapter.clear();
			}

			// Removing the shared selection means the next posting screen starts empty and
			// SettingRelatedData seeds again from the passed list.
			StorageUtil.removeDataFromMemory(StyleTalkPostingActivity.this, SELECTED_RELATED_ITEMS_GLOBAL);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Closing animation pairs with the opening one set in onCreate.
		overridePendingTransition(R.anim.popup_close_enter, R.anim.popup_close_exit);
	}

	@Override
	public void onFinishDataLoading(ComponentView componentView, String tag, Object contents) {
		super.onFinishDataLoading(componentView, tag, contents);
		// Tag is matched by substring, so any tag containing either name hides the loading view.
		if(tag.contains("registTalkAjax") || tag.contains("updateTalkAjax") ) {
			initloadingView();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onExecute(ComponentView componentView, Object execute,
							 Object contents) {


		// String executions come first; the registration contents request and show_camera return
		// true directly, the others fall through to the register check, the image count and
		// super.onExecute.
		if(execute instanceof String) {

			if (execute.equals(EXECUTION_GET_REGISTRATION_CONTENTS)) {
				try {

					HashMap joTemp = new HashMap();

					// The serialized post text goes back to the asking component under the
					// contents key.
					joTemp.put("contents", createUploadContentsData());

					componentView.applyContents(joTemp);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				return true;

			} else if(execute.equals(EXECUTION_IMAGE_UPLOAD)) {
				imageUpload();
			} else if (execute.equals(EXECUTION_POSTING_LISTVIEW_FOOTER_REFRESH)) {
				try {
					component_footer.updateContents(getRelatedDataArr());
					settingRelatedCnt();

					if (adapter != null)
						adapter.notifyDataSetChanged();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// When hint is set it becomes the first text row's placeholder; the list is refreshed
			// only when that row is empty and the list holds just header, text and footer.
			if(hint != null) {
				datas.get(1).placeHolder = hint;
				if(datas.get(1).text.length() == 0 && datas.size() == 3) {
					adapter.notifyDataSetChanged();
				}
			}


			if(execute.equals("hideKeyboard"))
				keyboardFindNHide();
			else if(execute.equals(EXECUTION_REQUEST_FOCUS)) {
				// Takes the holder of the row at getLastItemCount(); its tag gives the row index,
				// which becomes the focus for later image inserts.
				StyleTalkPostingAdapter.PostingViewHolder viewHolder = adapter.getItem(adapter.getLastItemCount()).holder;
				viewHolder.editText.requestFocus();
				cursor = (Integer) viewHolder.getTag();
				focusedPosition = cursor;

				// Flags that row so the adapter can place the cursor when it binds.
				adapter.getItem(cursor).cursorPositionSettingState = true;

				recyclerView.scrollToPosition(cursor); /// 가장아래로 이동.
				KeyboardUtil.openKeyboard(viewHolder.editText);
			}
			else if(execute.equals(EXECUTE_UPLOAD_FAIL)) {
				initloadingView();
			} else if (execute.equals(EXECUTE_TEXT_MAX_EXCEPTION)) {
				// Resets the adapter's alert flag and clears the chosen row after a text length
				// overflow.
				adapter.alert_delay_flag = false;
				focusedPosition=-1;
			} else if(execute.equals(EXECUTION_LISTVIEW_GO_TOP)) {
				recyclerView.scrollToPosition(0);
			} else if(execute.equals("show_camera")) {
				// This branch returns before the recount further down, so it counts the image rows
				// in the list itself.
				if (getPhotoCnt() >= IMAGE_MAX) {
					try {
						HashMap toast_contents = new HashMap();
						// Example: with IMAGE_MAX 10, ${MAX_COUNT} in the message becomes 10.
						toast_contents.put("message", max_count_error_message.replace("${MAX_COUNT}",String.valueOf(IMAGE_MAX)));
						layout_toast.updateContents(toast_contents);
						toastAnimation();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return true;
				} else {
					// Below the limit, the camera screen opens and the result returns through
					// onActivityResult.
					CameraUtil.startCameraActivity(StyleTalkPostingActivity.this, new CameraUtil.CameraOptions());
					return true;
				}
			}
		}
		String id = componentView.getID();
		if(id != null) {
			if(POSTING_BTN_REGEST.equals(id)) {
				// Keyboard is closed before the register action goes on.
				keyboardFindNHide();

				try {
					HashMap joData = (HashMap) contents;
					if (joData.containsKey("contents")){
						String contents_temp = DataUtil.getString((HashMap) contents, "contents");
						if (contents_temp != null) {
							// Text that is only whitespace becomes empty, so "  \n " is sent as
							// ""; a string already empty is left alone.
							if (contents_temp.length() != 0 && contents_temp.replaceAll("\\s", "").length() == 0) {
								joData.put("contents", "");
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		if(adapter != null && adapter.getCount() > 0) {
			// Integer division happens before Math.floor, which then has nothing to round.
			// Example: 7 rows (H, T, I, T, I, T, F) give (7-2)/2 = 2.
			setTotalImageCount((int) Math.floor(((adapter.getCount() - 2) / 2)));
		}

		return super.onExecute(componentView, execute, contents);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, matching the codes the picture and picker screens return.
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (resultCode == RESULT_CODE_DATA_CALL_BACK_AFTER_TAKE_PICTURE) {


				String imagePath = data.getStringExtra("filePath");
				HashMap<String, Object> hashmap = getScaledData(imagePath);

				// With no chosen row, images go after the row from getLastItemCount().
				if (focusedPosition < 0) {
					focusedPosition = adapter.getLastItemCount();
				}

				if (hashmap != null) {
					File file = (File) hashmap.get("file");
					updateListView(imagePath, file, focusedPosition,  DataUtil.getBoolean(hashmap, "resized"));

					// Focus is cleared only when scaling returned data.
					focusedPosition = -1;
				}
			} else if (resultCode == RESULT_CODE_DATAS_CALL_BACK) {

				if (focusedPosition < 0) {
					focusedPosition = adapter.getLastItemCount();
				}

				// Each picked image goes two rows further than the last, since every insert adds
				// an image and a text row. Example: focus 3 puts the first image at 4 and its text
				// at 5, then the second image is placed after row 5.
				int imageSelectedCount = Integer.parseInt(data.getStringExtra("imageSelectedCount"));
				String imagePath = "";

				for (int i = 0; i < imageSelectedCount; i++) {
					imagePath = data.getStringExtra(String.valueOf(i));

					HashMap<String, Object> hashmap = this.getScaledData(imagePath);

					if (hashmap != null) {
						File file = (File) hashmap.get("file");
						updateListView(imagePath, file, focusedPosition + (i * 2), DataUtil.getBoolean(hashmap, "resized"));
					}
				}

				focusedPosition = -1;

			}
			// Refreshes the list and the photo count after either branch, or after an unrelated
			// result.
			adapter.notifyDataSetChanged();
			settingPhotoCnt();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the keyboard for whichever bound text row has focus; rows without a holder or edit
	 * text are skipped.
	 */
	private void keyboardFindNHide() {
		try {
			for ( int i = 0; i < adapter.getCount(); i++ ) {
				if (adapter.getItem(i).holder != null && adapter.getItem(i).holder.editText != null) {
					CEditText editText = adapter.getItem(i).holder.editText;
					boolean isFocus = editText.hasFocus();
					if (isFocus) {
						KeyboardUtil.closeKeyboard(editText);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public String createUploadContentsData() {
		StringBuilder contents = new StringBuilder();

		int count = datas.size();
		for (int i = 1; i < count - 1; i++) {
			StyleTalkPostingAdapter.StyleTalkPostingData data = datas.get(i);
			if (data.type == PostingConfiguration.CONTENTS_TYPE.IMAGE) {
				String url = data.imageUrl;
				String itemId = null;
				if (data.uploadRequest != null) {
					// An uploaded image takes its ID from the upload response; rows without an
					// upload request keep the ID they were loaded with.
					itemId = getImageID(data.uploadRequest.response);
				}
				else {
					itemId = data.imageID;
				}
				// A non-empty ID gives a tag such as <STYLE_TALK_IMG:77/>; a null ID falls back to
				// the URL; an empty ID writes nothing.
				if ( itemId != null && itemId.length() > 0 ) {
					contents.append("<STYLE_TALK_IMG:").append(itemId).append("/>");
				}
				else if ( itemId == null ){
					contents.append("<STYLE_TALK_IMG:").append(url).append("/>");
				}

			} else {
				// Text rows are appended as they are. Example: [H, "hi", image 77, "", F] gives
				// "hi<STYLE_TALK_IMG:77/>".
				contents.append(data.text);
			}
		}
		return contents.toString();
	}

	/**
	 * 스타일톡 이미지 업로드하기
	 */
	@Override
	public void imageUpload() {

		// The overlay is made clickable here; initloadingView turns this off again.
		posting_loading.setClickable(true);

		HashMap gridLayoutContents = new HashMap();
		int j = 1;
		int next_count = 0;

		// Collects at most five image URLs as imageUrl1 to imageUrl5; the fifth is added and then
		// the loop breaks.
		for (int i = 0; i < adapter.getCount(); i++) {
			StyleTalkPostingAdapter.StyleTalkPostingData postingImageData = adapter.getItem(i);
			if (PostingConfiguration.CONTENTS_TYPE.IMAGE.equals(postingImageData.type)) {
				next_count++;

				gridLayoutContents.put("imageUrl" + String.valueOf(j), postingImageData.imageUrl);
				j++;

				// Width and height are taken from the first image.
				if ( next_count == 1 ){
					gridLayoutContents.put("imageWidth",postingImageData.imageWidth);
					gridLayoutContents.put("imageHeight",postingImageData.imageHeight);
				}
				if (next_count > 4) {
					break;
				}
			}
		}


		settingCollages(gridLayoutContents);


		boolean isNewAdd=false;//업로드할 이미지 체크
		// Every image row that holds a local file is uploaded; rows without a file are treated as
		// already on the server.
		for (StyleTalkPostingAdapter.StyleTalkPostingData data : datas) {
			if (PostingConfiguration.CONTENTS_TYPE.IMAGE.equals(data.type) && data.file != null) {
				isNewAdd=true;
				uploadData(data.file, data, URL.STYLETALK_IMAGE_UPLOAD_URL, URL.STYLETALK_IMAGE_UPLOAD_FIELD_NAME);
			}
		}

		// With nothing to upload, this runs the same finish as onUploadFinish: it marks the upload
		// finished, sends count and text, executes the register button, then puts the flag back to
		// false in the same map.
		if (!isNewAdd) {
			HashMap contents = (HashMap) component_btn_regist.getContents();
			contents.put("upload_finish", "true");
			contents.put("photo_cnt", getPhotoCnt());
			contents.put("contents", createUploadContentsData());
			component_btn_regist.applyContents(contents);
			component_btn_close.applyContents(contents);
			component_btn_regist.execute();
			contents.put("upload_finish", "false");
			if (posting_loading != null ) {
				posting_loading.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onUploadReady(FileUploader.UploadRequest uploadRequest, int total, int index) {
		super.onUploadReady(uploadRequest, total, index);
		int adapterPosition = -1;
		try {
			if (uploadRequest.tag instanceof PostingConfiguration.PostingData) {
				PostingConfiguration.PostingData item = (PostingConfiguration.PostingData)uploadRequest.tag;
				adapterPosition = adapter.datas.indexOf(item);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			LogUtil.v(TAG, "Ready to upload. total: " +total + " index: " + index + " adapter position: " + adapterPosition);
		}
	}

	@Override
	public void onUploadStart(FileUploader.UploadRequest uploadRequest, int total, int index) {
		// Marks the upload unfinished on both buttons and sets the progress message, taken from
		// the property when present, else a default text.
		super.onUploadStart(uploadRequest, total, index);
		int adapterPosition = -1;
		try {
			HashMap contents = new HashMap();
			contents.put("upload_finish", "false");
			component_btn_regist.applyContents(contents);
			component_btn_close.applyContents(contents);

			HashMap joContents = (HashMap) mImageUploadLayout.getContents();
			if(mProperties != null) {
				joContents.put("upload_message",DataUtil.getString(mProperties,UPLOAD_NORMAL_MESSAGE_KEY,"奋力发表中…"));
			} else {
				joContents.put("upload_message", "奋力发表中…");
			}

			currentFocusClear();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			LogUtil.d(TAG, "Start to upload. total: " +total + " index: " + index + " adapter position: " + adapterPosition);
		}
	}

	@Override
	public void onUploadProgressChanged(FileUploader.UploadRequest uploadRequest, int total, int index, int progress) {
		super.onUploadProgressChanged(uploadRequest, total, index, progress);
	}


	@Override
	public void onUploadSuccess(FileUploader.UploadRequest uploadRequest, int total, int index) {
		super.onUploadSuccess(uploadRequest, total, index);
		int position = -1;
		try {
			position = adapter.datas.indexOf(uploadRequest.tag);
			// When the tag is not in the list, indexOf gives -1 and get throws; the catch just
			// prints it.
			if (adapter.datas != null && adapter.datas.size() > position) {
				StyleTalkPostingAdapter.StyleTalkPostingData postingData = adapter.datas.get(position);
				postingData.image_upload_success = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			LogUtil.i(TAG, "Success to upload. total: " +total + " index: " + index + " adapter position: " + position);
		}
	}

	@Override
	public void onUploadFailure(FileUploader.UploadRequest uploadRequest, int total, int index, ErrorCode errCode, String errMessage) {
		try {
			HashMap joContents = (HashMap) mImageUploadLayout.getContents();

			if(mProperties != null) {
				joContents.put("upload_message",DataUtil.getString(mProperties,UPLOAD_ERROR_MESSAGE_KEY,"网络太不给力了, 请重试一次哦~"));
			} else {
				joContents.put("upload_message", "网络太不给力了, 请重试一次哦~");
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onUploadFailure(uploadRequest, total, index, errCode, errMessage);
	}

	@Override
	public void onUploadCancel(FileUploader.UploadRequest uploadRequest, int total, int index) {
		LogUtil.w(TAG, "Canceled to upload. total: " +total + " index: " + index);
		super.onUploadCancel(uploadRequest, total, index);
	}

	@Override
	public void onUploadStatusChanged(FileUploader.UploadRequest uploadRequest, int status, int index) {
		try {
			HashMap joContents = (HashMap) mImageUploadLayout.getContents();
			if(mProperties != null) {
				joContents.put("upload_message",DataUtil.getString(mProperties,UPLOAD_ERROR_MESSAGE_KEY,"网络太不给力了, 请重试一次哦~"));
			} else {
				joContents.put("upload_message", "网络太不给力了, 请重试一次哦~");
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			LogUtil.d(TAG, "Status changed. total: " + status + " index: " + index);
		}
		super.onUploadStatusChanged(uploadRequest, status, index);
	}

	@Override
	public void onUploadFinish(ArrayList<FileUploader.UploadRequest> uploadRequests, boolean canceled) {
		LogUtil.i(TAG, "Finished to upload files");
		super.onUploadFinish(uploadRequests, canceled);

		try {
			currentFocusClear();
			if ( !canceled ) {
				HashMap contents = (HashMap) component_btn_regist.getContents();
				contents.put("upload_finish", "true");
				contents.put("photo_cnt", getPhotoCnt());
				contents.put("contents", createUploadContentsData());
				component_btn_regist.applyContents(contents);
				component_btn_close.applyContents(contents);
				component_btn_regist.execute();
				contents.put("upload_finish", "false");
			}

			if (posting_loading != null) {
				posting_loading.setVisibility(View.GONE);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChoosePicture(Bitmap bitmap, File imageFile) {
		super.onChoosePicture(bitmap, imageFile);

		Intent intent = new Intent();
		intent.putExtra("filePath", imageFile.getAbsolutePath());
		onActivityResult(Activity.RESULT_OK, RESULT_CODE_DATA_CALL_BACK_AFTER_TAKE_PICTURE, intent);
	}

	/**
	 * Fades in over 200 ms, then on end fades out over 1000 ms after a 1000 ms delay; the listener
	 * is cleared so the fade-out does not trigger itself again.
	 */
	private void toastAnimation() {
		layout_toast.animate()
				.alpha(1.f)
				.setDuration(200)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {}

					@Override
					public void onAnimationEnd(Animator animation) {
						layout_toast
								.animate()
								.alpha(0.f)
								.setDuration(1000)
								.setStartDelay(1000)
								.setListener(null);
					}

					@Override
					public void onAnimationCancel(Animator animation) {}

					@Override
					public void onAnimationRepeat(Animator animation) {}
				}).setStartDelay(0);
	}
}
