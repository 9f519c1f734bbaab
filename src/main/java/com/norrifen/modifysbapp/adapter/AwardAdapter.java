/*
 * Binds a list of AwardInfo rows to an award layout and lets the user claim or invite from each
 * row's button. getView fills in the icon, title, description and a done/demand progress text. It
 * then picks one of three button states from is_award and the two counts. A tap is routed by the
 * button's current text: the invite state goes to the AwardClickListener set through setListener,
 * and the claim state goes to exchangeAward. exchangeAward posts the claim and, on success, sets
 * the item's is_award to "1" and refreshes the list. The adapter keeps the caller's list, so
 * changes made to it show after notifyDataSetChanged.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AwardInfo;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AwardAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<AwardInfo> items;
	
	private LayoutInflater inflater;
	
	private int itemTypeA = 0;
	
	private int itemTypeB = 1;
	
	
	/**
	 * Optional; while it is null, a tap in the invite state does nothing.
	 */
	AwardClickListener listener;
	
	
	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}
	public AwardAdapter(Context context, List<AwardInfo> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	public AwardClickListener getListener() {
		return listener;
	}
	public void setListener(AwardClickListener listener) {
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	public AwardInfo getItemAt(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AwardViewHolder holder;
		// A new row view has its child views looked up once and stored as its tag, and a recycled
		// view reuses that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.centre_item_layout, null);
			holder = new AwardViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.centre_item_prise_iv);
			holder.title = (TextView) convertView.findViewById(R.id.centre_item_name_tv);
			holder.description = (TextView) convertView.findViewById(R.id.centre_item_des_tv);
			holder.progress = (TextView) convertView.findViewById(R.id.centre_item_goal_tv);
			holder.actionButton = (Button) convertView.findViewById(R.id.centre_right_now_usebtn);
			convertView.setTag(holder);
		} else {
			holder = (AwardViewHolder) convertView.getTag();
		}
        final AwardInfo awardInfo = items.get(position);
		// Glide shows the gray placeholder until the bitmap loads, so a recycled view does not
		// keep showing the previous row's icon meanwhile.
		Glide.with(this.context).load(awardInfo.getAward_icon()).asBitmap()
				.placeholder(R.drawable.gray_bg)
				.into(holder.icon);
		holder.title.setText(awardInfo.getAward_title());
		holder.description.setText(awardInfo.getAward_description());
		// The counts are shown as given; for example, done "2" and demand "5" give "2/5".
		holder.progress.setText(awardInfo.getDone_num()+"/"
				+awardInfo.getDemand_num());
		// There are three states. is_award "1" means claimed: grey, with no action. "0" with done
		// equal to demand means claimable. Anything else, such as "0" with 2 of 5 done, shows the
		// invite button. The counts are compared as strings, so "5" and "05" do not match.
		if("1".equals(awardInfo.getIs_award())){
			holder.actionButton.setBackgroundResource(R.drawable.aleady_use);
			holder.actionButton.setTextColor(Color.parseColor("#b6b6b6"));
			holder.actionButton.setText("已领取");			
		}else if("0".equals(awardInfo.getIs_award())
                && awardInfo.getDone_num().equals(awardInfo.getDemand_num())){
			holder.actionButton.setBackgroundResource(R.drawable.right_now_use);
			holder.actionButton.setTextColor(Color.parseColor("#a54906"));
			holder.actionButton.setText("领取");			
		}else{
			holder.actionButton.setBackgroundResource(R.drawable.bind_get_code);
			holder.actionButton.setTextColor(Color.WHITE);
			holder.actionButton.setText("邀请");
		}
        // Each bind sets a new listener, so a recycled view never acts on the previous row's
        // awardInfo. The branch is chosen from the text set just above, which keeps the shown
        // state and the action in step.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A tap in the claimed state has no effect; any exception from the other
					// branches is printed and swallowed.
					if("已领取".equals(holder.actionButton.getText().toString())){

					}else if("邀请".equals(holder.actionButton.getText().toString())){
						if(listener != null){
							listener.onInviteClick(awardInfo);
						}
					}else{
						exchangeAward(awardInfo.getAward_id(),awardInfo,
                                awardInfo.getAward_icon(), awardInfo.getAward_title());
					}
				} catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the stored user id and crc along with the award id; icon and title are only passed on
	 * to the success dialog. fastjson's getIntValue yields 0 when "error" is absent, so only a
	 * non-zero code counts as failure. Such a failure and a request error both show the same retry
	 * toast.
	 */
	private void exchangeAward(final String awardId, final AwardInfo awardInfo, final String icon, final String title){
        Map<String, Object> params = new HashMap<>();
        params.put("userid",PrefsUtils.getString("uid"));
        params.put("award_id",awardId);
        params.put("crc",PrefsUtils.getString("crc"));
        HttpUtil.sendRequest(
                AppConstants.awardPath, params, new BaseCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        LogUtil.log("==",response);
                        JSONObject jsObj = JSON.parseObject(response);
                        int error = jsObj.getIntValue("error");
                        if(error == 0){
                            String msg = jsObj.getString("msg");
                            // Marks the item claimed, so getView shows the "1" styling on every
                            // later bind, whichever row the item lands in.
                            awardInfo.setIs_award("1");
                            notifyDataSetChanged();
                            // The server's msg is saved under "getWx" before the success dialog
                            // opens.
                            PrefsUtils.putString2("getWx", msg);
                            DialogUtils.createGetSuccessDialog(context, icon, title, awardId);
                        }else{
                            ToastUtils.showToast(context, "领取失败请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showToast(context, "领取失败请稍后再试");
                    }
                });
	}
	
	
	/**
	 * Implemented by the host to handle the invite action for a row that is not yet claimable.
	 */
	public interface AwardClickListener{
		
		public void onInviteClick(AwardInfo award);
		
	}
	
	/**
	 * Child views of one row, kept as the row view's tag so that recycled views skip findViewById.
	 */
	class AwardViewHolder {
		ImageView icon;
		TextView title;
		TextView description;
		TextView progress;
		Button actionButton;
	}
}
