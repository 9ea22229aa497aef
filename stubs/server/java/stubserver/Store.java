// Stand-in for the app's backend server: its state, seeded from stubs/server/data.json and kept in memory.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The server's state. The non-transient fields are read from the data file; the rest is issued at run time. */
final class Store {
    static final String DEFAULT_AVATAR = "/files/avatar.png";

    static final class Version {
        String version_no, explain, download_url;
        int upgrade;
    }

    static final class Curriculum {
        int id, min_age, max_age;
        String title, label, cover_img;
    }

    static final class ClassLevel {
        int level;
        String name;
    }

    static final class User {
        int id, coin, class_level, gender;
        String nickname, phone, avatar, sync_token, user_no;
        List<Integer> paid_curricula = new ArrayList<>();
    }

    static final class Market {
        int curriculum_id, type;
        String goods_id, img_path, link_url;
    }

    /** One upload of watched seconds (POST /api/section/playData). */
    static final class Play {
        String user_id; String curriculum_id; String module_id; String section_id; int module_type; int seconds; long at;
    }

    Version version;
    List<Curriculum> curricula = new ArrayList<>();
    List<ClassLevel> class_levels = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Market> market = new ArrayList<>();

    final transient List<Play> plays = new ArrayList<>();

    final transient Map<String, String> codes = new HashMap<>();         // phone -> SMS code
    final transient Map<String, User> tokens = new HashMap<>();          // access token -> user
    final transient Map<String, String> oneKeyTokens = new HashMap<>();  // one-time token -> phone

