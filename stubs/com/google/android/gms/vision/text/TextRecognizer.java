/* Stand-in for Google Play services Vision, which no registry serves: Debian's tesseract reads the text. */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import com.google.android.gms.vision.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes the frame's bitmap as a PNG, runs tesseract on it, and gives one block per paragraph. */
public class TextRecognizer {
    private final File cacheDir;

    private TextRecognizer(Context context) {
        cacheDir = context.getCacheDir();
    }

    public boolean isOperational() {
        try {
            return new ProcessBuilder("tesseract", "--version").redirectErrorStream(true).start().waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        try {
            File image = File.createTempFile("frame", ".png", cacheDir);
            try (FileOutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exit = process.waitFor();
            image.delete();
            if (exit != 0) return blocks;
            for (String paragraph : text.split("\\n\\s*\\n")) {
                if (!paragraph.isBlank()) blocks.append(blocks.size(), new TextBlock(paragraph.trim()));
            }
        } catch (Exception e) {
            // nothing read: no blocks
        }
        return blocks;
    }

    /** Each detect ends its own tesseract run, so nothing is left to free. */
    public void release() {
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
