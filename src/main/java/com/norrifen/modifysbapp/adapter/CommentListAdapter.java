/*
 * Builds one text view per CommentInfo and adds them directly to a CommentListLayout instead of
 * going through an Android list adapter. bindListView must run before refresh. refresh clears the
 * layout and rebuilds every row from the current comments. Each row reads "sender 回复receiver:
 * content" with clickable name spans. Taps and long presses on a row go to the item listeners held
 * by the bound layout.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.emoji.EmojiParser;
import com.norrifen.modifysbapp.emoji.EmojiUtils;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.util.CallbackClickableSpan;
import com.norrifen.modifysbapp.util.ClickableSpanMovement;
import com.norrifen.modifysbapp.util.UserLinkClickListener;
import com.norrifen.modifysbapp.view.CommentListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言列表适配器
 */
public class CommentListAdapter {

	private List<CommentInfo> comments;

	/**
	 * Set only through bindListView; refresh and the row click handlers depend on it.
	 */
	private CommentListLayout listView;
	
	private Context context;

	public CommentListAdapter(Context context, List<CommentInfo> comments) {
		super();
		this.context = context;
		this.setComments(comments);
	}

	public CommentListAdapter(Context context) {
		super();
		this.context = context;
		this.comments = new ArrayList<>();
	}

	public List<CommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<CommentInfo> comments) {
		if (this.comments == null) {
			this.comments = new ArrayList<>();
		}
		this.comments = comments;
	}

	public void bindListView(CommentListLayout listView) {
		if (listView == null) {
			throw new java.lang.IllegalArgumentException();
		}
		this.listView = listView;
	}

	public int getCount() {
		if (comments == null) {
			return 0;
		}
		return comments.size();
	}

	/**
	 * Returns null when no list is set and throws for positions at or past the end; negative
	 * positions are left to the list's own bounds check.
	 */
	public CommentInfo getComment(int position) {
		if (comments == null) {
			return null;
		}
		if (position >= comments.size())
			throw new ArrayIndexOutOfBoundsException();
		else
			return this.comments.get(position);
	}

	@SuppressWarnings("static-access")
	public View buildCommentView(final int position) {
		View view = View.inflate(this.context, R.layout.zone_deatil_post_item_comment_layout, null);
		try {
			TextView commentText = (TextView) view
					.findViewById(R.id.youxi_item_commently_Tv);
			final ClickableSpanMovement movement = new ClickableSpanMovement(
					R.color.gray, R.color.transprent);
			CommentInfo comment = comments.get(position);
			// getReplyUser must be non-null here; otherwise the exception is caught below and the
			// row stays empty.
			final String senderName = comment.getReplyUser().getNickname();
			final String senderId = comment.getReplyUser().getUserid();
			String receiverName = "";
			String receiverId = "";
			// The reply part is added only when the target user exists and has a non-empty
			// nickname. This gives "A 回复B: hi" rather than "A: hi", with no space between 回复 and
			// the name.
			if (comment.getReplyToUser() != null) {
				receiverName = comment.getReplyToUser().getNickname();
				receiverId = comment.getReplyToUser().getUserid();
			}
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(buildUserSpan(senderName, 0, senderId));

			if (!TextUtils.isEmpty(receiverName)) {
				sb.append(" 回复");
				sb.append(buildUserSpan(receiverName, 1, receiverId));
			}

			sb.append(": ");

			String msg = comment.getCommentContent();
			// The content is first run through EmojiParser, then turned into the displayed emoji
			// text by EmojiUtils.
			msg = EmojiParser.getInstance(this.context).parse(msg);
			sb.append(EmojiUtils.buildEmojiText(this.context,
					msg));

			commentText.setText(sb);
			commentText.setMovementMethod(movement);

			// The layout's listeners are looked up at tap time, so they must be set on the bound
			// layout before the user taps. Taps are forwarded only while movement.isEnabled()
			// returns true.
			commentText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (movement.isEnabled()) {
						listView.getItemClickListener().onItemClick(position);
					}
				}
			});
			
			commentText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returns false when nothing is forwarded, leaving the long press unconsumed.
					if (movement.isEnabled()) {
						listView.getItemLongClickListener().onItemLongClick(position);
						return true;
					}
					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * color_index is 0 for the sender and 1 for the receiver. The span covers the whole name and
	 * is exclusive at both ends, so text appended after it does not join the link.
	 */
	private SpannableString buildUserSpan(String text, int color_index, String id) {

		SpannableString ss = new SpannableString(text);
		CallbackClickableSpan cc = new CallbackClickableSpan(
				new UserLinkClickListener(ss, id), color_index, id);
		ss.setSpan(cc, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ss;
	}

	public void refresh() {
		if (this.listView == null) {
			throw new NullPointerException(
					"listview is null, please bindListView first...");
		}

		this.listView.removeAllViews();

		if (comments == null || comments.size() == 0) {
			return;
		}

		// Each row fills the width and wraps its height; adding at index keeps the rows in comment
		// order.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int index = 0; index < comments.size(); index++) {
			View view = this.buildCommentView(index);
			if (view == null) {
				throw new NullPointerException("view is empty");
			}
			this.listView.addView(view, index, lp);
		}
	}
}
