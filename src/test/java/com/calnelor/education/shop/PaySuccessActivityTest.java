/*
 * Drives the payment-success screen for curriculum "2". Back is swallowed and the title's left
 * area is hidden. The study button records the course as paid, starts StudyActivity and finishes
 * the screen. The order-detail button opens the web screen on the server's order page and leaves
 * the screen open. Each test builds a fresh activity through open(), and the class setup brings up
 * the shared test server first so the order link can be compared against its base URL.
 */
package com.calnelor.education.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.main.activity.NormalWebActivity;
import com.calnelor.education.shop.activity.PaySuccessActivity;
import com.calnelor.education.study.activity.StudyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The payment-success screen: study, order detail, no way back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PaySuccessActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test so the server, and its base URL, exist before an activity builds a
     * link.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private PaySuccessActivity open() {
        Intent intent = new Intent(app, PaySuccessActivity.class).putExtra("curriculum_id", "2");
        // setup() takes the activity through create, start and resume, so its click handlers are
        // wired before a test clicks.
        return Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
    }

    @Test
    public void studyMarksTheCoursePaidAndOpensIt() {
        PaySuccessActivity activity = open();
        // Back must not finish this screen; the two buttons are the only ways out.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.title_left_layout).getVisibility());

        activity.findViewById(R.id.btnStudy).performClick();
        // The paid flag's key is the curriculum id followed by is_pay, so curriculum 2 gives the
        // key 2is_pay.
        assertTrue(SpUtils.getBoolean(AppGlobals.appContext, "2is_pay", false));
        Intent study = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        // Unlike the order-detail path, study closes the success screen after starting the course.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderDetailOpensTheWebPage() {
        PaySuccessActivity activity = open();
        activity.findViewById(R.id.btnGoodsDetail).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalWebActivity.class.getName(), web.getComponent().getClassName());
        // The link is the server base URL plus the order page, and it carries the same title that
        // is passed as the title extra.
        assertEquals(TestSupport.server().baseUrl() + "/orderDetail.html?title=订单详情", web.getStringExtra("weblink"));
        assertEquals("订单详情", web.getStringExtra("title"));
        assertFalse(activity.isFinishing());
    }
}
