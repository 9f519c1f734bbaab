/*
 * List adapter for the uninstall screen, built over the activity's own LinkedList of AppInfo, so
 * row removals here change that list too. Each row view gets one AppItemViewHolder, reused through
 * the view tag, which shares this adapter's dialog and selection list. removeByPackage drops rows
 * after uninstall broadcasts, and setAllSelected flips every row's flag.
 */
package com.norrifen.modifysbapp.appuninstalls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppUninstallAdapter extends ItemListAdapter<AppInfo> {

     /**
      * The constructor replaces this with the activity's list, so the holders share the activity's
      * selection.
      */
     private List<String> selectedPackages = new ArrayList<String>();
     private Context context;
     private Dialog dialog;

     public AppUninstallAdapter(Context context, Dialog dialog, List<String> selectedPackages,LinkedList<AppInfo> appInfos) {
         this.context = context;
         this.dialog = dialog;
         this.selectedPackages = selectedPackages;
         this.items = appInfos;
     }

    private void removeItem(int index){
         items.remove(index);
    }

     /**
      * Linear scan by exact name; packageName must not be null.
      */
     public boolean containsPackage(String packageName) {
         boolean contains = false;
         for (int i = 0; i < items.size(); i++) {
             if (packageName.equals(items.get(i).getPackageName())) {
                 contains = true;
                 break;
             }
         }
         return contains;
     }

     /**
      * The name given is the broadcast data string, so a row matches when that string ends with its
      * whole package after the scheme, e.g. "package:com.a.b" matches "com.a.b".
      */
     public void removeByPackage(String packageName) {
         for (int i = 0; i < items.size(); i++) {
             String rowPackage = items.get(i).getPackageName();
             if (packageName.equals(rowPackage) || packageName.endsWith(":" + rowPackage)) {
                 // Stepping i back rechecks the index that the next row moved into, so duplicates
                 // are all removed. For example, items [a, b, b] with "package:b" leaves [a].
                 removeItem(i--);
             }
         }
         notifyDataSetChanged();
     }

     public View getView(final int position, View convertView, ViewGroup parent) {
         View view = null;
         AppItemViewHolder holder = null;
         // A fresh view gets a new holder stored in its tag, while a recycled view reuses its
         // holder. In both cases bind then rewrites every field.
         if (convertView == null) {
             view = View.inflate(context, R.layout.installed_app_item_list, null);
             holder = new AppItemViewHolder(context, view, selectedPackages, dialog,this);
             view.setTag(holder);
         } else {
             view = convertView;
             holder = (AppItemViewHolder) view.getTag();
         }
         holder.bind(getItem(position), position);
         return view;
     }

     /**
      * Changes only the AppInfo flags. Callers update selectedPackages themselves, as the activity
      * and the row holder do.
      */
     public void setAllSelected(boolean selected) {
         int appInfosSize = this.getCount();
         for (int i = 0; i < appInfosSize; i++) {
             AppInfo packageInfo = this.getItem(i);
             packageInfo.setSelected(selected);
         }
         notifyDataSetChanged();
     }

}
