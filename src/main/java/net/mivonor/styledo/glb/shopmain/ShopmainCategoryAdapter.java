/*
 * Binds category rows of three kinds (section headers, normal categories and sub-categories) to
 * list cells. Each kind is inflated from its own layout through findResource and recycled
 * separately through getItemViewType. A normal row carries a tag map that onClick reads to expand
 * or collapse its sub rows through the hosting ShopmainCategoryActivity. A sub row carries its
 * position and, when tapped, writes the chosen category into ShopMainActivity's static fields and
 * finishes the screen. The static selected_position and filter_position of
 * ShopmainCategoryActivity are shared state: onClick writes them and getView reads
 * selected_position to colour sub rows.
 */
package net.mivonor.styledo.glb.shopmain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopmainCategoryAdapter extends ArrayAdapter<ShopmainCategoryAdapter.ShopmainCategoryData> implements View.OnClickListener {
	
	/**
	 * One list row. type is HEADER, NORMAL or SUB and is returned directly as the view type, so it
	 * must stay within 0 to 2 to match getViewTypeCount.
	 */
	public static class ShopmainCategoryData {
		int type;
		String title, cate_no;
		String up_cate_no, up_cate_name;
		/**
		 * arrowState is false only for the 全部 row, which hides its arrow; selected records whether
		 * a normal row is expanded and is flipped by onClick.
		 */
		boolean arrowState, selected;
		
		public static final int HEADER = 0;
		public static final int NORMAL = 1;
		public static final int SUB = 2;
		
		/**
		 * A null obj leaves every field but type at its default. A JSONException from a missing
		 * cate_nm or cateno is printed and stops assignment there, so title may be set while
		 * cate_no and the parent fields stay null.
		 */
		public ShopmainCategoryData(JSONObject obj, String up_cate_no, String up_cate_name, int type) {
			this.type = type;
			try {
				if(obj != null) {
					title = obj.getString("cate_nm");
					cate_no = obj.getString("cateno");
					
					this.up_cate_no = up_cate_no;
					this.up_cate_name = up_cate_name;
					
					if(title.equals("全部")) {
						arrowState = false;
					} else {
						arrowState = true;
					}
					selected = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class Holder {
		TextView text_title, text_cate_title, text_sub_title;
		FrameLayout layout_cate, layout_sub;
		Button image_arrow;
		ImageView image_underline;
	}
	
	final Context context;
	LayoutInflater inflater;
	ArrayList<ShopmainCategoryData> datas;
	int resource;
	/**
	 * Must equal the number of type constants, since ListView keeps one recycle pool per view
	 * type.
	 */
	int listViewTypeCnt = 3;
	int selectButtonNumber = 0;
	
	public ShopmainCategoryAdapter(Context context, int resource, ArrayList<ShopmainCategoryData> objects) {
		super(context, resource, objects);
		this.context = context;
		datas = objects;
		this.resource = resource;
		// The context must be an Activity or this cast throws; onClick further needs a
		// ShopmainCategoryActivity.
		inflater = ((Activity) context).getLayoutInflater();
	}
	
	@Override
	public int getItemViewType(int position) {
		return datas.get(position).type;
	}
	
	@Override
	public int getViewTypeCount() {
		return listViewTypeCnt;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}
	
	/**
	 * A fresh cell is inflated, and its views are looked up and wired to this listener once. A
	 * recycled cell, which ListView only hands back for the same view type, gets its holder from
	 * the tag. Text, tags and states are then bound every time, because the cell may have shown
	 * another row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder = new Holder();
		
		if(view == null) {
			view = inflater.inflate(findResource(datas.get(position).type), null);
			if(datas.get(position).type == ShopmainCategoryData.HEADER) {
				holder.text_title = (TextView) view.findViewById(R.id.shopmaincategory_sectionheader_text);
				
				Typeface customFont = ComponentManager.getInstance().getDefaultFont();
				if(customFont != null) {
					holder.text_title.setTypeface(customFont);
				}
			} else if(datas.get(position).type == ShopmainCategoryData.NORMAL) {
				holder.layout_cate = (FrameLayout) view.findViewById(R.id.shopmaincategory_cell_layout);
				holder.text_cate_title = (TextView) view.findViewById(R.id.shopmaincategory_cell_text);
				holder.image_arrow = (Button) view.findViewById(R.id.shopmaincategory_cell_btn_arrow);
				holder.image_underline = (ImageView) view.findViewById(R.id.shopmaincategory_cell_image_underline);
				
				// Both targets share this listener; onClick tells them apart by view id.
				holder.layout_cate.setOnClickListener(this);
				holder.image_arrow.setOnClickListener(this);
				
				Typeface customFont = ComponentManager.getInstance().getDefaultFont();
				if(customFont != null) {
					holder.text_cate_title.setTypeface(customFont);
				}
			} else if(datas.get(position).type == ShopmainCategoryData.SUB) {
				holder.layout_sub = (FrameLayout) view.findViewById(R.id.shopmaincategory_cell_sub_layout);
				holder.text_sub_title = (TextView) view.findViewById(R.id.shopmaincategory_cell_sub_text_title);
				
				holder.layout_sub.setOnClickListener(this);
				holder.text_sub_title.setOnClickListener(this);
				
				Typeface customFont = ComponentManager.getInstance().getDefaultFont();
				if(customFont != null) {
					holder.text_sub_title.setTypeface(customFont);
				}
			}
		} else {
			holder = (Holder) view.getTag();
		}
		
		if(datas.get(position).type == ShopmainCategoryData.HEADER) {
			holder.text_title.setText(datas.get(position).title);
		} else if(datas.get(position).type == ShopmainCategoryData.NORMAL) {
			holder.text_cate_title.setText(datas.get(position).title);
			// Map read back by onClick. It holds the bind-time position, the arrow button whose
			// selected state gets toggled, cateno and catename. layout_cate and the arrow carry it.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("position", position);
			map.put("arrow", holder.image_arrow);
			map.put("cateno", datas.get(position).cate_no);
			map.put("catename", datas.get(position).title);
			holder.layout_cate.setTag(map);
			holder.image_arrow.setTag(map);
			
			// Hide the underline when the next row starts a new section
			if((position+1) < datas.size())
			{
				if(datas.get(position+1).type == ShopmainCategoryData.HEADER)
				{
					holder.image_underline.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.image_underline.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				holder.image_underline.setVisibility(View.VISIBLE);
			}
			
			// Reapplied on each bind so a recycled arrow does not keep another row's state.
			holder.image_arrow.setSelected(datas.get(position).selected);
			if(datas.get(position).arrowState)
				holder.image_arrow.setVisibility(View.VISIBLE);
			else
                holder.image_arrow.setVisibility(View.INVISIBLE);
		} else if(datas.get(position).type == ShopmainCategoryData.SUB) {
			holder.text_sub_title.setText(datas.get(position).title);
			holder.layout_sub.setTag(position);
			holder.text_sub_title.setTag(position);
			
			// Example: with selected_position 5, only the sub row at position 5 gets the on colour
			// and every other sub row gets the off colour.
			if(ShopmainCategoryActivity.selected_position == position) {
				holder.text_sub_title.setTextColor(context.getResources().getColor(R.color.cate_btn_text_on));
			} else {
				holder.text_sub_title.setTextColor(context.getResources().getColor(R.color.cate_btn_text_off));
			}
		}
		// Stored after binding so a later recycle of this cell finds the same holder.
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Maps a row type to its cell layout; any other type yields 0.
	 */
	public int findResource(int type) {
		int value = 0;
		
		switch (type) {
		case ShopmainCategoryData.HEADER:
			value = R.layout.shopmaincategory_cell_section_header;
			break;
		case ShopmainCategoryData.NORMAL:
			value = R.layout.shopmaincategory_cell;
			break;
		case ShopmainCategoryData.SUB:
			value = R.layout.shopmaincategory_cell_sub;
			break;
		}
		
		return value;
	}
	
	/**
	 * A normal-row tap toggles expansion and records the position; a sub-row tap picks a category
	 * for ShopMainActivity and closes the screen.
	 */
	@Override
	public void onClick(View v) {
		int filterCount;

		switch(v.getId()) {
		case R.id.shopmaincategory_cell_layout:
		case R.id.shopmaincategory_cell_btn_arrow:
			{
				HashMap<String, Object> btn_info_map = (HashMap<String, Object>) v.getTag();
				if(btn_info_map != null) {
					int position = (Integer) btn_info_map.get("position");
					Button arrow = (Button) btn_info_map.get("arrow");
					// Read before setSubData or subDataRemove, so it counts the sub rows that were
					// open before this tap.
					filterCount = ((ShopmainCategoryActivity) context).getSubDataCount();
					HashMap<String, Integer> map = ((ShopmainCategoryActivity) context).findNormalCate(datas.get(position).cate_no);
					// Nothing happens unless the host returns a map for this row's cate_no.
					if(map != null) {
						if(datas.get(position).selected) {
							datas.get(position).selected = false;
							arrow.setSelected(false);
                            ((ShopmainCategoryActivity) context).subDataRemove(position);
						} else {
							datas.get(position).selected = true;
							arrow.setSelected(true);
							// Shift by the currently expanded sub rows that sit above this row,
							// which setSubData closes first
							if(filterCount != 0 && ShopmainCategoryActivity.selected_position < position)
							{
								// Example: with 3 sub rows open below the selected row 2, tapping
								// the row shown at position 7 passes 4 to setSubData, its index
								// once those 3 rows are gone.
								position -= filterCount;
							}
    					    ((ShopmainCategoryActivity) context).setSubData(map, position, true);
						}
						
						// Tapping the 全部 row picks its parent as the top-level category and clears
						// the lower levels. finish only schedules closing, so the static fields
						// written after it still take effect.
						if(datas.get(position).title.equals("全部")) {
							((Activity) context).finish();
							ShopMainActivity.cate_no1 = datas.get(position).up_cate_no;
							ShopMainActivity.cate_no2 = "";
							ShopMainActivity.cate_no3 = "";
							ShopMainActivity.cate_name = datas.get(position).title;
						}
						
						ShopmainCategoryActivity.filter_position = position;
						ShopmainCategoryActivity.selected_position = position;
					}
				}
			}
			break;
		case R.id.shopmaincategory_cell_sub_layout:
		case R.id.shopmaincategory_cell_sub_text_title:
			{
				int position = (Integer) v.getTag();
				// A 全部 sub row selects its parent as the second-level category under the parent's
				// name and points filter_position one row above; any other sub row selects its own
				// cate_no as the third level.
				if(datas.get(position).title.equals("全部")) {
					ShopMainActivity.cate_no1 = "";
					ShopMainActivity.cate_no2 = datas.get(position).up_cate_no;
					ShopMainActivity.cate_no3 = "";
					ShopMainActivity.cate_name = datas.get(position).up_cate_name;
					ShopmainCategoryActivity.filter_position = position - 1;
				} else {
					ShopMainActivity.cate_no1 = "";
					ShopMainActivity.cate_no2 = "";
					ShopMainActivity.cate_no3 = datas.get(position).cate_no;
					ShopMainActivity.cate_name = datas.get(position).title;
				}
				ShopmainCategoryActivity.selected_position = position;
				((Activity) context).finish();
			}
			break;
		}
	}
}
