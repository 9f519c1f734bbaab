/*
 * Feeds a list that holds two kinds of items. Video items get a player, a like button, a count and
 * a share icon. Recommend items are bound through the holder package's VideoHolder to the first
 * entry of their position data. getItemViewType picks the kind by whether the item has video info,
 * and getView reuses a row only when its tag holds the matching holder. Starting a video fetches
 * its play URL in a VideoUrlTask, which applies the URL only if the player still shows the same
 * video. Likes go to the server through markPraised, and shares go to an optional ShareListener.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.VideoRecommendBean;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.PraiseView;
import com.norrifen.modifysbapp.view.SparkButton;
import com.vc.play.mylibrary.JCVideoPlayer;
import com.vc.play.mylibrary.JCVideoPlayerStandard;
import com.vc.play.mylibrary.PlayerConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VideoAdapter extends BaseAdapter{
    private Activity activity ;
    private List<VideoRecommendBean> videos ;
    private ShareListener shareListener;

    private LayoutInflater inflater;

    private final int TYPE_VIDEO = 0 ;
    private final int TYPE_RECOMMEND = 1 ;
    /**
     * Holds the last computed type; getItemViewType overwrites it for each position it is asked
     * about.
     */
    int viewType = -1 ;


    public ShareListener getClickListener() {
        return shareListener;
    }

    public void setClickListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public VideoAdapter(Activity activity, List<VideoRecommendBean> videos) {
        this.activity = activity ;
        this.videos = videos;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Appends at the end, so positions captured by the listeners of existing rows keep pointing at
     * the same items.
     */
    public  void addVideos(List<VideoRecommendBean> data){
        videos.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int i) {
        return getVideo(i);
    }

    public VideoRecommendBean getVideo(int i){
        return videos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Any non-empty video info makes a video row; otherwise the item is treated as a
            // recommend item and must carry recommend data.
            if(ValidationUtils.isNotEmptyValue(videos.get(position).getVideoInfo())){
                viewType = TYPE_VIDEO ;
            }else{
                viewType = TYPE_RECOMMEND ;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two types 0 and 1, which ListView uses to recycle each kind separately.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView ;

        // A recycled video row's player is reset first, whether the row is then rebound as a video
        // or replaced by a recommend row.
        if (view != null && view.getTag() != null && view.getTag() instanceof PlayerHolder) {
            ((PlayerHolder) view.getTag()).player.reset();
        }

        switch (getItemViewType(position)){
            case TYPE_VIDEO :
                PlayerHolder holder = null;
                // A recycled view is reused only when its tag is a PlayerHolder; otherwise a fresh
                // video row is inflated.
                if (view != null && view.getTag() != null
                        && view.getTag() instanceof PlayerHolder) {
                    holder = (PlayerHolder) view.getTag();
                }else{
                    holder = new PlayerHolder();
                    view = inflater.inflate(R.layout.video_type1_item_layout, null);
                    holder.player = (JCVideoPlayerStandard) view.findViewById(R.id.video_item_videoplayer);
                    holder.praiseView = (PraiseView) view.findViewById(R.id.video_item_type1_praiseview) ;
                    holder.sparkButton = (SparkButton) view.findViewById(R.id.video_item_type1_sparkbtn) ;
                    holder.count = (TextView) view.findViewById(R.id.video_item_type1_num_tv) ;
                    holder.time = (TextView) view.findViewById(R.id.video_item_type1_time_tv) ;
                    holder.title = (TextView) view.findViewById(R.id.video_item_type1_name_tv) ;
                    holder.shareIcon = (ImageView) view.findViewById(R.id.video_item_type1_share_iv);
                    view.setTag(holder);
                }

                Glide.with(activity).load(videos.get(position).getVideoInfo().getThumb()).asBitmap().into(holder.player.thumbImageView);
                // VideoUrlTask compares this pp_id tag with the request's pp_id when the URL
                // arrives.
                holder.player.setTag(videos.get(position).getVideoInfo().getPp_id());
                // The player is set up with the thumbnail address, and the real play URL is
                // fetched only when playback starts.
                holder.player.setUp( videos.get(position).getVideoInfo().getThumb()
                        , 1, "");

                final PlayerHolder finalHolder = holder;
                holder.player.setIOnClickStarListener(new JCVideoPlayer.OnStartClickListener() {
                    @Override
                    public void onStartClick(int i) {

                        // The player's start code is passed through so applyUrl can choose how to
                        // start; the request carries pp_id, t and k in that order.
                        new VideoUrlTask(finalHolder.player, i).execute(videos.get(position).getVideoInfo().getPp_id()
                                , videos.get(position).getVideoInfo().getT(), videos.get(position).getVideoInfo().getK());
                    }

                    @Override
                    public void onDirectStart() {

                        // A direct start uses code 888, which applyUrl answers with startDirectly.
                        new VideoUrlTask(finalHolder.player, 888).execute(videos.get(position).getVideoInfo().getPp_id()
                                , videos.get(position).getVideoInfo().getT(), videos.get(position).getVideoInfo().getK());
                    }
                });

                // Liked items hide the spark button. Other items keep it INVISIBLE, so it stays
                // laid out and a tap can show and animate it in place.
                holder.sparkButton.setVisibility(View.VISIBLE);
                if(videos.get(position).getVideoInfo().isClick()){
                    holder.praiseView.setChecked(true);
                    holder.sparkButton.setVisibility(View.GONE);

                }else{
                    holder.praiseView.setChecked(false);
                    holder.sparkButton.setVisibility(View.INVISIBLE);
                }

                holder.praiseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A tap on an item already marked clicked does nothing. It is marked at the
                        // tap, so a second tap before the reply sends no second like.
                        if(!videos.get(position).getVideoInfo().isClick()){
                            videos.get(position).getVideoInfo().setClick(true);
                            finalHolder.sparkButton.setVisibility(View.VISIBLE);
                            finalHolder.sparkButton.playAnimation();
                            markPraised(videos.get(position).getVideoInfo().getId(), position, finalHolder);
                        }

                    }
                });
                
                // Does nothing unless a ShareListener has been set.
                holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(shareListener != null){
                            shareListener.onShare(videos.get(position).getVideoInfo().getTitle(),
                                    videos.get(position).getVideoInfo().getThumb(),
                                    videos.get(position).getVideoInfo().getMurl());
                        }
                    }
                });
                
                holder.time.setText(videos.get(position).getVideoInfo().getInputtime());
                holder.count.setText(videos.get(position).getVideoInfo().getGoods());
                holder.title.setText(videos.get(position).getVideoInfo().getTitle());

                break;
            case TYPE_RECOMMEND :
                com.norrifen.modifysbapp.adapter.holder.VideoHolder videoHolder = null ;
                if (view != null && view.getTag() != null
                        && view.getTag() instanceof com.norrifen.modifysbapp.adapter.holder.VideoHolder) {
                    videoHolder = (com.norrifen.modifysbapp.adapter.holder.VideoHolder) view.getTag();
                }else{
                    view = LayoutInflater.from(activity).inflate(R.layout.video_type2_item_layout, null) ;
                    videoHolder = new com.norrifen.modifysbapp.adapter.holder.VideoHolder(activity, view) ;
                    view.setTag(videoHolder);
                }

                // Only the first entry of position_datas is shown, so that list must not be empty.
                videoHolder.bind(videos.get(position).getRecommendBean().getPosition_datas().get(0), activity);
                break;
        }
        return view;
    }


    /**
     * On a reply with error 0, the item is marked clicked and the shown count goes up by one, e.g.
     * goods "12" shows "13". The stored goods string stays unchanged. goods must parse as an
     * integer. A refused or failed like unmarks the item, so it can be liked again.
     */
    private void markPraised(String pp_id,final int position, final PlayerHolder holder){

        // The value sent as "id" is whatever the praise listener passes in, which is the video
        // info's id.
        Map<String, Object> params = new HashMap<>();
        params.put("id", pp_id);
        HttpUtil.sendRequest(AppConstants.videoDigPath, params, new LoadErrorCallback<String>() {
            @Override
            public void onSuccess(String result) {

                JSONObject jsonObject = JSON.parseObject(result);
                if(jsonObject.getIntValue("error") == 0){
                    holder.praiseView.animatePraise();
                    holder.praiseView.setChecked(true);
                    videos.get(position).getVideoInfo().setClick(true);
                    String goods = videos.get(position).getVideoInfo().getGoods();
                    holder.count.setText((Integer.valueOf(goods) + 1)+ "");
                } else {
                    videos.get(position).getVideoInfo().setClick(false);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                videos.get(position).getVideoInfo().setClick(false);
            }
        });

    }

    /**
     * Caches the child views of a video row; getView treats a view as a reusable video row only
     * when this holder is in its tag.
     */
    class PlayerHolder{
        JCVideoPlayerStandard player ;
        PraiseView praiseView ;
        SparkButton sparkButton ;
        TextView title ;
        TextView count ;
        TextView time ;
        ImageView shareIcon;
    }

    /**
     * Runs in two stages: fetchUrl on a background thread, then applyUrl with its result on the
     * main thread.
     */
    public class VideoUrlTask extends AsyncTask<String, Integer, String> {

        private JCVideoPlayerStandard player ;
        int position ;
        /**
         * Set by fetchUrl from the first parameter and compared with the player's tag in applyUrl.
         */
        private String ppId ;

        public VideoUrlTask(JCVideoPlayerStandard player, int position) {
            this.player = player ;
            this.position = position ;
        }

        @Override
        protected String doInBackground(String... strings) {

            return fetchUrl(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            applyUrl(s);
        }

        protected String fetchUrl(String... params){
            // params must hold pp_id, t and k in that order, as the start listeners pass them.
            ppId = params[0];
            String url = HttpUtil.getVideoUrl(params[0], params[1], params[2]);
            return url;
        }

        // position is the start code from the player's listener; 888 marks a direct start
        protected void applyUrl(String url){
            // A null or empty URL leaves the player unchanged, and so does a player that was bound
            // to another video (its tag holds that video's pp_id) while the URL was fetched.
            if(ValidationUtils.isNotEmptyValue(url) && Objects.equals(ppId, player.getTag())){
                // PlayerConfig.currentUrl is a shared static, so it holds the most recently
                // applied URL across all rows.
                PlayerConfig.currentUrl = url ;
                player.setUrl(url);
                // When autoPlay is set, every code starts directly. Otherwise, 0 and 7 start the
                // video and then set screen mode 0 or 1, 6 sets mode 2 before starting, 888 starts
                // directly, and any other code only sets the URL. For example, code 7 runs
                // startVideo and then setScreenMode(1).
                if(JCVideoPlayer.autoPlay){
                    player.startDirectly();
                }else if( position == 0
                        || position == 7){
                    player.startVideo();
                    player.setScreenMode(position == 7 ? 1 : 0);
                }else if(position == 6){
                    player.setScreenMode(2);
                    player.startVideo();
                }else if(position == 888){
                    player.startDirectly();
                }
            }
        }
    }

    /**
     * Receives a video's title, thumbnail and murl when its share icon is tapped.
     */
    public interface ShareListener{
        void onShare(String title, String thumb, String murl);
    }

}
