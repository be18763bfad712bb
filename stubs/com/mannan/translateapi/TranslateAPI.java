/* Stand-in for the TranslateAPI library, which no registry serves: Debian's apertium does the translating. */
package com.mannan.translateapi;

import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Translates on a thread of its own; the result reaches the listener on the main looper. A
 * source of "auto" takes the installed apertium mode that leads into the target.
 */
public class TranslateAPI {
    private TranslateListener listener;

    public interface TranslateListener {
        void onSuccess(String translatedText);

        void onFailure(String ErrorText);
    }

    public TranslateAPI(String from, String to, String text) {
        new Thread(() -> {
            String result;
            boolean ok = false;
            try {
                String mode = findMode(from, to);
                if (mode == null) {
                    result = "No apertium mode from " + from + " into " + to;
                } else {
                    result = run(text, "apertium", "-u", mode).trim();
                    ok = true;
                }
            } catch (Exception e) {
                result = String.valueOf(e.getMessage());
            }
            String message = result;
            boolean success = ok;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) return;
                if (success) listener.onSuccess(message);
                else listener.onFailure(message);
            });
        }).start();
    }

    public void setTranslateListener(TranslateListener listener) {
        this.listener = listener;
    }

    private static String findMode(String from, String to) throws Exception {
        String target = new Locale(to).getISO3Language();
        String source = from.equals("auto") ? null : new Locale(from).getISO3Language();
        for (String mode : run("", "apertium", "-l").trim().split("\\s+")) {
            if (mode.endsWith("-" + target) && (source == null || mode.startsWith(source + "-"))) return mode;
        }
        return null;
    }

    private static String run(String input, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread writer = new Thread(() -> {
            try (OutputStream stdin = process.getOutputStream()) {
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the process ended before reading all of its input; its exit code tells
            }
        });
        writer.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stdout = process.getInputStream()) {
            stdout.transferTo(out);
        }
        writer.join();
        String output = out.toString(StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new Exception(command[0] + " failed: " + output.trim());
        return output;
    }
}
