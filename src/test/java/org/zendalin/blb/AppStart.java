/*
 * A manual start command run as a Robolectric test, with native graphics on a fixed phone-sized
 * screen. It starts ContentServer on its default port and starts the app, at the start.uri system
 * property when one is given. It then waits for the reader page, prints the visible texts and the
 * page's plain text, and renders the window to a PNG. The server is stopped in a finally block so
 * the port is freed even when a step throws.
 */
package org.zendalin.blb;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ContentServer;

/**
 * The start command (README): starts the server stand-in and the app from its launcher, prints what
 * the reader shows and writes target/screen.png. Not part of the test run; run it with
 * {@code mvn -q test -Dtest=AppStart [-Dstart.uri=blb://...]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(ContentServer.DEFAULT_PORT, new File("stubs/server-data"));
        server.start();
        try {
            String uri = System.getProperty("start.uri", "");
            // An empty property means no URI, so the app opens its usual start screen.
            BibleReaderActivity reader = StartHelper.startApp(uri.isEmpty() ? null : Uri.parse(uri));
            WebView page = reader.findViewById(R.id.web_view);
            // page is null when the opened screen has no web_view, so the wait ends at once
            // instead of waiting for a load that never comes.
            StartHelper.idleUntil(() -> page == null || shadowOf(page).getLastLoadDataWithBaseURL() != null);
            View root = reader.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen texts:" + texts);
            if (page != null) {
                String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
                // Removes scripts and styles together with their content ((?s) lets .*? cross
                // lines), then removes all remaining tags, turns &nbsp; into spaces and collapses
                // whitespace.
                System.out.println("Page: " + html.replaceAll("(?s)<script.*?</script>|<style.*?</style>", " ")
                        .replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim());
            }
            // The bitmap is sized from the laid-out decor view, so the whole window is drawn.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Writes into target, which must already exist, at quality 100; PNG ignores the
            // quality value.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first. It skips any view that is not VISIBLE, together with its
     * whole subtree, and records each non-empty TextView on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
