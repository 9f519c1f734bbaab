/*
 * Lets the user write a post with text, inline emoji, up to four picked images and an optional
 * linked game, then uploads it as one multipart request and reacts to the server's error code. The
 * picked images live in the shared ListViewUtil.selectedItems list. The image grid adapter reads
 * that list, AlbumActivity is opened from the grid's plus cell, and submitPost, onBackPressed and
 * onDestroy clear it. The emoji panel is a PopupWindow placed from KeyboardStateWatcher callbacks,
 * and the keyboardShown and emojiPending flags decide whether the panel or the soft keyboard comes
 * up next. Server results become Handler messages, so toasts and grid refreshes run on the main
 * thread.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.CirclePageIndicator;
import com.norrifen.modifysbapp.emoji.EmojiInputFilter;
import com.norrifen.modifysbapp.emoji.EmojiItem;
import com.norrifen.modifysbapp.emoji.EmojiViewPagerAdapter;
import com.norrifen.modifysbapp.emoji.KeyboardStateWatcher;
import com.norrifen.modifysbapp.imgscann.AlbumActivity;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.BitmapUtils;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * NewApi lint is suppressed for the whole class, which covers the getRealMetrics call in
 * getNavigationBarHeight.
 */
@SuppressLint("NewApi")
public class PublishActivity extends PersonalBaseActivity implements View.OnClickListener,
        EmojiViewPagerAdapter.EmojiSelectListener, KeyboardStateWatcher.KeyboardStateListener {
    private ImageView toolbarIcon;
    private ImageView sendIcon;
    private EditText titleEdit;
    private EditText contentEdit;//内容
    private RatingBar ratingBar;

    private RelativeLayout addGameLayout;
    private TextView nameText;
    private TextView priceText;
    public GridView imageGrid;
    private PublishImageAdapter imageAdapter;
    /**
     * Static, so the value is shared by every instance of this activity. refreshImages raises it
     * by one per call until it equals the selection size.
     */
    public static int imageIndex = 0;
    /**
     * Reused buffer. collectImagePaths clears and refills it, and submitPost appends temp-file
     * paths to it without clearing first.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private TextView sendButton;

    //游戏id
    private String gameId = "";
    private TextView gameNameText;
    private String gameName;
    /**
     * Read from the "catid" intent extra in onCreate and sent to the server as "hub_id".
     */
    private String catId;
    private ImageView shareIcon;

    /**
     * Time of the last accepted send tap. Any tap within 2500 ms of it is ignored.
     */
    private long lastSendTime;
    private boolean initialized = true;

    private List<EmojiItem> emojiList = new ArrayList<>();
    public List<List<EmojiItem>> emojiPages = new ArrayList<>();
    /**
     * Real emoji per pager page. buildEmojiPage adds a delete key, so each page holds 24 cells.
     */
    private int emojisPerPage = 23;
    /**
     * True between onKeyboardShown and onKeyboardHidden, and reset by showEmojiPanel.
     * toggleKeyboardOrEmoji uses it to decide whether to hide the keyboard first.
     */
    private boolean keyboardShown;
    /**
     * Set when the toggle icon asks for the emoji panel. onKeyboardHidden shows the panel only
     * while it is true.
     */
    private boolean emojiPending;
    private int emojiHeight;
    /**
     * Set from the watcher's reported height in onKeyboardShown and used to place the popup just
     * above the keyboard.
     */
    private int keyboardHeight;
    private RelativeLayout rootLayout;
    private LinearLayout emojiContainer;
    private ViewPager emojiPager;
    private ImageView emojiToggleIcon;
    private CirclePageIndicator emojiIndicator;

    private EmojiViewPagerAdapter emojiAdapter;
    private KeyboardStateWatcher emojiKeyboard;
    private LinearLayout bottomLayout;

    private String userId;

    String extraText = "";
    String currentImagePath = null;
    Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_public);
        // getExtras() must be non-null here, so this activity must be started with an intent that
        // carries extras, including "catid".
        catId = getIntent().getExtras().getString("catid");
        initViews();
        initAdapter();
        initEmojiPanel();
        // Read after the views are set up and sent as "userid" in submitPost.
        userId = PrefsUtils.getString("uid");
        setTitleText("发帖");
        setDownVisible(false);
        setSearchVisible(false);
    }

    @Override
    protected void onRestart() {
        // Re-syncs the grid when the user comes back, for example from AlbumActivity or a preview,
        // so the cells match the shared selection.
        imageAdapter.refresh();
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the upload dialog and the emoji popup, and clears the shared selection, so the
        // next publish screen starts with no images.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        ListViewUtil.selectedItems.clear();
        if (emojiPopup != null){
            emojiPopup.dismiss();
        }
        super.onDestroy();
    }

    public void initViews() {
        sendButton = (TextView) findViewById(R.id.title_layout_send_iv);
        toAppIcon = (ImageView) findViewById(R.id.public_toappIv);
        contentEdit = (EditText) findViewById(R.id.public_contentEt);
        addGameLayout = (RelativeLayout) findViewById(R.id.public_add_gamelayout);
        imageGrid = (GridView) findViewById(R.id.public_img_gridview);
        pointIcon = (ImageView) findViewById(R.id.public_pointIv);
        gameNameText = (TextView) findViewById(R.id.pudlic_addgameName);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        toAppIcon.setOnClickListener(this);
        imageGrid.setOnItemClickListener(gridItemClickListener);
        addGameLayout.setOnClickListener(this);
        // Every edit first goes through EmojiInputFilter, then the text is capped at 1008
        // characters.
        contentEdit.setFilters(new InputFilter[]{
                new EmojiInputFilter(),new InputFilter.LengthFilter(1008)
        });
    }

    private ImageView toAppIcon;
    private ImageView pointIcon;

    View emojiView;
    PopupWindow emojiPopup;
    /**
     * The order matters here. emojiPager must already be found before computeEmojiHeight sets its
     * layout params, and loadEmojis must fill emojiPages before the adapter is built. emojiAdapter
     * is still null during computeEmojiHeight, so the size goes to the adapter's constructor
     * instead of setColumns.
     */
    private void initEmojiPanel() {
        emojiView = LayoutInflater.from(this).inflate(R.layout.emoji_bottom_public_layout, null);
        emojiPopup = new PopupWindow(emojiView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emojiToggleIcon = (ImageView) emojiView.findViewById(R.id.emoji_content_emojiIv);
        // INPUT_METHOD_NEEDED lets the popup stay up together with the soft keyboard.
        emojiPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        emojiContainer = (LinearLayout) emojiView.findViewById(R.id.emoji_content_emoji_ly);
        emojiPager = (ViewPager) emojiView.findViewById(R.id.emoji_content_viewpager);
        emojiIndicator = (CirclePageIndicator) emojiView.findViewById(R.id.emoji_content_indicator);
        emojiKeyboard = new KeyboardStateWatcher(getWindow().getDecorView());
        emojiKeyboard.addListener(this);
        final int height = computeEmojiHeight(this);
        loadEmojis();
        emojiAdapter = new EmojiViewPagerAdapter(this, emojiPages, height, this);
        emojiPager.setAdapter(emojiAdapter);
        emojiIndicator.setViewPager(emojiPager);
        emojiToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the panel is collapsed, the popup is shown first. If the keyboard is up,
                // toggleKeyboardOrEmoji hides it, and the panel is expanded later by
                // onKeyboardHidden because emojiPending is set. Otherwise the panel is expanded at
                // once.
                if (emojiContainer.getVisibility() == View.GONE) {
                    emojiPending = true;
                    if (emojiPopup.isShowing()){
                        emojiPopup.dismiss();
                    }
                    emojiPopup.showAtLocation(emojiView, Gravity.BOTTOM,0,height);
                    toggleKeyboardOrEmoji();
                } else {
                    emojiPopup.showAtLocation(emojiView, Gravity.NO_GRAVITY,0,keyboardHeight - keyboardHeight - ListViewUtil.getBarHeight(PublishActivity.this));
                    emojiPending = false;
                    toggleEmojiPanel();
                }
            }
        });
    }
    /**
     * refresh posts message 1 from a background thread, so notifyDataSetChanged runs on the main
     * thread after the adapter has been attached below.
     */
    public void initAdapter(){
        imageAdapter = new PublishImageAdapter();
        imageAdapter.refresh();
        imageGrid.setAdapter(imageAdapter);
    }

    /**
     * 返回上一界面
     */
    @Override
    public void onBackPressed() {
        // Clears the shared image selection so a later publish screen does not inherit it.
        ListViewUtil.selectedItems.clear();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                ListViewUtil.selectedItems.clear();
                ListViewUtil.hideKeyboard(contentEdit);
                finish();
                break;
            case R.id.public_add_gamelayout:
                Intent gameIntent = new Intent(PublishActivity.this,AppSearchActivity.class);
                startActivityForResult(gameIntent,2);
                break;
            case R.id.title_layout_send_iv:
                // Two throttles apply. Taps within 2.5 s of the last accepted tap are ignored. The
                // server-side rate uses "youxitime", saved on each successful post, and blocks for
                // 20 s: a post at time t makes a tap at t+15 s show the "too frequent" toast.
                // lastSendTime is updated even when validation fails.
                if(System.currentTimeMillis() - lastSendTime > 2500){
                    if(System.currentTimeMillis() - PrefsUtils.getLong("youxitime") > 20000){
                        if (validateContent(contentEdit.getText().toString().trim())) {
                            submitPost();
                        }
                        lastSendTime = System.currentTimeMillis();
                    }else {
                        ToastUtils.showToast(this,"发帖过于频繁，请稍后再试");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the game picker (request 2) is read here. Album changes to the shared selection
        // reach the grid through onRestart instead.
        if(resultCode==RESULT_OK){
            if(requestCode==2){
                // gameId takes the returned extra as it is, even when null, while the name label
                // changes only for a non-null name.
                gameId = data.getStringExtra("gameid");
                gameName = data.getStringExtra("gamename");
                if(gameName!=null){
                    gameNameText.setText(gameName);
                }
            }
        }
    }

    /**
     * Checks the trimmed text. For example, "hello" has 5 characters and fails, while any text of
     * 10 or more characters passes. The empty-string test is also covered by the length test.
     */
    private boolean validateContent(String content) {
        boolean isValid = false;
        if ("".equals(content) || content.length() < 10) {
            Toast.makeText(this, "发表的内容不能为空,且字数不少于10字", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }
    /**
     * Compares the text after the last dot with exactly "gif" or "GIF", so "Gif" is not treated as
     * a GIF. With no dot, lastIndexOf returns -1 and the whole path is compared.
     */
    private boolean isGifPath(String imgPath){
        String name = imgPath.substring(imgPath.lastIndexOf(".") + 1);
        if("gif".equals(name) || "GIF".equals(name)){
            return true;
        }else {
            return false;
        }
    }

    String point;

    String amount;
    /**
     * The progress dialog is created first, then the form fields and the file map are built. GIFs
     * are uploaded as they are, and other images are scaled and written to temp files by
     * BitmapUtils. Files are keyed by name, so two picked images with the same file name share one
     * entry and the later one wins.
     */
    public void submitPost() {
        progressDialog = DialogUtils.createUploadDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid",userId);
        params.put("hub_id",catId);
        params.put("content", contentEdit.getText().toString().trim());
        params.put("commentid",gameId);
        params.put("version", AppConstants.appVersion);
        params.put("crc",PrefsUtils.getString("crc"));
        params.put("qudao", AppConstants.channelId);

        Map<String, File> files = new HashMap<String, File>();
        for (int i = 0; i < ListViewUtil.selectedItems.size(); i++) {
            currentImagePath = ListViewUtil.selectedItems.get(i).imagePath;
            String imgPath = ListViewUtil.selectedItems.get(i).imagePath;
            String fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
            if(isGifPath(currentImagePath)){
                tempFile = new File(currentImagePath);
            }else {
                Bitmap bitmap = BitmapUtils.loadScaledBitmap(imgPath);
                tempFile = BitmapUtils.saveToTemp(fileName, bitmap);
            }
            // tempFile keeps the last file processed. It is checked after a successful upload to
            // decide whether to delete the temp directory.
            imagePaths.add(tempFile.getAbsolutePath());
            files.put(tempFile.getName(), tempFile);
        }
        HttpUtils.uploadFiles(AppConstants.apiHost+AppConstants.cardPostPath, params, files, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    if (ValidationUtils.isNotEmptyValue(jsonString)) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // If "error" is missing, getInt throws a JSONException, which the catch
                        // below turns into the busy toast (message 4).
                        int returnCode = jsonObject.getInt("error");
                        // point and amount are set only when both are present; otherwise both are
                        // cleared.
                        if(!jsonObject.isNull("point") && !jsonObject.isNull("amount")){
                            point = jsonObject.getString("point");
                            amount = jsonObject.getString("amount");
                        }else {
                            point = null;
                            amount = null;
                        }
                        if ( returnCode == 0) {
                            // This timestamp is what the 20 s check in onClick compares against.
                            PrefsUtils.putLong2("youxitime",System.currentTimeMillis());
                            // Missing values or both "0" mean no reward, so a plain success toast
                            // is shown. Otherwise the reward toast shows amount.
                            if(amount == null || ("0".equals(amount) && "0".equals(point))) {
                                messageHandler.sendEmptyMessage(8);
                            }else {
                                HandlerUtils.sendMessage(messageHandler, 2, amount);
                            }
                            if(tempFile != null){
                                // Removes the "temp" directory on external storage once at least
                                // one image file has been processed in this activity.
                                FileUtils.deleteRecursive(Environment.getExternalStorageDirectory() + "/temp");
                            }
                            ListViewUtil.selectedItems.clear();
                            progressDialog.dismiss();
                            finish();
                        }  else if(2 == returnCode ){
                            // Codes 2 and 3 finish without dismissing the dialog here; onDestroy
                            // dismisses it.
                            messageHandler.sendEmptyMessage(3);
                            finish();
                        }else if(3 == returnCode ){// 用户被限制
                            messageHandler.sendEmptyMessage(6);
                            finish();
                        }else if(4 == returnCode ){// app活动提示
                            messageHandler.sendEmptyMessage(7);
                            progressDialog.dismiss();
                        }else{
                            messageHandler.sendEmptyMessage(4);
                            progressDialog.dismiss();
                        }
                    } else {
                        messageHandler.sendEmptyMessage(4);
                        if (progressDialog!=null) {
                            progressDialog.dismiss();
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(4);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures show the busy toast and keep the screen open, so the
                // user can tap send again.
                messageHandler.sendEmptyMessage(4);
                progressDialog.dismiss();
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
     * 收集已选图片的路径
     *
     * @return list of selected file paths
     */
    public ArrayList<String> collectImagePaths() {
        imagePaths.clear();
        int len = ListViewUtil.selectedItems.size();
        for (int i = 0; i < len; i++) {
            imagePaths.add(ListViewUtil.selectedItems.get(i).imagePath);
        }
        return imagePaths;
    }

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cell at index equal to the selection size is the plus cell, which opens the
            // album (request 0). With four images, getCount is 4, so indices 0–3 are all images
            // and there is no plus cell.
            if (position == ListViewUtil.selectedItems.size()) {
                Intent intent = new Intent(PublishActivity.this, AlbumActivity.class);
                startActivityForResult(intent, 0);
            }else {
                //预览单张图片
                ListViewUtil.previewImage(PublishActivity.this, position, collectImagePaths());
                // Empties the shared buffer once the preview has been launched.
                imagePaths.clear();
            }
        }
    };


    /**
     * The worker thread only decides whether to raise imageIndex. The grid refresh itself is
     * posted as message 1, because views must be touched on the main thread. For example, with 2
     * selected and imageIndex 0, successive calls give 1, then 2, then 2 again.
     */
    public void refreshImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (imageIndex == ListViewUtil.selectedItems.size()) {
                    messageHandler.sendEmptyMessage(1);
                } else {
                    imageIndex++;
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Created as a field of the activity, so it is tied to the main looper. Messages: 1 refreshes
     * the grid, 2 shows the reward toast with the amount in obj, 3 shows the generic error, and 4
     * shows the busy toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    imageAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    ToastUtils.showToast(PublishActivity.this, "每日首次发帖 金币+"+(String) msg.obj);
                    break;
                case 3:
                    Toast.makeText(PublishActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(PublishActivity.this, "系统繁忙，请稍候再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 6://用户被锁定
                    ToastUtils.showToast(PublishActivity.this,getResources().getString(R.string.lock_user_msg));
                    break;
                case 7://活动提示
                    ToastUtils.showToast(PublishActivity.this,getResources().getString(R.string.activity_msg));
                    break;
                case 8://发表成功提示
                    ToastUtils.showToast(PublishActivity.this,getResources().getString(R.string.activity_public_ok));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Caches the two image views of a grid cell in the convertView tag, so recycled cells skip
     * findViewById.
     */
    class ViewHolder {
        ImageView contentImage;
        ImageView deleteImage;
    }

    public class PublishImageAdapter extends BaseAdapter {
        private int selectedIndex = -1;
        // 是否选中
        private boolean checked;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }
        public void refresh(){
            refreshImages();
        }

        @Override
        public int getCount() {
            // One cell per selected image plus the trailing plus cell, capped at four. For
            // example, 0 selected gives 1 cell, 3 gives 4, and 4 gives 4 with no plus cell.
            return ListViewUtil.selectedItems.size() == 4 ? 4 : ListViewUtil.selectedItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.public_img_item, parent, false);
                holder.contentImage = (ImageView) convertView.findViewById(R.id.public_img_itemContentIv);
                holder.deleteImage = (ImageView) convertView.findViewById(R.id.public_img_itemDeleteIv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The plus cell shows the add icon and has no delete button.
            if (position == ListViewUtil.selectedItems.size()) {
                holder.contentImage.setImageBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.emoji_plus));
                holder.deleteImage.setVisibility(View.GONE);
                if (position == 4) {
                    holder.contentImage.setVisibility(View.GONE);
                }
            }else {
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.contentImage.setImageBitmap(ListViewUtil.selectedItems.get(position).getBitmap());
            }
            // A new listener is set on every bind, so it removes the image at this cell's current
            // position. When the count drops below four, getCount brings the plus cell back.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListViewUtil.selectedItems.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    public interface ValueCallback2 {
        void onValueChanged(String newValue);
    }

    File tempFile;
    /**
     * Entries whose resource id is 0 are skipped, and names are matched to ids by index. The page
     * count is ceil(n / 23): for example, 50 emoji give 3 pages of 23, 23 and 4. Any exception is
     * printed, and the pages built so far are kept.
     */
    private void loadEmojis() {
        try {
            for (int i = 0; i < ListViewUtil.emojiResIds.length; i++) {
                int resId = ListViewUtil.emojiResIds[i];
                if (resId != 0) {
                    EmojiItem emoji = new EmojiItem();
                    emoji.setResId(resId);
                    emoji.setName(ListViewUtil.emojiNames[i]);
                    emojiList.add(emoji);
                }
            }

            // 分页处理
            int totalPages = (int) Math.ceil(emojiList.size() / (double) emojisPerPage);
            for (int i = 0; i < totalPages; i++) {
                List<EmojiItem> list = buildEmojiPage(i);
                emojiPages.add(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slices up to 23 items, fills short pages with blank EmojiItems, then appends the delete key.
     * After padding the size is always 23, so every page ends with the delete key as its 24th
     * cell. For example, page 2 of 50 emoji holds items 46–49, 19 blanks and the delete key.
     */
    private List<EmojiItem> buildEmojiPage(int page) {
        int startIndex = page * emojisPerPage;
        int endIndex = startIndex + emojisPerPage;

        if (endIndex > emojiList.size()) {
            endIndex = emojiList.size();
        }
        List<EmojiItem> list = new ArrayList<>();
        list.addAll(emojiList.subList(startIndex, endIndex));

        // 不足一页时补空位，满页后加一个删除按钮
        if (list.size() < emojisPerPage) {
            for (int i = list.size(); i < emojisPerPage; i++) {
                list.add(new EmojiItem());
            }
        }
        if (list.size() == emojisPerPage) {
            EmojiItem deleteKey = new EmojiItem();
            deleteKey.setResId(R.drawable.emoji_delete_icon);
            list.add(deleteKey);
        }
        return list;
    }

    private void toggleEmojiPanel() {
        if (!emojiPending) {
            showKeyboard();
        } else {
            // emojiPending is cleared before the toggle returns to the keyboard, so this branch
            // runs only while a panel request is still pending.
            hideEmojiPanel();
        }
    }

    /**
     * Expands the panel and switches the toggle icon to the keyboard icon, so the next tap goes
     * back to typing.
     */
    private void showEmojiPanel() {
        keyboardShown = false;
        emojiContainer.setVisibility(View.VISIBLE);
        emojiToggleIcon.setImageResource(R.drawable.emoji_kb_icon);
    }

    /**
     * Hiding the keyboard does not show the panel directly. The watcher's onKeyboardHidden does
     * that, because emojiPending is already set.
     */
    private void toggleKeyboardOrEmoji() {
        if (keyboardShown) {
            hideKeyboard();
        } else {
            showEmojiPanel();
        }
    }

    private void hideKeyboard() {
        ListViewUtil.hideKeyboard(contentEdit);
    }

    public void showKeyboard() {
        // Focus is requested before the keyboard is shown, so the input method targets the content
        // field.
        contentEdit.requestFocus();
        emojiContainer.setVisibility(View.GONE);
        emojiToggleIcon.setImageResource(R.drawable.emoji_face_icon);
        ListViewUtil.showKeyboard(contentEdit);
    }

    /**
     * Dismisses the popup and collapses the panel, resetting the icon only when the panel was
     * open.
     */
    private void hideEmojiPanel() {
        if (emojiPopup.isShowing()){
            emojiPopup.dismiss();
        }
        if (emojiContainer.getVisibility() == View.VISIBLE) {
            emojiContainer.setVisibility(View.GONE);
            emojiToggleIcon.setImageResource(R.drawable.emoji_face_icon);
        }
    }
    //设置表情页高度，返回每项的尺寸
    private int computeEmojiHeight(Context context) {
        emojiHeight=0;
        if (emojiHeight == 0) {
            emojiHeight = ScreenUtil.dipToPx(context, 180);
        }

        int emojiHeightMinusPadding = emojiHeight - ScreenUtil.dipToPx(context, 20);
        int columnSpacing = emojiHeightMinusPadding / 5;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                emojiHeightMinusPadding
        );
        emojiPager.setLayoutParams(params);
        if (emojiAdapter != null) {
            emojiAdapter.setColumns(columnSpacing);
        }
        return columnSpacing;
    }

    @Override
    public void onEmojiSelected(EmojiItem emojiItem) {
        // Items without a name are ignored, so tapping one inserts nothing.
        if (emojiItem.getName() != null){
            ListViewUtil.insertEmoji(this, contentEdit, emojiItem);
        }
    }

    @Override
    public void onDeleteClick() {
        ListViewUtil.deleteEmoji(contentEdit);
    }

    /**
     * The popup's y is the screen height minus the keyboard height minus the bar height, which
     * places it right above the keyboard. For example, 1920 − 800 − 60 = 1060. keyboardShown is
     * set before hideEmojiPanel collapses any open panel.
     */
    @Override
    public void onKeyboardShown(int height) {
        keyboardHeight = height - ListViewUtil.getBarHeight(this);
        if (emojiHeight != keyboardHeight){
            computeEmojiHeight(this);
        }
        keyboardHeight = height;
        int positionY = getResources().getDisplayMetrics().heightPixels - keyboardHeight - ListViewUtil.getBarHeight(this);

        keyboardShown = true;
        hideEmojiPanel();
        emojiPopup.showAtLocation(emojiView, Gravity.NO_GRAVITY,0,positionY);
    }
    /**
     * Measures how far the visible window frame ends above the root view's bottom. On API 20 and
     * later, the navigation bar height is subtracted from that gap.
     */
    private int computeKeyboardHeight() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        int heightDifference = screenHeight - r.bottom;

        if (Build.VERSION.SDK_INT >= 20) {
            heightDifference -= getNavigationBarHeight();
        }

        return heightDifference;
    }
    /**
     * Real display height minus the app's usable height. For example, 1920 real and 1800 usable
     * give 120. It returns 0 when the real height is not larger.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics screenDisplay = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenDisplay);
        int screenHeight = screenDisplay.heightPixels;

        getWindowManager().getDefaultDisplay().getRealMetrics(screenDisplay);
        int totalScreenHeight = screenDisplay.heightPixels;

        if (totalScreenHeight > screenHeight) {
            return totalScreenHeight - screenHeight;
        }

        return 0;
    }
    @Override
    public void onKeyboardHidden() {
        // If a panel request is pending, the panel is expanded inside the popup already shown.
        // Otherwise the popup is closed along with the keyboard.
        keyboardShown = false;
        if (emojiPending) {
            showEmojiPanel();
        }else {
            if (emojiPopup.isShowing()){
                emojiPopup.dismiss();
            }
        }
    }
}
