// Stand-in for the merrickfm wheel widget's AbstractWheelTextAdapter: each item is inflated from
// itemResource, and its TextView (itemTextResource, or the item itself when 0) shows getItemText(index).
// On a WheelView the current item gets the highlight text size, the others the text size; the colour is
// the fade colour of the distance from the current item (the last one beyond), or the text colour when
// no fade colours are set.
package merrickfm.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import merrickfm.wheel.widget.WheelView;

public abstract class AbstractWheelTextAdapter {

	private final LayoutInflater mInflater;
	private final int mItemResource;
	private int mItemTextResource;
	private int mTextSize = 14;
	private int mHighLightTextSize = 14;
	private int mTextColor = 0xff000000;
	private int[] mTextFadeColor;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		mInflater = LayoutInflater.from(context);
		mItemResource = itemResource;
		mItemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public void setHighLightTextSize(int textSize) {
		mHighLightTextSize = textSize;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setTextFadeColor(int[] colors) {
		mTextFadeColor = colors;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The item view, or null for an index outside the items. */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		View view = convertView != null ? convertView : mInflater.inflate(mItemResource, parent, false);
		TextView text = textView(view);
		text.setText(getItemText(index));
		int distance = parent instanceof WheelView ? Math.abs(index - ((WheelView) parent).getCurrentItem()) : 1;
		text.setTextSize(distance == 0 ? mHighLightTextSize : mTextSize);
		text.setTextColor(mTextFadeColor == null ? mTextColor
				: mTextFadeColor[Math.min(distance, mTextFadeColor.length - 1)]);
		return view;
	}

	/** A blank item, for the wheel's slots before the first and after the last item. */
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(mItemResource, parent, false);
		textView(view).setText("");
		return view;
	}

	private TextView textView(View item) {
		return (TextView) (mItemTextResource == 0 ? item : item.findViewById(mItemTextResource));
	}
}
