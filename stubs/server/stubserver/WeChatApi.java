// Stands for WeChat's OAuth web API (sns/oauth2/access_token and sns/userinfo): a plain profile derived from the code.
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.google.gson.Gson;

public class WeChatApi {

    public static void register(AppServer server) {
        Map<String, String> codes = new ConcurrentHashMap<>();
        Gson gson = new Gson();

        server.route("access_token", r -> {
            String code = r.query.get("code");
            // Any appid and secret that are present pass this check, whereas WeChat rejects ones
            // it does not know.
            if (code == null || code.isEmpty() || r.query.get("appid") == null || r.query.get("secret") == null) {
                return AppServer.Reply.json("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
            }
            // The token is derived from the code, and the same code can be exchanged again and
            // again. WeChat accepts each code only once and also returns a refresh_token, which
            // this stub leaves out.
            String token = "token_" + AppApi.md5(code);
            codes.put(token, code);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("access_token", token);
            reply.put("expires_in", 7200);
            reply.put("openid", id("openid", code));
            reply.put("scope", "snsapi_userinfo");
            reply.put("unionid", id("unionid", code));
            return AppServer.Reply.json(gson.toJson(reply));
        });
        server.route("userinfo", r -> {
            String code = codes.get(String.valueOf(r.query.get("access_token")));
            if (code == null) {
                return AppServer.Reply.json("{\"errcode\":40001,\"errmsg\":\"invalid access_token\"}");
            }
            BufferedImage head = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = head.getGraphics();
            graphics.setColor(new Color(code.hashCode() & 0xFFFFFF));
            graphics.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(head, "png", png);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("openid", id("openid", code));
            reply.put("nickname", "微信用户" + code);
            reply.put("sex", 0);
            reply.put("headimgurl", server.store(png.toByteArray(), "image/png"));
            reply.put("unionid", id("unionid", code));
            return AppServer.Reply.json(gson.toJson(reply));
        });
    }

    /** The same code always gives the same id, so one WeChat user logs in as one app user. */
    static String id(String kind, String code) throws Exception {
        return kind + "_" + AppApi.md5(kind + code).substring(0, 16);
    }
}
