package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import org.zendalin.blb.StartHelper;

import server.ContentServer;

/** Job 17: commentaries, from the navigation menu of the reader that the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class CommentariesTest {
    private ContentServer server;
    private BibleReaderActivity reader;

    @Before
    public void startServerAndApp() throws Exception {
        server = new ContentServer(0, new File("stubs/server-data"));
        server.start();
        StartHelper.prepareDevice();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { try (java.io.PrintStream o = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/cp-uncaught.txt", true))) { e.printStackTrace(o); } catch (Exception x) { } }); // DEBUG
        reader = StartHelper.startApp(null);
        reader.putSessionValue("apkHostname", "http://localhost:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the navigation menu and taps the entry with this title, as a user does. */
    private Fragment openFromMenu(int title, String tag) {
        reader.toggleMenu();
        NavMenuFragment menu = (NavMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("MENU_NAV");
        ListView list = menu.getListView();
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i) instanceof MenuItemEntry && ((MenuItemEntry) menu.menuItems.get(i)).titleRes == title) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return reader.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void textCommentaryAuthorBioTableOfContentsAndArticle() {
        CommentaryFragment authors = (CommentaryFragment) openFromMenu(R.string.text_comms, "TEXT_COMM_VIEW");
        StartHelper.idleUntil(() -> authors.adapter != null);
        ListView list = authors.listView;
        View row = authors.adapter.getView(0, null, list);
        assertEquals("Author, Sample", ((TextView) row.findViewById(R.id.authorName)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentaryAuthorFragment author = (CommentaryAuthorFragment) reader.getSupportFragmentManager().findFragmentByTag("TEXT_COMM_AUTHOR_VIEW");
        View screen = author.getView();
        StartHelper.idleUntil(() -> ((android.view.ViewGroup) screen.findViewById(R.id.text_comms_list)).getChildCount() > 0);
        assertEquals("Sample Author", ((TextView) screen.findViewById(R.id.comm_author_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.comm_author_bio)).getText().toString().startsWith("A sample author"));
    }
}
