// Stands for Kuaishou's and Douyin's web servers: share links, video page, item info and short videos made with ffmpeg.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoSites {
    /**
     * Share links as the platforms' apps copy them, as paths on the server (the app tells the
     * platforms apart by "kuaishou.com" / "douyin.com" in the link).
     */
    public static final String KUAISHOU_SHARE = "/v.kuaishou.com/s/Ks7fQ2";
    public static final String DOUYIN_SHARE = "/v.douyin.com/Dy4mR8/";
    private static final String KUAISHOU_PAGE = "/kuaishou.com/short-video/3x9kq2tv";
    private static final String DOUYIN_ITEM = "7016642378912345678";
    private static final String CLIP = "=duration=1:size=160x120:rate=10";
    /** The videos by source graph, made once for all the servers a test run starts. */
    private static final Map<String, byte[]> VIDEOS = new ConcurrentHashMap<>();

    public static void register(final AppServer server) {
        final String kuaishouVideo = server.store(makeVideo("testsrc" + CLIP), "video/mp4");
        final String douyinVideo = server.store(makeVideo("testsrc2" + CLIP), "video/mp4");
        final String douyinMarked = server.store(makeVideo("testsrc2" + CLIP + ",drawbox=x=8:y=8:w=56:h=16:color=white:t=fill"), "video/mp4");
        final AppServer.Reply notFound = new AppServer.Reply(404, "text/html; charset=utf-8", "<p>页面不存在</p>".getBytes(StandardCharsets.UTF_8));
        server.routePrefix("/v.kuaishou.com/", r -> r.path.equals(KUAISHOU_SHARE)
                ? AppServer.Reply.redirect(server.url() + KUAISHOU_PAGE) : notFound);
        server.routePrefix("/kuaishou.com/", r -> r.path.equals(KUAISHOU_PAGE)
                ? AppServer.Reply.html("<html><body><video id=\"video-player\" src=\"" + kuaishouVideo
                + "\" alt=\"快手 小猫 跳舞\"></video></body></html>") : notFound);
        server.routePrefix("/v.douyin.com/", r -> r.path.equals(DOUYIN_SHARE)
                ? AppServer.Reply.redirect(server.url() + "/douyin.com/share/video/" + DOUYIN_ITEM + "/") : notFound);
        server.routePrefix("/douyin.com/share/video/", r -> AppServer.Reply.html("<html><body>抖音视频</body></html>"));
        server.routePrefix("/web/api/v2/aweme/iteminfo/", r -> AppServer.Reply.json(!DOUYIN_ITEM.equals(r.query.get("item_ids"))
                ? "{\"item_list\":[]}"
                : "{\"item_list\":[{\"video\":{\"play_addr\":{\"url_list\":[\"" + server.url()
                + "/douyin.com/aweme/v1/playwm/?video_id=v0200fg10000\"]}},\"share_info\":{\"share_title\":\"抖音 海边 日落\"}}]}"));
        // "playwm" serves the video with the watermark, "play" the clean one.
        server.routePrefix("/douyin.com/aweme/v1/play/", r -> AppServer.Reply.redirect(douyinVideo));
        server.routePrefix("/douyin.com/aweme/v1/playwm/", r -> AppServer.Reply.redirect(douyinMarked));
    }

    private static byte[] makeVideo(String graph) {
        return VIDEOS.computeIfAbsent(graph, VideoSites::render);
    }

    /**
     * A one-second 160×120 MP4 drawn by ffmpeg from a lavfi source graph, made in a temp dir.
     */
    private static byte[] render(String graph) {
        try {
            Path dir = Files.createTempDirectory("videosites");
            Path video = dir.resolve("video.mp4");
            Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi",
                    "-i", graph,
                    "-pix_fmt", "yuv420p", video.toString()).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("ffmpeg failed for " + graph);
            }
            byte[] bytes = Files.readAllBytes(video);
            Files.delete(video);
            Files.delete(dir);
            return bytes;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
