/*
 * Lists quick search suggestions from AppInfo2 names, showing each name with spaces removed and
 * the first match of the keyword in a fixed color. updateItems and updateItemsAndKeyword swap the
 * list and notify. getView reuses rows through a holder kept in the view tag and rebuilds the
 * styled text on each bind. If highlighting throws, the row falls back to the unmodified name.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo2;

import java.util.List;

public class SearchQuickResultAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AppInfo2> items;

    /**
     * Stays null when the two-argument constructor is used; contains then throws on it, and
     * getView falls back to the plain name.
     */
    private String keyword;

    public SearchQuickResultAdapter(Context ctx,
                                    List<AppInfo2> items) {
        this.inflater = LayoutInflater.from(ctx);
        this.items = items;
        this.context = ctx;
    }

    public SearchQuickResultAdapter(Context ctx,
                                    List<AppInfo2> items, String keyword) {
        this.inflater = LayoutInflater.from(ctx);
        this.items = items;
        this.context = ctx;
        this.keyword = keyword;

    }

    public void updateItems(List<AppInfo2> items) {
        // A null list is ignored, but the adapter still notifies.
        if (items != null)
            this.items = items;
        notifyDataSetChanged();
    }

    public void updateItemsAndKeyword(List<AppInfo2> items, String keyword) {
        // The keyword changes only together with a non-null list, so a null list keeps the old
        // keyword.
        if (items != null) {
            this.items = items;
            this.keyword = keyword;
        }
        notifyDataSetChanged();
    }

    class QuickResultHolder {
        TextView nameView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
        /*
         * 如果未有view的话，新创建
		 */
            QuickResultHolder holder = null;
            if (convertView != null) {
                holder = (QuickResultHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.search_listview_quick_result_item, null);
                holder = new QuickResultHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.search_quick_result_item_icon_text);
                convertView.setTag(holder);
            }

            try {
                // Spaces are removed before styling, so "Foo Bar" is shown as "FooBar".
                String name = items.get(position).getAppName().replaceAll(" ", "");

                SpannableStringBuilder styledText = new SpannableStringBuilder(name);

                // The match check runs on the original name, but the span offset comes from the
                // stripped name. With keyword "Bar" in "Foo Bar", indexOf gives 3 and the span
                // covers 3 to 6. A keyword with a space, such as "o B", passes contains but gets
                // -1 from indexOf, so no span is set.
                if (items.get(position).getAppName().contains(keyword)) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0ab2f0"));

                    int start = name.indexOf(keyword);

                    if (start != -1) {

                        int end = keyword.length() + start;

                        // The span end is exclusive, and EXCLUSIVE_EXCLUSIVE keeps text inserted
                        // at either edge out of the color.
                        styledText.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.nameView.setText(styledText);
                    } else {
                        holder.nameView.setText(styledText);
                    }
                } else {
                    holder.nameView.setText(styledText);
                }

            } catch (Exception e) {
                // The fallback shows the original name, spaces included.
                holder.nameView.setText(items.get(position).getAppName());
            }

        }catch (Exception e){
            // An outer failure is only logged, and whatever convertView holds is returned.
            e.printStackTrace();
        }

        return convertView;
    }
}
