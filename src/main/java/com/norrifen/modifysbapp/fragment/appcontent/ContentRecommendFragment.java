/*
 * Shows the recommendation tab of an app detail screen: a list of other apps, with a header list
 * of grouped related games. onActivityCreated restores the AppInfo saved under key "app" and
 * builds the views. It then picks the list source from the every_one_down flag: the app server's
 * all-download list, or WDJmanager ads. When the app has an ID but no apkid, it also loads the
 * grouped sections. On success, each loader replaces the shared list adapter and item click
 * handler. A click on another app finishes the host activity and hands that AppInfo to
 * AppNavigator.
 */
package com.norrifen.modifysbapp.fragment.appcontent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.RRecommendItemThreeAdapter;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.adapter.RelatedAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppGroup;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.AppBean;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tencent.assistant.supersdk.APISDK;
import com.tencent.assistant.supersdk.DataCallback;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;

public class ContentRecommendFragment extends Fragment implements View.OnClickListener,
    LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
  private View rootView;
  private RefreshListview refreshList;
  private LoadDataErrorLayout errorLayout;
  private View headerView;
  private RecyclerView sameGameRecycler;
  private TextView sameGameTitle;
  private ListView sectionList;
  String title;
  boolean autoLoad = true;
  /**
   * Cleared and refilled on each non-empty server response, then stripped of the current app's
   * entries before it backs a new adapter.
   */
  private List<AppInfo> recommendList = new ArrayList<>();
  /**
   * The list returned by AppListUtils.takeFirstFour for the loadGuessLike result. It is appended
   * to the server list only if it is already filled when loadRecommendList's response arrives.
   */
  private List<AppInfo> guessList;
  private List<AppBean> guessApps;
  private List<AppGroup> sections = new ArrayList<>();
  private RRecommendItemThreeAdapter sameGameAdapter;
  private GameListAdapter4 contentAdapter;
  TextView emptyText;
  int pageIndex = 0;
  List<AppInfo> adList;
  AppInfo appInfo;
  /**
   * Set only by the four-argument constructor. With the no-argument constructor it stays null.
   */
  DownContentD contentDownloader;
  ProgressBar progressBar;
  private ViewPager viewPager;

  /**
   * The framework re-creates the fragment through this constructor. In that case appInfo comes
   * only from the saved bundle, and the downloader, progress bar and pager stay null.
   */
  public ContentRecommendFragment(){}

  /**
   * Takes its inputs directly instead of through arguments, which lint flags for fragments. Only
   * appInfo survives a re-creation, through onSaveInstanceState.
   */
  @SuppressLint("ValidFragment")
  public ContentRecommendFragment(
          AppInfo appInfo,
          DownContentD contentDownloader, ProgressBar progressBar, ViewPager viewPager) {
    this.appInfo = appInfo;
    this.contentDownloader=contentDownloader;
    this.progressBar=progressBar;
    this.viewPager=viewPager;
    
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstance) {
    // The root view is inflated once and reused across view re-creation, so later calls return the
    // same view with its adapters still set.
    if (rootView == null) {
      rootView =
          inflater.inflate(R.layout.content_recommend_layout, null, false);
    }

    // A reused root may still hang in the old container. A view that already has a parent cannot
    // be added again, so it is detached first.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }

    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstance) {
    super.onActivityCreated(savedInstance);
    // After re-creation the constructor's AppInfo is gone, so it is read back from the key that
    // onSaveInstanceState writes.
    if (savedInstance != null) {
      appInfo = (AppInfo) savedInstance.getSerializable("app");
    }
    initViews();
    if(ValidationUtils.isNotEmpty(appInfo)){
      // A flag of "1" selects the app server list. Any other value is overwritten with "2" before
      // the ads are requested, and a failed ad request falls back to loadRecommendList.
      if("1".equals(appInfo.getEvery_one_down())){
        loadRecommendList();
      }else {
        appInfo.setEvery_one_down("2");
        loadWdjAds();
      }

      // Sections are fetched only for an app that has an ID and an empty apkid. With no ID the
      // error layout shows the empty state, though the main list request still runs.
      if(ValidationUtils.isNotEmpty(appInfo.getAppID())){
        if(ValidationUtils.isEmpty(appInfo.getApkid())){
          loadSectionData();
        }
      }else{
        errorLayout.setErrorType(LoadDataErrorLayout.TYPE_EMPTY);
      }
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("app",appInfo);
  }

  @Override
  public void onResume() {
    // Runs only when a pager was passed in. The listener is registered again when page 2 is
    // current, and both adapters redraw their rows with the current data.
    if (!ValidationUtils.isEmpty(viewPager)) {
      if (viewPager.getCurrentItem() == 2) {
        setDownListener();
      }
      if(contentAdapter!=null){
        contentAdapter.notifyDataSetChanged();
      }
      if(sameGameAdapter!=null){
        sameGameAdapter.notifyDataSetChanged();
      }
    }
    super.onResume();
  }

  private void initViews() {
    // Pull-to-refresh and pull-load are turned off and the footer is hidden, so the list shows one
    // batch per load.
    refreshList = (RefreshListview) ViewUtil.findChildView(rootView, R.id.id_stickynavlayout_innerscrollview);
    refreshList.setPullRefreshEnable(false);
    refreshList.setAutoLoadEnable(true);
    refreshList.setPullLoadEnable(false);
    errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
    // initViews runs on every onActivityCreated while the root view is reused, so the old header
    // is removed first. The new header is attached only when a main list loader succeeds.
    if (headerView != null) {
      refreshList.removeHeaderView(headerView);
    }
    headerView =
        LayoutInflater.from(getActivity()).inflate(R.layout.content_recommend_head_layout, null,
            false);
    // The section list sits inside the header, so loadSectionData can fill it whether or not the
    // header is attached yet.
    sectionList = (ListView) headerView.findViewById(R.id.content_recommend_title_listview);
    refreshList.getFrooterLayout().hide();
  }

  /**
   * Registers the listener that is notified when a download starts on the content page.
   */
  public void setDownListener() {
    try {
      contentDownloader.setIcontentDownListener(new DownContentD.OnDownloadStartListener() {
        @Override
        public void onDownloadStart(AppInfo appInfo) {
          // Reports only when the content_open preference is on and none of four source markers
          // match: the two flag fields, and the apkid values "wandou" and "H5".
          if (PrefsUtils.getBoolean("content_open")) {
            if (!"y".equals(appInfo.getIsBaiduApp())&&!"1".equals(appInfo.getIsTencentApp())&&!"wandou".equals(appInfo.getApkid())&&!"H5".equals(appInfo.getApkid())) {
              ListViewUtil.reportContentDownload(getActivity(), appInfo.getPackName(), appInfo.getAppID());
            }
          }
        }
      });
    } catch (Exception e) {
      // Any failure, including a null downloader, is printed, and no listener is set.
      e.printStackTrace();
    }
  }


  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // ViewPager visibility changes arrive here, so the listener is set each time the tab is shown.
    // onResume covers a page that is already current.
    if (getUserVisibleHint()) {
      setDownListener();
    }
  }

  /**
   * Posts the current ID as gameid and binds the parsed data array to sameGameRecycler under the
   * same_game title. A non-zero error code shows the empty state instead.
   */
  private void loadSameGame() {
    Map<String, Object> params = new HashMap<>();
    params.put("gameid", appInfo.getAppID());
    HttpUtil.request(AppConstants.relationGamePath, params, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        try {
          JSONObject json = JSONObject.parseObject(result);
          if (json.getIntValue("error") == 0) {
            List list = JSONObject.parseArray(json.getString("data"), AppInfo.class);
            sameGameTitle.setText(getActivity().getResources().getString(R.string.same_game));
            sameGameAdapter = new RRecommendItemThreeAdapter(getActivity(), list);
            sameGameRecycler.setAdapter(sameGameAdapter);
            sameGameAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
              @Override
              public void onStringClick(String appId, int type) {

              }

              @Override
              public void onViewClick(View view, int position) {
                // finish only schedules the close, so getActivity still returns the activity for
                // the navigation call that follows.
                getActivity().finish();
                // list is the same parsed list given to the adapter, so position indexes it
                // directly.
                AppInfo appInfo= (AppInfo) list.get(position);
                if(ValidationUtils.isNotEmpty(appInfo.getIsTencentApp())){
                  StatReporter.reportPageClick(appInfo);
                }
                AppNavigator.handleAppClick(appInfo,getActivity());
              }
            });
          } else {
            errorLayout.setErrorType(LoadDataErrorLayout.TYPE_EMPTY);
          }
        } catch (Exception e) {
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
   * Posts the app's ID and turns three arrays in the response into up to three header groups for
   * RelatedAdapter.
   */
  private void loadSectionData() {
    Map<String, Object> params = new HashMap<>();
    // onReload calls this without the caller's ID check, so with an empty ID no gameid is sent.
    if (ValidationUtils.isNotEmpty(appInfo.getAppID())) {
      params.put("gameid", appInfo.getAppID());
    }

    HttpUtil.request(AppConstants.downGameRecommendPath, params, new BaseCallback<String>() {
      @Override
      public void onSuccess(String result) {
        try {
          com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
          if (json.getIntValue("error") == 0) {
            sections.clear();
            List<AppInfo> companyList =
                JSON.parseArray(json.getString("userdown_game"), AppInfo.class);
            List<AppInfo> relations =
                JSON.parseArray(json.getString("game_relation"), AppInfo.class);
            List<AppInfo> companys =
                JSON.parseArray(json.getString("changshang_game"), AppInfo.class);
            // Group keys are "0" for the company list (added only when the current title is
            // non-empty), "1" for same game and "2" for same company. Empty or null lists produce
            // no group. The sections field is cleared first, so a second call (onReload, a
            // recreated view) replaces the groups instead of adding to them.
            if (ValidationUtils.hasItems(companyList)) {
              if (ValidationUtils.isNotEmpty(appInfo.getTitle())) {
                sections.add(new AppGroup(appInfo.getTitle(), "0", companyList));
              }
             
            }

            if (ValidationUtils.hasItems(relations)) {
              sections.add(new AppGroup(getString(R.string.same_game), "1", relations));
            }
            if (ValidationUtils.hasItems(companys)) {
              sections.add(new AppGroup(getString(R.string.content_same_company), "2", companys));
            }
            // RelatedAdapter receives the app's changshang_id along with the groups.
            RelatedAdapter adapter = new RelatedAdapter(getActivity(), sections,
                appInfo.getChangshang_id());
            sectionList.setAdapter(adapter);
            adapter.setListener(new RelatedAdapter.OnRelatedClickListener() {
              @Override
              public void onItemClick(AppInfo appInfo) {
              
                getActivity().finish();
                AppNavigator.handleAppClick(appInfo,getActivity());
              }
            });
          }
        } catch (Exception e) {
          // A malformed response lands here and keeps the previous adapter, although sections may
          // already have been cleared by then.
          e.printStackTrace();
        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {

      }
    });
  }

  @Override
  public void onClick(View v) {
   
  }

  @Override
  public void onReload() {
    // The error layout's retry reloads only the grouped sections, not the main list.
    loadSectionData();
  }

  @Override
  public void onLoadMore() {

  }
  
  @Override
  public void onRefresh() {

  }



  

  /**
   * Sends a request with an empty page context, page size 10 and scene -2 as command 7 through the
   * SDK data getter. On result code 0, appList is parsed into guessApps and converted into
   * guessList.
   */
  private void loadGuessLike(){
    JSONObject json = new JSONObject();
    json.put("pageContext", "");
    json.put("pageSize", 10);
    json.put("scenceId", -2);
    APISDK.getInstance().dataGetter().request(7, json.toString(), new DataCallback() {
      @Override
      public void onResponse(int seq, int cmdId, int resultCode, String response) {
        if (resultCode == 0) {
          com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
          Log.e("guess_like:",response);
          String appList = jsonObject.getString("appList");
          guessApps = JSON.parseArray(appList, AppBean.class);
          // The result is only stored and nothing redraws. It reaches the screen only if a later
          // loadRecommendList finds guessList filled.
          guessList = AppListUtils.takeFirstFour(getActivity(),ListViewUtil.convertBeans(guessApps));
        }
      }
    });
  }



  private void loadRecommendList() {

    // Requests the all-download list with no parameters.
    HttpUtil.request(AppConstants.allDownPath, (Map) null, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
     
        try {
          // On any success the error layout is hidden and the header attached before parsing. So
          // even an empty data array leaves the header shown.
          errorLayout.hide();
          refreshList.addHeaderView(headerView);
          com.alibaba.fastjson.JSONObject json = JSONObject.parseObject(result);
          List<AppInfo> list = JSONArray.parseArray(json.getString("data"), AppInfo.class);
          // An empty array keeps the previous list and adapter.
          if (!list.isEmpty()) {

            recommendList.clear();
            recommendList.addAll(list);
            if(ValidationUtils.isNotEmpty(guessList)){
              recommendList.addAll(guessList);
            }
            // us_page is set on the current app, not on the list items: "h5" for an apkid of "H5",
            // "common" otherwise.
            if("H5".equals(appInfo.getApkid())){
              appInfo.setUs_page("h5");
            }else{
              appInfo.setUs_page("common");
            }
            // Drops every entry with the current app's ID. remove(i--) steps back so the element
            // shifted into slot i is checked too. For IDs [a, b, b, c] and current ID b: i=1
            // removes b, i drops to 0, the loop raises it to 1 and removes the second b, leaving
            // [a, c].
            for(int i=0; i<recommendList.size();i++){
              if (appInfo.getAppID() != null && appInfo.getAppID().equals(recommendList.get(i).getAppID())){
                recommendList.remove(i--);
              }
            }
          
            contentAdapter = new GameListAdapter4(getActivity(), recommendList,refreshList,getActivity());
            refreshList.setAdapter(contentAdapter);
            refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the header row. getItemAtPosition resolves it through the list's
                // header-aware adapter rather than indexing recommendList.
                AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                // A click on the current app's own ID does nothing. A null current ID lets every
                // click through.
                if(ContentRecommendFragment.this.appInfo.getAppID() == null || !ContentRecommendFragment.this.appInfo.getAppID().equals(appInfo.getAppID())) {
                  if(ValidationUtils.isNotEmpty(appInfo.getIsTencentApp())){
                    StatReporter.reportPageClick(appInfo);
                  }
                  getActivity().finish();
                  AppNavigator.handleAppClick(appInfo,getActivity());
                }
             
              }
            });
          }

        } catch (Exception e) {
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

  

  private void loadWdjAds(){
   
    // Requests ads with arguments 1 and 10 and follows the same display steps as
    // loadRecommendList, without the guess list.
    WDJmanager.getInstance().getAds(new HttpCallBackInterface() {
      @Override
      public void onSuccess(String result) {
       
        try {
         
          errorLayout.hide();
          refreshList.addHeaderView(headerView);
          org.json.JSONArray jsonArray = new org.json.JSONArray(result);
          adList=parseAds(jsonArray);
        
          // Here the current app's entries are removed from adList itself, which is also the
          // adapter's data.
          if(adList.size()>0){
            if("H5".equals(appInfo.getApkid())){
              appInfo.setUs_page("h5");
            }else{
              appInfo.setUs_page("common");
            }
            for(int i=0; i<adList.size();i++){
              if (appInfo.getAppID() != null && appInfo.getAppID().equals(adList.get(i).getAppID())){
                adList.remove(i--);
              }
            }
            contentAdapter = new GameListAdapter4(getActivity(), adList,refreshList,getActivity());
            refreshList.setAdapter(contentAdapter);
            refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                  AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                  if(ContentRecommendFragment.this.appInfo.getAppID() == null || !ContentRecommendFragment.this.appInfo.getAppID().equals(appInfo.getAppID())) {
                    getActivity().finish();
                    AppNavigator.handleAppClick(appInfo, getActivity());
                  }
                }catch (Exception e){
                  e.printStackTrace();
                }

              }
            });
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(String err) {
        Log.e("error",err);
        // A failed ad request falls back to the server list, so the tab still gets content.
        loadRecommendList();
      }
      // Builds AppInfo rows from the ad array, skipping index 0. Each field is read with
      // getString, so a missing key throws JSONException. That aborts the parse, leaves the rows
      // built so far in the adList field, and is printed by the caller's catch.
      private List<AppInfo> parseAds(org.json.JSONArray jsonArray) throws JSONException {
        adList = new ArrayList<>();
        for (int i = 1; i < jsonArray.length(); i++) {
          org.json.JSONObject adJson = new org.json.JSONObject(jsonArray.getString(i));
          AppInfo apk=new AppInfo();
          apk.setIcon(adJson.getString("icon"));
          apk.setPojie("0");
          apk.setDownUrl(adJson.getString("url"));
          apk.setDownSize(adJson.getString("downloadCount"));
          apk.setShowFileSize(formatFileSize(adJson.getString("FileSize")));
          apk.setTitle(adJson.getString("title"));
          apk.setBriefContent(adJson.getString("description"));
          apk.setAppID(adJson.getString("id"));
          apk.setIntro(adJson.getString("description"));
          apk.setImg(adJson.getString("img"));
          apk.setModelid("12");
          apk.setAd(adJson.getString("wdj_ad"));
          apk.setPackName(adJson.getString("packageName"));
          // An empty md5 is replaced by a fixed value.
          if(ValidationUtils.isEmpty(adJson.getString("md5"))){
            apk.setMd5Wan("0096738ac3e24909aaa70f85c9b86542");
          }else {
            apk.setMd5Wan(adJson.getString("md5"));
          }
          // Wraps the download URL as a one-element JSON array string: a URL u becomes ["u"].
          String downJson="[\""+WDJmanager.getInstance().getDownUrl(adJson.getString("url"),"0")+"\"]";
          apk.setDownUrl_arr(downJson);
          apk.setApkid("wandou");
          try {
            // Keeps the text after the last "bid=" up to the next "&": for "x?a=1&bid=42&c=3" the
            // result is "42". With no "bid=", or no "&" after it (the substring then throws), the
            // whole detailParam is kept.
            String url = adJson.getString("detailParam");
            if (url.lastIndexOf("bid=") < 0) {
              throw new IllegalArgumentException();
            }
            String bid=url.substring(url.lastIndexOf("bid=")+4);
            String newBid=bid.substring(0, bid.indexOf("&"));
            apk.setDetailParam(newBid);
          }catch (Exception e){
            apk.setDetailParam(adJson.getString("detailParam"));
          }
          adList.add(apk);
        }
        return adList;
      }
    }, 1, 10);
  
  
  }
  /**
   * Converts a byte count to whole mebibytes by two truncating divisions by 1024. "5767168" gives
   * 5767168/1024 = 5632, then 5632/1024 = 5, so "5M". Non-numeric or out-of-range text keeps the
   * default "10M".
   */
  private String formatFileSize(String FileSize){
    String size="10M";
    try {
      int len=Integer.valueOf(FileSize);
      len=len/1024;
      len=len/1024;
      size = len + "M";
    }catch (Exception e){

    }

    return size;
  }

  /**
   * Reports the page show and each of guessApps as shown. When the list is null or empty, nothing
   * is reported.
   */
  private void registerGuessApps(){
    // guessApps holds the raw beans, so the reports cover every parsed app, not only those kept in
    // guessList.
    if(ValidationUtils.hasItems(guessApps)){
      StatReporter.reportPageShow();
      for (int i=0;i<guessApps.size();i++){
        StatReporter.reportListAppShow(guessApps.get(i));
      }
    }
  }


}
