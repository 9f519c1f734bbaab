/*
 * Binds company cards from AppInfo3 records: a score, a background picture, a horizontal list of
 * the company's games and a randomly chosen frame drawable. Each holder gets a horizontal
 * LinearLayoutManager once, when it is built, while bindCompanyItem makes a fresh
 * CompanyGamesAdapter from the record's app list on every bind. A tap on the card opens
 * CompanyContentPagerActivity with the record's id in the bundle under companyId.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CompanyContentPagerActivity;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.List;
import java.util.Random;

public class RecompanyAdapter extends RecyclerView.Adapter<RecompanyAdapter.CompanyViewHolder> {

    private Context context;
    /**
     * Null until items are supplied, and getItemCount treats that as an empty list.
     */
    private List<AppInfo3> items;


    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCompanyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        bindCompanyItem(holder, position);
    }

    public RecompanyAdapter(Context context) {
        this.context = context;
    }

    public RecompanyAdapter(Context context, List<AppInfo3> items) {
        this.context = context;
        this.items = items;
    }

    private CompanyListener listener;

    public CompanyListener getListener() {
        return listener;
    }

    public void setListener(CompanyListener listener) {
        this.listener = listener;
    }

    class CompanyViewHolder extends RecyclerView.ViewHolder {

        TextView score;
        ImageView background;
        RecyclerView appList;
        RelativeLayout layout;

        public CompanyViewHolder(View itemView) {
            super(itemView);

            score = (TextView) itemView.findViewById(R.id.recommend_company_item_score_tv);
            background = (ImageView) itemView.findViewById(R.id.recommend_company_item_bg_iv);
            appList = (RecyclerView) itemView.findViewById(R.id.recommend_company_item_apps_layout);
            layout = (RelativeLayout) itemView.findViewById(R.id.recommend_company_item_layout);
            // Set once per holder rather than per bind, because the manager stays with the nested
            // RecyclerView while only its adapter changes.
            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            appList.setLayoutManager(manager);
        }
    }

    public interface CompanyListener {
        void onCompanyClick(int position);
    }

    public List<AppInfo3> getItems() {
        return items;
    }

    public void setItems(List<AppInfo3> items) {
        this.items = items;
    }

    /**
     * The three frame drawables that bindCompanyItem picks from at random.
     */
    private int[] drawableIds = {R.drawable.img_changshang1, R.drawable.img_changshang2, R.drawable.img_changshang3};
    private Random random = new Random();

    public CompanyViewHolder createCompanyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_item_company, parent, false);
        CompanyViewHolder viewHolder = new CompanyViewHolder(view);
        return viewHolder;
    }

    public void bindCompanyItem(CompanyViewHolder holder, int position) {
        final AppInfo3 appInfo3 = items.get(position);
        // The score is concatenated with a fixed one-character suffix, so 8.5 becomes 8.5 followed
        // by that suffix.
        holder.score.setText(appInfo3.getCommentScore() + "分");
        // asBitmap loads the thumb as a still bitmap into the background view.
        Glide.with(context)
                .load(appInfo3.getThumb())
                .asBitmap()
                .into(holder.background);
        // A new adapter on each bind ties the nested list to this record's games, while the
        // holder's layout manager stays in place.
        CompanyGamesAdapter adapter = new CompanyGamesAdapter(appInfo3.getAppInfos(), context);
        holder.appList.setAdapter(adapter);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The opened activity receives only the company id.
                bundle.putString("companyId", appInfo3.getId());
                AppNavigator.startActivityWithBundle(context, CompanyContentPagerActivity.class, bundle);
            }
        });
        // nextInt(3) yields 0 to 2, so each bind, including a rebind of a recycled row, may pick a
        // different frame than before.
        ViewUtil.setBackgroundResource(holder.layout, drawableIds[random.nextInt(drawableIds.length)]);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
