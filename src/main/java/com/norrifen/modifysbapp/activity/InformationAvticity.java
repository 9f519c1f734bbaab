/*
 * Shows a news article with a linked app. onCreate reads the "newsId" extra, initViews wires the
 * views and the WebView, and loadNews fetches the article over HTTP. On success it loads the
 * returned page URL and fills the app download card through showAppInfo. That response also fills
 * shareTitle, iconUrl, briefContent and mobileUrl, which shareTo later reads, so a share made
 * before the response arrives uses null values. Links tapped in the page go to an image viewer or
 * a separate web-view screen. A successful share calls rewardShare, which posts the app id and
 * stored uid and toasts any coin amount returned.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.download.horizontalgrid.DownButtonH;
import com.norrifen.download.horizontalgrid.DownloadHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 资讯详情页
 */
public class InformationAvticity extends BaseActivity
  implements View.OnClickListener
{
  /**
   * Sent as "id" in loadNews; null if the launching intent has no "newsId" extra.
   */
  private String newsId;
  /**
   * Parsed from the response's data.app object; stays null if parsing fails, and showAppInfo's
   * catch then absorbs the resulting exception.
   */
  private AppInfo appInfo;
  private WebView webView;
  private RelativeLayout appLayout;
  private ImageView gameIcon;
  private ImageView shareImageView;
  private TextView gameTitle;
  private TextView gameDownloads;
  private TextView gameSize;
  private TextView backShareView;
  private TextView shareQqView;
  private RelativeLayout titleBackLayout;
  private TextView titleBackText;
  private DownButtonH downButton;
  private TextView shareWeixinView;
  private TextView shareQqZoneView;
  private TextView shareWeixinZoneView;
  /**
   * Built on the first tap of the share icon and reused afterwards; the dialog's buttons and
   * shareListener.onResult dismiss it.
   */
  private Dialog shareDialog;
  /**
   * Inflated once in initViews so its buttons get listeners before any Dialog exists.
   */
  private View shareDialogView;
  private LoadDataErrorLayout loadErrorLayout;
  /**
   * Platform constants handed to shareTo by the dialog buttons in onClick.
   */
  SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ;
  SHARE_MEDIA weixinMedia = SHARE_MEDIA.WEIXIN;
  SHARE_MEDIA qzoneMedia = SHARE_MEDIA.QZONE;
  SHARE_MEDIA weixinCircleMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
  private String shareTitle;//分享的标题
  private String iconUrl;//app图标
  private String briefContent;//分享的内容
  private String mobileUrl;//发送的路径
  /**
   * Also the success gate in loadNews: it stays null when the response lacks it or parsing throws
   * before it is set.
   */
  private String url;//H5页面地址


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_information);
    // Read before loadNews because loadNews sends it as the request id.
    newsId = getIntent().getStringExtra("newsId");
    initViews();
    loadNews();
  }
  /**
   * Passes every result, including request code 1 from MyWebViewActivity, to UMShareAPI as well as
   * the superclass.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    Log.d("result", "onActivityResult");
  }

  @Override
  public void initViews() {

    loadErrorLayout = ViewUtil.findActivityView(this, R.id.load_data_error_layout);
    webView = ViewUtil.findActivityView(this, R.id.webView);
    appLayout = ViewUtil.findActivityView(this, R.id.app_rl);
    titleBackLayout = ViewUtil.findActivityView(this,R.id.title_layout_back);
    shareImageView = ViewUtil.findActivityView(this,R.id.title_layout_share_iv);
    titleBackText = ViewUtil.findActivityView(this,R.id.title_layout_backtv);
    shareDialogView = ViewUtil.inflateLayout(this, R.layout.share_dialog);
    shareQqView = ViewUtil.findChildView(shareDialogView , R.id.share_to_qq);
    shareWeixinView = ViewUtil.findChildView(shareDialogView , R.id.share_to_weixin);
    shareQqZoneView = ViewUtil.findChildView(shareDialogView , R.id.share_to_qq_zone);
    shareWeixinZoneView = ViewUtil.findChildView(shareDialogView , R.id.share_to_weixin_zone);
    backShareView =  ViewUtil.findChildView(shareDialogView , R.id.tv_back_share);

    shareImageView.setVisibility(View.VISIBLE);
    //初始化下载按钮
    gameIcon = ViewUtil.findActivityView(this, R.id.game_icon);
    gameTitle = ViewUtil.findActivityView(this, R.id.game_title);
    gameDownloads = ViewUtil.findActivityView(this, R.id.game_downtimes);
    gameSize = ViewUtil.findActivityView(this, R.id.game_size);
    downButton = ViewUtil.findActivityView(this, R.id.down_app);
    shareQqView.setOnClickListener(this);
    shareWeixinView.setOnClickListener(this);
    shareQqZoneView.setOnClickListener(this);
    shareWeixinZoneView.setOnClickListener(this);
    backShareView.setOnClickListener(this);
    titleBackLayout.setOnClickListener(this);
    shareImageView.setOnClickListener(this);
    // JavaScript and file access are turned on for the loaded H5 page.
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setAllowFileAccess(true);
    //打开网页图片
    webSettings.setBlockNetworkImage(false);
    // 按链接后缀拦截处理
    webView.setWebViewClient(new WebViewClient() {
      // Returning true on every path means the WebView never navigates by itself; each link is
      // consumed. The suffix is the text after the last dot, so "a/b.jpg" gives "jpg". A URL with
      // no dot gives the whole URL, and "x.jpg?w=1" gives "jpg?w=1"; neither matches any branch.
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        List<String> list = new ArrayList<>();
        String postfix = url.substring(url.lastIndexOf(".")+1);
        if(("apk").equals(postfix)){

        }else if(("jpg").equals(postfix)){
          // The image viewer gets a one-item list and index 0; ArrayList satisfies the
          // Serializable cast.
          list.add(url);
          Intent intent = new Intent(InformationAvticity.this, ImgScannActivity.class);
          intent.putExtra("imageUrls", (Serializable) list);
          intent.putExtra("imageIndex",0);
          startActivity(intent);

        }else if(("html").equals(postfix)){
          Intent intent = new Intent(InformationAvticity.this, MyWebViewActivity.class);
          Bundle bu = new Bundle();
          bu.putString("url",url);
          intent.putExtras(bu);
          // Request code 1; the result returns through onActivityResult.
          startActivityForResult(intent,1);
        }
        return true;
      }
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }
    });
    // The indicator stays until a loadNews callback hides it: on success, on a missing url, or on
    // a network error.
    loadErrorLayout.showLoading();
  }
  @Override
  public void loadData() {
  }
  /**
   * Posts {"id": newsId} to the news detail endpoint. Fields are assigned in order, so if parsing
   * fails at the app object, url is already set. In that case the page still loads and showAppInfo
   * meets a null appInfo.
   */
  private void loadNews() {
    Map<String,Object> map = new HashMap<>();
    map.put("id",newsId);
    HttpUtils.request(AppConstants.newsSeePath, map, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
           try {
             JSONObject jsons = JSONObject.parseObject(result);
             JSONObject data = jsons.getJSONObject("data");
             shareTitle = data.getString("title");
             iconUrl = data.getString("icon");
             briefContent =  data.getString("briefContent");
             mobileUrl = data.getString("murl");
             url = data.getString("url");
             JSONObject appObject = data.getJSONObject("app");
             appInfo = JSONObject.parseObject(appObject.toString(), AppInfo.class);
           }catch (Exception e){
             e.printStackTrace();
           }
        // Testing url covers both a thrown parse error and a response without url.
        if (url == null) {
          loadErrorLayout.hideLoading();
          ToastUtils.showToast(getApplicationContext(), "加载失败");
          return;
        }
        //开始加载H5页面，和显示app
        webView.loadUrl(url);
        loadErrorLayout.hideLoading();
        showAppInfo();
      }
      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        loadErrorLayout.hideLoading();
        ToastUtils.showToast(getApplicationContext(), "加载失败");
      }
      @Override
      public void onCancelled(Callback.CancelledException cex) {
      }
      @Override
      public void onFinished() {
      }
    });
  }

  /**
   * The card shows only when the "check" preference is false and the app has a non-empty download
   * URL; an empty download URL hides it whatever the flag says. The count line shows the comment
   * total when pojie is "1", otherwise the formatted download count. An exception is printed and
   * leaves the card as far as it was set.
   */
  private void showAppInfo() {
       try {
         if (PrefsUtils.getBoolean("check")) {
           this.appLayout.setVisibility(View.GONE);
         } else {
           this.appLayout.setVisibility(View.VISIBLE);
         }
         if (ValidationUtils.isEmptyValue(appInfo.getDownUrl())) {
           this.appLayout.setVisibility(View.GONE);
           return;
         } else {
           Glide
             .with(x.app())
              .load(appInfo.getIcon()).placeholder(R.drawable.gray_bg)        //占位图
              .error(R.drawable.gray_bg).diskCacheStrategy(DiskCacheStrategy.SOURCE) //缓存源
              .crossFade() //渐变动画
              .into(gameIcon);
         }
         this.gameTitle.setText(appInfo.getTitle());
         if ("1".equals(appInfo.getPojie())) {
            ViewUtil.setFormattedText(this.gameDownloads, R.string.vqs_general_item_comment, appInfo.getCommentTotal());
         } else {
            ViewUtil.setFormattedText(this.gameDownloads, R.string.vqs_general_item_download, FileSizeUtils.formatCount(Long.valueOf(appInfo.getDownSize()).longValue()));
         }
         this.gameSize.setText("  大小:" + appInfo.getShowFileSize());
         // A new binder per load ties the download button to this app.
         new DownloadBinder(this.downButton, appInfo).bindDownload();
       }catch (Exception e){
          e.printStackTrace();
       }
    }

  /**
   * 绑定下载
   */
  public class DownloadBinder extends DownloadHolder {
    private AppInfo appInfo2;
    private DownButtonH downButton;
    public DownloadBinder(DownButtonH downButton, AppInfo appInfo2) {
      this.downButton = downButton;
      this.appInfo2 = appInfo2;
    }
    /**
     * DownloadHolder.bind runs before setOnClick; both get the same app and button.
     */
    public void bindDownload() {
      bind(InformationAvticity.this, appInfo2, downButton);
      downButton.setOnClick(appInfo2, this, InformationAvticity.this);
    }

  }

  /**
   * Only a successful result acts: it closes the dialog and requests the reward. Start, error and
   * cancel leave the dialog open.
   */
  private UMShareListener shareListener = new UMShareListener() {
    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }
    @Override
    public void onResult(SHARE_MEDIA share_media) {
      shareDialog.dismiss();
      rewardShare();
    }
    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
    }
    @Override
    public void onCancel(SHARE_MEDIA share_media) {
    }
  };

  /**
   * 分享后奖励
   */
  private void rewardShare(){
     // Sends the linked app's id and the stored uid. A toast appears only when error is "0": an
     // amount of "5" gives "分享成功金币+5", and an empty or "0" amount gives "分享成功". Other error values
     // and network failures show nothing.
     Map<String,Object> map = new HashMap<>();
     map.put("id",appInfo.getAppID());
     map.put("userid",PrefsUtils.getString("uid"));
     HttpUtils.request(AppConstants.discoverSharePath, map, new Callback.CommonCallback<String>() {
       @Override
       public void onSuccess(String result) {
         try {
           JSONObject obj = JSONObject.parseObject(result);
           String error = obj.getString("error");
           if(("0").equals(error)){
             String amount = obj.getString("amount");
             if(ValidationUtils.isNotEmptyValue(amount) && ! "0".equals(amount)){
               ToastUtils.showToast(getApplicationContext(),"分享成功金币+"+amount);
             }else{
               ToastUtils.showToast(getApplicationContext(),"分享成功");
             }
           }
         }catch (Exception e){
           e.printStackTrace();
         }

       }
       @Override
       public void onError(Throwable ex, boolean isOnCallback) {
       }
       @Override
       public void onCancelled(Callback.CancelledException cex) {
       }
       @Override
       public void onFinished() {
       }
     });
  }

  /**
   * Shares a web link: the target is mobileUrl, the thumbnail is iconUrl, and title and
   * description come from the news response. shareListener receives the result, and any exception
   * while building is printed.
   */
  private void shareTo(SHARE_MEDIA type){
    try {
      ShareAction shareAction = new ShareAction(this);
      shareAction.setPlatform(type);
      UMWeb  web = new UMWeb(mobileUrl); //url
      UMImage thumb =  new UMImage(this, iconUrl);
      web.setThumb(thumb);
      web.setTitle(shareTitle);//标题
      web.setDescription(briefContent);//描述
      shareAction.withMedia(web);
      shareAction.setCallback(shareListener);
      shareAction.share();
    }catch (Exception e){
      e.printStackTrace();
    }
  }
  /**
   * True until the first share tap builds the dialog.
   */
  private boolean firstShareClick = true;
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.title_layout_back:
        finish();
        break;
      case R.id.tv_back_share: //分享弹出窗的取消事件
        shareDialog.dismiss();
        break;
      case R.id.share_to_qq: //分享到qq好友
        shareTo(qqMedia);
        break;
      case R.id.share_to_weixin: //分享到微信好友
        shareTo(weixinMedia);
        break;
      case R.id.share_to_weixin_zone: //分享微信朋友圈
        shareTo(weixinCircleMedia);
        break;
      case R.id.share_to_qq_zone: //分享到qqzone
        shareTo(qzoneMedia);
        break;
      case R.id.title_layout_share_iv: //分享弹出窗的弹出事件
          // Later taps dismiss the dialog if it is showing and then show it again, so a tap always
          // leaves it open.
          if (firstShareClick) {
            shareDialog = DialogUtils.showDialog(this,shareDialogView, 85,
              Gravity.CENTER, false);
            firstShareClick = false;
          } else {
            if (shareDialog.isShowing()) {
              shareDialog.dismiss();
            }
            shareDialog.show();
          }
        break;
      default:
        break;
    }
  }
}
