/*
 * Lays children out in rows. onMeasure measures every non-GONE child, starts a new row when the
 * next child plus spacing would pass the inner width, and stores each row's first child index,
 * width and height in mLines. onLayout then walks mLines to place the children, so it relies on
 * the preceding measure pass and does not re-wrap if the final width differs. The generate and
 * check overrides keep layout params as MarginLayoutParams, and getMarginLayoutParams supplies
 * zero margins otherwise. The setters request a new layout only when the value changes.
 */
package net.mivonor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewGroup that places its children left to right and wraps to a new line when the next child
 * does not fit. Horizontal spacing is put between the children of a line, vertical spacing between
 * lines; gravity (left, right or center horizontal) aligns each line. Child margins are honoured.
 */
public class FlowLayout extends ViewGroup {

	private int mHorizontalSpacing = 0;
	private int mVerticalSpacing = 0;
	/**
	 * Only the horizontal bits are read in onLayout; vertical gravity has no effect.
	 */
	private int mGravity = Gravity.LEFT;

	/**
	 * Per line: index of its first child, width and height, filled by onMeasure for onLayout.
	 */
	private final ArrayList<int[]> mLines = new ArrayList<>();

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		if (mHorizontalSpacing != horizontalSpacing) {
			mHorizontalSpacing = horizontalSpacing;
			requestLayout();
		}
	}

	public void setVerticalSpacing(int verticalSpacing) {
		if (mVerticalSpacing != verticalSpacing) {
			mVerticalSpacing = verticalSpacing;
			requestLayout();
		}
	}

	public void setGravity(int gravity) {
		if (mGravity != gravity) {
			mGravity = gravity;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		// The room for a line; unbounded when the width is not limited.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - paddingH;

		// Clearing drops the rows of the previous pass so onLayout never sees stale indices.
		mLines.clear();
		int lineStart = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int lineCount = 0;
		int contentWidth = 0;
		int contentHeight = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Margins count toward a child's footprint in a row, so the child's width plus its
			// left and right margins is what must fit.
			MarginLayoutParams lp = getMarginLayoutParams(child);
			if (child.getLayoutParams() instanceof MarginLayoutParams) {
				// With margin params, the measurement subtracts padding and margins from the space
				// a child may take. Otherwise only padding is subtracted.
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			} else {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// The lineCount check keeps a child wider than the row from leaving an empty row
			// behind; it goes on a row of its own. With 100 px of room, 10 px spacing and widths
			// 40, 40, 30: the row reaches 90, then 90+10+30=130 exceeds 100, so the third child
			// starts row two.
			if (lineCount > 0 && lineWidth + mHorizontalSpacing + childWidth > maxLineWidth) {
				// wrap: close the current line
				mLines.add(new int[]{lineStart, lineWidth, lineHeight});
				contentWidth = Math.max(contentWidth, lineWidth);
				// Vertical spacing is added only when a row is closed by a wrap, so none follows
				// the last row.
				contentHeight += lineHeight + mVerticalSpacing;
				lineStart = i;
				lineWidth = 0;
				lineHeight = 0;
				lineCount = 0;
			}
			lineWidth += (lineCount > 0 ? mHorizontalSpacing : 0) + childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			lineCount++;
		}
		// The last open row is recorded here, because the loop closes rows only when a wrap
		// happens.
		if (lineCount > 0) {
			mLines.add(new int[]{lineStart, lineWidth, lineHeight});
			contentWidth = Math.max(contentWidth, lineWidth);
			contentHeight += lineHeight;
		}

		int width = contentWidth + paddingH;
		int height = contentHeight + paddingV;
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());

		// EXACTLY takes the parent's size as given; AT_MOST caps the content size; UNSPECIFIED
		// keeps the content size.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int innerWidth = (r - l) - getPaddingLeft() - getPaddingRight();
		int horizontalGravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int count = getChildCount();
		int top = getPaddingTop();

		for (int lineIndex = 0; lineIndex < mLines.size(); lineIndex++) {
			int[] line = mLines.get(lineIndex);
			// A row runs up to the next row's first index, or to the child count for the last row.
			// GONE children in that range are skipped below.
			int end = (lineIndex + 1 < mLines.size()) ? mLines.get(lineIndex + 1)[0] : count;
			int lineWidth = line[1];
			int lineHeight = line[2];

			int left = getPaddingLeft();
			// END is treated as right whatever the layout direction.
			if (horizontalGravity == Gravity.RIGHT || horizontalGravity == Gravity.END) {
				left += innerWidth - lineWidth;
			} else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
				// Centring splits the spare room: with an inner width of 100 and a row width of
				// 90, the row starts 5 px in. A row wider than the inner width gets a negative
				// offset.
				left += (innerWidth - lineWidth) / 2;
			}

			boolean first = true;
			for (int i = line[0]; i < end; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				MarginLayoutParams lp = getMarginLayoutParams(child);
				// Spacing goes only between visible children of a row, matching how onMeasure
				// summed the row width.
				if (!first) {
					left += mHorizontalSpacing;
				}
				first = false;
				int childLeft = left + lp.leftMargin;
				int childTop = top + lp.topMargin;
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
				left += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
			}
			// Rows stack by their tallest child plus vertical spacing. Children shorter than the
			// row stay aligned to its top.
			top += lineHeight + mVerticalSpacing;
		}
	}

	/**
	 * One shared zero-margin instance is returned for children without margin params; it is only
	 * read here.
	 */
	private static final MarginLayoutParams NO_MARGINS = new MarginLayoutParams(0, 0);

	/**
	 * The child's params when they carry margins; else zero margins (params set on the child after
	 * it was added need not be MarginLayoutParams).
	 */
	private static MarginLayoutParams getMarginLayoutParams(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof MarginLayoutParams ? (MarginLayoutParams) lp : NO_MARGINS;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params that fail this check are converted through generateLayoutParams(LayoutParams)
		// when a child is added.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		// Plain params keep only their width and height, and get zero margins.
		return new MarginLayoutParams(p);
	}
}
