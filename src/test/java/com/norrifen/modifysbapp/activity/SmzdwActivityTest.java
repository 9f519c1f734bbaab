package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.view.PraiseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "Worth playing" rows (opened from the home feed's block with its category): a like stays on the row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmzdwActivityTest {

    @Test
    public void likingARowChecksItsPraise() {
        TestSupport.startServer();
        AppDriver app = new AppDriver();
        app.start(new Intent(RuntimeEnvironment.getApplication(), SmzdwActivity.class).putExtra("catid",
                com.norrifen.stubserver.Data.file("welfare").getJSONArray("worth_news").getJSONObject(0).getString("catid")));
        assertTrue(app.settleUntil(() -> app.find("smzdw_item_praiseview") != null));
        PraiseView praise = (PraiseView) app.find("smzdw_item_praiseview");
        assertFalse(praise.isChecked());
        app.tap("smzdw_item_praiseview");
        assertTrue(praise.isChecked());
        // the heart stays shown once the like's burst is over
        app.settle(2000);
        assertEquals(View.VISIBLE, praise.findViewById(R.id.ivImage).getVisibility());
    }
}
