package app.reader;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import i1.a0_2;
import i1.b0_2;
import i1.c0_2;
import i1.d0_2;
import i1.e0_2;
import i1.i0_2;
import i1.k0_2;
import i1.l0_2;
import i1.w_2;
import i1.y_2;
import i1.z_2;

import i7.a2_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

/**
 * A list of playable items built by one of three constructors: author audio comments, a daily
 * reading's chapters, or every chapter. The runtime types of owner and extras depend on which
 * constructor ran.
 */
public final class AudioPlaylist extends ArrayList {
    public final Fragment owner;
    public final Object extras; // Extras Bundle, or the bible id String
    public final Uri uri; // Set on the metadata of every item

    /**
     * owner must have chapterKey set, and every element of comments must be an AudioContentItem,
     * or the cast below throws ClassCastException.
     */
    public AudioPlaylist(AuthorAudioFragment owner, ArrayList comments, Bundle extras, Uri uri) {
        this.owner = owner;
        this.extras = extras;
        this.uri = uri;
        int index = 0;
        for (Object o : comments) {
            AudioContentItem comment = (AudioContentItem) o;
            ((Bundle) this.extras).putInt("AUTHOR_ID", comment.authorId);
            ((Bundle) this.extras).putInt("COMM_ID", comment.commId);
            ((Bundle) this.extras).putInt("SECTION_ID", comment.sectionId);
            ((Bundle) this.extras).putInt("CONTENT_ID", comment.contentId);
            ((Bundle) this.extras).putString("AUTHOR_NAME", AuthorAudioFragment.authorName);
            w_2 clipping = new w_2();
            z_2 drm = new z_2();
            b0_2 live = new b0_2();
            k0_2 metadata = new k0_2();
            // Counts from 0 in list order, so the third comment gets 2.
            metadata.n = index++;
            metadata.a = comment.title;
            metadata.e = comment.title;
            metadata.b = AuthorAudioFragment.authorName;
            metadata.H = (Bundle) this.extras;
            metadata.f = comment.title;
            metadata.m = this.uri;
            l0_2 itemMetadata = new l0_2(metadata);
            String url = AuthorAudioFragment.apkHostname + AuthorAudioFragment.fetchResources + "?type=audioComm&directPlay=true" +
                    "&t=" + AuthorAudioFragment.bibleVersion + "&bid=" + ((AuthorAudioFragment) this.owner).chapterKey.verse + "&cid=" +
                    comment.contentId;
            Uri itemUri = url == null ? null : Uri.parse(url);
            com.google.android.gms.internal.measurement.c4_2.p(drm.b == null || drm.a != null);
            d0_2 local = itemUri != null
                    ? new d0_2(itemUri, null, drm.a != null ? new a0_2(drm) : null, null, Collections.EMPTY_LIST, null,
                    a2_2.x, -9223372036854775807L) : null;
            add(new i0_2("", new y_2(clipping), local, new c0_2(live), itemMetadata, e0_2.d));
        }
    }

    public AudioPlaylist(DailyReadingFragment owner, String bibleId, Uri uri) {
        this.owner = owner;
        this.extras = bibleId;
        this.uri = uri;
        // bibleId must be a key of bibleVersions; otherwise get returns null and this line throws
        // NullPointerException.
        String bibleTitle = (String) ((HashMap) owner.activity.bibleVersions.get(bibleId)).get("audioTitle");
        // Every element of chaptersToRead must be an Integer. An empty list leaves the playlist
        // empty.
        for (Object o : owner.chaptersToRead) {
            Integer chapterStart = (Integer) o;
            // A chapter number becomes a verse id as chapter × 1000 + 1, so chapter 5 gives 5001.
            VerseLocation location = new VerseLocation(chapterStart.intValue() * 1000L + 1L);
            // The replace turns the book title "Psalms" into "Psalm", since each item covers a
            // single chapter.
            String title = ((DailyReadingFragment) this.owner).getString(R.string.audio_player_title,
                    location.bookTitle.replace("Psalms", "Psalm"), location.chapterOffset);
            w_2 clipping = new w_2();
            z_2 drm = new z_2();
            b0_2 live = new b0_2();
            k0_2 metadata = new k0_2();
            // Takes the chapter number itself, not the item's position as the author constructor
            // does.
            metadata.n = chapterStart;
            metadata.a = title;
            metadata.e = title;
            metadata.f = bibleTitle;
            metadata.b = bibleTitle;
            metadata.m = this.uri;
            l0_2 itemMetadata = new l0_2(metadata);
            String url = ((DailyReadingFragment) this.owner).apkHostname + ((DailyReadingFragment) this.owner).fetchResources + "?type=bible&directPlay=true" +
                    "&bid=" + (chapterStart.intValue() * 1000 + 1) + "&tt=" + (String) this.extras;
            Uri itemUri = url == null ? null : Uri.parse(url);
            com.google.android.gms.internal.measurement.c4_2.p(drm.b == null || drm.a != null);
            d0_2 local = itemUri != null
                    ? new d0_2(itemUri, null, drm.a != null ? new a0_2(drm) : null, null, Collections.EMPTY_LIST, null,
                    a2_2.x, -9223372036854775807L) : null;
            add(new i0_2("", new y_2(clipping), local, new c0_2(live), itemMetadata, e0_2.d));
        }
    }

    public AudioPlaylist(BibleView owner, String bibleId, Uri uri) {
        this.owner = owner;
        this.extras = bibleId;
        this.uri = uri;
        String bibleTitle = (String) ((HashMap) owner.activity.bibleVersions.get(bibleId)).get("audioTitle");
        // Builds one item per value from 1 to 1189 inclusive, in ascending order, so the item at
        // index i - 1 uses chapter number i.
        for (int i = 1; i <= 1189; i++) {
            VerseLocation location = new VerseLocation(i * 1000L + 1L);
            String title = ((BibleView) this.owner).getString(R.string.audio_player_title,
                    location.bookTitle.replace("Psalms", "Psalm"), location.chapterOffset);
            w_2 clipping = new w_2();
            z_2 drm = new z_2();
            b0_2 live = new b0_2();
            k0_2 metadata = new k0_2();
            metadata.n = i;
            metadata.a = title;
            metadata.e = title;
            metadata.f = bibleTitle;
            metadata.b = bibleTitle;
            metadata.m = this.uri;
            l0_2 itemMetadata = new l0_2(metadata);
            String url = ((BibleView) this.owner).apkHostname + ((BibleView) this.owner).fetchResources + "?type=bible&directPlay=true" +
                    "&bid=" + location.verse + "&tt=" + (String) this.extras;
            Uri itemUri = url == null ? null : Uri.parse(url);
            com.google.android.gms.internal.measurement.c4_2.p(drm.b == null || drm.a != null);
            d0_2 local = itemUri != null
                    ? new d0_2(itemUri, null, drm.a != null ? new a0_2(drm) : null, null, Collections.EMPTY_LIST, null,
                    a2_2.x, -9223372036854775807L) : null;
            add(new i0_2("", new y_2(clipping), local, new c0_2(live), itemMetadata, e0_2.d));
        }
    }
}
