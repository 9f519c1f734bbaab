/*
 * Supplies up to nine hot search words to a grid, each cell bound by a HotWordHolder kept in the
 * view tag. Until setWords is called the array holds nine nulls, which getWord turns into empty
 * strings, so nine blank cells are shown.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.HotWordHolder;

public class HotWordsAdapter extends BaseAdapter {
    String[] words = new String[9];
    private LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getWord(position);
    }

    public HotWordsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Caps the cell count at nine: an array of 12 words shows 9 cells, one of 5 words shows 5.
        return words.length <= 9 ? words.length : 9;
    }

    public String getWord(int position) {
        return words[position] == null ? "" : words[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotWordHolder holder;
        String word = getWord(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hotwords_gridview_item, null);
            holder = new HotWordHolder(convertView,context);
            convertView.setTag(holder);
        } else {
            holder = (HotWordHolder) convertView.getTag();
        }
        holder.setWord(word);
        // The word is also stored under a keyed tag, separate from the holder tag, so it can be
        // read back from the cell view alone.
        convertView.setTag(R.string.vqs_view_tag, word);
        return convertView;
    }

    public void setWords(String[] words) {
        // Null or empty arrays are ignored and the current words stay shown.
        if (words != null && words.length > 0) {
            this.words = words;
            this.notifyDataSetChanged();
        }
    }
}
