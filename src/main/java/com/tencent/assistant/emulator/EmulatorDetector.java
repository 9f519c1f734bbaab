/*
 * Decides whether the app is running on an emulator. isEmulator reads SimulatorInfoConfig, whose
 * propertyCheckList maps check names to an enable flag, runs each enabled check in the map's key
 * order and stops at the first hit. The individual checks compare telephony values against fixed
 * lists, scan /proc files for a keyword, look for x86 vendor names in cpuinfo, or pass
 * config-provided lists to CsCommManager's property and file checks. On a hit, when a stat manager
 * exists, the check name, the static matchedItem and the device model are reported.
 */
package com.tencent.assistant.emulator;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.ConfigManager;
import com.tencent.assistant.util.LogUtil;
import com.tencent.assistant.protocol.jce.SuperAppSDK.SimulatorInfoConfig;
import com.tencent.assistant.protocol.scu.cscomm.CsCommManager;
import com.tencent.assistant.supersdk.APISDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EmulatorDetector {
  /**
   * Only checkBuildProps and checkFiles write this, and it is never reset, so a report after a hit
   * from another check carries whatever value was last written, or the initial empty string.
   */
  private static String matchedItem = "";
  private static final String[] knownPhoneNumbers = new String[] {
      "15555215554", "15555215556", "15555215558", "15555215560",
      "15555215562", "15555215564", "15555215566", "15555215568",
      "15555215570", "15555215572", "15555215574", "15555215576",
      "15555215578", "15555215580", "15555215582", "15555215584",
    };
    
    private static final String[] knownDeviceIds = new String[] {
      "000000000000000"
      , "e21833235b6eef10"
      , "012345678912345"
      };
      
    private static final String[] knownImsis = new String[] {
      "310260000000000"
      };
    
    private static final String[] emulatorKeywords = new String[] { "goldfish" };
    
    /**
     * Check if QEmu drivers exists.
     * @return  if exists, return true.
     */
    public static boolean hasQemuDrivers() {
      File[] availableQemuFiles = { new File("/proc/tty/drivers"), new File("/proc/cpuinfo") };
      for (File file : availableQemuFiles) {
        // Only the first 1024 bytes of each file are read, so a keyword that appears later is not
        // seen. If the read throws, the buffer stays zero-filled, the search fails and the loop
        // moves on to the next file.
        if (file.exists() && file.canRead()) {
          byte[] data = new byte[1024];
          try {
            InputStream inStream = new FileInputStream(file);
            inStream.read(data);
            inStream.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
          
          // Decoded with the platform default charset; the unread zero bytes at the end do not
          // affect the substring search.
          String driverData = new String(data);
          for (String keyWord : emulatorKeywords) {
            if (driverData.indexOf(keyWord) != -1) {
              logWarning("emulatorCheck hasQEmuDrivers check");
              return true;
            }
          }
        }
      }
      return false;
    }
    
    /**
     * Check if there are known QEmu phone numbers. Eg. 15555215554
     * @return  if a known number matches, return true.
     */
    public static boolean hasKnownPhoneNumber() {
      TelephonyManager tm = (TelephonyManager)AppSdkManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
      String number = null;
      // Without telephony permission getLine1Number throws SecurityException. number then stays
      // null, and equalsIgnoreCase(null) is false, so the check returns false instead of failing.
      try {
        number = tm.getLine1Number();
      } catch (SecurityException e) {
        e.printStackTrace();
      }
      for (String known_number : knownPhoneNumbers) {
        if (known_number.equalsIgnoreCase(number)) {
          logWarning("emulatorCheck hasKnownPhoneNumber check");
          return true;
        }
      }
      return false;
    }
    
    /**
     * Check if there are known device ids. Eg; 000000000000000
     * @return  if a known device id matches, return true.
     */
    public static boolean hasKnownDeviceId() {
      TelephonyManager tm = (TelephonyManager)AppSdkManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
      String deviceId = null;
      // Same fallback as the phone-number check: if getDeviceId is denied, deviceId stays null and
      // no entry matches.
      try {
        deviceId = tm.getDeviceId();
      } catch (SecurityException e) {
        e.printStackTrace();
      }
      for (String known_deviceId : knownDeviceIds) {
        if (known_deviceId.equalsIgnoreCase(deviceId)) {
          logWarning("emulatorCheck hasKnownDeviceId check");
          return true;
        }
      }
      return false;
    }
    
    // 返回 propertyCheck 的结果；未执行检查时为 -1
    public static int checkBuildProps() {
      // -1 means the check did not run, because there is no config or romList is null or empty.
      int result = -1;
    ArrayList<String> romList = new ArrayList<String>();
    
    SimulatorInfoConfig simulatorInfoConfig = ConfigManager.getInstance().getSimulatorInfoConfig();
    if (simulatorInfoConfig == null) {
      logWarning("simulatorInfoConfig is null");
    } else {
      romList = simulatorInfoConfig.romList;
    }
      if(romList != null && romList.size() >= 1) {
        String[] rom = new String[romList.size()];
        for(int i=0; i< romList.size(); i++){
          rom[i] = romList.get(i);
        }
        // A result from 1 to the list size is taken as a 1-based index of the matching entry, e.g.
        // 2 with three entries records rom[1]. 0 records "0", and any other value leaves
        // matchedItem unchanged. isEmulator counts any result above -1, including 0, as a hit.
        result = CsCommManager.getInstance().propertyCheck(rom);
        if(0 == result) {
          matchedItem = "0";
        } else if(result > 0 && result <= romList.size()) {
          matchedItem = rom[result-1];
        }
      }
      
      return result;
    }
    
    // result 0 非模拟器 ; > 0 模拟器
    public static int checkFiles() {
      // 0 is returned when there is no config or the file list is null or empty, so a missing
      // config reads as "not emulator".
      int result = 0;
      ArrayList<String> fileList = new ArrayList<String>();
      
      SimulatorInfoConfig simulatorInfoConfig = ConfigManager.getInstance().getSimulatorInfoConfig();
      if (simulatorInfoConfig == null) {
        logInfo("simulatorInfoConfig is null");
      } else {
        fileList = simulatorInfoConfig.fileList;
      }
      if(fileList != null && fileList.size() >= 1) {
        String[] files = new String[fileList.size()];
        for(int i=0; i< fileList.size(); i++){
          files[i] = fileList.get(i);
        }
        result = CsCommManager.getInstance().fileCheck(files);
        // As in checkBuildProps, 1 to n is a 1-based index into files, e.g. 1 records files[0]. A
        // positive value outside that range still counts as a hit in isEmulator but leaves
        // matchedItem as it was.
        if(result > 0 && result <= fileList.size()) {
          matchedItem = files[result-1];
        }
        
      }
      return result;
    }
    
    // 判断网络运营商名称是否为Android
    public static boolean isOperatorNameAndroid() {
      
      // The comparison ignores case, so "Android" and "ANDROID" match as well.
      boolean ret = ((TelephonyManager)AppSdkManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().equalsIgnoreCase("android");
      
      if(ret) {
        logWarning("emulatorCheck isOperatorNameAndroid check");
      }
      
        return ret;
    }
    
    public static void logInfo(String msg) {
      LogUtil.info("AntiEmulator",msg);
    }
    
    public static void logWarning(String msg) {
      LogUtil.warn("AntiEmulator",msg);
    }

    public static boolean hasEmulatorCpu() {
    boolean ret = false;
      try {
        // Runs cat as a child process and joins its lines without separators, then lower-cases the
        // text. "intel" or "amd" appearing anywhere in it, even inside a longer word, counts as a
        // hit.
        ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat", "/proc/cpuinfo");  
          Process process = cmd.start();  
          StringBuffer sb = new StringBuffer();  
          String readLine;  
          BufferedReader responseReader = new BufferedReader(  
                  new InputStreamReader(process.getInputStream(), "utf-8"));  
          while ((readLine = responseReader.readLine()) != null) {  
              sb.append(readLine);  
          }  
          responseReader.close();  
          
          String cpuInfo = sb.toString().toLowerCase();
          if(cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
            logWarning("emulatorCheck hasEmulatorCpu check");
            ret = true;
          }
          
      } catch(IOException ex) {
        ex.printStackTrace();
      }
      return ret;
    }
    
    public static boolean isEmulator() {
      boolean ret = false;
        SimulatorInfoConfig simulatorInfoConfig = ConfigManager.getInstance().getSimulatorInfoConfig();

      String curModel = Build.MODEL;
        if(simulatorInfoConfig == null) {
            logInfo("emulatorCheck simulatorInfoConfig is null");
        } else {
            Map<String,Integer> propCheckList = simulatorInfoConfig.propertyCheckList;
            if(propCheckList == null) {
          logInfo("emulatorCheck propCheckList is null");
        } else {
          String checkItem = "";
          if(propCheckList != null && propCheckList.size() > 0) {
            Set<String> objectKeys = propCheckList.keySet();
            // Keys are visited in the map's own iteration order, which decides which enabled check
            // runs first and so which one is reported. Keys other than the seven names handled
            // here, or keys whose flag is not 1, are skipped.
            for(Iterator<String> it = objectKeys.iterator(); it.hasNext(); ) {
              checkItem = it.next();

              if(checkItem.equals("propertyCheck") && propCheckList.get(checkItem) == 1) {
                int propertyResult = EmulatorDetector.checkBuildProps();
              
                if(propertyResult > -1) {
                  logWarning("emulatorCheck hasEmulatorBuild check");
                  ret = true;
                  break;
                }
              } else if(checkItem.equals("fileCheck") && propCheckList.get(checkItem) == 1) {
                int fileResult = EmulatorDetector.checkFiles();
                if(fileResult > 0) {
                  logWarning("emulatorCheck hasEmulatorFiles check");
                  ret = true;
                  break;
                }
              } else if(checkItem.equals("diverCheck") && propCheckList.get(checkItem) == 1) {
                // For the boolean checks ret is simply overwritten. It can only be false before
                // this point, because an earlier true would already have ended the loop.
                ret = EmulatorDetector.hasQemuDrivers();
                if(ret)
                  break;
              } else if(checkItem.equals("numberCheck") && propCheckList.get(checkItem) == 1) {
                ret = EmulatorDetector.hasKnownPhoneNumber();
                if(ret)
                  break;
              } else if(checkItem.equals("operatorCheck") && propCheckList.get(checkItem) == 1) {
                ret = EmulatorDetector.isOperatorNameAndroid();
                if(ret)
                  break;
              } else if(checkItem.equals("idsCheck") && propCheckList.get(checkItem) == 1) {
                ret = EmulatorDetector.hasKnownDeviceId();
                if(ret)
                  break;
              } else if(checkItem.equals("cpuCheck") && propCheckList.get(checkItem) == 1) {
                ret = EmulatorDetector.hasEmulatorCpu();
                if(ret)
                  break;
              }
            }
          }
          // After the loop, checkItem holds the last key visited, which on a hit is the check that
          // fired.
          logWarning("emulatorCheck ret = " + ret);
          if(ret && APISDK.getInstance().getStManager() != null) {
            long timeReport = System.currentTimeMillis();
            // The report has the form |time in ms|check name|matchedItem|model| and is sent with
            // event id 17 after log printing is switched on.
            String reportMsg = "|"+timeReport+"|" + checkItem + "|" + matchedItem + "|" + curModel + "|";


            LogUtil.debug("FindEmulator","report reportStr=" + reportMsg);
            APISDK.getInstance().getStManager().printLog(true);
            APISDK.getInstance().getStManager().report(17, reportMsg);
          }
                
            }
        }
      // Returns false without logging ret when the config or its propertyCheckList is null.
      return ret;
    }

}
