/*
 * Binds a list of ImageItem to grid cells, each with a thumbnail, a toggle and a marker button,
 * and reports toggle taps to the one ItemToggleListener set by the hosting activity. Each cell's
 * checked state and marker are redrawn from the selection list passed in, and the adapter itself
 * never edits that list; the listener does. Cells reuse their child views through a ViewHolder
 * kept in the view tag.
 */
package com.norrifen.modifysbapp.imgscann;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ImageItem> images;
    private ArrayList<ImageItem> selectedImages;
    /**
     * Null until setOnItemClickListener is called; taps before then are dropped.
     */
    private ItemToggleListener itemListener;

    public ImageGridAdapter(Context context, ArrayList<ImageItem> images,
                            ArrayList<ImageItem> selecteds) {
        this.context = context;
        this.images = images;
        this.selectedImages = selecteds;
    }

    public int getCount() {
        return images.size();
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                   R.layout.album_iv_layout, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.album_view);
            holder.chooseButton = (Button) convertView.findViewById(R.id.album_choosedbt);
            holder.toggle = (ToggleButton) convertView.findViewById(R.id.album_toggleBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end of images yields the name camera_default, which draws the gray
        // background and binds no click listener.
        String filePath = images != null && images.size() > position ? images
                .get(position).imagePath : "camera_default";
        if (filePath.contains("camera_default")) {
            holder.image.setImageResource(R.drawable.gray_bg);
        } else {
            ImageItem item = images.get(position);
            // Loads the file path as a bitmap through Glide, with a half-size thumbnail first and
            // the gray background while loading or on error.
            Glide.with(context).load("file://" + item.imagePath).asBitmap()
                    .dontAnimate().thumbnail(0.5f)
                    .error(R.drawable.gray_bg).placeholder(R.drawable.gray_bg)
                    .into(holder.image);
            // The position rides on the tag because cells are recycled; ChooseClickListener reads
            // it back on tap.
            holder.chooseButton.setTag(Integer.valueOf(position));
            holder.toggle.setTag(Integer.valueOf(position));
            holder.toggle.setOnClickListener(new ChooseClickListener(holder.chooseButton));

        }


        // Redrawing the checked state on every bind keeps a recycled cell from showing the
        // previous item's selection.
        if (selectedImages.contains(images.get(position))) {
            holder.toggle.setChecked(true);
            holder.chooseButton.setVisibility(View.VISIBLE);
        } else {
            holder.toggle.setChecked(false);
            holder.chooseButton.setVisibility(View.GONE);
        }

        return convertView;
    }


    public void setOnItemClickListener(ItemToggleListener listener) {
        itemListener = listener;
    }

    class ViewHolder {
        public ImageView image;
        public ToggleButton toggle;
        public Button chooseButton;
    }

    public interface ItemToggleListener {
        public void onItemToggled(ToggleButton v, int position,
                                  boolean isChecked,Button chooseBt);
    }

    private class ChooseClickListener implements View.OnClickListener {
        Button chooseButton;
        public ChooseClickListener(Button chooseButton) {
            this.chooseButton=chooseButton;
        }
        @Override
        public void onClick(View v) {
            if (v instanceof ToggleButton) {
                ToggleButton toggle = (ToggleButton) v;
                // By the time onClick runs the ToggleButton has already flipped, so the isChecked
                // passed on is the new state; positions past the list end are dropped.
                int position = (Integer) toggle.getTag();
                if (images != null && itemListener != null
                        && position < images.size()) {
                    itemListener.onItemToggled(toggle, position, toggle.isChecked(),chooseButton);
                }
            }
        }
    }
}
