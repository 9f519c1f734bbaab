/*
 * Runs as an invisible install step. onCreate shrinks the window to zero and asks for VPN
 * permission; once it is granted or already held, onActivityResult starts MyVpnService and
 * installs what the launching intent carries. The "path" extra is installed directly, the "d2"
 * download is checked against any installed copy's signature, and the "d1" download is installed
 * without that check. Files ending in "vqs" are treated as zip archives: unzipAndInstall unpacks
 * them on a background thread, writing the embedded APK to the download folder and other entries
 * under external storage, then installs. The isActive flag closes the activity when it returns to
 * the foreground.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.norrifen.download.DownloadInfo;
import com.norrifen.modifysbapp.MyVpnService;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.HashUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xutils.x;

public class InstallActivity extends Activity {
  /**
   * From the "d1" extra; installed by installDownload with no signature check.
   */
  private DownloadInfo firstTask;
  /**
   * From the "d2" extra; installed by installWithSignatureCheck.
   */
  private DownloadInfo secondTask;
  private String filePath;
  /**
   * Cleared on pause and on a granted result; any onResume that sees false finishes the activity.
   * When permission is already held, the direct result call from onCreate clears it before the
   * first onResume, so the activity finishes right after starting the installs.
   */
  private boolean isActive = true;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    // Zero width and height leave the activity with no visible area.
    params.width = 0;
    params.height = 0;
    getWindow().setAttributes(params);
    requestVpnPermission();
    Log.e("onCreate", "onCreate");
  }

  /**
   * VpnService.prepare returns null when permission is already held. onActivityResult is then
   * called directly with RESULT_OK, so both cases continue in one place.
   */
  private void requestVpnPermission() {
    Intent vpnIntent=VpnService.prepare(this);
    if (vpnIntent != null) {
      startActivityForResult(vpnIntent,0);
    }
    else {
      onActivityResult(0,RESULT_OK,null);
    }
  }

  protected void onResume() {
    // Showing the permission screen pauses this activity, so the resume after it finishes the
    // activity whether permission was granted or refused.
    if(!isActive){
      finish();
    }
    Log.e("onResume", "onResume");
    super.onResume();
  }

  @Override
  protected void onPause() {
    isActive = false;
    Log.e("onPause", "onPause");
    super.onPause();
  }

  @Override
  protected void onActivityResult(int request, int result, Intent data) {
    Log.e("onActivityResult", "onActivityResult");
    super.onActivityResult(request, result, data);
    if(result==RESULT_OK)
    {
      isActive = false;
      startService(new Intent(this, MyVpnService.class));
      // Extras are read only after permission. Each present extra starts its own install, so
      // several can start in one pass.
      firstTask = (DownloadInfo) getIntent().getSerializableExtra("d1");
      secondTask = (DownloadInfo) getIntent().getSerializableExtra("d2");
      filePath = getIntent().getStringExtra("path");
      if( ValidationUtils.isNotEmptyValue(filePath)){
        installApk(filePath);
      }
      if(ValidationUtils.isNotEmptyValue(secondTask)){
        installWithSignatureCheck(secondTask);
      }
      if(ValidationUtils.isNotEmptyValue(firstTask)){
        installDownload(firstTask);
      }
    }
  }

  //安 装 apk 是zip的文件
  public void unzipAndInstall(Context cotext, DownloadInfo download) {
    // Runs on a background thread. A returned path switches the download's save path to the
    // unpacked APK and installs it. A null path or any exception instead deletes the package's
    // matching files under Android/obb and Android/data and its APK in the output folder.
    try {
      String path = unzipApk(AppConstants.downloadDir, download.getFileSavePath(), AppConstants.downloadDir + "/VQS/DOWN/");
      Log.e("file___", path);
      if(! ValidationUtils.isEmptyValue(path)){
        download.setFileSavePath(path);
        installApk(download.getFileSavePath());
      }else{
        try{
          //删除obb文件
          String obbpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/";
          String datapath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
          FileUtils.deleteMatching(obbpath + download.getPackagename(), download.getPackagename());
          FileUtils.deleteMatching(datapath + download.getPackagename(), download.getPackagename());
          FileUtils.deleteFile(AppConstants.downloadDir + "/VQS/DOWN/" + "/" + download.getPackagename() + ".apk");
        }catch (Exception fie){
        }
      }
    } catch (Exception e) {
      try{
        //删除obb文件
        String obbpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/";
        String datapath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
        FileUtils.deleteMatching(obbpath + download.getPackagename(), download.getPackagename());
        FileUtils.deleteMatching(datapath + download.getPackagename(), download.getPackagename());
        FileUtils.deleteFile(AppConstants.downloadDir + "/VQS/DOWN/" + "/" + download.getPackagename() + ".apk");
      }catch (Exception fie){
      }
    }
  }

  /**
   * 解压APK文件
   *
   * @param apkDirStr  目录，仅做非空校验
   * @param apkFileStr 被操作的APK文件名称(包含路径)
   * @param outFileStr 输出文件路径名称
   */
  public static String unzipApk(String apkDirStr, String apkFileStr, String outFileStr) throws Exception {
    // Any empty argument returns null before the archive is opened.
    if(ValidationUtils.isEmptyValue(apkDirStr) || ValidationUtils.isEmptyValue(apkFileStr) || ValidationUtils.isEmptyValue(outFileStr)){
        return null;
    }
    // Set by each entry ending in "apk" and reset by a failure on such an entry, so the last apk
    // entry decides the result.
    String path = null;
    BufferedOutputStream bos = null;
    ZipInputStream zis = null;
    try {
      zis = new ZipInputStream(new FileInputStream(apkFileStr));
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
      throw e1;
    }
    BufferedInputStream bis = new BufferedInputStream(zis);
    try {
      ZipEntry fileName;
      while ((fileName = zis.getNextEntry()) != null) {
        // 单个条目出错时打印异常并继续处理下一个；安装包条目出错则不返回其路径
        try {
          if (!fileName.isDirectory()) {
            File file = null;
            String name = fileName.getName();
            String postfix = name.substring(name.lastIndexOf(".") + 1);
            if ("apk".equalsIgnoreCase(postfix)) {
              // The name is the archive's file name minus its last four characters plus ".apk":
              // for ".../game.vqs", "game" plus ".apk" gives "game.apk". path is outFileStr +
              // "game.apk", which relies on outFileStr ending with a separator. Every apk entry
              // maps to this same file.
              String data = apkFileStr.substring(apkFileStr.lastIndexOf("/") + 1, apkFileStr.length() - 4) + ".apk";
              file = new File(outFileStr, data);
              path = outFileStr + data;
            } else {
              // Other entries keep their archive path under the external storage root;
              // "Android/obb/pkg/main.obb" lands at that path under the root.
              String root = Environment.getExternalStorageDirectory().getAbsolutePath();
              file = new File(root, fileName.getName());
              // 跳过会解压到存储目录之外的条目
              if (!file.getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator)) {
                continue;
              }
            }
            //如果文件已存在，则删除之
            if (file.exists()) {
              file.delete();
            } else if (!file.getParentFile().exists()) {
              file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            try {
              byte[] buffer = new byte[8 * 1024];
              int count = 0;
              // bis reads through zis, which returns -1 at the end of the current entry, so this
              // loop copies exactly one entry.
              while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
              }
            } finally {
              // Closing bos also closes fos, once per entry.
              if (bos != null) {
                bos.close();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          String failedName = fileName.getName();
          if ("apk".equalsIgnoreCase(failedName.substring(failedName.lastIndexOf(".") + 1))) {
            path = null;
          }
        }
      }
    } finally {
      // Closing bis also closes zis; the second close repeats it.
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
          throw e;
        }
      }
      if (zis != null) {
        try {
            zis.close();
        } catch (IOException e) {
          throw e;
        }
      }
    }
    return path;
  }

  /**
   * True for an empty name and for any name whose last three characters are not exactly "vqs", so
   * "a.VQS" is treated as a plain APK.
   */
  public static boolean isNotVqsFile(String file) {
    if (ValidationUtils.isEmptyValue(file)){
      return true;
    }
    String postfix = file.substring(file.length() - 3);
    return !postfix.equals("vqs");
  }
  /**
   * Builds a package-archive VIEW intent on the Uri from PackageUtil.apkUri and starts it through
   * x.app() with NEW_TASK and a read grant on the Uri.
   */
  public void installApk(String fileName){
    String data = fileName;
    Uri uri = PackageUtil.apkUri(new File(data));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    x.app().startActivity(intent);
  }

  public void installWithSignatureCheck(DownloadInfo download) {
    // A vqs archive is unpacked and installed on a new thread with no signature check. An APK
    // whose package is installed with a different signature MD5, or whose signature cannot be
    // read, gets the uninstall prompt instead. Anything else, including a package not yet
    // installed, goes straight to the installer.
    if (!isNotVqsFile(download.getFileSavePath())) {
      new Thread(){
        @Override
        public void run() {
          unzipAndInstall(x.app(), download);
        }
      }.start();
    } else if (PackageUtil.isInstalled(x.app().getPackageManager(), download.getPackagename())
        && !isSignatureMatched(x.app().getPackageManager(), download)) {
      showUninstallDialog(download);
    } else {
      String data = download.getFileSavePath();
      Uri uri = PackageUtil.apkUri(new File(data));
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      x.app().startActivity(intent);
    }

  }

  private static void showUninstallDialog(final DownloadInfo download) {
    // Confirm opens the system uninstall screen for the package; cancel has no listener.
    DialogUtils.createGeneralDialog( x.app(), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          uninstallPackage(x.app(), download.getPackagename());
        }
      },
      null,
      "确定",
      "取消",
      "安装该软件需要先卸载原有的软件", false, false);
  }

  /**
   * Uses ACTION_DELETE with a "package:" URI, as in "package:com.example.game". NEW_TASK lets a
   * context that is not an activity start it.
   */
  public static void uninstallPackage(Context activity, String packageName) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.DELETE");// Intent.ACTION_DELETE
    intent.setData(Uri.parse("package:" + packageName));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static boolean isSignatureMatched(PackageManager packageManager, DownloadInfo download) {
    // Compares the installed package's signature MD5 with readApkSignature's MD5 for the file. A
    // missing file, a null file signature or an exception each count as a mismatch.
    if(FileUtils.fileExists(download.getFileSavePath())){
      try {
        return getPackageSignature(packageManager, download.getPackagename()).equals(
                readApkSignature(download.getFileSavePath()));
      } catch (Exception e) {
        return false;
      }
    }else{
      return false;
    }
  }

  /**
   * 获取指定包名的签名
   */
  public static String getPackageSignature(PackageManager pm, String packageName) {
    // Returns "" for a null manager, an empty name or a failed lookup such as a package that is
    // not installed. Otherwise it returns the MD5 hex of the first signature's character form.
    if (pm == null || ValidationUtils.isEmptyValue(packageName)) {
      return "";
    } else {
      try {
        PackageInfo info = pm.getPackageInfo(packageName.trim(), PackageManager.GET_SIGNATURES);
        if (info != null) {
          info.signatures[0].toChars();
          String signatureText =  "" + HashUtils.md5Hex(String.valueOf(info.signatures[0].toChars()));
          return HashUtils.md5Hex(String.valueOf(info.signatures[0].toChars()));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return "";
     }
  }

  /**
   * Prints the package's first signing certificate to standard output; failures are printed, not
   * thrown.
   */
  public static void printPackageCertificate(PackageManager pm, String packageName) {
    PackageInfo info = null;
    try {
      info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      Signature signs[] = info.signatures;
      Signature sign = signs[0];
      printCertificateInfo(sign.toByteArray());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Parses the bytes as X.509 and prints algorithm, public key, serial number and subject.
   */
  public static void printCertificateInfo(byte[] cert) {
    try {
      // 获取证书
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));

      String signNumber = c.getSerialNumber().toString(); //签名的序列号

      String pubKey = c.getPublicKey().toString(); //获取公钥
      String signName = c.getSigAlgName(); // 获取签名算法名称
      System.out.println("signName:" + signName);
      System.out.println("pubKey:" + pubKey);
      System.out.println("signNumber:" + signNumber);
      System.out.println("subjectDN:" + c.getSubjectDN().toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the APK's first signature by reflection on PackageParser. Above API 19 it uses the
   * no-argument constructor and parsePackage(File, int); at 19 and below it uses the String
   * constructor and the four-argument parsePackage. collectCertificates then fills mSignatures,
   * and the first entry is hashed.
   */
  public static String readApkSignature(String apkpath) {
    String md5;
    try {
      Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
      Class[] typeArgs = {String.class};
      Object[] valueArgs = {apkpath};
      Object pkgParser;
      if (Build.VERSION.SDK_INT > 19) {
        pkgParser = pkgParserCls.newInstance();
      } else {
        pkgParser = pkgParserCls.getConstructor(typeArgs).newInstance(valueArgs);
      }
      DisplayMetrics outMetrics = new DisplayMetrics();
      // outMetrics is used only by the API 19 and below branch.
      outMetrics.setToDefaults();
      // 反射调用方法, 获取Package相关信息
      Object pkgParserPackage;
      if (Build.VERSION.SDK_INT > 19) {
        Object[] valueArgs1 = {new File(apkpath), PackageManager.GET_SIGNATURES};
        Class[] typeArgsm = {File.class, int.class};
        Method getPkgInfomethod = pkgParserCls.getDeclaredMethod("parsePackage", typeArgsm);
        getPkgInfomethod.setAccessible(true);
        pkgParserPackage = getPkgInfomethod.invoke(pkgParser, valueArgs1);
      } else {
        Method getPkgInfomethod = pkgParserCls.getDeclaredMethod("parsePackage", File.class, String.class,
                DisplayMetrics.class, int.class);
        getPkgInfomethod.setAccessible(true);
        pkgParserPackage = getPkgInfomethod.invoke(pkgParser, new File(apkpath), apkpath, outMetrics,
                PackageManager.GET_SIGNATURES);
      }
      // 调用此方法, 搜集apk中的证书
      pkgParserCls.getDeclaredMethod("collectCertificates", pkgParserPackage.getClass(), int.class)
              .invoke(pkgParser, pkgParserPackage, PackageManager.GET_SIGNATURES);
      // A null or empty mSignatures throws here and falls to the public-API fallback.
      Signature[] mSignatures = (Signature[]) pkgParserPackage.getClass().getDeclaredField("mSignatures")
              .get(pkgParserPackage);
      md5 = HashUtils.md5Hex(String.valueOf(mSignatures[0].toChars()));
    } catch (Exception e) {
      e.printStackTrace();
      md5 = null;
      try {
        // The fallback hashes the first signature in the same form as getPackageSignature, so both
        // sides compare alike; null results when it finds none.
        PackageInfo archiveInfo = x.app().getPackageManager().getPackageArchiveInfo(apkpath, PackageManager.GET_SIGNATURES);
        if (archiveInfo != null && archiveInfo.signatures != null && archiveInfo.signatures.length > 0) {
          md5 = HashUtils.md5Hex(String.valueOf(archiveInfo.signatures[0].toChars()));
        }
      } catch (Exception e2) {
        e2.printStackTrace();
        md5 = null;
      }
    }
    return md5;
  }

  /**
   * Same routing as installWithSignatureCheck without the installed-signature check: a vqs archive
   * is unpacked on a new thread, and anything else goes to the installer.
   */
  public void installDownload(DownloadInfo download) {
    //是zip的情况
    if ( !isNotVqsFile(download.getFileSavePath())) {
      new Thread(){
        @Override
        public void run() {
          unzipAndInstall(x.app(), download);
        }
      }.start();

    } else {
     if(ValidationUtils.isNotEmptyValue(download)){
        String data = download.getFileSavePath();
        Uri uri = PackageUtil.apkUri(new File(data));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        x.app().startActivity(intent);
      }
    }
  }
}
