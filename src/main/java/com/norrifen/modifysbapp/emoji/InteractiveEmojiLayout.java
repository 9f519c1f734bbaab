/*
 * An interactive-screen copy of the bottom input bar, inflated from
 * interactive_emoji_bottom_layout: a text box, a send button, an emoji toggle icon and a paged
 * emoji panel in this LinearLayout. Construction binds the views and sizes the pager. It then
 * splits the ListViewUtil emoji resources into pages of 23 emojis plus a delete cell, served by
 * EmojiViewPagerAdapter, which reports picks and deletes back here. A KeyboardStateWatcher on the
 * activity's decor view drives onKeyboardShown and onKeyboardHidden. These callbacks and the click
 * handlers share the keyboardVisible and emojiRequested flags, so the panel and the keyboard are
 * never shown together. Sent text goes out through InteractiveEmojiSendListener.
 */
package com.norrifen.modifysbapp.emoji;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 具有表情功能的 自定义布局组件
 *
 */
public class InteractiveEmojiLayout extends LinearLayout implements EmojiViewPagerAdapter.EmojiSelectListener,
        KeyboardStateWatcher.KeyboardStateListener {

    private EditText sendContentEt;                  //发送内容的编辑框
    private Button sendButton;                       //底部发送按钮
    private ImageView emojiToggleView;        //表情按钮
    private ViewPager viewPager;                     //表情显示区域的ViewPager
    private LinearLayout emojiPanel;                 //底部表情容器ViewPager的容器
    private CirclePageIndicator pageIndicator;       //表情小圆点标志
    private KeyboardStateWatcher keyboardWatcher;    //键盘监听

    /**
     * Gets the trimmed text on send; if it is null, tapping send does nothing.
     */
    private InteractiveEmojiSendListener sendListener;

    /**
     * Every non-zero emoji resource id from ListViewUtil, in order; loadEmojis fills it once.
     */
    private List<EmojiItem> emojiList = new ArrayList<>();  //表情项集合
    /**
     * One inner list of 24 items per pager page; the adapter is handed this same list object.
     */
    public List<List<EmojiItem>> pages = new ArrayList<>(); //表情翻页所需的组

    /**
     * Real emojis on each page; buildPage appends a delete cell, so pages hold this value plus
     * one.
     */
    private int emojisPerPage = 23;   //每页显示的表情个数

    /**
     * Set by resizePanel to 180 dp in pixels; onKeyboardShown compares it with the reported
     * keyboard height.
     */
    private int panelHeight;           //控件高度
    /**
     * Only the keyboard callbacks write it; a toggle tap reads it to choose between hiding the
     * keyboard and opening the panel.
     */
    private boolean keyboardVisible;   //键盘是否可见
    /**
     * Raised by a toggle tap on a hidden panel and lowered by showEmojiPanel; while raised, a
     * keyboard hide opens the panel rather than dismissing the bar.
     */
    private boolean emojiRequested;    //是否请求显示表情面板

    /**
     * Not yet created when bindViews first calls resizePanel, so that call just returns the item
     * size.
     */
    private EmojiViewPagerAdapter pagerAdapter;

    /**
     * The three constructors all inflate and bind straight away, so the child views exist once
     * construction ends.
     */
    public InteractiveEmojiLayout(Context context) {
        super(context);

        inflateLayout(context);
    }

    public InteractiveEmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    public InteractiveEmojiLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateLayout(context);
    }

    /**
     * 加载布局
     */
    private void inflateLayout(Context context) {
        int layoutId = R.layout.interactive_emoji_bottom_layout;
        // With this layout as root the inflated children join it directly, and the returned root
        // is this layout itself.
        View root = View.inflate(context, layoutId, this);

        bindViews(root);
    }

    /**
     * 初始化界面及组件
     * @param layout EmojiLayout的布局组件
     */
    private void bindViews(View layout) {
        //绑定控件
        emojiToggleView = (ImageView) layout.findViewById(R.id.emoji_content_emojiIv);
        ImageView keyboardToggleView = (ImageView) layout.findViewById(R.id.emoji_content_keyboardIv);
        sendContentEt = (EditText) layout.findViewById(R.id.emoji_content_Et);
        sendButton = (Button) layout.findViewById(R.id.emoji_content_sendBtn);
        // The separate keyboard icon is hidden; the emoji icon alternates between face and
        // keyboard images instead.
        keyboardToggleView.setVisibility(View.GONE);

        // add emoji filter
        sendContentEt.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(240)});

        emojiPanel = (LinearLayout) layout.findViewById(R.id.emoji_content_emoji_ly);
        viewPager = (ViewPager) layout.findViewById(R.id.emoji_content_viewpager);
        pageIndicator = (CirclePageIndicator) layout.findViewById(R.id.emoji_content_indicator);

        //键盘监听初始化
        keyboardWatcher = new KeyboardStateWatcher(((Activity) getContext()).getWindow().getDecorView());
        // Creating the watcher casts the context to Activity, so a non-Activity context makes
        // construction throw ClassCastException; from here keyboard changes call onKeyboardShown
        // and onKeyboardHidden.
        keyboardWatcher.addListener(this);

        // Needs the viewPager already bound, because it replaces the pager's layout params.
        int itemSize = resizePanel(getContext());  //动态显示键盘设置表情布局的大小

        // The pages are filled before the adapter is made, because the adapter counts them from
        // the pages list.
        loadEmojis();

        pagerAdapter = new EmojiViewPagerAdapter(getContext(), pages, itemSize, this);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator.setViewPager(viewPager);

        // Blank or whitespace-only text is ignored; the box is not cleared here, so the listener
        // gets the EditText to clear it if it wants.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(sendContentEt.getText().toString().trim())) {
                    if (sendListener != null) {
                        sendListener.onSend(sendContentEt, sendContentEt.getText().toString().trim());
                    }
                }
            }
        });

        //点击表情按钮，是否显示或隐藏软键盘
        emojiToggleView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Panel hidden: record the request, then hide the keyboard so
                        // onKeyboardHidden opens the panel, or open it at once. Panel visible:
                        // onEmojiToggle raises the keyboard, whose callback closes the panel, or
                        // closes the panel directly.
                        if (emojiPanel.getVisibility() == View.GONE) {
                            emojiRequested = true;
                            toggleEmojiPanel();
                        } else {
                            onEmojiToggle();
                        }
                    }
                });
    }

    /**
     * 加载表情
     */
    private void loadEmojis() {
        // Any exception, e.g. emojiNames shorter than emojiResIds, is printed and ignored, leaving
        // emojiList and pages holding what was added before it.
        try {
            int count = ListViewUtil.emojiResIds.length;
            int resId;
            for (int i = 0; i < count; i ++) {
                resId = ListViewUtil.emojiResIds[i];
                // Zero ids are left out; i indexes both arrays, so each kept name matches its id.
                if (resId != 0) {
                    EmojiItem emojiItem = new EmojiItem();
                    emojiItem.setResId(resId);
                    emojiItem.setName(ListViewUtil.emojiNames[i]);
                    emojiList.add(emojiItem);
                }
            }

            // 表情翻页
            for (int i = 0, pageCount = (int) Math.ceil((double) emojiList.size() / emojisPerPage); i < pageCount; i++) {
                // The count is size / 23 rounded up. For example, 50 emojis give 3 pages and
                // 46 emojis give 2 pages.
                pages.add(buildPage(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 表情分页，每页24个表情包括删除
     */
    private List<EmojiItem> buildPage(int pageNo) {
        // For 50 emojis, page 2 begins at 46 and endIndex 69 is capped at 50, so the page has 4
        // emojis, 19 blanks and the delete cell.
        int startIndex = pageNo * emojisPerPage;
        int endIndex   = startIndex + emojisPerPage;

        if (endIndex > emojiList.size()) {
            endIndex = emojiList.size();
        }

        // A copy is made because subList is a view of emojiList, which the padding below must not
        // modify.
        List<EmojiItem> page = new ArrayList<>();
        page.addAll(emojiList.subList(startIndex, endIndex));

        // Blank items fill each page to 23 cells, so the delete cell is always last, the position
        // the adapter maps to delete.
        if (page.size() < emojisPerPage) {
            for (int i = page.size(); i < emojisPerPage; i ++) {
                page.add(new EmojiItem());
            }
        }

        // Always true after padding, so the delete cell is added to every page as item 24.
        if (page.size() == emojisPerPage) {
            EmojiItem delEmoji = new EmojiItem();
            delEmoji.setResId(R.drawable.emoji_delete_icon);
            page.add(delEmoji);
        }

        return page;
    }

    /**
     * 重新设置表情布局的大小
     */
    private int resizePanel(Context pContext) {
        panelHeight = 0;

        if (this.panelHeight == 0) {
            this.panelHeight = ScreenUtil.dpToPx(pContext, 180.0F);
        }

        int pagerHeight = this.panelHeight - ScreenUtil.dpToPx(pContext, 20.0F);
        // The adapter receives one fifth of the pager height in pixels as itemSize. For example,
        // 360 px less 40 px leaves 320, giving 64.
        int itemSize = pagerHeight / 5;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                pagerHeight
        );

        viewPager.setLayoutParams(params);

        // When onKeyboardShown calls this, the adapter exists and the new size makes it rebuild
        // all pages.
        if (pagerAdapter != null) {
            pagerAdapter.setColumns(itemSize);
        }

        return itemSize;
    }

    /**
     * 键盘监听
     */
    @Override
    public void onKeyboardShown(int pHeightPx) {
        int newHeight = pHeightPx - ListViewUtil.getStatusBarHeight(getContext());   //减去状态栏高度

        //重新显示表情容器控件，计算每一个表情的大小
        if (this.panelHeight != newHeight) {
            resizePanel(getContext());
        }

        // A keyboard appearing always closes the panel, which completes the switch started by
        // onEmojiToggle calling showKeyboard.
        keyboardVisible = true;
        hideEmojiPanel();
    }

    @Override
    public void onKeyboardHidden() {
        keyboardVisible = false;

        // A pending request from the toggle tap turns this hide into opening the panel; otherwise
        // the bar is dismissed, its text cleared and its hint restored.
        if (emojiRequested) {
            showEmojiPanel();
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            sendContentEt.setText("");
            sendContentEt.setHint(getResources().getString(R.string.write_discuss));
        }
    }

    @Override
    public void onEmojiSelected(EmojiItem emojiItem) {
        // Items without a name are dropped; the delete cell never gets here, since the adapter
        // routes the last position to onDeleteClick.
        if (emojiItem.getName() != null) {
            ListViewUtil.insertEmoji(getContext(), sendContentEt, emojiItem);
        }
    }

    @Override
    public void onDeleteClick() {
        ListViewUtil.deleteEmoji(sendContentEt);
    }

    /**
     * 表情开关点击事件
     */
    private void onEmojiToggle() {
        // Only reached with the panel open: lacking a keyboard, raise it and onKeyboardShown
        // closes the panel; with one up, close the panel now.
        if (!keyboardVisible) {
            showKeyboard();
        } else {
            hideEmojiPanel();
        }
    }

    /**
     * 显示表情面板
     */
    private void showEmojiPanel() {
        // Resetting the flag first stops a later keyboard hide from reopening the panel; the
        // keyboard icon shows that the next tap goes back to typing.
        emojiRequested = false;
        emojiPanel.setVisibility(VISIBLE);
        emojiToggleView.setImageResource(R.drawable.emoji_kb_icon);
    }

    /**
     * 切换表情板块的显示与隐藏
     */
    private void toggleEmojiPanel() {
        // If the keyboard is up only it is hidden; the panel opens afterwards in onKeyboardHidden,
        // as emojiRequested is already set.
        if (keyboardVisible) {
            hideKeyboard();
        } else {
            showEmojiPanel();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        ListViewUtil.hideSoftInput(sendContentEt);
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // The box takes focus first so that the soft input opens for it.
        sendContentEt.requestFocus();
        ListViewUtil.showSoftInput(sendContentEt);
    }

    /**
     * 隐藏表情面板
     */
    private void hideEmojiPanel() {
        // With the panel already closed nothing changes; the face icon comes back only on a real
        // close.
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            emojiToggleView.setImageResource(R.drawable.emoji_face_icon);
        }
    }

    /**
     * 获取发送文本的监听器
     * @return InteractiveEmojiSendListener
     */
    public InteractiveEmojiSendListener getSendDataListener() {
        return sendListener;
    }

    /**
     * 提供设置发送文本的监听器
     * @param sendListener 发送文本的监听器
     */
    public void setSendDataListener(InteractiveEmojiSendListener sendListener) {
        // Setting null disables sending.
        this.sendListener = sendListener;
    }

    /**
     * 获取发送内容的编辑框
     * @return EditText
     */
    public EditText getSendContentEt() {
        return sendContentEt;
    }

    /**
     * 提供设置发送内容的编辑框
     * @param sendContentEt 发送内容的编辑框
     */
    public void setSendContentEt(EditText sendContentEt) {
        // Swaps the field alone: the input filters stay on the first box, while send, insert,
        // delete and the keyboard calls switch to the new one.
        this.sendContentEt = sendContentEt;
    }

    /**
     * 发送数据的监听器
     */
    public interface InteractiveEmojiSendListener {

        /**
         * 发送数据的回调接口
         * @param pEditText 编辑框
         * @param pContent 输入的文本内容
         */
        void onSend(EditText pEditText, String pContent);
    }
}
