// Stands for the app server's account endpoints: activation, WeChat login, VIP state, plans and orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppApi {
    /** The fields LoginActivity signs, with the secret it signs them with. */
    static final String[] SIGNED_FIELDS = {"unionid", "openid", "wechat_photo", "nick_name", "versions", "date_time"};
    static final String LOGIN_SECRET = "user_Login";
    static final String PLANS_FILE = "stubs/server/stubserver/plans.json";

    public static void register(AppServer server) {
        List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<Map<String, String>>());
        Map<String, String> users = new ConcurrentHashMap<>();
        Map<String, String> orders = new ConcurrentHashMap<>();
        String payKey = UUID.randomUUID().toString().replace("-", "");

        server.route("toJihuo", r -> {
            devices.add(new LinkedHashMap<>(r.form));
            return AppServer.Reply.ok("激活成功");
        });
        server.route("wxLogin", r -> {
            Map<String, String> signed = new TreeMap<>();
            for (String field : SIGNED_FIELDS) {
                signed.put(field, r.form.containsKey(field) ? r.form.get(field) : "");
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : signed.entrySet()) {
                text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            if (!md5(text + "&key=" + LOGIN_SECRET).equals(r.form.get("key"))) {
                return AppServer.Reply.status("1002", "签名错误");
            }
            String uuid = users.computeIfAbsent(signed.get("unionid"), unionid -> UUID.randomUUID().toString().replace("-", ""));
            return AppServer.Reply.ok(Collections.singletonMap("uuid", uuid));
        });
        server.route("isVip", r -> {
            Map<String, Object> vip = new LinkedHashMap<>();
            boolean member = server.members.contains(r.form.get("id_user"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            vip.put("is_member", member ? 1 : 0);
            vip.put("member_type", member ? 1 : 0);
            vip.put("time_from", member ? format.format(new Date()) : "");
            vip.put("time_to", member ? format.format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)) : "");
            return AppServer.Reply.ok(vip);
        });
        server.route("getPayGuiGe", r -> AppServer.Reply.ok(plans()));
        server.route("getWxConfig", r -> {
            Map<String, String> config = new LinkedHashMap<>();
            config.put("mchid", "1900000109");
            config.put("key", payKey);
            config.put("id_sys_wx_config", "1");
            return AppServer.Reply.ok(config);
        });
        server.route("toPrePay", r -> {
            JsonObject plan = plan(r.form.get("guige_name"));
            if (plan == null) {
                return AppServer.Reply.status("1002", "没有这个规格");
            }
            String orderNo = "wx" + UUID.randomUUID().toString().replace("-", "");
            orders.put(orderNo, plan.get("guige_name").getAsString());
            Map<String, String> prepay = new LinkedHashMap<>();
            prepay.put("orderNo", orderNo);
            prepay.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            return AppServer.Reply.ok(prepay);
        });
        server.route("buy_member_ai", r -> {
            JsonObject plan = plan(r.form.get("guige_name"));
            if (plan == null) {
                return AppServer.Reply.status("1002", "没有这个规格");
            }
            String orderNo = "ali" + UUID.randomUUID().toString().replace("-", "");
            orders.put(orderNo, plan.get("guige_name").getAsString());
            return AppServer.Reply.ok("out_trade_no=" + orderNo
                    + "&subject=" + URLEncoder.encode(plan.get("guige_name").getAsString(), "UTF-8")
                    + "&total_amount=" + plan.get("zhekou_money").getAsString());
        });
    }

    static JsonArray plans() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(PLANS_FILE)), StandardCharsets.UTF_8);
        return new JsonParser().parse(json).getAsJsonArray();
    }

    static JsonObject plan(String name) throws IOException {
        for (JsonElement plan : plans()) {
            if (plan.getAsJsonObject().get("guige_name").getAsString().equals(name)) {
                return plan.getAsJsonObject();
            }
        }
        return null;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
