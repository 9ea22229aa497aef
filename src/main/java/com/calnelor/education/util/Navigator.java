/*
 * Starts the app's screens by building explicit intents with the extras each screen needs, for
 * cards, study, video, shop, boss quizzes, drawing, web pages and WeChat mini programs. Many entry
 * points first check UserPrefs.isLoggedIn and, when logged out, start the login choice instead of
 * the screen. That login path asks OneKeyLoginManager for phone info and picks a one-tap or a
 * phone-number login screen from the status it returns. Several methods are aliases that forward
 * to another one, so each screen's extras stay defined in one place.
 */
package com.calnelor.education.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calnelor.education.shop.activity.AddShippingAddressActivity;
import com.calnelor.education.shop.activity.ConfirmOrderActivity;
import com.calnelor.education.shop.activity.MyAddressActivity;
import com.calnelor.education.shop.activity.PaySuccessActivity;
import com.calnelor.education.shop.activity.ShopDetailActivity;
import com.calnelor.education.shop.model.AddressData;

import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.view.ToastUtils;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.calnelor.education.R;
import com.calnelor.education.answer.activity.AnswerActivity;
import com.calnelor.education.answer.activity.BossLoadingActivity;
import com.calnelor.education.answer.model.BossData;
import com.calnelor.education.answer.model.QuestionData;
import com.calnelor.education.main.activity.MainActivity;
import com.calnelor.education.main.activity.NormalWebActivity;
import com.calnelor.education.main.activity.WebActivity;
import com.calnelor.education.mine.activity.CardsDetalActivity;
import com.calnelor.education.mine.activity.DrawCardsActivity;
import com.calnelor.education.mine.activity.GoodsExchangeActivity;
import com.calnelor.education.mine.activity.MineActivity;
import com.calnelor.education.mine.activity.MineCardsActivity;
import com.calnelor.education.mine.activity.MineGoodsExchangeActivity;
import com.calnelor.education.mine.activity.MyGroupCardsActivity;
import com.calnelor.education.mine.activity.OneLoginActivity;
import com.calnelor.education.mine.activity.PhoneLoginActivity;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.osmo.activity.OsmoListActivity;
import com.calnelor.education.osmo.activity.OsmoLoadingActivity;
import com.calnelor.education.osmo.activity.OsmoMainActivity;
import com.calnelor.education.osmo.activity.OsmoTakePhotoActivity;
import com.calnelor.education.study.activity.StudyActivity;
import com.calnelor.education.study.activity.StudyWeekActivity;
import com.calnelor.education.video.activity.VideoPlayActivity;
import com.calnelor.education.video.model.SectionData;

import java.util.ArrayList;

public class Navigator {

    /**
     * Logged-in users get the card detail screen with the card under card_data; otherwise only the
     * login flow starts, and nothing here reopens the card screen after login succeeds. The same
     * gate guards the other methods that call UserPrefs.isLoggedIn.
     */
    public static void openCardDetail(Activity activity, CardsData card) {
        if (UserPrefs.isLoggedIn()) {
            Intent intent = new Intent(activity, CardsDetalActivity.class);
            intent.putExtra("card_data", card);
            activity.startActivity(intent);
        } else {
            startOneKeyLogin(activity);
        }
    }

    /**
     * The curriculum goes under curriculum_id, the key used for it throughout these intents.
     */
    public static void openDrawCards(Activity activity, String curriculumId) {
        if (UserPrefs.isLoggedIn()) {
            Intent intent = new Intent(activity, DrawCardsActivity.class);
            intent.putExtra("curriculum_id", curriculumId);
            activity.startActivity(intent);
        } else {
            startOneKeyLogin(activity);
        }
    }

    public static void openGoodsExchange(Activity activity) {
        if (UserPrefs.isLoggedIn()) {
            Intent intent = new Intent(activity, GoodsExchangeActivity.class);
            activity.startActivity(intent);
        } else {
            startOneKeyLogin(activity);
        }
    }

