/*
 * Holds the SDK's application context, a persisted working mode and an optional map from integer
 * codes to text. Constructing it registers it as the shared instance, starts a MID request whose
 * callback reports back through APISDKImpl, and then loads the saved mode from ConfigManager.
 * getInstance builds one lazily from APISDKImpl's context if none exists yet.
 */
package com.tencent.assistant;

import android.content.Context;

import com.oem.superapp.mid.api.MidService;

import java.util.Map;

public class AppSdkManager {
  //工作模式，默认为0
  private int mode = 0;

  private Context context;
  private static AppSdkManager instance;
  
  private Map<Integer, String> codeMap;
  private boolean initialized = false;
  
  public AppSdkManager(Context context){
    this.context = context;
    // Set before initMid so that any getInstance call made during or after the MID request, such
    // as the one in MidCallback, returns this object instead of constructing another manager.
    instance = this;
    initMid(context);
    loadMode();
    initialized = true;
  }
  
  public static AppSdkManager getInstance(){
    if(instance == null){
      instance = new AppSdkManager(com.tencent.assistant.supersdk.impl.APISDKImpl.getInstance2().getContext());
    }
    return instance;
  } 
  
  public Context getContext(){
    return context;
  }
  
  public void setCodeMap(Map<Integer, String> map) {
    codeMap = map;
  }
  
  /**
   * Returns null both when no map has been set and when the map has no entry for the code.
   */
  public String getCodeText(int code) {
    if (codeMap != null) {
      return codeMap.get(Integer.valueOf(code));
    }
    return null;
  }
  
  public void setMode(int mode){
    // Writes to ConfigManager only when the value actually changes, so repeated calls with the
    // same mode skip the save.
    if(this.mode != mode){
      this.mode = mode;
      ConfigManager.getInstance().saveMode(this.mode);
    }
  }
  
  public String getModeName(){
    String name = Constants.ModeNames.DEFAULT;
    // Any mode other than 0, 1 or 2 keeps the DEFAULT name set above.
    switch(mode){
      case 0:
        name = Constants.ModeNames.DEFAULT;
        break;
      case 1:
        name = Constants.ModeNames.MODE_ONE;
        break;
      case 2:
        name = Constants.ModeNames.MODE_TWO;
        break;
    }
    
    return name;
  }
  
  public void initMid(Context context){
    MidService.setProvider(MidProvider.getInstance());
		MidService.requestMid(context, new MidCallback(this));
	}
  
  private void loadMode(){
    mode = ConfigManager.getInstance().getMode();
  }
}
