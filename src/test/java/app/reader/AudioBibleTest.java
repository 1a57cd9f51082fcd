/*
 * Tests the reader's audio Bible and audio commentary against a local content server, all through
 * the activity's single shared media3 player. Each test starts the reader on the server and waits
 * for the Bible view's audio controller and a filled playlist. It then acts on the controller's
 * widgets or pickers and waits for the player to show the change. State is read straight from the
 * player, the controller's fields and the saved preferences, and the server is stopped after each
 * test.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;
import org.zendalin.blb.StartHelper;

import app.prefs.PreferenceStore;
import server.ContentServer;

/** Job 19: the reader's audio Bible on the app's shared media3 controller. */
@RunWith(RobolectricTestRunner.class)
public class AudioBibleTest {
    private ContentServer server;
    private BibleReaderActivity reader;
    private BibleView bibleView;

    @Before
    public void startReaderOnServer() throws Exception {
        // The server must be running before the reader starts, because the reader is started
        // against its port.
        server = ServerApp.server();
        reader = ServerApp.start(server.getPort());
        bibleView = (BibleView) reader.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
        // The playlist loads asynchronously, so every test waits here until the controller exists
        // and the player holds at least one item.
        StartHelper.idleUntil(() -> bibleView.audioController != null && reader.audioPlayer.getMediaItemCount() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theReadersPlayerHoldsEveryChapterAtTheChapterReadAndPlaysFromTheServer() throws Exception {
        Player player = reader.audioPlayer;
        // The item index is zero-based and the track number is one-based: index 999 is the chapter
        // labeled John 3, and its track number is 1000.
        assertEquals(1189, player.getMediaItemCount());
        assertEquals(999, player.getCurrentMediaItemIndex());
        MediaItem john3 = player.getCurrentMediaItem();
        assertEquals("John 3 - KJV (Narrated)", bibleView.audioController.binding.labelC.getText().toString());
        assertEquals(1000, (int) john3.mediaMetadata.trackNumber);
        String uri = john3.localConfiguration.uri.toString();
        assertEquals("http://localhost:" + server.getPort() + "/fetchResources.cfm?type=bible&directPlay=true&bid=1000001&tt=kjv_n", uri);
        // Opening the item's own URI against the running server shows it is served as audio with a
        // 200 status, not just well formed.
        HttpURLConnection audio = (HttpURLConnection) new URL(uri).openConnection();
        assertEquals(200, audio.getResponseCode());
        assertEquals("audio/wav", audio.getContentType());

        bibleView.audioController.playButton.performClick();
        // The click only asks to play; waiting for playWhenReady confirms the request reached the
        // shared player.
        StartHelper.idleUntil(player::getPlayWhenReady);
    }

    /** A user's pick in a picker: the touch that marks it as the user's, then the selection. */
    private static void pick(android.widget.Spinner picker, int position) {
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        picker.setSelection(position);
        // The listener is called directly, with the position also passed as the row id, so the
        // pick is handled now. The looper is then idled so any work the listener posts finishes
        // before the caller asserts.
        picker.getOnItemSelectedListener().onItemSelected(picker, null, position, position);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void speedIsClampedAndSavedAndRepeatAndContinuousExcludeEachOther() {
        AudioPlayerController controller = bibleView.audioController;
        Player player = reader.audioPlayer;
        // Twelve increments, and later twenty-five decrements, are more clicks than needed, so the
        // waits show that the speed stops at 2 and at 0.1 instead of passing them.
        for (int i = 0; i < 12; i++) controller.speedPlusButton.performClick();
        StartHelper.idleUntil(() -> player.getPlaybackParameters().speed == 2f);
        // The default of 0 makes this check fail if the speed was never saved.
        assertEquals(2f, new PreferenceStore(reader).prefs.getFloat("AUDIO_PLAYER_PLAYBACK_SPEED", 0f), 0f);
        for (int i = 0; i < 25; i++) controller.speedMinusButton.performClick();
        StartHelper.idleUntil(() -> player.getPlaybackParameters().speed == 0.1f);

        controller.repeatSwitch.performClick();
        StartHelper.idleUntil(() -> player.getRepeatMode() == Player.REPEAT_MODE_ONE);
        // Turning continuous on must turn repeat off, which moves the player from repeat-one to
        // repeat-all.
        controller.continuousSwitch.performClick();
        assertTrue(!controller.repeatSwitch.isChecked());
        StartHelper.idleUntil(() -> player.getRepeatMode() == Player.REPEAT_MODE_ALL);
        PreferenceStore prefs = new PreferenceStore(reader);
        // Each default is the opposite of the expected value, so both keys must have been written.
        assertTrue(prefs.prefs.getBoolean("AUDIO_PLAYER_CONTINUOUS", false) && !prefs.prefs.getBoolean("AUDIO_PLAYER_REPEAT", true));
    }

    @Test
    public void bookChapterAndSourcePickersMoveThePlayer() {
        AudioPlayerController controller = bibleView.audioController;
        Player player = reader.audioPlayer;
        pick(controller.sourcePicker, 18);
        // After the source pick, the book picker lists 150 entries.
        assertEquals(150, controller.bookPicker.getAdapter().getCount());
        pick(controller.bookPicker, 22);
        // The expected index is the offset table's entry 19 plus 22; the first eight characters of
        // the title confirm it is Psalm 23.
        StartHelper.idleUntil(() -> player.getCurrentMediaItemIndex() == AdvancedKeywords.bookOffsets[19] + 22);
        assertEquals("Psalm 23", player.getCurrentMediaItem().mediaMetadata.title.toString().substring(0, 8));

        // The chapter picker's second entry is a map whose audioBible value names a source. It is
        // read before the pick so the saved preference and the item's tt parameter can be compared
        // with it.
        java.util.Map other = (java.util.Map) controller.chapterPicker.getAdapter().getItem(1);
        pick(controller.chapterPicker, 1);
        assertEquals(other.get("audioBible"), new PreferenceStore(reader).prefs.getString("AUDIO_PLAYER_BIBLE_SOURCE", ""));
        StartHelper.idleUntil(() -> player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("&tt=" + other.get("audioBible")));
        // Changing the source swaps the URIs but keeps the full 1189-item playlist.
        assertEquals(1189, player.getMediaItemCount());
    }

    @Test
    public void verseTapAudioCommentaryPlaysOnTheSharedPlayer() {
        bibleView.new BibleJsInterface().verseTap(1, 1000016);
        StartHelper.idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU") != null);
        VerseTapMenuFragment menu = (VerseTapMenuFragment) reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_MENU");
        menu.openVerseTapView(5);
        StartHelper.idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_VIEW") != null);
        org.zendalin.blb.VerseTapViewFragment view = (org.zendalin.blb.VerseTapViewFragment) reader.getSupportFragmentManager().findFragmentByTag("VERSE_TAP_VIEW");
        StartHelper.idleUntil(() -> view.audioPlayerControls != null);
        // Before the commentary plays, the Bible view's controller is not attached to a player.
        assertEquals(null, bibleView.audioController.player);
        // What the page's script calls when a listed audio commentary is tapped.
        view.new verseTapJsInterface(reader, "kjv", view.verseLocation).playAudio("1", "Sample%20Author", "John%203", 1, 1, 1, 1, 1);
        Player player = reader.audioPlayer;
        // The commentary replaces the playlist with a single item.
        StartHelper.idleUntil(() -> player.getMediaItemCount() == 1);
        MediaItem item = player.getCurrentMediaItem();
        // The author name is passed URL-encoded and stored decoded.
        assertEquals("Sample Author", item.mediaMetadata.extras.getString("AUTHOR_NAME"));
        assertTrue(item.localConfiguration.uri.toString().endsWith("?type=audioComm&directPlay=true&t=kjv&bid=1000016&cid=1"));
        view.audioPlayerControls.playButton.performClick();
        StartHelper.idleUntil(player::getPlayWhenReady);
    }

    @Test
    public void anAuthorsPlaylistGivesEachCommentaryItsOwnIds() {
        // The fragment is built directly, without an activity; only its chapterKey is set, and
        // that supplies the bid in each item's URI.
        AuthorAudioFragment author = new AuthorAudioFragment();
        author.chapterKey = new VerseLocation(1000001L);
        java.util.ArrayList<AudioContentItem> comments = new java.util.ArrayList<>();
        comments.add(new AudioContentItem("John 3", "", 1, 1, 1, 1));
        comments.add(new AudioContentItem("Psalm 23", "", 1, 1, 3, 3));
        AudioPlaylist playlist = new AudioPlaylist(author, comments, new android.os.Bundle(), android.net.Uri.EMPTY);
        // Each comment's own ids go into its item's extras: the first gets content and section id
        // 1, and the second gets content id 3 and a URI ending with cid=3.
        assertEquals(1, ((MediaItem) playlist.get(0)).mediaMetadata.extras.getInt("CONTENT_ID"));
        assertEquals(1, ((MediaItem) playlist.get(0)).mediaMetadata.extras.getInt("SECTION_ID"));
        assertEquals(3, ((MediaItem) playlist.get(1)).mediaMetadata.extras.getInt("CONTENT_ID"));
        assertTrue(((MediaItem) playlist.get(1)).localConfiguration.uri.toString().endsWith("&bid=1000001&cid=3"));
    }
}
