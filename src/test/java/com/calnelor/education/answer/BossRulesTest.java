package com.calnelor.education.answer;

import static org.junit.Assert.assertEquals;

import com.calnelor.education.TestSupport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
/** The server's rules the boss screens rest on: who may fight which boss, and how a fight is scored. */
public class BossRulesTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    private static JsonObject call(String token, String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static JsonObject answer(String token, String ids, String answers) throws Exception {
        return call(token, "POST", "/api/boss/answer", "ids=" + ids + "&answers=" + answers);
    }

    private static JsonObject boss(String token, String curriculumId, int index) throws Exception {
        return call(token, "GET", "/api/boss/list?curriculum_id=" + curriculumId, null)
                .getAsJsonObject("data").getAsJsonArray("list").get(index).getAsJsonObject();
    }

    private static int restNum(String token) throws Exception {
        return call(token, "GET", "/api/boss/list?curriculum_id=1", null).getAsJsonObject("data").get("rest_num").getAsInt();
    }

    @Test
    public void aSingleAnswerIsOnlyCheckedAndABatchIsTheFightScoredByTheBlood() throws Exception {
        String phone = "13900001231";
        String token = server.login(phone);

        JsonObject right = answer(token, "1011", "0").getAsJsonObject("data");
        assertEquals(1, right.get("status").getAsInt());
        assertEquals(0, answer(token, "1012", "0").getAsJsonObject("data").get("status").getAsInt());
        assertEquals(3, restNum(token));

        // one right answer leaves blood: lost, no coins, a challenge used, the next boss still locked
        JsonObject lost = answer(token, "1011,1012,", "0,0,").getAsJsonObject("data");
        assertEquals(1, lost.get("status").getAsInt());
        assertEquals(0, lost.get("cron").getAsInt());
        assertEquals(2, lost.get("rest_num").getAsInt());
        assertEquals(2, boss(token, "1", 1).get("boss_status").getAsInt());

        // two right answers take both blood: won, the boss's coins added, the next boss open
        JsonObject won = answer(token, "1011,1012,1013,", "0,0,2,").getAsJsonObject("data");
        assertEquals(0, won.get("status").getAsInt());
        assertEquals(10, won.get("cron").getAsInt());
        assertEquals(1, won.get("rest_num").getAsInt());
        assertEquals("102", won.get("next_boss_id").getAsString());
        assertEquals(3, won.get("next_boss_status").getAsInt());
        assertEquals("1/3", won.get("rate").getAsString());
        assertEquals(10, ((Number) server.user(phone).get("coin")).intValue());
        assertEquals(4, boss(token, "1", 0).get("boss_status").getAsInt());
        assertEquals(1, boss(token, "1", 0).get("success_num").getAsInt());

        // the last challenge of the day, then none
        answer(token, "1011,", "1,");
        JsonObject refused = answer(token, "1011,", "0,");
        assertEquals(1, refused.get("code").getAsInt());
        assertEquals(0, restNum(token));
    }

    @Test
    public void aSoldBossWaitsForThePurchaseALockedOneForTheBossBeforeAndABatchIsOneBoss() throws Exception {
        String phone = "13900001232";
        String token = server.login(phone);
        assertEquals(1, boss(token, "1", 2).get("boss_status").getAsInt());
        assertEquals(1, call(token, "GET", "/api/boss/questions?boss_id=103", null).get("code").getAsInt());

        server.markPaid(phone, "1");
        assertEquals(2, boss(token, "1", 2).get("boss_status").getAsInt());
        server.bossBeaten(phone, "102");
        assertEquals(3, boss(token, "1", 2).get("boss_status").getAsInt());
        JsonObject questions = call(token, "GET", "/api/boss/questions?boss_id=103", null);
        assertEquals(0, questions.get("code").getAsInt());
        assertEquals(4, questions.getAsJsonObject("data").getAsJsonArray("list").size());

        assertEquals(1, answer(token, "1011,1031,", "0,0,").get("code").getAsInt());
        assertEquals(3, restNum(token));
    }
}
