package com.norrifen.modifysbapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Rules of the small shared widgets that screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void radioButtonsInNestedRowsAreExclusiveAndReportTheCheckedId() {
        MyRadioGroup group = new MyRadioGroup(context);
        LinearLayout row1 = new LinearLayout(context);
        LinearLayout row2 = new LinearLayout(context);
        RadioButton first = new RadioButton(context);
        RadioButton second = new RadioButton(context);
        first.setId(11);
        second.setId(22);
        row1.addView(first);
        row2.addView(second);
        group.addView(row1);
        group.addView(row2);
        group.onFinishInflate();
        final int[] reported = {0};
        group.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup g, int checkedId) {
                reported[0] = checkedId;
            }
        });

        first.setChecked(true);
        second.setChecked(true);

        assertFalse(first.isChecked());
        assertEquals(22, reported[0]);
    }

    @Test
    public void tappingTagsTogglesTheSelectedPositions() {
        TagFlowLayout tags = new TagFlowLayout(context);
        tags.setAdapter(new TagAdapter<String>(Arrays.asList("小", "中", "大")) {
            @Override
            public View getView(BaseFlowLayout parent, int position, String s) {
                TextView tv = new TextView(context);
                tv.setText(s);
                return tv;
            }
        });
        final Set<Integer> last = new HashSet<>();
        tags.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                last.clear();
                last.addAll(selectPosSet);
            }
        });

        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        tags.getChildAt(0).performClick();

        assertEquals(new HashSet<>(Arrays.asList(2)), last);
        assertTrue(tags.getChildAt(2).isSelected());
        assertFalse(tags.getChildAt(0).isSelected());
    }

    @Test
    public void badgeWrapsItsTargetInPlaceAndHidesAtZero() {
        LinearLayout parent = new LinearLayout(context);
        View before = new View(context);
        View target = new View(context);
        parent.addView(before);
        parent.addView(target);
        BadgeView badge = new BadgeView(context);

        badge.setTargetView(target);
        badge.setBadgeCount(3);

        FrameLayout wrapper = (FrameLayout) parent.getChildAt(1);
        assertSame(target, wrapper.getChildAt(0));
        assertSame(badge, wrapper.getChildAt(1));
        assertEquals("3", badge.getText().toString());
        badge.setBadgeCount(0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
