/*
 * Shows gift codes in a list. Each row shows a game icon loaded by Glide with rounded corners, a
 * name, a description rendered from HTML and the exchange code, plus a copy control that puts the
 * code on the clipboard. The adapter holds the caller's list by reference, and addGifts appends to
 * it. Row views are looked up once and reused through a GiftCodeHolder stored in the view's tag.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.GiftInfo;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.List;

/**
 * 礼包码适配器
 */
public class GiftCodeAdapter extends BaseAdapter {
	private Context context;
    private LayoutInflater inflater;
    private List<GiftInfo> gifts;

	public GiftCodeAdapter(Context context,List<GiftInfo> gifts) {
		this.context=context;
		this.gifts=gifts;
		// The inflater is built once from the context that is also used for Glide, clipboard and
		// toasts.
		inflater = LayoutInflater.from(this.context);
	}



	/**
	 * Appends into the list given to the constructor, so that list must be non-null and mutable; a
	 * null argument makes addAll throw NullPointerException.
	 */
	public void addGifts(List<GiftInfo> gifts){
		this.gifts.addAll(gifts);
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	GiftCodeHolder holder;
        if (convertView == null) {
			holder = new GiftCodeHolder();
            convertView = inflater.inflate(R.layout.my_gift_item, null);
			holder.iconImage = (ImageView)convertView.findViewById(R.id.my_gift_IconIV);
			holder.nameText =  (TextView)convertView.findViewById(R.id.my_gift_appNameTv);
			holder.descText =  (TextView)convertView.findViewById(R.id.my_gift_desTv);
            holder.contentText =  (TextView)convertView.findViewById(R.id.my_gift_namecontentTv);
            holder.copyText =  (TextView)convertView.findViewById(R.id.my_gift_copynameTv);
            convertView.setTag(holder);
        } else {
			holder = (GiftCodeHolder) convertView.getTag();
        }
		GiftInfo gift = gifts.get(position);
		// The same default icon serves as placeholder and error image, so a recycled row never
		// keeps the previous game's icon while the new one loads or when it fails.
		Glide.with(context).load(gift.getGame_icon())
				.bitmapTransform(new RoundedCornersTransformation(context))
				.placeholder(R.drawable.def_app_item_icon)
				.error(R.drawable.def_app_item_icon)
				.into(holder.iconImage);
		holder.nameText.setText(gift.getHaoname());
        holder.descText.setText( Html.fromHtml(gift.getContent()));
        holder.contentText.setText(gift.getExchangeCode());
        // The listener is replaced on each bind, so a recycled row copies the code for its current
        // position.
        holder.copyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the gift up again at click time and drops the "激活码:" label, e.g.
				// "激活码:AB12" becomes "AB12" before copying.
				String msg=gifts.get(position).getExchangeCode().replaceAll("激活码:","");
				ListViewUtil.copyToClipboard(context,msg);//点击复制
				Toast.makeText(context, "复制成功：" + msg, Toast.LENGTH_SHORT).show();
			}
		});
        return convertView;
    }

    /**
     * Child views are found once when the row is inflated.
     */
    class GiftCodeHolder{
		ImageView iconImage;
        TextView nameText;
        TextView descText;
        TextView contentText;
        TextView copyText;
    }
}
