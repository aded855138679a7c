// Stands for the app server's AI image tools (cartoon, gender, age, colourise, face swap, ID photo) with plain filters.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageTools {
    static final String UNREADABLE = "图片无法识别，请换一张图片";
    static final String UNKNOWN_TYPE = "不支持的类型";

    public static void register(AppServer server) {
        server.route("upLoadManHua", r -> {
            BufferedImage image = decode(r.form.get("img"));
            if (image == null) {
                return AppServer.Reply.status("1002", UNREADABLE);
            }
            String type = String.valueOf(r.form.get("aitype"));
            if ("anime".equals(type)) {
                image = outline(posterize(saturate(image, 1.4f), 4), 0);
            } else if ("3d".equals(type)) {
                image = emboss(saturate(image, 1.2f));
            } else if ("handdrawn".equals(type)) {
                image = outline(tint(image, Color.WHITE, 0.4f), 0x40);
            } else if ("sketch".equals(type)) {
                image = sketch(image);
            } else if ("artstyle".equals(type)) {
                image = tint(posterize(blur(image), 6), new Color(160, 110, 60), 0.25f);
            } else {
                return AppServer.Reply.status("1002", UNKNOWN_TYPE);
            }
            return AppServer.Reply.ok(store(server, image));
        });
        server.route("upLoadSex", r -> {
            BufferedImage image = decode(r.form.get("img"));
            if (image == null) {
                return AppServer.Reply.status("1002", UNREADABLE);
            }
            String gender = String.valueOf(r.form.get("gender"));
            if ("1".equals(gender)) {
                image = contrast(tint(image, new Color(40, 90, 170), 0.25f), 1.3f);
            } else if ("0".equals(gender)) {
                image = tint(blur(image), new Color(250, 150, 180), 0.25f);
            } else {
                return AppServer.Reply.status("1002", UNKNOWN_TYPE);
            }
            return AppServer.Reply.ok(store(server, image));
        });
        server.route("upLoadShig", r -> {
            BufferedImage image = decode(r.form.get("img"));
            if (image == null) {
                return AppServer.Reply.status("1002", UNREADABLE);
            }
            String age = String.valueOf(r.form.get("age"));
            if ("80".equals(age)) {
                image = contrast(tint(saturate(image, 0f), new Color(112, 66, 20), 0.35f), 0.8f);
            } else if ("10".equals(age)) {
                image = tint(saturate(blur(image), 1.3f), Color.WHITE, 0.15f);
            } else {
                return AppServer.Reply.status("1002", UNKNOWN_TYPE);
            }
            return AppServer.Reply.ok(store(server, image));
        });
        server.route("upLoadHeiBai", r -> {
            BufferedImage image = decode(r.form.get("img"));
            if (image == null) {
                return AppServer.Reply.status("1002", UNREADABLE);
            }
            return AppServer.Reply.ok(store(server, colourise(image)));
        });
        server.route("upLoadFace", r -> {
            BufferedImage face = decode(r.form.get("img"));
            BufferedImage template = decode(r.form.get("img_template"));
            if (face == null || template == null) {
                return AppServer.Reply.status("1002", UNREADABLE);
            }
            return AppServer.Reply.ok(store(server, swapFace(face, template)));
        });
        server.route("upLoadZhengj", r -> {
            byte[] upload = r.files.get("img");
            BufferedImage image = upload == null ? null : read(upload);
            if (image == null) {
                return AppServer.Reply.status("1002", UNREADABLE);
            }
            String background = String.valueOf(r.form.get("background"));
            Color colour = "0".equals(background) ? Color.WHITE
                    : "1".equals(background) ? new Color(67, 142, 219)
                    : "2".equals(background) ? new Color(216, 0, 15) : null;
            if (colour == null) {
                return AppServer.Reply.status("1002", UNKNOWN_TYPE);
            }
            List<Map<String, String>> photos = new ArrayList<>();
            photos.add(Collections.singletonMap("img_url", store(server, replaceBackground(cover(image, 295, 413), colour))));
            photos.add(Collections.singletonMap("img_url", store(server, replaceBackground(cover(image, 413, 579), colour))));
            return AppServer.Reply.ok(photos);
        });
    }

    static BufferedImage decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return read(Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static BufferedImage read(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null ? null : scale(image, image.getWidth(), image.getHeight());
        } catch (IOException e) {
            return null;
        }
    }

    static String store(AppServer server, BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return server.store(out.toByteArray(), "image/png");
    }

    /** A copy as plain RGB at the given size. */
    static BufferedImage scale(BufferedImage image, int width, int height) {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = result.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        return result;
    }

    /** Scaled to fill width × height, the overflow cut off evenly on both sides. */
    static BufferedImage cover(BufferedImage image, int width, int height) {
        double factor = Math.max((double) width / image.getWidth(), (double) height / image.getHeight());
        BufferedImage scaled = scale(image, (int) Math.ceil(image.getWidth() * factor), (int) Math.ceil(image.getHeight() * factor));
        return scaled.getSubimage((scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
    }

    static BufferedImage saturate(BufferedImage image, float factor) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        float[] hsb = new float[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
                result.setRGB(x, y, Color.HSBtoRGB(hsb[0], Math.min(1f, hsb[1] * factor), hsb[2]));
            }
        }
        return result;
    }

    static BufferedImage posterize(BufferedImage image, int levels) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        int step = 256 / levels;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                result.setRGB(x, y, new Color(clamp(c.getRed() / step * step + step / 2),
                        clamp(c.getGreen() / step * step + step / 2), clamp(c.getBlue() / step * step + step / 2)).getRGB());
            }
        }
        return result;
    }

    /** Blends every pixel towards colour by amount (0..1). */
    static BufferedImage tint(BufferedImage image, Color colour, float amount) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                result.setRGB(x, y, new Color(mix(c.getRed(), colour.getRed(), amount),
                        mix(c.getGreen(), colour.getGreen(), amount), mix(c.getBlue(), colour.getBlue(), amount)).getRGB());
            }
        }
        return result;
    }

    static BufferedImage contrast(BufferedImage image, float factor) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                result.setRGB(x, y, new Color(clamp(128 + (c.getRed() - 128) * factor),
                        clamp(128 + (c.getGreen() - 128) * factor), clamp(128 + (c.getBlue() - 128) * factor)).getRGB());
            }
        }
        return result;
    }

    /** 5×5 box blur. */
    static BufferedImage blur(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int red = 0;
                int green = 0;
                int blue = 0;
                int count = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        if (x + dx >= 0 && x + dx < width && y + dy >= 0 && y + dy < height) {
                            Color c = new Color(image.getRGB(x + dx, y + dy));
                            red += c.getRed();
                            green += c.getGreen();
                            blue += c.getBlue();
                            count++;
                        }
                    }
                }
                result.setRGB(x, y, new Color(red / count, green / count, blue / count).getRGB());
            }
        }
        return result;
    }

    /** Edge strength (Sobel on brightness), 0..255, per pixel. */
    static int[][] edges(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[][] grey = new int[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                grey[y][x] = brightness(image.getRGB(x, y));
            }
        }
        int[][] edges = new int[height][width];
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int gx = grey[y - 1][x + 1] + 2 * grey[y][x + 1] + grey[y + 1][x + 1]
                        - grey[y - 1][x - 1] - 2 * grey[y][x - 1] - grey[y + 1][x - 1];
                int gy = grey[y + 1][x - 1] + 2 * grey[y + 1][x] + grey[y + 1][x + 1]
                        - grey[y - 1][x - 1] - 2 * grey[y - 1][x] - grey[y - 1][x + 1];
                edges[y][x] = clamp((float) Math.sqrt(gx * gx + gy * gy));
            }
        }
        return edges;
    }

    /** Draws lines of the given grey where the edges are strong. */
    static BufferedImage outline(BufferedImage image, int grey) {
        int[][] edges = edges(image);
        BufferedImage result = scale(image, image.getWidth(), image.getHeight());
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (edges[y][x] > 90) {
                    result.setRGB(x, y, new Color(grey, grey, grey).getRGB());
                }
            }
        }
        return result;
    }

    /** Pencil lines on white paper. */
    static BufferedImage sketch(BufferedImage image) {
        int[][] edges = edges(image);
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int value = 255 - Math.min(255, edges[y][x] * 2);
                result.setRGB(x, y, new Color(value, value, value).getRGB());
            }
        }
        return result;
    }

    /** Relief: each pixel lit by the difference to its lower-right neighbour. */
    static BufferedImage emboss(BufferedImage image) {
        BufferedImage result = scale(image, image.getWidth(), image.getHeight());
        for (int y = 1; y < image.getHeight() - 1; y++) {
            for (int x = 1; x < image.getWidth() - 1; x++) {
                int light = brightness(image.getRGB(x - 1, y - 1)) - brightness(image.getRGB(x + 1, y + 1));
                Color c = new Color(image.getRGB(x, y));
                result.setRGB(x, y, new Color(clamp(c.getRed() + light * 2f), clamp(c.getGreen() + light * 2f),
                        clamp(c.getBlue() + light * 2f)).getRGB());
            }
        }
        return result;
    }

    /** Brightness mapped onto a colour scale: dark blue shadows, skin-toned middles, warm highlights. */
    static BufferedImage colourise(BufferedImage image) {
        Color shadow = new Color(30, 40, 90);
        Color middle = new Color(205, 150, 120);
        Color light = new Color(255, 245, 225);
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                float value = brightness(image.getRGB(x, y)) / 255f;
                Color from = value < 0.5f ? shadow : middle;
                Color to = value < 0.5f ? middle : light;
                float amount = value < 0.5f ? value * 2 : (value - 0.5f) * 2;
                result.setRGB(x, y, new Color(mix(from.getRed(), to.getRed(), amount),
                        mix(from.getGreen(), to.getGreen(), amount), mix(from.getBlue(), to.getBlue(), amount)).getRGB());
            }
        }
        return result;
    }

    /** The face image, cut to an ellipse, blended into the middle of the template. */
    static BufferedImage swapFace(BufferedImage face, BufferedImage template) {
        BufferedImage result = scale(template, template.getWidth(), template.getHeight());
        int width = Math.max(1, template.getWidth() / 2);
        int height = Math.max(1, template.getHeight() / 2);
        BufferedImage fitted = cover(face, width, height);
        int left = (template.getWidth() - width) / 2;
        int top = (template.getHeight() - height) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (x + 0.5) / width * 2 - 1;
                double dy = (y + 0.5) / height * 2 - 1;
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (distance < 1) {
                    float amount = (float) Math.min(1, (1 - distance) * 4);
                    Color a = new Color(result.getRGB(left + x, top + y));
                    Color b = new Color(fitted.getRGB(x, y));
                    result.setRGB(left + x, top + y, new Color(mix(a.getRed(), b.getRed(), amount),
                            mix(a.getGreen(), b.getGreen(), amount), mix(a.getBlue(), b.getBlue(), amount)).getRGB());
                }
            }
        }
        return result;
    }

    /** Pixels close to the average colour of the top row are taken as background and painted over. */
    static BufferedImage replaceBackground(BufferedImage image, Color colour) {
        long red = 0;
        long green = 0;
        long blue = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            Color c = new Color(image.getRGB(x, 0));
            red += c.getRed();
            green += c.getGreen();
            blue += c.getBlue();
        }
        int width = image.getWidth();
        BufferedImage result = scale(image, image.getWidth(), image.getHeight());
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                Color c = new Color(image.getRGB(x, y));
                double distance = Math.sqrt(Math.pow(c.getRed() - red / width, 2) + Math.pow(c.getGreen() - green / width, 2)
                        + Math.pow(c.getBlue() - blue / width, 2));
                if (distance < 60) {
                    result.setRGB(x, y, colour.getRGB());
                }
            }
        }
        return result;
    }

    static int brightness(int rgb) {
        Color c = new Color(rgb);
        return (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
    }

    static int mix(int from, int to, float amount) {
        return clamp(from + (to - from) * amount);
    }

    static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