    /** Reads stubs/server/data.json (relative to the working directory), else the file named by -Dstub.data. */
    static Store load() throws IOException {
        Path file = Paths.get("stubs/server/data.json");
        String property = System.getProperty("stub.data");
        if (!Files.exists(file) && property != null) {
            file = Paths.get(property);
        }
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Store.class);
        }
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    User userById(String id) {
        for (User u : users) {
            if (String.valueOf(u.id).equals(id)) return u;
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    /** The user with this phone; a new one (no coins, nickname from the last 4 digits) if there is none. */
    User userFor(String phone) {
        User u = userByPhone(phone);
        if (u != null) return u;
        u = new User();
        u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.phone = phone;
        u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.avatar = DEFAULT_AVATAR;
        u.class_level = 1;
        u.sync_token = newToken();
        u.user_no = String.valueOf(100000 + u.id);
        users.add(u);
        return u;
    }

    String issueToken(User u) {
        String token = newToken();
        tokens.put(token, u);
        return token;
    }

    // ---- shop ----

    /** A goods page: the curriculum it sells (or, with exchange_id, a free exchange), prices as strings, paths of its files. */
    static final class Goods {
        int id, curriculum_id, exchange_id, stock_num, order_num, pre_sale, pre_sale_stock_num, video_seconds;
        String goods_name, goods_subtitle, price, original_price, reduce_amount, pre_sale_delivery_time, teacher_wx,
                video, video_image;
        List<String> images = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        Box box;
        ShopMiniProgram mini_program;
    }

    static final class Box {
        int id;
        String box_name;
        List<String> sku_data = new ArrayList<>();
    }

    static final class ShopMiniProgram {
        String app_id, active_page;
    }

    /** One report of what a user did in the shop (1 goods page opened, 2 buy tapped, 3 pay tapped). */
    static final class Action {
        Integer user_id; int type; String curriculum_id; long at;
    }

    /** An order: created unpaid (11); paid is 30. pay_method: wechat, alipay, scan_code or exchange. */
    static final class Order {
        String order_no, pay_method, amount; int user_id, goods_id, curriculum_id, address_id, order_type, status; long created_at;
    }

    /** A shipping address of one user; is_default is 1 for the user's default. */
    static final class Address {
        int id, user_id, is_default;
        String name, phone, province_id, province_name, city_id, city_name, district_id, district_name, address_info,
                created_at, updated_at;
    }

    List<Goods> goods = new ArrayList<>();
    final transient List<Action> actions = new ArrayList<>();
    final transient List<Order> orders = new ArrayList<>();
    final transient List<Address> addresses = new ArrayList<>();
    transient int lastAddressId;

    Goods goodsById(String id) {
        for (Goods g : goods) {
            if (String.valueOf(g.id).equals(id)) return g;
        }
        return null;
    }

    // ---- answer (boss quizzes) ----

    /** A boss of a curriculum; status 1 = sold with the curriculum (needs it bought), any other = free to fight. */
    static final class Boss {
        int id, curriculum_id, rank, blood, err_num, coin, status;
        String name, image;
    }

    /** One quiz question of a boss; answer is the right option's index 0-3 (a-d). */
    static final class Question {
        int id, boss_id, sort, answer;
        String name, a, b, c, d, a_image, b_image, c_image, d_image, voice;
    }

    /** How often a user has beaten a boss. */
    static final class BossWin {
        int user_id, boss_id, wins;
    }

    List<Boss> bosses = new ArrayList<>();
    List<Question> questions = new ArrayList<>();
    List<BossWin> boss_wins = new ArrayList<>();
    int boss_challenges_per_day;

    final transient Map<String, Integer> bossChallenges = new HashMap<>();  // user id + ":" + day -> challenges used

    // ---- cards ----

    /** One card of the pool (data.json "cards"); rank 96..100 is its rarity (100 rarest), img/audio are paths in the files map. */
    static final class Card {
        int id, curriculum_id, type, rank;
        String name, img, explain, audio;
    }

    /** An exchange event (data.json "exchanges"): the cards it asks for, its stock and the mini program page it opens. */
    static final class Exchange {
        int id, stock_num, total_stock;
        String name, img, explain, start_at, end_at, page;
        List<Integer> condition_cards = new ArrayList<>();
    }

    /** One submitted exchange (POST /api/exchange/submit). */
    static final class ExchangeLog {
        int id, user_id, exchange_id;
        String created_at;
    }

    List<Card> cards = new ArrayList<>();
    List<Exchange> exchanges = new ArrayList<>();

    /** user id -> the ids of the cards the user owns, one entry per copy, oldest first. */
    final transient Map<Integer, List<Integer>> owned_cards = new HashMap<>();
    final transient List<ExchangeLog> exchange_logs = new ArrayList<>();

    List<Integer> ownedCards(User u) {
        return owned_cards.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    Card cardById(int id) {
        for (Card c : cards) {
            if (c.id == id) return c;
        }
        return null;
    }

    // mine
    /** STS credentials issued by /api/getToken for the OSS client. */
    static final class Sts {
        String accessKeyId, accessKeySecret, securityToken;
        long expiresAt;
    }

    final transient Map<String, Sts> sts = new HashMap<>();              // security token -> credentials
    // ---- rest ----

    /** An activity (GET /api/activity/list); members: user id -> user_status (1 unpaid, 2 paid, 3 refund asked). */
    static final class Active {
        int id;
        String title, img_path, end_day;
        Map<String, Integer> members = new HashMap<>();
    }

    List<Active> actives = new ArrayList<>();
    transient boolean activesShown = true;
    // ---- video ----

    /** A video or course module's player data (data.json "video_modules"); type 1 course, 2 video. */
    static final class VideoModule {
        int id, curriculum_id, type;
        String book_img;
    }

    /** One entry of a module's section list (data.json "sections"): type 0 a video section, else a banner. */
    static final class Section {
        int id, module_id, type, is_charge, duration;
        String section_name, video_path, suggest, img_path, goods_id;
        /** The draw lesson's files, for the osmo module's sections. */
        Draw draw;
    }

    /** An osmo section's files: the draw and product PAGs with their image slots, and the two videos. */
    static final class Draw {
        int draw_index, product_index_path;
        String video2_path, draw_list, teach_video_path, product_path;
    }

    List<VideoModule> video_modules = new ArrayList<>();
    List<Section> sections = new ArrayList<>();
    /** "userId/sectionId" of the rewards given, one each. */
    final transient java.util.Set<String> rewards = new java.util.HashSet<>();

    VideoModule videoModule(String id) {
        for (VideoModule m : video_modules) {
            if (String.valueOf(m.id).equals(id)) return m;
        }
        return null;
    }
    // ---- study ----
    /** A study module of a curriculum (id = curriculum*10+n); type 1 video, 2 course, 3 mini program, 4 not open, 5 weekly report. */
    static final class Module {
        int id, curriculum_id, type, style, sort;
        String module_name, icon, app_id, app_path;
    }

    /** A WeChat mini program the study screen opens (app_config.wo_long_mp, tao_yuan_mp). */
    static final class MiniProgram {
        String app_id, page, active_page;
    }

    /** A card a user got; the week report groups them by label (person, science, knowledge). */
    static final class CardGain {
        String user_id, card_id, name, img_path, label; int type, rare; long at;
    }

    /** One quiz question a user answered; the week report counts them. */
    static final class AnswerLog {
        String user_id, question_id; boolean right; long at;
    }

    List<Module> modules = new ArrayList<>();
    Map<String, MiniProgram> module_app_config = new HashMap<>();
    int mini_program_coin;

    final transient Map<Integer, String> coinRewardedOn = new HashMap<>();  // user id -> day of the last mini-program reward
    final transient List<CardGain> cardGains = new ArrayList<>();
    final transient List<AnswerLog> answerLogs = new ArrayList<>();
}