    /**
     * Returns at once; the screen is chosen later, in the callback, when OneKeyLoginManager
     * reports the phone-info status, and the captured activity is used to start it.
     */
    public static void startOneKeyLogin(Activity activity) {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                Logger.log("lei","getPhoneInfoStatus code = "+code +" result = "+result);
                // Only status 1022 opens OneLoginActivity; any other status, including errors,
                // falls back to PhoneLoginActivity, so every reported status leads to a login
                // screen.
                if (code == 1022){
                    openOneLogin(activity);
                }else {
                    openPhoneLogin(activity);
                }
            }
        });
    }

    /**
     * Not gated by login, and sets no extras or flags.
     */
    public static void openMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    public static void openMine(Activity activity) {
        if (UserPrefs.isLoggedIn()) {
            Intent intent = new Intent(activity, MineActivity.class);
            activity.startActivity(intent);
        } else {
            startOneKeyLogin(activity);
        }
    }

    public static void openMineCards(Activity activity, String curriculumId) {
        if (UserPrefs.isLoggedIn()) {
            Intent intent = new Intent(activity, MineCardsActivity.class);
            intent.putExtra("curriculum_id", curriculumId);
            activity.startActivity(intent);
        } else {
            startOneKeyLogin(activity);
        }
    }

    public static void openMineGoodsExchange(Activity activity) {
        if (UserPrefs.isLoggedIn()) {
            Intent intent = new Intent(activity, MineGoodsExchangeActivity.class);
            activity.startActivity(intent);
        } else {
            startOneKeyLogin(activity);
        }
    }

    /**
     * type travels as an int extra next to the curriculum id.
     */
    public static void openMyGroupCards(Activity activity, String curriculumId, int type) {
        if (UserPrefs.isLoggedIn()) {
            Intent intent = new Intent(activity, MyGroupCardsActivity.class);
            intent.putExtra("curriculum_id", curriculumId);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        } else {
            startOneKeyLogin(activity);
        }
    }

    public static void openOneLogin(Activity activity){
        Intent intent = new Intent(activity, OneLoginActivity.class);
        activity.startActivity(intent);
    }

    public static void openPhoneLogin(Activity activity){
        // openOneLogin and openPhoneLogin start their screens directly without checking login
        // state or phone info.
        Intent intent = new Intent(activity, PhoneLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Takes a Context rather than an Activity and skips the login check; toCourseDetail and
     * toCurriculumStudy route through it.
     */
    public static void openStudy(Context context, String curriculumId) {
        Intent intent = new Intent(context, StudyActivity.class);
        intent.putExtra("curriculum_id", curriculumId);
        context.startActivity(intent);
    }

    public static void openStudyWeek(Activity activity, String curriculumId) {
        if (UserPrefs.isLoggedIn()) {
            Intent intent = new Intent(activity, StudyWeekActivity.class);
            intent.putExtra("curriculum_id", curriculumId);
            activity.startActivity(intent);
        }else {
            startOneKeyLogin(activity);
        }
        
    }

    /**
     * Opens the plain NormalWebActivity, not the bridge WebActivity, passing title and weblink
     * unchanged; toWebPage builds both from a server path.
     */
    public static void openNormalWeb(Context context,String title, String urlStr){
        Intent intent = new Intent(context, NormalWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("weblink", urlStr);
        context.startActivity(intent);
    }

    /**
     * This overload sends only the curriculum and module ids; the five-argument one below adds
     * type and index extras.
     */
    public static void openVideoPlay(Activity activity, String curriculumId, String moduleId) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("curriculum_id", curriculumId);
        intent.putExtra("module_id", moduleId);
        activity.startActivity(intent);
    }
    //打开微信小程序
    public static void openMiniProgram(Context context, String wxMiniProgramId, String path) {
        Logger.log("yunli","wxMiniProgramId = "+wxMiniProgramId+",path = "+path);
        // WeChat's package name is checked first; without it the user sees a toast and no launch
        // is attempted.
        boolean installed = CommonUtils.isPackageInstalled(context, "com.tencent.mm");
        if (installed) {
            // The id comes from the parameter, not from AppConstants, so callers such as
            // openAdvert choose which mini program opens.
            WeChatLauncher.getInstance().launchMiniProgram(wxMiniProgramId, path);
        } else {
            ToastUtils.showToast(R.string.no_wx_install);
        }
    }

    /** The goods page of goodsId (ShopDetailActivity). */
    public static void openGoods(Activity activity, String goodsId, String curriculumId) {
        // Sends goods_id and curriculum_id; toGoodsDetail and toBuyGoods both forward here, so
        // they open the same screen.
        Intent intent = new Intent(activity, ShopDetailActivity.class);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("curriculum_id", curriculumId);
        activity.startActivity(intent);
    }

    public static void toGoodsDetail(Activity activity, String goodsId, String curriculumId) {
        openGoods(activity, goodsId, curriculumId);
    }

    public static void toBuyGoods(Activity activity, String goodsId, String curriculumId) {
        openGoods(activity, goodsId, curriculumId);
    }

    // ---- shop ----

    /** The order screen for the goods: exchangeId set for a free exchange, preSale 1 for a pre-sale order. */
    public static void toConfirmOrder(Activity activity, String exchangeId, String goodsId, String goodsName,
                                      String curriculumId, int preSale, String originalPrice, String price) {
        // goodsName goes under goods_desc and preSale under order_type; both price strings pass
        // through untouched, so their formatting is the caller's.
        Intent intent = new Intent(activity, ConfirmOrderActivity.class);
        intent.putExtra("exchange_id", exchangeId);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("goods_desc", goodsName);
        intent.putExtra("curriculum_id", curriculumId);
        intent.putExtra("order_type", preSale);
        intent.putExtra("original_price", originalPrice);
        intent.putExtra("price", price);
        activity.startActivity(intent);
    }

    /** A bought course: its study page. */
    public static void toCourseDetail(Activity activity, String curriculumId) {
        openStudy(activity, curriculumId);
    }

    public static void toCurriculumStudy(Activity activity, String curriculumId) {
        openStudy(activity, curriculumId);
    }

    /** The payment-success screen of the curriculum. */
    public static void toPaidCurriculum(Activity activity, String curriculumId) {
        Intent intent = new Intent(activity, PaySuccessActivity.class);
        intent.putExtra("curriculum_id", curriculumId);
        activity.startActivity(intent);
    }

    /** The user's addresses; from the order screen (source "ConfirmOrderActivity") a row picks one. */
    public static void toMyAddress(Activity activity, String source) {
        Intent intent = new Intent(activity, MyAddressActivity.class);
        // The source string is sent under the shop_resource key.
        intent.putExtra("shop_resource", source);
        activity.startActivity(intent);
    }

    /** The address editor: edits the address, or adds one when it is null. */
    public static void toEditAddress(Activity activity, AddressData address) {
        Intent intent = new Intent(activity, AddShippingAddressActivity.class);
        // A null address leaves the shop_address extra out altogether.
        if (address != null) {
            intent.putExtra("shop_address", address);
        }
        activity.startActivity(intent);
    }

    public static void toLogin(Activity activity) {
        // Same flow as startOneKeyLogin with no login check first, so it runs even for a logged-in
        // user.
        startOneKeyLogin(activity);
    }

    /** A web page of the server: base URL plus path, titled by the path's "title" parameter. */
    public static void toWebPage(Activity activity, String baseUrl, String pathAndQuery) {
        // The two parts are joined with no separator added. For a path of /help.html?title=Help
        // the title is Help; without a title parameter an empty title is passed instead of null.
        String url = baseUrl + pathAndQuery;
        String title = Uri.parse(url).getQueryParameter("title");
        openNormalWeb(activity, title == null ? "" : title, url);
    }

    // ---- answer (boss quizzes) ----

    /** The loading screen of a boss: it fetches the questions, caches the images, then opens the quiz. */
    public static void toBossLoading(Activity activity, String curriculumId, String bossId) {
        // Carries curriculum_id and boss_id; openBossAnswer forwards here, so repeated fights also
        // go through loading.
        Intent intent = new Intent(activity, BossLoadingActivity.class);
        intent.putExtra("curriculum_id", curriculumId);
        intent.putExtra("boss_id", bossId);
        activity.startActivity(intent);
    }

    /** A (next or repeated) fight with a boss: through its loading screen. */
    public static void openBossAnswer(Activity activity, String curriculumId, String bossId) {
        toBossLoading(activity, curriculumId, bossId);
    }

    /** The quiz with the loaded questions. */
    public static void toBossAnswer(Activity activity, ArrayList<QuestionData> questions, String curriculumId, BossData boss) {
        Intent intent = new Intent(activity, AnswerActivity.class);
        // The question list travels as a parcelable ArrayList under boss_question_data, so
        // QuestionData must be Parcelable, and the boss goes under boss_data.
        intent.putParcelableArrayListExtra("boss_question_data", questions);
        intent.putExtra("curriculum_id", curriculumId);
        intent.putExtra("boss_data", boss);
        activity.startActivity(intent);
    }

    /** Back to the curricula (home). */
    public static void openCurriculum(Activity activity, String curriculumId) {
        // Starts MainActivity again with curriculum_id and no intent flags, unlike openMain, which
        // sends no extras.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("curriculum_id", curriculumId);
        activity.startActivity(intent);
    }

    public static void toOsmoList(Activity activity, String curriculumId, String moduleId) {
        // Not login-gated; sends the curriculum and module ids.
        Intent intent = new Intent(activity, OsmoListActivity.class);
        intent.putExtra("curriculum_id", curriculumId);
        intent.putExtra("module_id", moduleId);
        activity.startActivity(intent);
    }

    public static void toOsmoLoading(Activity activity, SectionData section) {
        Intent intent = new Intent(activity, OsmoLoadingActivity.class);
        // The loading and drawing screens get the same section_data extra, so either can be opened
        // with one SectionData.
        intent.putExtra("section_data", section);
        activity.startActivity(intent);
    }

    public static void toOsmoDraw(Activity activity, SectionData section) {
        Intent intent = new Intent(activity, OsmoMainActivity.class);
        intent.putExtra("section_data", section);
        activity.startActivity(intent);
    }

    /** The camera screen; its photo comes back over EventBus as a Bitmap. */
    public static void openCamera(Activity activity) {
        // Sends no extras and sets no flags.
        activity.startActivity(new Intent(activity, OsmoTakePhotoActivity.class));
    }
    /** An activity's own page (ActivesActivity): the bridge page, which has its own back; an empty link opens nothing. */
    public static void openLink(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("weblink", url);
        // Unlike openWebPage, this sends hideTitle true and no title, and only this method rejects
        // an empty url.
        intent.putExtra("hideTitle", true);
        activity.startActivity(intent);
    }

    /** A bridge page under a title bar (WebActivity reads "title" and "weblink"). */
    public static void openWebPage(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("weblink", url);
        activity.startActivity(intent);
    }

    // video

    /** The player at a chosen section: index counts the module's video sections (banners left out); type is the caller's kind. */
    public static void openVideoPlay(Activity activity, String curriculumId, String moduleId, int type, int index) {
        // index and type ride as int extras next to the ids; the two-argument overload above
        // leaves both out.
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("curriculum_id", curriculumId);
        intent.putExtra("module_id", moduleId);
        intent.putExtra("type", type);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    /** The advert: the WeChat mini program id at path. */
    public static void openAdvert(Activity activity, String id, String path) {
        // Forwards to openMiniProgram, so the WeChat install check and toast apply here too.
        openMiniProgram(activity, id, path);
    }
}
