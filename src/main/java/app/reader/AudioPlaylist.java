/*
 * Builds a Media3 playlist as a list of MediaItem objects, one per track, from one of three
 * sources: an author's audio comments, the chapters of a daily reading, or every chapter id from 1
 * to 1189. Each constructor fills the metadata (title, artist, track number and the shared artwork
 * URI) and a playback URL made from the owner's host and resource path plus query parameters. Each
 * item is added to this list as soon as it is built, so list order is track order.
 */
package app.reader;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import java.util.ArrayList;
import java.util.HashMap;

import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public final class AudioPlaylist extends ArrayList {
    public final Fragment owner;
    public final Object extras; // Extras Bundle, or the bible id String
    public final Uri uri; // Set on the metadata of every item

    public AudioPlaylist(AuthorAudioFragment owner, ArrayList comments, Bundle extras, Uri uri) {
        this.owner = owner;
        this.extras = extras;
        this.uri = uri;
        // Track numbers start at 0 here and rise by one per comment, unlike the other two
        // constructors, which use chapter values.
        int index = 0;
        for (Object o : comments) {
            // The extras Bundle passed in is overwritten with each comment's ids on every pass, so
            // after the loop it holds the last comment's values.
            AudioContentItem comment = (AudioContentItem) o;
            ((Bundle) this.extras).putInt("AUTHOR_ID", comment.authorId);
            ((Bundle) this.extras).putInt("COMM_ID", comment.commId);
            ((Bundle) this.extras).putInt("SECTION_ID", comment.sectionId);
            ((Bundle) this.extras).putInt("CONTENT_ID", comment.contentId);
            ((Bundle) this.extras).putString("AUTHOR_NAME", AuthorAudioFragment.authorName);
            MediaMetadata.Builder metadata = new MediaMetadata.Builder();
            metadata.setTrackNumber(index++);
            metadata.setTitle(comment.title);
            metadata.setDisplayTitle(comment.title);
            metadata.setArtist(AuthorAudioFragment.authorName);
            // A copy is stored so that the next pass's putInt calls do not change this item's
            // extras.
            metadata.setExtras(new Bundle((Bundle) this.extras));
            metadata.setSubtitle(comment.title);
            metadata.setArtworkUri(this.uri);
            MediaMetadata itemMetadata = metadata.build();
            // The bid parameter is the owner's current chapter key verse and is the same for every
            // item; only cid varies, so contentId 42 ends the URL with &cid=42.
            String url = AuthorAudioFragment.apkHostname + AuthorAudioFragment.fetchResources + "?type=audioComm&directPlay=true" +
                    "&t=" + AuthorAudioFragment.bibleVersion + "&bid=" + ((AuthorAudioFragment) this.owner).chapterKey.verse + "&cid=" +
                    comment.contentId;
            Uri itemUri = url == null ? null : Uri.parse(url);
            add(new MediaItem.Builder().setUri(itemUri).setMediaMetadata(itemMetadata).build());
        }
    }

    public AudioPlaylist(DailyReadingFragment owner, String bibleId, Uri uri) {
        this.owner = owner;
        this.extras = bibleId;
        this.uri = uri;
        // If bibleId has no entry in audioEntries, this throws NullPointerException before any
        // item is added.
        String bibleTitle = (String) ((HashMap) owner.activity.audioEntries.get(bibleId)).get("audioTitle");
        for (Object o : owner.chaptersToRead) {
            Integer chapterStart = (Integer) o;
            // A chapter value c becomes verse id c*1000+1; for example, c=3 gives 3001.
            VerseLocation location = new VerseLocation(chapterStart.intValue() * 1000L + 1L);
            // Psalms is changed to Psalm only in the displayed title.
            String title = ((DailyReadingFragment) this.owner).getString(R.string.audio_player_title,
                    location.bookTitle.replace("Psalms", "Psalm"), location.chapterOffset);
            MediaMetadata.Builder metadata = new MediaMetadata.Builder();
            metadata.setTrackNumber(chapterStart);
            metadata.setTitle(title);
            metadata.setDisplayTitle(title);
            metadata.setSubtitle(bibleTitle);
            metadata.setArtist(bibleTitle);
            metadata.setArtworkUri(this.uri);
            MediaMetadata itemMetadata = metadata.build();
            // The bid repeats the c*1000+1 value, and tt carries the bible id.
            String url = ((DailyReadingFragment) this.owner).apkHostname + ((DailyReadingFragment) this.owner).fetchResources + "?type=bible&directPlay=true" +
                    "&bid=" + (chapterStart.intValue() * 1000 + 1) + "&tt=" + (String) this.extras;
            Uri itemUri = url == null ? null : Uri.parse(url);
            add(new MediaItem.Builder().setUri(itemUri).setMediaMetadata(itemMetadata).build());
        }
    }

    public AudioPlaylist(BibleView owner, String bibleId, Uri uri) {
        this.owner = owner;
        this.extras = bibleId;
        this.uri = uri;
        String bibleTitle = (String) ((HashMap) owner.activity.audioEntries.get(bibleId)).get("audioTitle");
        // Chapter ids 1 through 1189 each become one track, so this playlist always has 1189
        // items; i=2 yields verse id 2001 and track number 2.
        for (int i = 1; i <= 1189; i++) {
            VerseLocation location = new VerseLocation(i * 1000L + 1L);
            String title = ((BibleView) this.owner).getString(R.string.audio_player_title,
                    location.bookTitle.replace("Psalms", "Psalm"), location.chapterOffset);
            MediaMetadata.Builder metadata = new MediaMetadata.Builder();
            metadata.setTrackNumber(i);
            metadata.setTitle(title);
            metadata.setDisplayTitle(title);
            metadata.setSubtitle(bibleTitle);
            metadata.setArtist(bibleTitle);
            metadata.setArtworkUri(this.uri);
            MediaMetadata itemMetadata = metadata.build();
            String url = ((BibleView) this.owner).apkHostname + ((BibleView) this.owner).fetchResources + "?type=bible&directPlay=true" +
                    "&bid=" + location.verse + "&tt=" + (String) this.extras;
            Uri itemUri = url == null ? null : Uri.parse(url);
            add(new MediaItem.Builder().setUri(itemUri).setMediaMetadata(itemMetadata).build());
        }
    }
}
