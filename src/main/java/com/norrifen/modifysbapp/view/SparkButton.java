/*
 * An icon button that, on click, can switch between an inactive and an active image and plays a
 * burst animation: a growing circle behind the icon, a ring of dots spreading outward, and the
 * icon popping back from zero scale. The constructors first read XML attributes into fields, then
 * initView sizes and wires the inflated child views from those fields, so those two calls must run
 * in that order. Clicks reach onClick either through the framework or through the custom touch
 * listener's performClick, and a click that turns the button on calls playAnimation. The single
 * AnimatorSet is kept in a field so that a new click can cancel a running burst before starting
 * another.
 */
package com.norrifen.modifysbapp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ListViewUtil;

public class SparkButton extends FrameLayout implements View.OnClickListener {

    /**
     * Sentinel for the image resource fields, meaning no image was given in XML; initView and
     * onClick test against it.
     */
    private static final int NO_RESOURCE = -1;
    /**
     * Size multipliers relative to buttonSize; with a 100 px icon the dots view is 300 px, the
     * circle view 140 px and the largest dot 8 px.
     */
    private static final float DOTS_SCALE = 3f;
    private static final float MAX_DOT_SCALE = 0.08f;
    private static final float CIRCLE_SCALE = 1.4f;
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator
            = new AccelerateDecelerateInterpolator();
    /**
     * Tension 4 makes the icon scale past 1 before it settles, which gives the pop at the end of
     * the burst.
     */
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);
    ImageView imageView;
    DotsView dotsView;
    int dotsSize;
    CircleView circleView;
    int circleSize;
    /**
     * Icon edge length in pixels, from the iconSize attribute; initView derives the circle, dots
     * and dot sizes from it, so it must be set before initView runs.
     */
    int buttonSize;
    int primaryColor;
    int secondaryColor;
    int activeImageRes = NO_RESOURCE;
    int inactiveImageRes = NO_RESOURCE;
    int activeImageTint;
    int inactiveImageTint;
    boolean animateOnTouch = true;
    /**
     * Divisor for every duration and start delay in playAnimation; a value of 2 halves them, so
     * the 900 ms dots run takes 450 ms.
     */
    float animationSpeed = 1f;
    /**
     * True once a click has switched to the active image; it is only toggled when an inactive
     * image exists.
     */
    boolean checked = false;
    private AnimatorSet animatorSet;

    /**
     * Only calls super: it reads no attributes and inflates no children, so the view fields stay
     * null.
     */
    SparkButton(Context context) {
        super(context);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView();
    }

    public SparkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initView();
    }

    @TargetApi(21)
    public SparkButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
        initView();
    }

    /**
     * Stores the colors only; the shown code passes these fields to the circle and dots views only
     * inside initView.
     */
    public void setColors(int primaryColor, int secondaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    public void setAnimationSpeed(float animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    /**
     * Runs after readAttributes because every size and color used here comes from fields that
     * method filled. Inflating with attachToRoot true adds the children of layout_spark_button
     * directly to this FrameLayout. The three children are then looked up by id and resized in
     * place through their existing layout params.
     */
    void initView() {

        circleSize = (int) (buttonSize * CIRCLE_SCALE);
        dotsSize = (int) (buttonSize * DOTS_SCALE);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_spark_button, this, true);

        circleView = (CircleView) findViewById(R.id.vCircle);
        circleView.setColors(primaryColor, secondaryColor);
        circleView.getLayoutParams().height = circleSize;
        circleView.getLayoutParams().width = circleSize;

        dotsView = (DotsView) findViewById(R.id.vDotsView);
        dotsView.getLayoutParams().width = dotsSize;
        dotsView.getLayoutParams().height = dotsSize;
        dotsView.setColors(primaryColor, secondaryColor);
        dotsView.setMaxDotSize((int) (buttonSize * MAX_DOT_SCALE));

        imageView = (ImageView) findViewById(R.id.ivImage);
        imageView.getLayoutParams().height = buttonSize;
        imageView.getLayoutParams().width = buttonSize;

        // The starting image is the inactive one when present, otherwise the active one; a button
        // with neither throws, since there is nothing to show.
        if (inactiveImageRes != NO_RESOURCE) {
            imageView.setImageResource(inactiveImageRes);
            imageView.setColorFilter(inactiveImageTint, PorterDuff.Mode.SRC_ATOP);
        } else if (activeImageRes != NO_RESOURCE) {
            imageView.setImageResource(activeImageRes);
            imageView.setColorFilter(activeImageTint, PorterDuff.Mode.SRC_ATOP);
        } else {
            throw new IllegalArgumentException("One of Inactive/Active Image Resources are required!!");
        }

        // Installs or removes the press listener according to animateOnTouch, and routes clicks to
        // onClick below.
        updateTouchListener();
        setOnClickListener(this);
    }

    /**
     * Resets every animated value to its start, builds a fresh AnimatorSet and starts it. At speed
     * 1 the dots run from 50 to 950 ms, the inner circle from 0 to 250 ms, the outer circle from
     * 200 to 400 ms and the icon scale from 250 to 600 ms, so the whole burst lasts 950 ms.
     */
    public void playAnimation() {

        if (animatorSet != null) {
            // Cancelling also fires onAnimationEnd, which sets the dots and circle GONE, so they
            // are made visible again before the replay.
            animatorSet.cancel();

            if (imageView.getVisibility() == GONE
                    || dotsView.getVisibility() == GONE
                    || circleView.getVisibility() == GONE) {
                imageView.setVisibility(View.VISIBLE);
                dotsView.setVisibility(View.VISIBLE);
                circleView.setVisibility(View.VISIBLE);
            }
        }

        // Stops any press-scale animation from the touch listener so it cannot overwrite the zero
        // scale set next; zero scale hides the icon at the start of the burst.
        imageView.animate().cancel();
        imageView.setScaleX(0);
        imageView.setScaleY(0);
        circleView.setInnerCircleRadiusProgress(0);
        circleView.setOuterCircleRadiusProgress(0);
        dotsView.setCurrentProgress(0);

        animatorSet = new AnimatorSet();

        // Both circle animators start at 0.1 rather than 0; the outer one begins at 200 ms,
        // overlapping the last 50 ms of the inner one.
        ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
        innerCircleAnimator.setDuration((long) (250 / animationSpeed));
        innerCircleAnimator.setInterpolator(decelerateInterpolator);

        ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
        outerCircleAnimator.setDuration((long) (200 / animationSpeed));
        outerCircleAnimator.setStartDelay((long) (200 / animationSpeed));
        outerCircleAnimator.setInterpolator(decelerateInterpolator);

        // X and Y use identical timing, so the icon scales uniformly from 0.2 to 1 with overshoot.
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView, ImageView.SCALE_Y, 0.2f, 1f);
        scaleYAnimator.setDuration((long) (350 / animationSpeed));
        scaleYAnimator.setStartDelay((long) (250 / animationSpeed));
        scaleYAnimator.setInterpolator(overshootInterpolator);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView, ImageView.SCALE_X, 0.2f, 1f);
        scaleXAnimator.setDuration((long) (350 / animationSpeed));
        scaleXAnimator.setStartDelay((long) (250 / animationSpeed));
        scaleXAnimator.setInterpolator(overshootInterpolator);

        ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0, 1f);
        dotsAnimator.setDuration((long) (900 / animationSpeed));
        dotsAnimator.setStartDelay((long) (50 / animationSpeed));
        dotsAnimator.setInterpolator(accelerateDecelerateInterpolator);

        // All five animators start together; their offsets come only from their own start delays.
        animatorSet.playTogether(innerCircleAnimator,
                outerCircleAnimator,
                scaleYAnimator,
                scaleXAnimator,
                dotsAnimator);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                circleView.setInnerCircleRadiusProgress(0);
                circleView.setOuterCircleRadiusProgress(0);
                dotsView.setCurrentProgress(0);
                imageView.setScaleX(1);
                imageView.setScaleY(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after normal completion and after a cancel alike, keeping the icon shown
                // and hiding the dots and circle.
                super.onAnimationEnd(animation);
                imageView.setVisibility(VISIBLE);
                dotsView.setVisibility(GONE);
                circleView.setVisibility(GONE);
            }
        });

        animatorSet.start();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes the image and tint without animation and without touching the dots or circle views;
     * true selects the active resource and tint pair, false the inactive pair.
     */
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        imageView.setImageResource(this.checked ? activeImageRes : inactiveImageRes);
        imageView.setColorFilter(this.checked ? activeImageTint : inactiveImageTint,
                PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * updateTouchListener reads animateOnTouch to install or remove the touch listener, so it is
     * re-run here.
     */
    public void setAnimateOnTouch(boolean animateOnTouch) {
        this.animateOnTouch = animateOnTouch;
        updateTouchListener();
    }

    /**
     * With an inactive image, a click toggles checked and swaps the image and tint; turning on
     * plays the burst, and turning off hides the dots (INVISIBLE) and the circle (GONE) with no
     * animation. Without an inactive image there is nothing to toggle, so every click just replays
     * the burst.
     */
    @Override
    public void onClick(View view) {
        if (inactiveImageRes != NO_RESOURCE) {
            checked = !checked;
            imageView.setImageResource(checked ? activeImageRes : inactiveImageRes);
            imageView.setColorFilter(checked ? activeImageTint : inactiveImageTint,
                    PorterDuff.Mode.SRC_ATOP);

            // Stops a burst still running from the previous click; its end listener then hides the
            // dots and circle, which is why they are made visible again just after.
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            if (checked) {
                circleView.setVisibility(View.VISIBLE);
                dotsView.setVisibility(View.VISIBLE);
                playAnimation();
            } else {
                dotsView.setVisibility(View.INVISIBLE);
                circleView.setVisibility(GONE);
            }
        } else {
            playAnimation();
        }
    }

    /**
     * With animateOnTouch, the listener returns true for every event, so the framework's own click
     * detection never runs and clicks come only from performClick on ACTION_UP. Without it the
     * listener is removed, and the standard click path set up in initView calls onClick.
     */
    private void updateTouchListener() {
        if (animateOnTouch) {
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Releasing restores the icon to full size; performClick fires only if
                            // this press set pressed on ACTION_DOWN here.
                            imageView.animate().scaleX(1).scaleY(1).setInterpolator(decelerateInterpolator);
                            if (isPressed()) {
                                performClick();
                                setPressed(false);
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Pressing shrinks the icon to 80 percent over 150 ms as touch
                            // feedback.
                            imageView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(150).setInterpolator(decelerateInterpolator);
                            setPressed(true);
                            break;

                        // A cancelled gesture restores the icon size but performs no click.
                        case MotionEvent.ACTION_CANCEL:
                            imageView.animate().scaleX(1).scaleY(1).setInterpolator(decelerateInterpolator);
                            break;
                    }
                    return true;
                }
            });
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * Fills the size, image, color, tint, touch and speed fields from XML before initView uses
     * them.
     */
    private void readAttributes(AttributeSet attrs) {
        // The indexes are positions in R.styleable.sparkbutton, so they depend on the
        // attribute order declared there.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.sparkbutton);

        // When iconSize is absent, falls back to 50 passed through ListViewUtil.dpToPx.
        buttonSize = a.getDimensionPixelOffset(R.styleable.sparkbutton_sparkbutton_iconSize,
                ListViewUtil.dpToPx(getContext(), 50));

        activeImageRes = a.getResourceId(R.styleable.sparkbutton_sparkbutton_activeImage, NO_RESOURCE);
        inactiveImageRes = a.getResourceId(R.styleable.sparkbutton_sparkbutton_inActiveImage, NO_RESOURCE);
        // Color attributes are read as resource ids and then resolved to color ints through
        // ContextCompat.getColor.
        secondaryColor = ContextCompat.getColor(getContext(),
                a.getResourceId(R.styleable.sparkbutton_sparkbutton_secondaryColor, R.color.spark_primary_color));
        primaryColor = ContextCompat.getColor(getContext(),
                a.getResourceId(R.styleable.sparkbutton_sparkbutton_primaryColor, R.color.spark_secondary_color));
        activeImageTint = ContextCompat.getColor(getContext(),
                a.getResourceId(R.styleable.sparkbutton_sparkbutton_activeImageTint, R.color.spark_image_tint));
        inactiveImageTint = ContextCompat.getColor(getContext(),
                a.getResourceId(R.styleable.sparkbutton_sparkbutton_inActiveImageTint, R.color.spark_image_tint));
        animateOnTouch = a.getBoolean(R.styleable.sparkbutton_sparkbutton_animationOnTouch, true);
        animationSpeed = a.getFloat(R.styleable.sparkbutton_sparkbutton_animationSpeed, 1f);

        // Returns the TypedArray to the framework's pool; it must not be read after this.
        a.recycle();
    }


}
