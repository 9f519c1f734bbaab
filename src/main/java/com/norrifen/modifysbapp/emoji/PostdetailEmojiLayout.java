/*
 * Bottom input bar that combines a text field, a send button, an emoji toggle and a plus icon with
 * a paged emoji panel shown in place of the soft keyboard. At construction it inflates the layout,
 * sets input filters and click handlers, registers with a KeyboardStateWatcher on the activity's
 * decor view, and splits the emojis into pages for the ViewPager. Going from keyboard to panel
 * takes two steps: the emoji icon sets emojiPanelPending and hides the keyboard, and the panel
 * opens only when onKeyboardHidden arrives. A shown keyboard always hides the panel. Chosen emojis
 * and deletions are written into the field through ListViewUtil, and sending is passed to an
 * EmojiSendListener.
 */
package com.norrifen.modifysbapp.emoji;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.view.SubjectGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘布局
 */

public class PostdetailEmojiLayout extends LinearLayout implements EmojiViewPagerAdapter.EmojiSelectListener, KeyboardStateWatcher.KeyboardStateListener {
    private ImageView emojiIv;
    private ImageView emojiPlus;
    private EditText sendContentEt;
    private RelativeLayout emojiPhotolayout;
    private SubjectGridView gridView;
    private Button sendButton;
    /**
     * One list per ViewPager page, each holding emojiPerPage slots followed by a delete item.
     */
    public List<List<EmojiItem>> emojiPages = new ArrayList<List<EmojiItem>>();
    private EmojiViewPagerAdapter emojiAdapter;
    /**
     * 统一管理键盘的监听
     */
    private KeyboardStateWatcher keyboardListener;
    /**
     * 表情面板数据
     */
    private List<EmojiItem> emojiList = new ArrayList<EmojiItem>();
    /**
     * 标记显示表情面板  默认不显示
     */
    private boolean emojiPanelPending;
    /**
     * 每一页表情的个数
     */
    private int emojiPerPage = 23;
    /**
     * 表情父窗体
     */
    private LinearLayout emojiPanel;
    /**
     * 表情选择器
     */
    private ViewPager viewPager;
    /**
     * 表情选择器控制条
     */
    private CirclePageIndicator pageIndicator;
    /**
     * 键盘的显示状态
     */
    private boolean keyboardVisible;
    /**
     * 键盘的高度
     */
    private int panelHeight;
    /**
     * Receives send and plus-icon events. It may be null, in which case both events are ignored.
     */
    private EmojiSendListener sendDataListener;

