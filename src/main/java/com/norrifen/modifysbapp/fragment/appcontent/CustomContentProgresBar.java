package com.norrifen.modifysbapp.fragment.appcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.download.Downloader;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ViewUtil;

/**
 * Inflates its own layout as children, so it works from both code and XML.
 */
public class CustomContentProgresBar extends RelativeLayout {
  private Context context;
  private LayoutInflater inflater;
  private TextView stateText;
  private ImageView iconView;
  private ProgressBar progressBar;
  private View exitView;
  private AppInfo appInfo;
  private Downloader downloader;
  
  public CustomContentProgresBar(Context context) {
    super(context);
    this.context = context;
    inflater = LayoutInflater.from(context);
    initViews();
  }

  public CustomContentProgresBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    inflater = LayoutInflater.from(context);
    initViews();
  }

  /**
   * Both constructors end here, so progressBar and stateText exist immediately. The label starts
   * as "下载" (download).
   */
  private void initViews() {
    inflater.inflate(R.layout.vqs_content_progressbar_layout, this);
    progressBar = (ProgressBar) ViewUtil.findChildView(this, R.id.horizontal_indeterminate);
    stateText = (TextView) ViewUtil.findChildView(this, R.id.vqs_content_app_StateTextTv);
    stateText.setText("下载");
  }

  public void setExitListener(OnClickListener listener) {
    exitView.setOnClickListener(listener);
  }

  /**
   * Invalidates only, so it redraws without re-measuring.
   */
  public void refreshView() {
    invalidate();
  }

  class ExitClickListener implements OnClickListener {
     @Override
    public void onClick(View v) {
    }




  }

}
