package com.calnelor.education.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.main.activity.ActivesActivity;
import com.calnelor.education.main.activity.WebActivity;
import com.calnelor.education.util.Navigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class WebActivityTest {

    /**
     * Robolectric's application is the Context that open uses to aim intents at WebActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Called only to start the server before the first test; baseUrl() and fetch both depend
        // on it, and the return value is not needed here.
        TestSupport.server();
    }

    /**
     * Any status other than 200 fails the test instead of returning an error body, so a caller
     * always gets a real page decoded as UTF-8.
     */
    private static String fetch(String url) throws Exception {
        // as a browser sends it: non-ASCII characters percent-encoded
        HttpURLConnection page = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The bridge calls the page's links make, in page order. */
    private static List<String> bridgeLinks(String html) {
        List<String> links = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"(yy://[^\"]*)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    /**
     * setClass changes and returns the same intent, so one built by Navigator and taken from
     * getNextStartedActivity keeps all its extras; setup() drives the activity through create,
     * start and resume before it is returned.
     */
    private WebActivity open(Intent extras) {
        return Robolectric.buildActivity(WebActivity.class, extras.setClass(app, WebActivity.class)).setup().get();
    }

    @Test
    public void loadsItsLinkAndThePageGetsTheTokenContactsTheTeacherAndGoesBack() throws Exception {
        // Logging in first puts a token in UserPrefs, and the getToken bridge call later passes
        // that token back to the page.
        TestSupport.loggedIn("13800000001");
        String link = TestSupport.server().baseUrl() + "/actives/1.html";
        WebActivity web = open(new Intent().putExtra("weblink", link).putExtra("title", "亲子阅读打卡"));
        WebView view = web.findViewById(R.id.webView);
        ShadowWebView engine = shadowOf(view);
        // The weblink extra is loaded exactly as given, and the title extra becomes the title bar
        // text.
        assertEquals(link, engine.getLastLoadedUrl());
        assertEquals("亲子阅读打卡", ((TextView) web.findViewById(com.calnelor.baselib.R.id.title_text)).getText().toString());

        WebViewClient client = engine.getWebViewClient();
        // ShadowWebView does not load or render anything, so the page-finished callback is invoked
        // by hand.
        client.onPageFinished(view, link);
        List<String> calls = bridgeLinks(fetch(link));
        // The three calls are expected in this order: hand over the token, contact the teacher, go
        // back.
        assertEquals(3, calls.size());

        assertTrue(client.shouldOverrideUrlLoading(view, calls.get(0)));
        assertEquals("javascript:getToken(\"" + UserPrefs.getToken() + "\")", engine.getLastLoadedUrl());

        client.shouldOverrideUrlLoading(view, calls.get(1));
        // Contacting the teacher opens another WebActivity, and its weblink has to serve a page
        // that mentions yoka-teacher.
        Intent contact = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("联系老师", contact.getStringExtra("title"));
        assertTrue(fetch(contact.getStringExtra("weblink")).contains("yoka-teacher"));
        // After starting that screen, the page is told through onAppCallback with the action name
        // and empty data.
        assertEquals("javascript:onAppCallback(\"h5CallApp_ContactTeacher\", \"\")", engine.getLastLoadedUrl());

        // Checking first that the activity is still open shows that the third call is what
        // finishes it.
        assertFalse(web.isFinishing());
        client.shouldOverrideUrlLoading(view, calls.get(2));
        assertTrue(web.isFinishing());
    }

    @Test
    public void anActivitysLinkHidesTheTitleBarAndALoadErrorShowsTheEmptyView() {
        ActivesActivity from = Robolectric.buildActivity(ActivesActivity.class).setup().get();
        // An empty link is the edge case; openLink must not start any activity for it.
        Navigator.openLink(from, "");
        assertNull("an empty link opens nothing", shadowOf(from).getNextStartedActivity());
        Navigator.openLink(from, TestSupport.server().baseUrl() + "/actives/2.html");
        // The intent Navigator built is reused as it is, so the hidden title bar comes from the
        // extras openLink sets for this link.
        WebActivity web = open(shadowOf(from).getNextStartedActivity());
        assertEquals(View.GONE, web.findViewById(R.id.titleBar).getVisibility());

        WebView view = web.findViewById(R.id.webView);
        // a picture of the page that fails to load leaves the page
        shadowOf(view).getWebViewClient().onReceivedError(view, request(false), error());
        // An error that is not for the main frame leaves the empty view hidden.
        assertEquals(View.GONE, web.findViewById(com.calnelor.baselib.R.id.ncv).getVisibility());
        shadowOf(view).getWebViewClient().onReceivedError(view, request(true), error());
        // Only a main-frame failure shows the empty view.
        assertEquals(View.VISIBLE, web.findViewById(com.calnelor.baselib.R.id.ncv).getVisibility());
    }

    /**
     * Only getUrl and isForMainFrame differ between the two requests: the page URL for the main
     * frame, an image URL for a subresource.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(mainFrame ? "http://localhost/" : "http://localhost/a.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * A fixed ERROR_CONNECT error; both error cases get the same one, so only the request decides
     * the result.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };
    }
}
