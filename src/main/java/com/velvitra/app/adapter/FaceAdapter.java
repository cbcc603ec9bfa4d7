/*
 * List adapter that shows one sticker icon for each resource id and marks one position as
 * selected. A row's position serves as both its item and its id, and the selected row is flagged
 * through setSelected so its layout can style it. Callers change the selection with
 * setSelectedIndex and then call notifyDataSetChanged to redraw.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.hairstyle.R;

public class FaceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int[] faceIcons;
    /**
     * Not bounds-checked: an index outside 0 to count - 1 leaves no row selected.
     */
    private int selectedIndex = 1; // 默认选中第一个，第0个为NONE

    public FaceAdapter(Context context, int[] faceIcons) {
        this.context = context;
        this.faceIcons = faceIcons;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return faceIcons.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled row reuses the ImageView stored in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.face_item, null);
            mViewHolder.image = convertView.findViewById(R.id.img_list_item);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The selected state is set on every bind, since a recycled row still carries the state of
        // the position it last showed.
        if (position == selectedIndex) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        mViewHolder.image.setImageResource(faceIcons[position]);
        return convertView;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    private static class ViewHolder {
        private ImageView image;
    }

}
