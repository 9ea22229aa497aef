/*
 * Drives the report screen through its submit button twice on one activity. With the content field
 * empty it expects a prompt toast and the screen to stay open. With text entered it expects a
 * thank-you toast and the screen to finish.
 */
package com.calnelor.education.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calnelor.education.R;
import com.calnelor.education.mine.activity.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ReportActivityTest {

    @Test
    public void anEmptyReportIsRefusedAndATextIsThankedAndCloses() {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.findViewById(R.id.report_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // A refused submit must not call finish, because the same activity instance is reused for
        // the second submit below.
        assertFalse(report.isFinishing());

        ((EditText) report.findViewById(R.id.report_content)).setText("视频有时加载很慢");
        report.findViewById(R.id.report_submit).performClick();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The thank-you toast and finishing both come from the single second click, so a valid
        // submit both confirms and closes.
        assertTrue(report.isFinishing());
    }
}
