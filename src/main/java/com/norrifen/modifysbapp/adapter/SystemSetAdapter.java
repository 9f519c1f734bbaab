/*
 * Builds a settings list whose row count comes from a string-array resource, with each of the
 * first eight positions hard-wired to one setting. getView resets a row and then, by position,
 * fills in head and content text and a switch state read from PrefsUtils. The switch's tag carries
 * the row position and the adapter itself is the switch listener, so onCheckedChanged maps that
 * tag back to the same preference key and stores the new value. Row 7 has no switch and checks for
 * an app update when tapped. Root status is read once in the constructor and decides whether row 2
 * may be turned on.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.RootChecker;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.UpdateManager;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SystemSetAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private String[] contents;
    private Context context;
    private String[] headTitles;
    private boolean isRoot;
    private String[] titles;

    public SystemSetAdapter(Context context) {
        this.titles = context.getResources().getStringArray(R.array.manager_system_set_show_str);
        this.headTitles = context.getResources().getStringArray(R.array.system_set_item_head_string_array);
        this.contents = context.getResources().getStringArray(R.array.system_set_item_content_string_array);
        this.context = context;
        // Read once, so a change in root status while the adapter lives is not seen.
        this.isRoot = RootChecker.isRooted();
    }

    @Override
    public int getCount() {
        // The row count follows the titles array; positions past 7 fall to the default case and
        // get a plain unchecked switch.
        return this.titles.length;
    }

    @Override
    public Object getItem(int position) {
        return getTitleAt(position);
    }

    public String getTitleAt(int position) {
        return this.titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        SystemSetViewHolder holder;
        if (convertView == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.vqs_manager_system_set_item, null);
            holder = new SystemSetViewHolder();
            holder.titleView = ((TextView) ViewUtil.findChildView(itemView, R.id.manager_system_set_item_title_tv));
            holder.switchButton = ((CheckBox) ViewUtil.findChildView(itemView, R.id.manager_system_set_switch_button));
            holder.headView = ((TextView) ViewUtil.findChildView(itemView, R.id.manager_system_set_item_head_title_tv));
            holder.contentView = ((TextView) ViewUtil.findChildView(itemView, R.id.manager_system_set_item_content_tv));
            holder.itemLayout = ((View) ViewUtil.findChildView(itemView, R.id.manager_system_set_item_layout));
            itemView.setTag(holder);
        } else {
            holder = (SystemSetViewHolder) itemView.getTag();
        }
        ViewUtil.setTextIfChanged(holder.titleView, getTitleAt(position));
        // Set before setChecked below, so any change callback that binding triggers already maps
        // to this row.
        holder.switchButton.setTag(Integer.valueOf(position));
        // Every row is first reset to the same state: switch shown, head and content hidden, no
        // row click, plain background. The cases below
        // only turn on what their row needs, so without this reset a reused row would keep another
        // row's extras.
        ViewUtil.setVisibilityAll(View.VISIBLE, holder.switchButton);
        ViewUtil.setVisibilityAll(View.GONE, holder.headView, holder.contentView);
        // The listener is attached before setChecked, so binding a recycled row whose switch state
        // differs fires onCheckedChanged for this row. Rows 0, 1 and 3 to 5 then write the value
        // just read back to its key, so row 5 with nothing stored ends up storing true. Row 6 also
        // re-registers or pauses push.
        holder.switchButton.setOnCheckedChangeListener(this);
        holder.itemLayout.setOnClickListener(null);
        holder.itemLayout.setBackgroundResource(R.drawable.white_drawable);
        boolean checked;
        // The contents array does not follow row position: rows 0, 1, 2 and 4 use their own index,
        // row 6 uses index 5, and rows 3 and 5 show no content. Head titles appear only on rows 0
        // and 2, taking indexes 0 and 1.
        switch (position) {
            case 0:
                checked = PrefsUtils.getBoolean("system_set_item_show_image_type");
                ViewUtil.setVisibilityAll(View.VISIBLE, holder.headView, holder.contentView);
                ViewUtil.setTextIfChanged(holder.headView, this.headTitles[0]);
                ViewUtil.setTextIfChanged(holder.contentView, this.contents[0]);
                break;
            case 1:
                checked = PrefsUtils.getBoolean("system_set_item_zero_flow_upgrade_type");
                ViewUtil.setTextIfChanged(holder.contentView, this.contents[1]);
                ViewUtil.setVisibilityAll(View.VISIBLE, holder.contentView);
                break;
            case 2:
                checked = PrefsUtils.getBoolean("system_set_item_root_user_install_type");
                ViewUtil.setVisibilityAll(View.VISIBLE, holder.headView, holder.contentView);
                ViewUtil.setTextIfChanged(holder.headView, this.headTitles[1]);
                ViewUtil.setTextIfChanged(holder.contentView, this.contents[2]);
                break;
            case 3:
                checked = PrefsUtils.getBoolean("system_set_item_auto_delect_package_type");
                break;
            case 4:
                checked = PrefsUtils.getBoolean("system_set_item_app_upgrade_prompt_type");
                ViewUtil.setTextIfChanged(holder.contentView, this.contents[4]);
                ViewUtil.setVisibilityAll(View.VISIBLE, holder.contentView);
                break;
            case 5:
                // the stored value decides the switch state, shown as on when nothing is stored
                checked = PrefsUtils.getBooleanDefaultTrue("system_set_item_multi_task_down_type");
                break;
            case 6:
                // Like row 5, the push setting counts as on when nothing is stored.
                checked = PrefsUtils.getBooleanDefaultTrue("system_set_item_multi_message_type");
                ViewUtil.setTextIfChanged(holder.contentView, this.contents[5]);
                ViewUtil.setVisibilityAll(View.VISIBLE, holder.contentView);
                break;
            case 7:
                // The update row hides the switch and shows the installed version formatted into
                // its content text.
                ViewUtil.setVisibilityAll(View.GONE, holder.switchButton);
                ViewUtil.setFormattedText(holder.contentView, R.string.system_set_item_upgrade_check_content_text,
                        PackageUtil.getAppVersion(this.context.getPackageManager(), this.context.getPackageName()));
                ViewUtil.setVisibilityAll(View.VISIBLE, holder.contentView);
                // Only this row gets the pressable background and a click handler; the reset above
                // removes both when the view is reused for another row.
                holder.itemLayout.setBackgroundResource(R.drawable.item_backgroup_chage_drawable);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.showToast(context, "正在检查更新,请稍候...");
                        UpdateManager.checkUpdate(context, "1");
                    }
                });
                // Unchecked so a hidden switch carried over from another row does not stay
                // checked. The resulting callback, with tag 7, hits the default case and stores
                // nothing.
                checked = false;
                break;
            default:
                checked = false;
                break;
        }
        holder.switchButton.setChecked(checked);
        return itemView;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The tag is set from the position in getView; a switch without a tag would make parseInt
        // fail on the text "null".
        switch (Integer.parseInt(String.valueOf(button.getTag()))) {
            case 0:
                PrefsUtils.putBoolean("system_set_item_show_image_type", isChecked);
                return;
            case 1:
                PrefsUtils.putBoolean("system_set_item_zero_flow_upgrade_type", isChecked);
                return;
            case 2:
                // On a rooted device the value is stored. Otherwise any toggle, on or off, shows a
                // toast, leaves the preference untouched and sets the switch back to off.
                if (this.isRoot) {
                    PrefsUtils.putBoolean("system_set_item_root_user_install_type", isChecked);

                    return;
                }
                ToastUtils.showToast(this.context, "手机未ROOT,无法开启次服务");
                button.setChecked(false);
                return;
            case 3:
                PrefsUtils.putBoolean("system_set_item_auto_delect_package_type", isChecked);
                return;
            case 4:
                PrefsUtils.putBoolean("system_set_item_app_upgrade_prompt_type", isChecked);
                return;
            case 5:
                PrefsUtils.putBoolean("system_set_item_multi_task_down_type", isChecked);
                return;
            case 6:
                // Turning messages on registers with MiPush using the app id and key strings and
                // then resumes push; turning them off pauses push. The preference is written first
                // either way.
                PrefsUtils.setBoolean("system_set_item_multi_message_type", isChecked);
                if (isChecked) {
                    MiPushClient.registerPush(this.context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                    MiPushClient.resumePush(this.context, null);
                    return;
                }
                MiPushClient.pausePush(this.context, null);
                return;
            default:
                return;
        }
    }

    class SystemSetViewHolder {
        View itemLayout;
        TextView titleView;
        TextView headView;
        TextView contentView;
        CheckBox switchButton;
    }
}
