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
}
