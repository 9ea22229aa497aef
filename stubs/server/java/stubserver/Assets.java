// Stand-in for the app's backend server: the files it serves (placeholder PNGs, the APK, the agreement pages), made in memory.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Assets {
    private static final int[] PALETTE = {0xF4A261, 0x2A9D8F, 0xE76F51, 0x8AB17D, 0x457B9D, 0xE9C46A, 0x9B5DE5};

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Assets() {
    }

    /** A 320x240 PNG of one solid colour, the n-th of the palette. */
    static byte[] png(int n) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(PALETTE[n % PALETTE.length]));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A small valid zip standing for the APK: one placeholder AndroidManifest.xml. */
    static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.calnelor.education\"/>\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A small HTML page: the title as heading, then one paragraph per line. */
    static byte[] page(String title, String... lines) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head>\n<body><h1>").append(title).append("</h1>\n");
        for (String line : lines) {
            html.append("<p>").append(line).append("</p>\n");
        }
        return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A short silent MP3 (answer area: the questions' voices): MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, all zero. */
    static byte[] silentMp3() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        byte[] clip = new byte[frame.length * 20];
        for (int i = 0; i < 20; i++) {
            System.arraycopy(frame, 0, clip, i * frame.length, frame.length);
        }
        return clip;
    }
}