    public PostdetailEmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PostdetailEmojiLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PostdetailEmojiLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.emoji_bottom_layout, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        this.emojiIv = (ImageView) view.findViewById(R.id.emoji_content_emojiIv);
        this.emojiPlus = (ImageView) view.findViewById(R.id.emoji_content_keyboardIv);
        this.sendContentEt = (EditText) view.findViewById(R.id.emoji_content_Et);
        this.sendButton = (Button) view.findViewById(R.id.emoji_content_sendBtn);
        // The filters run in array order, so the 240-character cap applies to what
        // EmojiInputFilter lets through.
        InputFilter filters [] = new InputFilter[2];
        filters[0] = new EmojiInputFilter();
        filters[1] = new InputFilter.LengthFilter(240);
        sendContentEt.setFilters(filters);
        this.emojiPanel = (LinearLayout) view.findViewById(R.id.emoji_content_emoji_ly);
        this.emojiPhotolayout = (RelativeLayout) view.findViewById(R.id.emoji_content_photo_rl);
        this.gridView = (SubjectGridView) view.findViewById(R.id.emoji_content_gridview);
        this.viewPager = (ViewPager) view.findViewById(R.id.emoji_content_viewpager);
        this.pageIndicator = (CirclePageIndicator) view.findViewById(R.id.emoji_content_indicator);
        // The context must be an Activity, or this cast throws a ClassCastException.
        this.keyboardListener = new KeyboardStateWatcher(((Activity) getContext()).getWindow().getDecorView());
        this.keyboardListener.addListener(this);
        // This runs before the adapter exists, so computeCellHeight skips setColumns here. The size
        // reaches the adapter through its constructor instead.
        int cellHeight = computeCellHeight(getContext());
        loadEmojis();
        emojiAdapter = new EmojiViewPagerAdapter(getContext(), emojiPages, cellHeight, this);
        viewPager.setAdapter(emojiAdapter);
        pageIndicator.setViewPager(viewPager);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming is not sent. The field is not cleared here.
                if(!("".equals(sendContentEt.getText().toString().trim()))){
                    if(sendDataListener!=null){
                        sendDataListener.onSend(sendContentEt,sendContentEt.getText().toString().trim());
                    }
                }
            }
        });
        emojiIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the panel is hidden, it is requested, and the keyboard is hidden first when
                // it is up. If the panel is showing, toggleEmojiPanel brings back the keyboard,
                // whose onKeyboardShown then closes the panel.
                if(emojiPanel.getVisibility() == GONE){
                    emojiPanelPending = true;
                    switchToEmojiPanel();
                }else{
                    toggleEmojiPanel();
                }
            }
        });
        emojiPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sendDataListener!=null){
                    sendDataListener.togglePhotoPanel();
                }
            }
        });
    }

    /**
     * 加载表情
     */
    private void loadEmojis() {
        try {
            // Entries with resId 0 are skipped, so emojiNames must stay index-aligned with
            // emojiResIds.
            for (int i = 0, count = ListViewUtil.emojiResIds.length; i < count; i++) {
                int resId = ListViewUtil.emojiResIds[i];
                if (resId == 0) {
                    continue;
                }
                EmojiItem emoji = new EmojiItem();
                emoji.setResId(resId);
                emoji.setName(ListViewUtil.emojiNames[i]);
                emojiList.add(emoji);
            }
            // The division is done in floating point, so ceil adds a page only for a partial page.
            // For example, 50 emojis give ceil(50/23.0) = 3 pages.
            int pageCount = (int) Math.ceil(emojiList.size() / (double) emojiPerPage);
            for (int i = 0; i < pageCount; i++) {
                emojiPages.add(buildEmojiPage(i));
            }
        } catch (Exception e) {
            // A failure keeps whatever pages were built before it.
            e.printStackTrace();
        }
    }

    /**
     * 分页
     */
    private List<EmojiItem> buildEmojiPage(int page) {
        // Example with 50 emojis and 23 per page: page 2 covers indices 46 to 49, giving 4 items,
        // then 19 blanks to reach 23, then the delete item, for 24. Every page therefore ends with
        // the delete item at index 23.
        int start = page * emojiPerPage;
        int end = start + emojiPerPage;
        end = end > emojiList.size() ? emojiList.size() : end;
        List<EmojiItem> subList = new ArrayList<EmojiItem>();
        subList.addAll(emojiList.subList(start, end));
        if (subList.size() < emojiPerPage) {
            for (int i = subList.size(); i < emojiPerPage; i++) {
                subList.add(new EmojiItem());
            }
        }
        if (subList.size() == emojiPerPage) {
            EmojiItem emoji = new EmojiItem();
            emoji.setResId(R.drawable.emoji_delete_icon);
            subList.add(emoji);
        }
        return subList;
    }

    /**
     * 计算表情格子的宽度
     */
    private int computeCellHeight(Context context) {
        //为了使表情能铺满屏幕
        this.panelHeight = 0;
        if (panelHeight == 0) {
            panelHeight = ScreenUtil.dip2px(context, 180.0F);
        }
        // Example: if dip2px gives 540 for 180dp and 60 for 20dp, the pager is 480px tall and each
        // of the 5 rows gets 96px, with integer division dropping any remainder.
        int availableHeight = panelHeight - ScreenUtil.dip2px(context, 20.0F);
        int rows = 5;
        int cellHeight = availableHeight / rows;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, availableHeight);
        viewPager.setLayoutParams(params);
        if (emojiAdapter != null) {
            emojiAdapter.setColumns(cellHeight);
        }
        return cellHeight;
    }

    /***********************************************************
     监听键盘变化，控制表情面板的显示和消失
     ***************************************************************/
    @Override
    public void onKeyboardShown(int height) {
        // computeCellHeight resets panelHeight to 180dp, so this branch usually runs. It re-applies
        // the same pager height and cell size.
        int delta = height - ListViewUtil.getStatusBarHeight(getContext());
        if (this.panelHeight != delta) {
            computeCellHeight(getContext());
        }
        // The flag is set before the panel is hidden, so the emoji icon's next tap goes through
        // hideKeyboard.
        this.keyboardVisible = true;
        hideEmojiPanel();
    }

    @Override
    public void onKeyboardHidden() {
        // The flag is cleared first, so later taps open the panel directly rather than waiting for
        // another hide.
        this.keyboardVisible = false;
        if (emojiPanelPending) {
            showEmojiPanel();
        }
    }

    /********************************************************
     * 实现表情的选择事件
     ******************************************************/
    @Override
    public void onEmojiSelected(EmojiItem emoji) {
        // Blank padding items and the delete item have no name, so taps on them insert nothing
        // here.
        if (emoji.getName() == null) {
            return;
        }
        ListViewUtil.insertEmoji(getContext(), sendContentEt, emoji);
    }

    /*****************************************************************
     * 删除表情事件
     ***************************************************************/
    @Override
    public void onDeleteClick() {
        ListViewUtil.deleteEmoji(sendContentEt);
    }

    /**
     * 控制表情面板的显隐
     */
    private void toggleEmojiPanel() {
        // With the keyboard down, the panel is closed indirectly through onKeyboardShown.
        if (!keyboardVisible) {
            showKeyboard();
        } else {
            hideEmojiPanel();
        }
    }

    private void showEmojiPanel() {
        // The pending flag is cleared, so a later keyboard hide without a tap leaves the panel
        // closed.
        emojiPanelPending = false;
        emojiPanel.setVisibility(VISIBLE);
        emojiIv.setImageResource(R.drawable.emoji_kb_icon);
    }

    private void switchToEmojiPanel() {
        // With the keyboard up, only the hide is requested; the panel opens later from
        // onKeyboardHidden, because the caller has set emojiPanelPending.
        if (keyboardVisible) {
            hideKeyboard();
        } else {
            showEmojiPanel();
        }
    }

    private void hideKeyboard() {
        ListViewUtil.hideSoftInput((View) sendContentEt);
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard() {
        sendContentEt.requestFocus();
        ListViewUtil.showSoftInput(sendContentEt);
    }

    /**
     * 隐藏表情面板
     */
    public void hideEmojiPanel() {
        // Only a visible panel is closed, so the icon switches back to the face icon once per
        // close.
        if (emojiPanel.getVisibility() == VISIBLE) {
            emojiPanel.setVisibility(GONE);
            emojiIv.setImageResource(R.drawable.emoji_face_icon);
        }
    }

    public EmojiSendListener getSendDataListener() {
        return sendDataListener;
    }

    public void setSendDataListener(EmojiSendListener sendDataListener) {
        this.sendDataListener = sendDataListener;
    }

    public EditText getSendContentEt() {
        return sendContentEt;
    }

    public void setSendContentEt(EditText sendContentEt) {
        // Only the reference changes; the new view lacks the filters set in bindViews, but
        // sending, emoji insertion and the keyboard calls read this field and so use it.
        this.sendContentEt = sendContentEt;
    }

    public ImageView getEmojiPlus() {
        return emojiPlus;
    }

    public void setEmojiPlus(ImageView emojiPlus) {
        this.emojiPlus = emojiPlus;
    }

    public RelativeLayout getEmojiPhotolayout() {
        return emojiPhotolayout;
    }

    public void setEmojiPhotolayout(RelativeLayout emojiPhotolayout) {
        this.emojiPhotolayout = emojiPhotolayout;
    }

    public SubjectGridView getGridView() {
        return gridView;
    }

    public void setGridView(SubjectGridView gridView) {
        this.gridView = gridView;
    }

    public ImageView getEmojiIv() {
        return emojiIv;
    }

    public void setEmojiIv(ImageView emojiIv) {
        this.emojiIv = emojiIv;
    }

    /**
     * onSend receives the field as well as its trimmed text. togglePhotoPanel runs when the plus
     * icon is tapped.
     */
    public interface EmojiSendListener{
        void onSend(EditText view, String content);
        void togglePhotoPanel();
    }
}
