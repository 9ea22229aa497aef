/*
 * Robolectric tests of the app's network layer against the server from TestSupport: lenient JSON
 * parsing through the app's converter, the token header and the 401 event, and RequestHelper
 * handing results and errors to an ApiView. The server is started once before the class so the
 * app's base URL points at it. Requests either block with blockingFirst or, through RequestHelper,
 * are awaited with waitFor, which keeps draining the main looper.
 */
package com.calnelor.baselib.present;

import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.model.TokenInvalida;
import com.calnelor.baselib.model.UserData;
import com.calnelor.baselib.view.ApiView;
import com.calnelor.education.TestSupport;
import com.calnelor.education.api.CommonApiManager;
import com.calnelor.education.main.model.CurriculumListModel;
import com.calnelor.education.main.model.NewVersionModel;
import com.calnelor.education.mine.MineApiManager;
import com.calnelor.education.mine.model.UserInfoModel;
import com.calnelor.education.mine.model.UserModel;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class NetworkStackTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Runs a JSON body through JsonConverterFactory with GsonHelper's Gson, the same way a
     * response body of that type would be parsed.
     */
    private static Object parse(Class<?> type, String json) throws Exception {
        Converter<ResponseBody, ?> converter = JsonConverterFactory.create(GsonHelper.createGson())
            .responseBodyConverter(type, new Annotation[0], null);
        return converter.convert(ResponseBody.create(MediaType.get("application/json"), json));
    }

    @Test
    public void lenientParsingKeepsWhatItCanRead() throws Exception {
        // A body that is not a JSON object, or not JSON at all, comes back as null instead of
        // throwing.
        assertNull("a body that is no JSON object", parse(NewVersionModel.class, "[1, 2]"));
        assertNull(parse(NewVersionModel.class, "not json"));

        // msg and version_no hold objects where strings are expected; the asserts below check that
        // both become empty strings while upgrade is still read as 1.
        NewVersionModel version = (NewVersionModel) parse(NewVersionModel.class,
            "{\"code\":0,\"msg\":{\"x\":1},\"data\":{\"version_no\":{\"v\":2},\"upgrade\":1}}");
        assertEquals("a string that is not one becomes empty", "", version.msg);
        assertEquals("", version.newVersion.versionName);
        assertEquals(1, version.newVersion.mustUpgrade);

        // data is a string where an object is expected: the field ends up null but msg is kept.
        UserModel user = (UserModel) parse(UserModel.class, "{\"code\":0,\"msg\":\"ok\",\"data\":\"broken\"}");
        assertEquals("the rest survives a broken data field", "ok", user.msg);
        assertNull(user.data);
    }

    /**
     * EventBus subscriber that collects every TokenInvalida posted while it is registered.
     */
    public static class TokenEvents {
        final List<TokenInvalida> received = new ArrayList<>();

        @Subscribe
        public void onEvent(TokenInvalida event) {
            received.add(event);
        }
    }

    @Test
    public void everyRequestCarriesTheTokenAndA401PostsTokenInvalida() {
        TokenEvents events = new TokenEvents();
        // Registered for this test only and removed in finally, so later tests on the default bus
        // are not affected.
        EventBus.getDefault().register(events);
        try {
            // logged out: the header is a single space and the server answers normally
            CurriculumListModel list = CommonApiManager.getInstance().getApi()
                .getCurriculumList(RequestParams.wrap(null)).blockingFirst();
            assertEquals(0, list.code);
            assertTrue(events.received.isEmpty());

            // a token the server issued identifies the user
            String token = TestSupport.server().login("13900000011");
            UserData data = new UserData();
            // saveLogin makes later requests carry this token, which the assertion on the returned
            // phone confirms; the UserData fields stay at their defaults.
            UserPrefs.saveLogin(data, token, "Bearer");
            UserInfoModel info = MineApiManager.getInstance().getApi()
                .getUserInfo(RequestParams.wrap(null)).blockingFirst();
            assertEquals("13900000011", info.data.phone);

            // a token it does not know: 401, and the app hears of it
            UserPrefs.saveLogin(data, "forged-token", "Bearer");
            // If the call throws, it must be an HTTP 401; the event count below is checked whether
            // or not it threw.
            try {
                CommonApiManager.getInstance().getApi().getVersionInfo(RequestParams.wrap(null)).blockingFirst();
            } catch (HttpException e) {
                assertEquals(401, e.code());
            }
            // Exactly one event: the first two requests posted none, so the unknown token alone
            // produced it.
            assertEquals(1, events.received.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /**
     * ApiView that stores the last success or failure so the test can poll for it.
     */
    static class RecordingView implements ApiView {
        BaseModel model;
        Throwable failure;

        @Override
        public void onSuccess(BaseModel model) {
            this.model = model;
        }

        @Override
        public void onFailure(Throwable t) {
            failure = t;
        }
    }

    /**
     * A plain RxFragmentActivity subclass that Robolectric can build, used as RequestHelper's
     * host.
     */
    public static class Host extends RxFragmentActivity {
    }

    @Test
    public void requestHelperHandsAnswersAndFailuresToTheView() {
        // The server is told which version to report, so the versionName in the answer can be
        // checked.
        TestSupport.server().setVersion("9.9.9", 1);
        // setup() drives the activity through create, start and resume.
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        RecordingView view = new RecordingView();
        RequestHelper<?> helper = new RequestHelper<>(activity, view);

        helper.request(CommonApiManager.getInstance().getApi().getVersionInfo(RequestParams.wrap(null)));
        // The answer reaches the view asynchronously; waitFor idles the main looper until the view
        // holds a model.
        waitFor("the version answer", () -> view.model != null);
        assertEquals("9.9.9", ((NewVersionModel) view.model).newVersion.versionName);

        // The server is set to fail that path, and the request must end in onFailure with an
        // HttpException.
        TestSupport.server().failOnce("/api/exchange/log");
        helper.request(MineApiManager.getInstance().getApi().getExchangeLog(RequestParams.wrap(null)));
        waitFor("the failure", () -> view.failure != null);
        assertTrue(view.failure instanceof HttpException);
    }
}
