/*
 * Robolectric tests of the Retrofit layer against the AppServer. Every RequestService method is
 * called through RetrofitManagers or RetrofitManager and must be seen by the server. Status
 * replies must land in onStatus, and an unreachable server in onError. A login whose signed fields
 * were altered must be refused. serverUrl must replace only scheme, host and port with the
 * mojian.server property. await turns the asynchronous callbacks into a result by polling while
 * idling the main looper.
 */
package com.talrafen.mojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrafen.mojian.bean.PayBean;
import com.talrafen.mojian.bean.UserBean;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.bean.ZhengJBean;
import com.talrafen.mojian.utils.baseutils.KeyUtil;
import com.talrafen.mojian.utils.network.EncryDataUtils;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RequestService;
import com.talrafen.mojian.utils.network.RetrofitManager;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private AppServer server;

    /**
     * Records which callback fired and with what. onSuccess also notes whether it ran on the main
     * looper.
     */
    static class Outcome<T> extends RxObserverListener<T> {
        T data;
        ErrorBean status;
        Throwable error;
        boolean onMainThread;

        @Override
        public void onSuccess(T result) {
            data = result;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onStatus(ErrorBean errorBean) {
            status = errorBean;
        }

        @Override
        public void onError(Throwable e) {
            // The parent handler runs first, then the error is kept for assertions.
            super.onError(e);
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Subscribes through RxManager, then polls every 20 ms for up to 15 s until a callback fills
     * its field. Idling the main looper lets callbacks posted there run. On timeout the returned
     * outcome stays empty.
     */
    private <T> Outcome<T> await(RetrofitManagers manager, Observable<RequestService.Result<T>> call) throws Exception {
        Outcome<T> outcome = new Outcome<>();
        new RxManager().addObserver(manager.doRequest(call, outcome));
        long end = System.currentTimeMillis() + 15000;
        while (outcome.data == null && outcome.status == null && outcome.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return outcome;
    }

    /** The six fields LoginActivity signs, signed as it signs them, and one sent unsigned. */
    private static Map<String, String> login(String unionid) {
        Map<String, String> params = new HashMap<>();
        params.put("unionid", unionid);
        params.put("openid", "open-" + unionid);
        params.put("wechat_photo", "http://img.example/a b.png?x=1&y=2");
        params.put("nick_name", "小明");
        params.put("versions", "1.0");
        params.put("date_time", "1700000000");
        // key signs only the six fields put so far; qudao is added afterwards and stays outside
        // the signature. Changing any signed field, such as nick_name, makes the server refuse the
        // login.
        params.put("key", EncryDataUtils.encryData(KeyUtil.formatUrlMap(params, true, true), "user_Login"));
        params.put("qudao", "test");
        return params;
    }

    private static String photo() throws Exception {
        // Builds a 60x80 white PNG with a skin-coloured block at x 16 to 44 and y 21 to 79, so
        // image uploads get a figure to work on.
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                boolean person = Math.abs(x - 30) < 15 && y > 20;
                image.setRGB(x, y, person ? new Color(200, 150, 120).getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        // Returned as Base64 text because the form uploads carry images as strings.
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static Map<String, String> upload(String key, String value, String img) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        params.put("img", img);
        params.put("id_user", "u1");
        return params;
    }

    @Test
    public void everyServiceMethodReachesTheServerAndAnswersOnTheMainThread() throws Exception {
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The host given here is replaced whenever mojian.server is set, as the last test shows,
        // so the calls still reach the AppServer.
        managers.setHEADER_URL("https://app-server.example/xiangji_mojian/");
        RequestService service = managers.getRequestService();
        Map<String, String> device = new HashMap<>();
        device.put("device_id", "imei-1");
        assertEquals("激活成功", await(managers, service.toJihuo(device)).data);

        // Login returns a uuid that the following calls send as id_user.
        UserBean user = await(managers, service.wxLogin(login("union-1"))).data;
        Map<String, String> id = new HashMap<>();
        id.put("id_user", user.getUuid());
        Outcome<VipBean> vip = await(managers, service.isVip(id));
        assertEquals(0, vip.data.getIs_member());
        assertTrue(vip.onMainThread);
        assertNotNull(await(managers, service.getWxConfig(id)).data.getId_sys_wx_config());
        List<PayBean> plans = await(managers, service.getPayGuiGe(new HashMap<>())).data;
        assertEquals(3, plans.size());
        // Plan 1's name comes from the server's own list, so toPrePay accepts it. The unknown name
        // below gets status 1002 from buy_member_ai.
        id.put("guige_name", plans.get(1).getGuige_name());
        assertNotNull(await(managers, service.toPrePay(id)).data.getOrderNo());
        id.put("guige_name", "no such plan");
        assertEquals("1002", await(managers, service.buy_member_ai(id)).status.getStatus());

        String img = photo();
        // Uploads answer with image URLs on the AppServer's own address.
        assertTrue(await(managers, service.upLoadShig(upload("age", "80", img))).data.startsWith(server.url()));
        assertTrue(await(managers, service.upLoadSex(upload("gender", "1", img))).data.startsWith(server.url()));

        // RetrofitManager is a second client with its own base URL; the remaining methods go
        // through it.
        RetrofitManager manager = RetrofitManager.getInstance();
        manager.setHEADER_URL("https://service-a.example/app/");
        service = manager.getRequestService();
        assertTrue(await(manager, service.upLoadManHua(upload("aitype", "sketch", img))).data.startsWith(server.url()));
        assertTrue(await(manager, service.upLoadHeiBai(upload("x", "", img))).data.startsWith(server.url()));
        // upLoadFace sends the same image as both template and photo.
        assertTrue(await(manager, service.upLoadFace(upload("img_template", img, img))).data.startsWith(server.url()));
        // upLoadZhengj is multipart: the raw PNG bytes from the Base64 text are sent as photo.png
        // in field img.
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), Base64.getDecoder().decode(img));
        MultipartBody.Part part = MultipartBody.Part.createFormData("img", "photo.png", file);
        List<ZhengJBean> photos = await(manager, service.upLoadZhengj(part, "u1", "1")).data;
        assertEquals(2, photos.size());
        assertTrue(photos.get(1).getImg_url().startsWith(server.url()));

        // The last path segment of each request is collected. Each declared RequestService method
        // must be among them, so a method with no call here fails with its name.
        Set<String> reached = new HashSet<>();
        for (AppServer.Request request : server.received) {
            reached.add(request.path.substring(request.path.lastIndexOf('/') + 1));
        }
        for (Method method : RequestService.class.getDeclaredMethods()) {
            assertTrue(method.getName(), reached.contains(method.getName()));
        }
    }

    @Test
    public void statusRepliesAndDeadServersReachTheirCallbacks() throws Exception {
        RetrofitManager manager = RetrofitManager.getInstance();
        manager.setHEADER_URL("https://upload.example/xiangji_mojian/");
        // The server refuses this img value with status 1002 and a message, and no data is
        // delivered.
        Outcome<String> refused = await(manager, manager.getRequestService().upLoadHeiBai(upload("x", "", "bm90IGFuIGltYWdl")));
        assertNull(refused.data);
        assertEquals("1002", refused.status.getStatus());
        assertTrue(refused.status.getMessage().length() > 0);

        int port;
        // Binding port 0 picks a free port. The socket closes right away, so connections there are
        // refused and the call reaches onError, not onStatus.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty("mojian.server", "http://127.0.0.1:" + port);
        // The base URL is set again after the property changes, before the service is fetched.
        manager.setHEADER_URL("https://upload.example/xiangji_mojian/");
        Outcome<String> failed = await(manager, manager.getRequestService().upLoadHeiBai(upload("x", "", "")));
        assertNotNull(failed.error);
        assertNull(failed.status);
    }

    @Test
    public void aLoginWithAWrongKeyIsRefused() throws Exception {
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.server.example/app/");
        Map<String, String> forged = login("union-1");
        // The altered login is refused, while the unaltered one with the same unionid still
        // succeeds.
        forged.put("nick_name", "别人");
        Outcome<UserBean> refused = await(managers, managers.getRequestService().wxLogin(forged));
        assertEquals("1002", refused.status.getStatus());
        assertNotNull(refused.status.getMessage());
        assertNotNull(await(managers, managers.getRequestService().wxLogin(login("union-1"))).data.getUuid());
    }

    @Test
    public void serverUrlTakesOnlyTheSettingsHost() {
        // With no property set, the URL is returned unchanged.
        System.clearProperty("mojian.server");
        String url = "https://service.example/xiangji_mojian/?a=1";
        assertEquals(url, RetrofitManagers.serverUrl(url));
        System.setProperty("mojian.server", "http://127.0.0.1:9");
        // With the property set, scheme, host and port come from it, while path and query are
        // kept. A URL with no path becomes just the property value.
        assertEquals("http://127.0.0.1:9/xiangji_mojian/?a=1", RetrofitManagers.serverUrl(url));
        assertEquals("http://127.0.0.1:9", RetrofitManagers.serverUrl("https://service.example"));
    }
}
