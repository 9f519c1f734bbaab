package com.norrifen.modifysbapp.activity;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.model.AppInfo;

/** Looks at the top activity's own screen only (the screens under it stay in the window list). */
final class Screens {

    private Screens() {
    }

    /** The visible view of the top activity with this id name or text, or null. */
    static View onTop(AppDriver driver, String idOrText) {
        return find(driver.current().getWindow().getDecorView(), idOrText);
    }

    /** Waits until the top activity shows the text (or id). */
    static boolean shows(AppDriver driver, String idOrText) {
        return driver.settleUntil(() -> driver.current() != null && onTop(driver, idOrText) != null);
    }

    private static View find(View view, String idOrText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (idOrText.equals(id) || view instanceof TextView && idOrText.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id name on the pager's current page (a fragment's view). */
    static View onShownPage(AppDriver driver, String pagerId, String idName) {
        ViewPager pager = (ViewPager) onTop(driver, pagerId);
        return find(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView(), idName);
    }

    /** The title of the list's row at this adapter position. */
    static String title(ListView list, int position) {
        return ((AppInfo) list.getAdapter().getItem(position)).getTitle();
    }
}
