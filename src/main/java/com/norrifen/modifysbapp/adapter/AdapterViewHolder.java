package com.norrifen.modifysbapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

/**
 * A convenience class to develop adapter views with less code and enjoy the
 * ViewHolder pattern.
 * 
 * This class is as generic as possible so you can easily create almost any
 * adapter using view holder in your application.
 */
public class AdapterViewHolder {

	/**
	 * Holds one inflated item layout and caches its child views by id, so each id is looked up
	 * with findViewById at most once per inflated view. All setters return this so calls can be
	 * chained.
	 */
	private Context context;
	private int position;
	private View convertView;
	private SparseArray<View> views;
	Object tag;

	/**
	 * The layout is inflated against parent with attachToRoot false. The parent's layout params
	 * apply, but the adapter view stays responsible for adding the row.
	 */
	public AdapterViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.context = context;
		this.position = position;
		this.views = new SparseArray<View>();
		convertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// get() reads this tag back and casts it. Replacing the convertView's own tag elsewhere
		// makes that cast fail on the next recycle.
		convertView.setTag(this);
	}

	/**
	 * Creates a new holder, or reuses the one attached to the convertView.
	 * 
	 * @param context
	 *            The current context.
	 * @param convertView
	 *            The convertView arg passed to the getView() method.
	 * @param parent
	 *            The parent arg passed to the getView() method.
	 * @param layoutId
	 *            The layout id of the item.
	 * @param position
	 *            the position of the item.
	 * @return An AdapterViewHolder instance.
	 */
	public static AdapterViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		// A recycled convertView is reused as is and layoutId is then ignored. Every row given to
		// this holder must therefore share one layout, or ids from another layout are looked up.
		if (convertView == null) {
			return new AdapterViewHolder(context, parent, layoutId, position);
		} else {
			AdapterViewHolder existingHelper = (AdapterViewHolder) convertView
					.getTag();
			// The position is refreshed on reuse so getPosition() reports the row now bound, not
			// the row the view was first created for.
			existingHelper.position = position;
			return existingHelper;
		}
	}

	/**
	 * Retrieve a view by its viewId. If the view was not yet retrieved for this
	 * item, then it is found by a call to findViewById and cached locally, ready
	 * to be returned the next time this method is called.
	 * 
	 * Note: Null is returned if there is no view found with the given viewId.
	 * 
	 * @param viewId
	 *            The view id of the view to retrieve.
	 * @param <T>
	 *            The type of the view : generics avoids to cast the returned
	 *            view in the client code.
	 * @return The view specified by viewId for the item.
	 */
	public <T extends View> T getView(int viewId) {
		// A null from findViewById is stored too, but it reads back as null, so a missing id is
		// searched again on every call.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// Unchecked cast: if T does not match the real view, the ClassCastException surfaces at
		// the caller's assignment, not here.
		return (T) view;
	}

	/** Will set the text of a TextView. */
	public AdapterViewHolder setText2(int viewId, String value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	/** Will set the text color of a TextView. */
	public AdapterViewHolder setTextColor(int viewId, int textColor) {
		TextView view = getView(viewId);
		view.setTextColor(textColor);
		return this;
	}

	/** Will set the text color by a resource id. */
	public AdapterViewHolder setTextColorRes(int viewId, int textColorRes) {
		TextView view = getView(viewId);
		view.setTextColor(context.getResources().getColor(textColorRes));
		return this;
	}

	/** Will set the image of an ImageView from a resource id. */
	public AdapterViewHolder setImageResource(int viewId, int imageResId) {
		ImageView view = getView(viewId);
		view.setImageResource(imageResId);
		return this;
	}

	/** Sets the background color of a view. */
	public AdapterViewHolder setBackgroundColor(int viewId, int color) {
		View view = getView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	/** Sets the background of a view from a resource id. */
	public AdapterViewHolder setBackgroundRes(int viewId, int backgroundRes) {
		View view = getView(viewId);
		view.setBackgroundResource(backgroundRes);
		return this;
	}

	/** Will set the image of an ImageView from a drawable. */
	public AdapterViewHolder setImageDrawable(int viewId, Drawable drawable) {
		ImageView view = getView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}

	/** Will load an image from url into an ImageView with Glide. */
	public AdapterViewHolder setImageUrl(int viewId, final String  url) {
		final ImageView imageView = getView(viewId);
		// The custom target keeps Glide's request under R.id.glide_tag_id, and Glide reads it back
		// through getRequest() when the view is reused. This leaves the view's plain tag free for
		// the url.
		Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).into(new ImageViewTarget<GlideDrawable>(imageView) {
			@Override
			protected void setResource(GlideDrawable resource) {
				setDrawable(resource);
			}
			protected void setDrawable(GlideDrawable drawable) {
				imageView.setImageDrawable(drawable);
			}
			@Override
			public void setRequest(Request request) {
				// This replaces any plain tag set on the same view through setTag().
				imageView.setTag(url);
				imageView.setTag(R.id.glide_tag_id, request);
			}
			@Override
			public Request getRequest() {
				return (Request) imageView.getTag(R.id.glide_tag_id);
			}
		});
		return this;
	}

	/** Will load an image with transform from url into an ImageView with Glide. */
	public AdapterViewHolder setTransformedImageUrl(int viewId, final String url) {
		final ImageView imageView = getView(viewId);
		// Unlike setImageUrl, no disk cache strategy is chosen here, so Glide's default applies.
		// The transformation is applied to the loaded image, not to the placeholder or error
		// drawable.
		Glide.with(context).load(url).placeholder(R.drawable.gray_bg).transform(new RoundedCornersTransformation(context)).error(R.drawable.gray_bg).into(new ImageViewTarget<GlideDrawable>(imageView) {
			@Override
			protected void setResource(GlideDrawable resource) {
				setDrawable(resource);
			}
			protected void setDrawable(GlideDrawable drawable) {
				imageView.setImageDrawable(drawable);
			}
			@Override
			public void setRequest(Request request) {
				imageView.setTag(url);
				imageView.setTag(R.id.glide_tag_id, request);
			}
			@Override
			public Request getRequest() {
				return (Request) imageView.getTag(R.id.glide_tag_id);
			}
		});
		return this;
	}

	/** Will set the image of an ImageView from a bitmap. */
	public AdapterViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}

	/**
	 * Sets the alpha of the view.
	 * 
	 * @param viewId
	 *            The view id.
	 * @param value
	 *            The alpha value of the view.
	 * @return The holder for chaining.
	 */
	@SuppressLint("NewApi")
	public AdapterViewHolder setAlpha(int viewId, float value) {
		// View.setAlpha exists from API 11. Older versions fake it with a zero-length animation
		// from value to value.
		if (Build.VERSION.SDK_INT >= 11) {
			getView(viewId).setAlpha(value);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(value, value);
			alpha.setDuration(0); 
			// Without fillAfter the view returns to full opacity once the zero-length animation
			// ends.
			alpha.setFillAfter(true);
			getView(viewId).startAnimation(alpha);
		}
		return this;
	}

	/**
	 * Sets the visibility of the view.
	 * 
	 * @param viewId
	 *            The view id.
	 * @param visible
	 *            True for VISIBLE, false for GONE.
	 * @return The holder for chaining.
	 */
	public AdapterViewHolder setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		// false means GONE, not INVISIBLE, so the hidden view also gives up its layout space.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** Add links  to a TextView. */
	public AdapterViewHolder linkify(int viewId) {
		TextView view = getView(viewId);
		Linkify.addLinks(view, Linkify.ALL);
		return this;
	}

	/** Apply the typeface to the given viewId, and enables subpixel text rendering on the view. */
	public AdapterViewHolder setTypeface(int viewId, Typeface typeface) {
		TextView view = getView(viewId);
		view.setTypeface(typeface);
		// ORing in the flag keeps the paint flags already set on the view.
		view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		return this;
	}

	/** Apply the typeface to all the given viewIds, and enables subpixel text rendering on the views. */
	public AdapterViewHolder setTypefaceAll(Typeface typeface, int ... viewIds) {
		for (int viewId : viewIds) {
			TextView view = getView(viewId);
			view.setTypeface(typeface);
			view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
		return this;
	}

	/**
	 * Sets the progress of a ProgressBar.
	 * 
	 * @param viewId
	 *            The view id.
	 * @param progress
	 *            The progress.
	 * @return The holder for chaining.
	 */
	public AdapterViewHolder setProgress(int viewId, int progress) {
		ProgressBar view = getView(viewId);
		view.setProgress(progress);
		return this;
	}

	/**
	 * Sets the progress and max of a ProgressBar.
	 * 
	 * @param viewId
	 *            The view id.
	 * @param progress
	 *            The progress.
	 * @param max
	 *            The max value of a ProgressBar.
	 * @return The holder for chaining.
	 */
	public AdapterViewHolder setProgressWithMax(int viewId, int progress, int max) {
		ProgressBar view = getView(viewId);
		// The max is set before the progress so the progress is not clamped by the old max. For
		// example, with old max 100, progress 150 and new max 200, setting progress first would
		// leave 100.
		view.setMax(max);
		view.setProgress(progress);
		return this;
	}

	/**
	 * Sets the range of a ProgressBar to 0...max.
	 * 
	 * @param viewId
	 *            The view id.
	 * @param max
	 *            The max value of a ProgressBar.
	 * @return The holder for chaining.
	 */
	public AdapterViewHolder setMax(int viewId, int max) {
		ProgressBar view = getView(viewId);
		view.setMax(max);
		return this;
	}

	/**
	 * Sets the rating (the number of stars filled) of a RatingBar.
	 * 
	 * @param viewId
	 *            The view id.
	 * @param rating
	 *            The rating.
	 * @return The holder for chaining.
	 */
	public AdapterViewHolder setRating(int viewId, float rating) {
		RatingBar view = getView(viewId);
		view.setRating(rating);
		return this;
	}

	/**
	 * Sets the rating (the number of stars filled) and max of a RatingBar.
	 * 
	 * @param viewId
	 *            The view id.
	 * @param rating
	 *            The rating.
	 * @param max
	 *            The range of a RatingBar to 0...max.
	 * @return The holder for chaining.
	 */
	public AdapterViewHolder setRatingWithMax(int viewId, float rating, int max) {
		RatingBar view = getView(viewId);
		// As with progress, the max goes first so the rating is not clamped by the previous star
		// count.
		view.setMax(max);
		view.setRating(rating);
		return this;
	}

	/** Sets the on click listener of a view. */
	public AdapterViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	/** Sets the on touch listener of a view. */
	public AdapterViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
		View view = getView(viewId);
		view.setOnTouchListener(listener);
		return this;
	}

	/** Sets the on long click listener of a view. */
	public AdapterViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
		View view = getView(viewId);
		view.setOnLongClickListener(listener);
		return this;
	}

	/** Sets the on item click listener of an adapter view. */
	public AdapterViewHolder setOnItemClickListener(int viewId, AdapterView.OnItemClickListener listener) {
		AdapterView<?> view = getView(viewId);
		view.setOnItemClickListener(listener);
		return this;
	}

	/** Sets the on item long click listener of an adapter view. */
	public AdapterViewHolder setOnItemLongClickListener(int viewId, AdapterView.OnItemLongClickListener listener) {
		AdapterView<?> view = getView(viewId);
		view.setOnItemLongClickListener(listener);
		return this;
	}

	/** Sets the on item selected listener of an adapter view. */
	public AdapterViewHolder setOnItemSelectedListener(int viewId, AdapterView.OnItemSelectedListener listener) {
		AdapterView<?> view = getView(viewId);
		view.setOnItemSelectedListener(listener);
		return this;
	}

	public AdapterViewHolder setTag(int viewId, Object tag) {
		View view = getView(viewId);
		view.setTag(tag);
		return this;
	}

	public AdapterViewHolder setTagWithKey(int viewId, int key, Object tag) {
		View view = getView(viewId);
		view.setTag(key, tag);
		return this;
	}

	/**
	 * Sets the checked status of a checkable.
	 * 
	 * @param viewId
	 *            The view id.
	 * @param checked
	 *            The checked status;
	 * @return The holder for chaining.
	 */
	public AdapterViewHolder setChecked(int viewId, boolean checked) {
		// Checkable is not a View type, so this is a plain cast. A view that does not implement
		// Checkable throws ClassCastException.
		Checkable view = (Checkable) getView(viewId);
		view.setChecked(checked);
		return this;
	}

	/** Sets the adapter of a specified adapter view. */
	@SuppressWarnings("unchecked")
	public AdapterViewHolder setAdapter(int viewId, Adapter adapter) {
		AdapterView<Adapter> view = getView(viewId);
		view.setAdapter(adapter);
		return this;
	}

	/** Retrieve the overall convertView. */
	public View getConvertView() {
		return convertView;
	}

	/**
	 * Retrieve the current position in the adapter.
	 * 
	 * @return The position of the item in the backed adapter.
	 */
	public int getPosition() {
		// -1 marks a holder created without a real position.
		if (position == -1)
			throw new IllegalStateException(
					"Use BaseAdapterHelper constructor "
							+ "with position if you need to retrieve the position.");
		return position;
	}

	/**
	 * This tag belongs to the holder and is separate from the convertView's tag, which always
	 * holds the holder itself.
	 */
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}
