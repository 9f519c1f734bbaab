/*
 * Shows an app's screenshot urls as RecyclerView rows on a detail page, one row per url. Every row
 * uses the landscape layout when the app's thwartwise value is "1" and the portrait layout
 * otherwise. When the app has a video (youxishiping non-empty), row 0 shows the video cover in
 * place of the first url and reveals an overlay, and a tap on it opens showVideoPopup. Taps on
 * other rows open ListViewUtil.showImages at that index. showVideoPopup dims the host Activity
 * window and plays the video in a PopupWindow held in the popupWindow field; dismissing the popup
 * undoes the dimming and releases the players.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.vc.play.mylibrary.JCVideoPlayer;
import com.vc.play.mylibrary.JCVideoPlayerStandard;
import com.vc.play.mylibrary.VideoConfig;

import java.util.List;

public class ContentImgAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> imageUrls;
    private LayoutInflater inflater;
    private AppInfo app;
    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder and onBindViewHolder switch
     * on the same values to pick the layout and the holder cast.
     */
    private final int TYPE_IMAGE = 0;//图片
    private final int TYPE_VIDEO = 1;//视频
    private final int TYPE_HORIZONTAL_IMAGE = 2;//横屏
    /**
     * The popup most recently built by showVideoPopup; each call replaces it with a new one.
     */
    PopupWindow popupWindow;

    public ContentImgAdapter(Context context, List<String> urls, AppInfo app) {
        this.context = context;
        this.imageUrls = urls;
        this.app = app;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Inflates against parent with attachToRoot false, so the layout's own size parameters
        // apply while the RecyclerView adds the view itself.
        switch (viewType) {
            case TYPE_IMAGE://竖屏图片
                View view = inflater.inflate(R.layout.content_detail_img_item, parent, false);
                viewHolder = new ContentImgAdapter.ImageViewHolder(view);
                break;
            case TYPE_VIDEO://视频
                view = inflater.inflate(R.layout.content_detail_video_item, parent, false);
                viewHolder = new ContentImgAdapter.VideoViewHolder(view);
                break;
            case TYPE_HORIZONTAL_IMAGE://横屏
                view = inflater.inflate(R.layout.content_detail_img_hori_item, parent, false);
                viewHolder = new ContentImgAdapter.HorizontalImageViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switches on getItemViewType again so that each cast matches the holder type
        // onCreateViewHolder created for this position.
        switch (getItemViewType(position)) {
            case TYPE_IMAGE:
                final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                ImageView image = imageViewHolder.image;
                ImageView backgroundImage = imageViewHolder.backgroundImage;


                // Row 0 with a video shows the cover from getPic_shiping plus the overlay; without
                // a video it shows url 0 like any other row. Example: with a video and three urls,
                // rows 0, 1 and 2 show the cover, url 1 and url 2, so url 0 is not displayed.
                if (position == 0) {
                    if (ValidationUtils.isNotEmptyValue(app.getYouxishiping())) {
                        LogUtil.log("url", app.getPic_shiping() + " pos" + position);
                        Glide.with(context).load(app.getPic_shiping()).asBitmap().priority(Priority.HIGH).into(image);
                        backgroundImage.setVisibility(View.VISIBLE);
                    } else {
                        Glide.with(context).load(imageUrls.get(position)).asBitmap().priority(Priority.HIGH).into(image);
                        backgroundImage.setVisibility(View.GONE);
                    }
                } else {
                    // The overlay is hidden explicitly because a recycled holder may still have it
                    // visible from row 0.
                    backgroundImage.setVisibility(View.GONE);
                    Glide.with(context).load(imageUrls.get(position)).asBitmap().priority(Priority.HIGH).into(image);
                }

                // Uses the position captured at bind. The same video test decides whether row 0
                // opens the popup with code 0 or the image viewer, which gets the full url list
                // and the tapped index.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0){
                            if (ValidationUtils.isNotEmptyValue(app.getYouxishiping())) {
                                showVideoPopup(context, app.getYouxishiping(), 0);

                            } else {
                                ListViewUtil.showImages(context, position, imageUrls);
                            }
                        }
                        else {
                            ListViewUtil.showImages(context, position, imageUrls);
                        }
                    }
                });
                break;
            case TYPE_VIDEO:
                final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

                videoViewHolder.videoPlayer.setUp(app.getYouxishiping(), 0, "");
                if (ValidationUtils.isNotEmptyValue(app.getThwartwise()))
                if ("1".equals(app.getThwartwise())) {//横屏

                    ViewGroup.LayoutParams para;
                    para = videoViewHolder.videoPlayer.getLayoutParams();
                    para.height = FileSizeUtils.dip2px(context, 162);

                    para.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoViewHolder.videoPlayer.setLayoutParams(para);
                }else {
                    ViewGroup.LayoutParams para;
                    para = videoViewHolder.videoPlayer.getLayoutParams();
                    para.height = FileSizeUtils.dip2px(context, 800);

                    para.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoViewHolder.videoPlayer.setLayoutParams(para);
                }
                //加载封面
                Glide.with(context).load(app.getPic_shiping()).asBitmap().priority(Priority.HIGH).into(videoViewHolder.videoPlayer.thumbImageView);

                videoViewHolder.videoPlayer.setIOnClickStarListener(new JCVideoPlayer.IOnClickStarListener() {
                    @Override
                    public void onStartClick(int code) {
                        showVideoPopup(context, app.getYouxishiping(), code);
                    }

                    @Override
                    public void onClose() {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });

                break;
            // Applies the same rules as the portrait case to the landscape layout's image and
            // overlay.
            case TYPE_HORIZONTAL_IMAGE:
                HorizontalImageViewHolder horizontalImageViewHolder = (HorizontalImageViewHolder) holder;
                ImageView hImage = horizontalImageViewHolder.image;
                ImageView hBackgroundImage = horizontalImageViewHolder.backgroundImage;
                if (position == 0) {
                    if (ValidationUtils.isNotEmptyValue(app.getYouxishiping())) {
                        Glide.with(context).load(app.getPic_shiping()).asBitmap().priority(Priority.HIGH).into(hImage);
                        hBackgroundImage.setVisibility(View.VISIBLE);
                    } else {
                        Glide.with(context).load(imageUrls.get(position)).asBitmap().priority(Priority.HIGH).into(hImage);
                        hBackgroundImage.setVisibility(View.GONE);
                    }
                } else {
                    hBackgroundImage.setVisibility(View.GONE);
                    Glide.with(context).load(imageUrls.get(position)).asBitmap().priority(Priority.HIGH).into(hImage);
                }

                hImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==0){
                            if (ValidationUtils.isNotEmptyValue(app.getYouxishiping())) {
                                showVideoPopup(context, app.getYouxishiping(), 0);

                            } else {
                                ListViewUtil.showImages(context, position, imageUrls);
                            }
                        }
                        else {
                            ListViewUtil.showImages(context, position, imageUrls);
                        }
                    }
                });
                break;
        }

    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView backgroundImage;

        public ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.content_detail_item_img);
            backgroundImage = (ImageView) view.findViewById(R.id.content_detail_item_img_bg_iv);
        }
    }

    class HorizontalImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView backgroundImage;

        public HorizontalImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.content_detail_item_hori_img);
            backgroundImage = (ImageView) view.findViewById(R.id.content_detail_item_img_horibg_iv);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private JCVideoPlayerStandard videoPlayer;

        public VideoViewHolder(View view) {
            super(view);

            videoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.content_video_item_videoplayer);

        }
    }

    private void playVideo(VideoViewHolder viewHolder, String url, int code) {
        if (ValidationUtils.isNotEmptyValue(url)) {

            VideoConfig.currentUrl = url;

            viewHolder.videoPlayer.setUrl(url);
            if (JCVideoPlayer.isPrepared) {
                viewHolder.videoPlayer.startPlay();
            } else {
                if (code == 0 || code == 7) {
                    viewHolder.videoPlayer.prepareVideo();
                    viewHolder.videoPlayer.setPlayMode(code == 7 ? 1 : 0);
                } else if (code == 6) {
                    viewHolder.videoPlayer.setPlayMode(2);
                    viewHolder.videoPlayer.prepareVideo();
                } else if (code == 888) {
                    viewHolder.videoPlayer.startPlay();
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // The row count equals the url count, so the constructor's list must be non-null. A video
        // does not change the count, because the cover takes row 0's place.
        return imageUrls.size();
    }

    /**
     * Position plays no part in the result. Both branches return TYPE_HORIZONTAL_IMAGE only for
     * the exact string "1" and TYPE_IMAGE for null, empty or any other value, so all rows share
     * one type. Example: "1" gives 2 and "0" gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            if (ValidationUtils.isNotEmptyValue(app.getThwartwise())) {
                if ("1".equals(app.getThwartwise())) {
                    return TYPE_HORIZONTAL_IMAGE;
                } else {
                    return TYPE_IMAGE;
                }
            } else {
                return TYPE_IMAGE;
            }

        } else {
            if (ValidationUtils.isNotEmptyValue(app.getThwartwise())) {
                if ("1".equals(app.getThwartwise())) {
                    return TYPE_HORIZONTAL_IMAGE;
                } else {
                    return TYPE_IMAGE;
                }
            } else {
                return TYPE_IMAGE;
            }
        }


    }

    /**
     * Builds a new focusable PopupWindow, full width and as tall as its content, centred over the
     * Activity's decor view, and starts the video in it. url is what gets played; code picks how
     * playback begins.
     */
    public void showVideoPopup(final Context context, String url, int code) {

        View view = LayoutInflater.from(context).inflate(R.layout.show_video_layout, null);
        final WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
        // Dims the whole Activity window to half opacity while the popup is up; the dismiss
        // listener below sets it back to 1.0.
        wl.alpha = 0.5f;
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        ((Activity) context).getWindow().setAttributes(wl);
        // Outside touches dismiss the popup. PopupWindow handles that through its background, so
        // an empty BitmapDrawable is set as well.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        JCVideoPlayerStandard jcVideoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.show_video_layout);

        // The player is first set up with the app's video, then switched to url when url is
        // non-empty. An empty url leaves the player set up but not started.
        jcVideoPlayer.setUp(app.getYouxishiping(), 0, "");
        jcVideoPlayer.setisShow(false);
        if (ValidationUtils.isNotEmptyValue(url)) {
            // Records the url in a static field of the player library, so the value is shared
            // beyond this popup.
            VideoConfig.currentUrl = url;
            jcVideoPlayer.setUrl(url);
            // isPrepared is a class-wide flag; when it is set, playback starts at once whatever
            // the code. Otherwise codes 0 and 7 prepare the video and then set play mode 0 or 1,
            // code 6 sets mode 2 before preparing, 888 starts directly, and any other code does
            // nothing. Example: code 7 calls prepareVideo, then setPlayMode(1).
            if (JCVideoPlayer.isPrepared) {
                jcVideoPlayer.startPlay();
            } else {
                if (code == 0 || code == 7) {
                    jcVideoPlayer.prepareVideo();
                    jcVideoPlayer.setPlayMode(code == 7 ? 1 : 0);
                } else if (code == 6) {
                    jcVideoPlayer.setPlayMode(2);
                    jcVideoPlayer.prepareVideo();
                } else if (code == 888) {
                    jcVideoPlayer.startPlay();
                }
            }

        }


        // Runs on every dismissal, including outside touches. It restores full opacity and stops
        // all players through the static releaseAllVideos.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
                wl.alpha = 1.0f;
                ((Activity) context).getWindow().setAttributes(wl);
                JCVideoPlayer.releaseAllVideos();
            }
        });

    }
}
