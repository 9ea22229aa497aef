// Stand-in for libpag's PAGFile (not served). The placeholder .pag files of this build are plain text:
// "duration_ms=<n> images=<n> texts=<n>" plus optional "text<i>=<word>" (no embedded audio); this class
// reads them and keeps the images and texts the app puts into the slots.
package org.libpag;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PAGFile extends PAGComposition {

    private final Map<String, String> fields = new HashMap<>();
    private final PAGImage[] images;
    private final PAGText[] texts;
    public final String path;

    /**
     * Unlike libpag, which decodes binary PAG data, this parses whitespace-separated key=value
     * tokens and skips tokens without '=' or starting with it. A missing or non-numeric duration
     * falls back to 1000 ms, and a missing or non-numeric count gives zero slots.
     */
    private PAGFile(String path, byte[] content) {
        this.path = path;
        for (String token : new String(content, StandardCharsets.UTF_8).trim().split("\\s+")) {
            int eq = token.indexOf('=');
            if (eq > 0) fields.put(token.substring(0, eq), token.substring(eq + 1));
        }
        durationMs = number("duration_ms", 1000);
        images = new PAGImage[number("images", 0)];
        texts = new PAGText[number("texts", 0)];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = new PAGText();
            texts[i].text = fields.containsKey("text" + i) ? fields.get("text" + i) : "";
        }
    }

    private int number(String key, int fallback) {
        try {
            return Integer.parseInt(fields.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static PAGFile Load(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            return new PAGFile(name, read(in));
        } catch (IOException e) {
            return null;
        }
    }

    public static PAGFile Load(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return new PAGFile(path, read(in));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public int numImages() {
        return images.length;
    }

    public int numTexts() {
        return texts.length;
    }

    public PAGText getTextData(int index) {
        return index >= 0 && index < texts.length ? texts[index] : new PAGText();
    }

    public void replaceText(int index, PAGText text) {
        if (index >= 0 && index < texts.length) texts[index] = text;
    }

    public void replaceImage(int index, PAGImage image) {
        if (index >= 0 && index < images.length) images[index] = image;
    }

    /** The image in the slot, null while the slot keeps the file's own. */
    public PAGImage getImage(int index) {
        return index >= 0 && index < images.length ? images[index] : null;
    }
}
