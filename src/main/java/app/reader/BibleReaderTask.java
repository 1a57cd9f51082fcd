/*
 * Runs one of two follow-up jobs for BibleReaderActivity, chosen by mode. Mode 0 takes the result
 * of the activity's bibleDataFuture, stores it as the media controller and sets up audio in a
 * visible BIBLE_VIEW fragment. Any other mode asks an existing BIBLE_VIEW fragment to reload its
 * Bible.
 */
package app.reader;

import androidx.fragment.app.FragmentManager;

import java.util.concurrent.ExecutionException;

import androidx.media3.session.MediaController;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.BibleView;

public final class BibleReaderTask implements Runnable {
	public final int mode;
	public final BibleReaderActivity activity;

	public BibleReaderTask(BibleReaderActivity activity, int i) {
		this.mode = i;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 : {
				BibleReaderActivity activity = this.activity;
				Object shared = BibleReaderActivity.sharedObject;
				try {
					// A cancelled future, a failed one or an interrupted wait all leave bibleData
					// null, which skips the ready flag and the audio setup below.
					if (activity.bibleDataFuture.isCancelled()) {
						activity.bibleData = null;
					} else {
						activity.bibleData = (MediaController) activity.bibleDataFuture.get();
					}
				} catch (ExecutionException | InterruptedException e) {
					activity.bibleData = null;
				}
				if (activity.bibleData != null) {
					FragmentManager fragmentManager = activity.getSupportFragmentManager();
					activity.bibleDataReady = true;
					// The connected controller is the player that every audio screen shares.
					activity.audioPlayer = activity.bibleData;

					BibleView bibleView = (BibleView) fragmentManager.findFragmentByTag("BIBLE_VIEW");
					if (bibleView != null) {
						// Audio is set up only when the Bible view is currently visible; a hidden
						// or absent view is left alone.
						if (bibleView.isVisible()) {
							bibleView.initAudioPlayer();
						}
					}
				}
				break;
			}
			default : {
				BibleReaderActivity activity = this.activity;
				Object shared = BibleReaderActivity.sharedObject;
				BibleView bibleView = (BibleView) activity.getSupportFragmentManager().findFragmentByTag("BIBLE_VIEW");
				if (bibleView != null) {
					bibleView.reloadBible();
				}
				break;
			}
		}
	}
}
