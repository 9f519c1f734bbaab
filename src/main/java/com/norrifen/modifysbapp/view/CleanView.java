/*
 * A RelativeLayout that inflates a cleaning screen with two animated icons, a score, and start,
 * finish and loading texts, and switches among three states: showStart, updateScore while work
 * runs, and showFinish. Each updateScore call writes the score, picks one of ten start/end color
 * pairs built at construction, and paints the root with a diagonal gradient. A listener on the
 * small icon's animation keeps a flag that stops updateScore from restarting the icon animations
 * while they still run. Click handlers for the two start texts are supplied from outside.
 */
package com.norrifen.modifysbapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

import java.util.ArrayList;
import java.util.List;

public class CleanView extends RelativeLayout {

	private ImageView smallImage, bigImage;
	private TextView scoreText, finishText, startText, loadingText, startUpText;
	private View rootView;
	private Context context;
	/**
	 * Filled once by initColors with ten pairs; updateScore maps each score to an index in this
	 * list.
	 */
	private List<GradientStop> colorStops = new ArrayList<GradientStop>();
	/**
	 * Starts true so the first updateScore runs the animations; it turns false when the small
	 * icon's animation starts and true again when it ends.
	 */
	private boolean animationFinished = true;
	private Animation smallAnim, bigAnim;

	public CleanView(Context context) {
		super(context);
		initView(context);
	}

	public CleanView(Context context, AttributeSet attrs){
		super(context,attrs);
		initView(context);
	}
	
	public CleanView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		initView(context);
	}
	
	@SuppressLint("NewApi")
	public CleanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context,attrs,defStyleAttr,defStyleRes);
		initView(context);
	}
	
	/**
	 * Every constructor ends here, so the child views, color pairs and animations exist before any
	 * public method runs. Inflating with this view as the root attaches the layout's children to
	 * it, so rootView is this view itself.
	 */
	private void initView(Context context){
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.cleanview_layout, this);
		smallImage = (ImageView) rootView.findViewById(R.id.small_iv);
		bigImage = (ImageView) rootView.findViewById(R.id.big_iv);
		scoreText = (TextView) rootView.findViewById(R.id.score_tv);
		finishText = (TextView) rootView.findViewById(R.id.clean_finish);
		startText = (TextView) rootView.findViewById(R.id.clean_start);
		startUpText = (TextView) rootView.findViewById(R.id.clean_up_start);
		loadingText = (TextView) rootView.findViewById(R.id.clean_loading);
		initColors();
		initAnimations();
	}
	
	public void setStartListener(OnClickListener listener){
		startText.setOnClickListener(listener);
	}
	public void setStartUpListener(OnClickListener listener){
		startUpText.setOnClickListener(listener);
	}
	
	public void showStart(){
		finishText.setVisibility(View.INVISIBLE);
		loadingText.setVisibility(View.GONE);
		startText.setVisibility(View.VISIBLE);
		startUpText.setVisibility(View.GONE);
		// Writes the loading message while that text is hidden, so it is in place when updateScore
		// shows the text again.
		loadingText.setText("正在加速...");
	}
	
	public void showFinish(){
		finishText.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.GONE);
		startText.setVisibility(View.GONE);
		startUpText.setVisibility(View.VISIBLE);
	}
	
	public void updateScore(int score){
		loadingText.setVisibility(View.VISIBLE);
		startText.setVisibility(View.INVISIBLE);
		finishText.setVisibility(View.INVISIBLE);
		startUpText.setVisibility(View.GONE);
		// Restarts the icons only after the previous small-icon run has ended, so frequent score
		// updates do not keep resetting the animation to its first frame.
		if(animationFinished){
			startIconAnimations();
		}
		scoreText.setText(""+score);
		// Maps scores 1 to 90 onto the ten stops: score 1 gives 0*10/90 = 0, score 46 gives 450/90
		// = 5, and score 90 gives 890/90 = 9. Score 91 gives 10, which the size check skips, so
		// the last gradient stays.
		int listIndex = (score-1)*colorStops.size()/90;
		if(colorStops.size()>listIndex)
			setBackgroundGradient(colorStops.get(listIndex).getStartColor(),colorStops.get(listIndex).getEndColor());
	}
	
	//左下到右上的渐变背景
	@SuppressLint("NewApi")
	private void setBackgroundGradient(int startColor, int endColor){
		int[] backgroundColors = new int[2];
		backgroundColors[0] = startColor;
		backgroundColors[1] = endColor;
	    GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, backgroundColors);
	    
	    // setBackground exists from API 16 on; older releases only offer setBackgroundDrawable.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    		rootView.setBackground(backgroundDrawable);
	    } else {
	    		rootView.setBackgroundDrawable(backgroundDrawable);
	    }
	}
	
	/**
	 * Reads the array two entries at a time. An even index starts a new stop, and the following
	 * odd index completes it and adds it, so 20 entries give 10 stops. The length must stay even,
	 * or the last start color is never added.
	 */
	private void initColors(){
		int[] rainbow = {0xfffa975c,0xfffa125b,0xfffec63b,0xfff81c59,
				0xfff9c75c,0xfff92f07,0xfff9bf5c,0xfff96207,0xfffec01d,0xfffa9c06,
				0xff86d628,0xff49ce3f,0xff7fce3f,0xff2cc841,0xff01e793,0xff28d62c,
				0xff01e7d9,0xff28d6c4,0xff00d1e7,0xff019df2};
		GradientStop gs = null;
		for (int i = 0; i < rainbow.length; i++) {
			if (i%2 == 0){
				gs = new GradientStop();
				gs.setStartColor(rainbow[i]);
			}else{
				gs.setEndColor(rainbow[i]);
				colorStops.add(gs);
			}
		}
	}

	/**
	 * One start/end color pair for a background gradient.
	 */
	class GradientStop {

		int startColor;
		int endColor;
		
		public int getStartColor() {
			return startColor;
		}
		public void setStartColor(int startColor) {
			this.startColor = startColor;
		}
		public int getEndColor() {
			return endColor;
		}
		public void setEndColor(int endColor) {
			this.endColor = endColor;
		}
		
	}
	
	/**
	 * Runs both icon animations together. Only the small one reports its start and end, so its
	 * timing alone decides animationFinished.
	 */
	private void startIconAnimations(){
		smallImage.startAnimation(smallAnim);
		bigImage.startAnimation(bigAnim);
	}
	
	/**
	 * Needs the context field, which initView sets before this call. The listener goes on the
	 * small animation only, so the flag tracks that animation alone.
	 */
	private void initAnimations(){
		smallAnim = AnimationUtils.loadAnimation(context, R.anim.clean_small_anim);
		bigAnim = AnimationUtils.loadAnimation(context, R.anim.clean_big_anim);
		smallAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				animationFinished = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animationFinished = true;
			}
		});
		smallImage.setAnimation(smallAnim);
		bigImage.setAnimation(bigAnim);
	}
	
}
