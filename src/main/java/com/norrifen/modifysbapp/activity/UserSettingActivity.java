/*
 * Shows a user's profile (avatar, nickname, gender, signature and phone binding) from a UserInfo
 * passed in the launching intent, and lets the user change each field. Tapping a row either opens
 * an image picker for the avatar or starts UpdateUserfoActivity with one extra naming the field.
 * Results come back to onActivityResult, keyed by request code, which updates the matching
 * TextView. A picked image becomes a Bitmap, either from a thumbnail extra or by resolving its Uri
 * to a file path. saveBitmapToFile writes it to a JPEG, and it is sent as a multipart upload whose
 * callbacks dismiss the shared loadingDialog.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.BitmapUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Clicks from the five profile rows registered in bindViews all arrive at onClick, which also
 * handles the title_layout_back id.
 */
public class UserSettingActivity extends BannerBaseActivity implements View.OnClickListener {
    private RelativeLayout userFaceLayout;
    private RelativeLayout userNameLayout;
    private RelativeLayout userSexLayout;
    private RelativeLayout userMarkLayout;
    private RelativeLayout userMobileLayout;
    private ImageView userHeadImage;
    private TextView nicknameText;
    private TextView sexText,markText,mobileText,placeholderText;
    /**
     * Set once from the intent. Its userId goes into every upload, and its nickname and gender
     * seed the editors. onActivityResult only changes the TextViews, so these fields keep the
     * values first received.
     */
    private UserInfo userInfo;
    /**
     * Request codes. onActivityResult tells the results apart by them.
     */
    public final int REQUEST_PICK_IMAGE = 1;
    private final int REQUEST_GALLERY_IMAGE = 2;
    private final int REQUEST_NICKNAME = 3;
    private final int REQUEST_SEX = 4;
    private final int REQUEST_SIGN = 5;
    private final int REQUEST_PHONE = 6;
    /**
     * A new dialog is created at the start of each upload and dismissed from that upload's
     * callbacks or early exits. A second upload started before the first ends replaces this
     * reference.
     */
    private Dialog loadingDialog = null;
    /**
     * Used only to probe whether the content resolver can query a picked Uri before it is turned
     * into a file path.
     */
    String[] dataProjection = { MediaStore.Images.Media.DATA };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile layout must be added before bindViews, because every view it looks up lives
        // inside that layout.
        addContentLayout(R.layout.activity_user_setting);
        // If the "info" extra is absent, showUserInfo swallows the resulting exception and the
        // views keep their layout text.
        userInfo = (UserInfo) this.getIntent().getSerializableExtra("info");
        bindViews();
        setTitleText("个人资料");
        resetHead();
        setHeadStyle(View.GONE);
        // This must run after bindViews, which binds the views it fills.
        showUserInfo();
    }

    /**
     * Each of the five row layouts sends clicks to this activity's onClick. The text views looked
     * up here are the ones showUserInfo and onActivityResult later fill.
     */
    private void bindViews(){
        userFaceLayout = (RelativeLayout) ViewUtil.findActivityView(this,R.id.rl_user_face);
        userNameLayout = (RelativeLayout) ViewUtil.findActivityView(this,R.id.rl_user_name);
        userSexLayout = (RelativeLayout) findViewById(R.id.rl_user_sex);
        userMarkLayout = (RelativeLayout) ViewUtil.findActivityView(this,R.id.rl_user_mark);
        userMobileLayout = (RelativeLayout) ViewUtil.findActivityView(this,R.id.rl_user_mobile);
        userHeadImage = (ImageView) ViewUtil.findActivityView(this,R.id.show_user_head_image);
        nicknameText = (TextView) ViewUtil.findActivityView(this,R.id.show_user_nickname);
        sexText = (TextView) findViewById(R.id.userseting_userSexTv);
        markText = (TextView) findViewById(R.id.userseting_markTv);
        mobileText = (TextView) findViewById(R.id.userseting_mobileTv);

        userFaceLayout.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        userSexLayout.setOnClickListener(this);
        userMarkLayout.setOnClickListener(this);
        userMobileLayout.setOnClickListener(this);
    }

    /**
     * A field is written only when its value is non-empty, otherwise the layout text stays, except
     * for mobile and signature, which show a prompt when empty. The avatar is loaded by Glide into
     * a circle, with a gray circle as placeholder and on error.
     */
    private void showUserInfo(){
        try {
            if(ValidationUtils.isNotEmptyValue(userInfo.getAvatar())){
                Glide.with(this)
                        .load(userInfo.getAvatar())
                        .transform(new CircleTransform(this))
                        .error(R.drawable.gray_circle)
                        .placeholder(R.drawable.gray_circle)
                        .into(userHeadImage);
            }

            if(ValidationUtils.isNotEmptyValue(userInfo.getMobile())){
                // Mobile is read as a flag: "1" shows the bound text. Any other non-empty value,
                // such as a full number, leaves the layout text as is, and an empty value shows
                // the bind prompt.
                if("1".equals(userInfo.getMobile())){
                    mobileText.setText("已绑定手机号码");
                }
            } else {
                mobileText.setText("未绑定,点击绑定");
            }

            if(ValidationUtils.isNotEmptyValue(userInfo.getNickname())){
                nicknameText.setText(userInfo.getNickname());
            }

            if(ValidationUtils.isNotEmptyValue(userInfo.getGender())){
                // Example: "boy" shows 男. "girl", or any other non-empty value, shows 女.
                if("boy".equals(userInfo.getGender())){
                    sexText.setText("男");
                }
                else {
                    sexText.setText("女");
                }
            }

            if(ValidationUtils.isNotEmptyValue(userInfo.getSign())){
                markText.setText(userInfo.getSign());
            } else {
                markText.setText("添加签名");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            switch (requestCode){
                case REQUEST_PICK_IMAGE: {
                    if(data != null){
                        Bitmap bitmap = null;
                        try{
                            // Some pickers return a thumbnail in the "data" extra. If the extras
                            // or the thumbnail are null, the exception sends control to the Uri
                            // route below.
                            bitmap = (Bitmap) data.getExtras().get("data");
                            if (bitmap == null){
                                throw new IllegalStateException("no thumbnail");
                            }
                            uploadFace(bitmap);
                        } catch (Exception e){
                            // Second route: the picked Uri is resolved to a file path and the
                            // full-size file is decoded.
                            try{
                                Uri uri = null;
                                if (data.getData() != null){
                                    uri = data.getData();
                                    Cursor probe = getContentResolver().query(uri, dataProjection, null, null, null);
                                    if (probe == null){
                                        uri = getImageUriFromIntent(this, data);
                                    } else {
                                        probe.close();
                                    }
                                    if (uri != null){
                                        // getFilePathFromUri reads the "_data" column. If the path
                                        // is null or the file cannot be decoded, decodeFile gives
                                        // null and that null goes on to uploadFace.
                                        String imgPath = getFilePathFromUri(this, uri);
                                        bitmap = decodeFile(imgPath);
                                        uploadFace(bitmap);
                                    }
                                }
                            } catch (RuntimeException cause){
                                throw cause;
                            } catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case REQUEST_GALLERY_IMAGE: {
                    if (data != null){
                        try{
                            Uri uri = data.getData();
                            // Loads the full image behind the gallery Uri and shrinks it with
                            // BitmapUtils before it is written and uploaded.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),uri);
                            bitmap = BitmapUtils.compressAndDownscale(bitmap);
                            uploadBackground(bitmap);
                        } catch (FileNotFoundException error){
                            error.printStackTrace();
                        } catch (IOException error){
                            error.printStackTrace();
                        }
                    }
                    break;
                }
                case REQUEST_NICKNAME:{
                    // Only a non-null "nickname" extra changes the text. An editor that returns
                    // without it leaves the old nickname shown.
                    if (data.getStringExtra("nickname") != null){
                        String nickname = data.getExtras().getString("nickname");
                        nicknameText.setText(nickname);
                    }
                    break;
                }
                case REQUEST_SEX:{
                    if (data.getStringExtra("sex") != null){
                        // This result uses "1" for male, while showUserInfo tests the stored
                        // gender against "boy". Example: "1" gives 男, "0" gives 女.
                        if("1".equals(data.getStringExtra("sex"))){
                            sexText.setText("男");
                        } else {
                            sexText.setText("女");
                        }
                    }
                    break;
                }
                case REQUEST_SIGN:{
                    if (data.getStringExtra("sign") != null){
                        markText.setText(data.getStringExtra("sign"));
                    }
                    break;
                }
                case REQUEST_PHONE:{
                    // Any non-null "phone" extra marks the row as bound. The number itself is
                    // never shown.
                    if (data.getStringExtra("phone") != null){
                        mobileText.setText("已绑定手机号码");
                    }
                    break;
                }
            }
        }


    }


    /**
     * BitmapFactory returns null when the path cannot be decoded into an image.
     */
    private Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * The dialog is created first so that every exit, early or from the callback, has one to
     * dismiss. The bitmap is saved to a file, checked, and sent with userId and backpicFile to the
     * background-picture endpoint.
     */
    private void uploadBackground(Bitmap bitmap){
        loadingDialog = DialogUtils.createUploadDialog(this);

        final String filePath = UserSettingActivity.saveBitmapToFile(bitmap);
        // File.length() is 0 both for an empty file and for one that does not exist, so a failed
        // save in saveBitmapToFile ends here with the busy toast.
        if (new File(filePath).length() == 0){
            loadingDialog.dismiss();
            ToastUtils.showToast(UserSettingActivity.this,getResources().getString(R.string.sys_busy));
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("userId", userInfo.getUserid());
        params.put("backpicFile", new File(filePath));

        HttpUtil.uploadFile(AppConstants.backPicPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server reply is JSON with an integer "error" field, where 0 means
                    // success. On success the local JPEG is deleted.
                    int state = jsonObject.getInt("error");

                    if(0 == state){
                        loadingDialog.dismiss();
                        FileUtils.deleteFile(filePath);
                        jsonObject.getString("data");
                    }else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(UserSettingActivity.this,getResources().getString(R.string.sys_busy));
                    }
                } catch (JSONException e) {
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
     * Same save, check and upload sequence as uploadBackground, but posts the file under
     * "uploadFace" to webHost plus uploadFacePath. On success it shows and broadcasts the returned
     * avatar URL.
     */
    private void uploadFace(Bitmap bitmap){
        loadingDialog = DialogUtils.createUploadDialog(this);

        final String filePath = UserSettingActivity.saveBitmapToFile(bitmap);
        if (new File(filePath).length() == 0){
            loadingDialog.dismiss();
            ToastUtils.showToast(UserSettingActivity.this,getResources().getString(R.string.sys_busy));
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("userId", userInfo.getUserid());
        params.put("uploadFace", new File(filePath));

        HttpUtil.postMultipart(AppConstants.webHost+AppConstants.uploadFacePath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("upload_success",result);
                    JSONObject jsonObject = new JSONObject(result);
                    int state = jsonObject.getInt("error");

                    if(0 == state){

                        String data = jsonObject.getString("data");
                        // getString returns the text of "data" whether it holds a nested object or
                        // a JSON string, and that text is parsed again to read "avatar". For
                        // example, {"error":0,"data":{"avatar":"x"}} yields head "x".
                        JSONObject image = new JSONObject(data);
                        String head = image.getString("avatar");
                        LogUtil.log("head:", head);
                        Glide.with(UserSettingActivity.this)
                                .load(head)
                                .asBitmap()
                                .error(R.drawable.gray_bg)
                                .into(userHeadImage);
                        loadingDialog.dismiss();
                        FileUtils.deleteFile(filePath);
                        // Broadcasts the new avatar URL under the userIconTag action with extra
                        // "icon", so other components can show the new avatar.
                        Intent headIntent = new Intent(AppConstants.userIconTag);
                        headIntent.putExtra("icon",head);
                        sendBroadcast(headIntent);
                    }else {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(UserSettingActivity.this,getResources().getString(R.string.sys_busy));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    ToastUtils.showToast(UserSettingActivity.this,getResources().getString(R.string.sys_busy));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.log("userSeting",ex.getMessage());
                loadingDialog.dismiss();
                ToastUtils.showToast(UserSettingActivity.this,getResources().getString(R.string.sys_busy));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
            case R.id.rl_user_face:
                try {
                    // The catch keeps a device with no app for this pick action from crashing the
                    // tap.
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.rl_user_name:
                try {
                    startUpdateActivity("name",userInfo.getNickname(),REQUEST_NICKNAME);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.rl_user_sex:
                try {
                    startUpdateActivity("sex",userInfo.getGender(),REQUEST_SEX);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.rl_user_mark:
                try {
                    // The signature editor gets the visible text, which is the "添加签名" prompt when
                    // no signature is set.
                    startUpdateActivity("mark",markText.getText().toString(),REQUEST_SIGN);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.rl_user_mobile:
                // The phone editor opens only while mobile is not "1". Because a REQUEST_PHONE
                // result does not change userInfo, the row stays tappable after binding in this
                // session.
                if(!"1".equals(userInfo.getMobile())){
                    startUpdateActivity("phonenum",mobileText.getText().toString(),REQUEST_PHONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The extra key names the field and carries its current value.
     */
    private void startUpdateActivity(String key,String value,int requestCode){
        Intent intent = new Intent(UserSettingActivity.this,UpdateUserfoActivity.class);
        intent.putExtra(key,value);
        startActivityForResult(intent,requestCode);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under external storage /VQS/img/, named from the
     * current time. The "hh" pattern is a 12-hour clock, so 15:05:09 gives a name ending
     * "_030509.jpg". Saves in the same second, or twelve hours apart on the same day, get the same
     * name, and the later file overwrites the earlier. The path is returned even when writing
     * failed, and callers check the file length.
     */
    public static String saveBitmapToFile(Bitmap bitmap) {
        String time = DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance(Locale.CHINA))
                + ".jpg";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VQS/img/";
        File file = new File(path);
        // If the folders cannot be made, opening the stream throws, the error is logged, and the
        // returned path names no file.
        if (!file.exists()) {
            file.mkdirs();
        }
        String previewPath = file.getPath() + "/" + time;

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(previewPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return previewPath;
    }

    // Maps a file:// image Uri to its MediaStore content Uri when the file is indexed
    public Uri getImageUriFromIntent(Context context, Intent intent){
        Uri retUri = intent.getData();
        Uri imageUri = null;
        try {
            String type = intent.getType();
            if (retUri.getScheme().equals("file") && (type == null || type.contains("image/"))) {
                String encodedPath = retUri.getEncodedPath();
                if (encodedPath != null) {
                    String path = Uri.decode(encodedPath);
                    ContentResolver cr = context.getContentResolver();
                    StringBuffer buffer = new StringBuffer();
                    // Builds the selection "(_data=?)", so the decoded file path is passed as a
                    // bound argument rather than spliced into the query.
                    buffer.append("(").append("_data").append("=").append("?").append(")");
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { "_id" }, buffer.toString(), new String[] { path }, null);
                    cursor.moveToFirst();
                    int id = 0;
                    // Walks every matching row and keeps the last _id. An id of 0 after the loop
                    // means no row matched, and the original Uri is returned.
                    while (!cursor.isAfterLast()) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    if (id == 0) {
                        return retUri;
                    }
                    imageUri = Uri.parse("content://media/external/images/media/" + id);
                    if (imageUri != null) {
                        Log.i("urishi", imageUri.toString());
                        return imageUri;
                    }
                }
            }
            imageUri = retUri;
        }  catch (RuntimeException cause){
            throw cause;
        } catch (Exception ex){
            // Checked exceptions during the lookup make the method return null, and the caller
            // then skips the upload.
            ex.printStackTrace();
            imageUri = null;
        }
        return imageUri;
    }

    /**
     * Returns the "_data" column of the first row, or null when the query yields no cursor or no
     * rows.
     */
    public String getFilePathFromUri(Context context,Uri uri) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null,null);
        String filePath = null;
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(cursor.getColumnIndex("_data"));
        }
        cursor.close();
        return filePath;
    }


}
