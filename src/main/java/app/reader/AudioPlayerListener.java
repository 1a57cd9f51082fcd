/*
 * Routes the player, switch, spinner and button events of the audio player screen to its
 * AudioPlayerController, whose fields hold all the shared state: the Media3 player, the pickers,
 * the switches, the speed and the 1-based startIndex. Track changes flow from the player into
 * onMediaItemTransition, which maps the item's track number back to a book and chapter and
 * reselects the pickers. Picker selections flow the other way into seeks. Boolean gates on the
 * controller (paused, stopped, continuous) must be true before a picker selection is acted on, and
 * each handler clears its own gate. Switch states and playback speed are written to preferences as
 * they change, and starts of playback are reported to the controller's analytics.
 */
package app.reader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import java.util.Map;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import app.prefs.PreferenceStore;

import org.zendalin.blb.R;

/**
 * Holds no state of its own: every handler reads and writes the controller passed in, so one
 * instance can serve as the player listener and as the listener for several views at once.
 */
public final class AudioPlayerListener implements View.OnClickListener, Player.Listener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    public final AudioPlayerController owner;

    public AudioPlayerListener(AudioPlayerController owner) {
        this.owner = owner;
    }

    /**
     * Media3 calls this when playback moves to another item; the second argument is the transition
     * reason. Reasons 1 and 2 (automatic advance and seek) resync the title and pickers, and
     * reason 3 (playlist changed) updates only the title.
     */
    @Override
    public void onMediaItemTransition(MediaItem item, int mediaState) {
        AudioPlayerController audioPlayerController = owner;
        Player mediaPlayer = audioPlayerController.player;
        // Nothing to do before the controller has a player, or when playback moves to no item.
        if (mediaPlayer == null || item == null) return;

        Integer itemValue = item.mediaMetadata.trackNumber;
        // An item without a track number can't be mapped to a chapter, so playback is rewound to
        // the start of that item and held paused.
        if (itemValue == null) {
            mediaPlayer.seekTo(0L);
            mediaPlayer.pause();
            return;
        }

        if (mediaState == 1 || mediaState == 2) {
            AudioPlayerController.setTitleFrom(audioPlayerController, item);
            int v = itemValue;

            // The pickers, and startIndex, are only updated when both pickers are shown.
            if (audioPlayerController.showBookPicker && audioPlayerController.showChapterPicker) {
                int val2;
                // Book
                int bookNdx = 1;
                // Finds the first offset at or above the track number; the book is the entry just
                // before it. When the offsets ascend and bookOffsets[3] < v <= bookOffsets[4], the
                // loop stops at i = 4 and the book is 3. If no offset reaches v, the i == 67 guard
                // ends the loop with book 66.
                for (int i = 2; i <= 67; i++) {
                    if (i == 67 || AdvancedKeywords.bookOffsets[i] >= v) {
                        bookNdx = i - 1;
                        break;
                    }
                }
                // Chapter
                if (v <= 0 || v > 1189) {
                    val2 = 1;
                } else {
                    int[] sBCIActual = AdvancedKeywords.bookOffsets;
                    int val = 1;
                    for (int i = 2; i <= 67; i++) {
                        if (i == 67 || AdvancedKeywords.bookOffsets[i] >= v) {
                            val = i - 1;
                            break;
                        }
                    }
                    val2 = v - sBCIActual[val];
                }
                // The source spinner is 0-based while book numbers start at 1. The chapter list
                // gets one entry, numbered 1..n, per element of that book's chapterVerseCounts
                // row. The selection is set after setAdapter so that it indexes the new list.
                audioPlayerController.sourcePicker.setSelection(bookNdx - 1);
                Integer[] chapters = AdvancedKeywords.chapterVerseCounts[bookNdx];
                Integer[] chapterNumbers = new Integer[chapters.length];
                for (int i = 0; i < chapters.length; i++) {
                    chapterNumbers[i] = i + 1;
                }
                ArrayAdapter<Integer> adapter = new ArrayAdapter<>(audioPlayerController.activity, R.layout.audio_player_spinner,
                    chapterNumbers);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                audioPlayerController.bookPicker.setAdapter(adapter);
                audioPlayerController.bookPicker.setSelection(val2 - 1);
                audioPlayerController.startIndex = v;
            }
        } else if (mediaState == 3) {
            AudioPlayerController.setTitleFrom(audioPlayerController, item);
        }
        // Log playback
        int state = mediaPlayer.getPlaybackState();
        // Analytics fire only while the player is buffering (2) or ready (3), not when it is idle
        // or ended; the logged value is the 1-based startIndex.
        if (state == 2 || state == 3) {
            Bundle bundle = new Bundle();
            bundle.putString(audioPlayerController.audioTag,
                String.valueOf(audioPlayerController.startIndex));
            audioPlayerController.analytics.logEvent(audioPlayerController.targetTag, bundle);
        }
    }

    /**
     * The second argument is the Media3 change reason; 5 means play-when-ready was cleared because
     * a media item ended. With neither switch on, playback rewinds to the start of the current
     * item and stays stopped. Otherwise it resumes, and the player's repeat mode decides whether
     * the same item or the next one plays.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean pressed, int key) {
        AudioPlayerController audioPlayerController = owner;
        Player mediaPlayer = audioPlayerController.player;
        if (mediaPlayer == null) {
            return;
        }
        boolean isContinuous = audioPlayerController.continuousSwitch.isChecked();
        boolean isRepeat = audioPlayerController.repeatSwitch.isChecked();
        if (key == 5) {
            if (!isContinuous && !isRepeat) {
                mediaPlayer.seekTo(0L);
                return;
            }
            mediaPlayer.play();
            // Log playback
            Bundle bundle = new Bundle();
            bundle.putString(audioPlayerController.audioTag,
                String.valueOf(audioPlayerController.startIndex));
            audioPlayerController.analytics.logEvent(audioPlayerController.targetTag, bundle);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean state) {
        // The tag mirrors the icon being shown so that onClick can tell whether a tap should pause
        // or play.
        AudioPlayerController audioPlayerController = owner;
        if (state) {
            audioPlayerController.playButton.setImageResource(R.drawable.ic_exo_pause);
            audioPlayerController.playButton.setTag(Integer.valueOf(R.drawable.ic_exo_pause));
        } else {
            audioPlayerController.playButton.setImageResource(R.drawable.ic_exo_play);
            audioPlayerController.playButton.setTag(Integer.valueOf(R.drawable.ic_exo_play));
        }
    }

    /**
     * Repeat and continuous are kept mutually exclusive: checking one unchecks the other. Repeat
     * on loops the current item (REPEAT_MODE_ONE), and repeat off falls back to REPEAT_MODE_ALL.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AudioPlayerController audioPlayerController = owner;
        Player mediaPlayer = audioPlayerController.player;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(audioPlayerController.activity);
        if (mediaPlayer == null) {
            return;
        }
        if (audioPlayerController.repeatSwitch == buttonView) {
            mediaPlayer.setRepeatMode(isChecked ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_ALL);
            if (isChecked) {
                audioPlayerController.continuousSwitch.setChecked(false);
            }
        } else if (audioPlayerController.continuousSwitch == buttonView && isChecked) {
            audioPlayerController.repeatSwitch.setChecked(false);
        }

        // Both states are read back from the switches after any uncheck above, so the saved pair
        // never has both set by this handler; both are saved on every change.
        boolean onRepeatSwitch = audioPlayerController.repeatSwitch.isChecked();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("AUDIO_PLAYER_REPEAT", onRepeatSwitch);
        editor.apply();

        boolean onContinuousSwitch = audioPlayerController.continuousSwitch.isChecked();
        SharedPreferences.Editor editor2 = sharedPreferences.edit();
        editor2.putBoolean("AUDIO_PLAYER_CONTINUOUS", onContinuousSwitch);
        editor2.apply();
    }

    /**
     * Each branch matches the clicked view by identity against one of the controller's buttons; a
     * view that matches none of them does nothing.
     */
    @Override
    public void onClick(View v) {
        AudioPlayerController audioPlayerController = owner;
        PreferenceStore preferences = audioPlayerController.preferences;
        Player mediaPlayer = audioPlayerController.player;
        if (mediaPlayer == null) {
            return;
        }
        if (audioPlayerController.actionButton == v) {
            // initialIndex is 1-based like startIndex, so the player's 0-based item index is one
            // less. prepare() lets an idle player load media again before playing.
            int startPosition = audioPlayerController.initialIndex;
            audioPlayerController.startIndex = startPosition;
            mediaPlayer.seekTo(startPosition - 1, 0L);
            mediaPlayer.prepare();
        } else if (audioPlayerController.playButton == v) {
            Integer iconId;
            // The icon tag set by onIsPlayingChanged decides the action. A start is logged only
            // when the player is idle (state 1), so resuming from a pause is not logged.
            if ((iconId = (Integer) audioPlayerController.playButton.getTag()) == R.drawable.ic_exo_pause) {
                mediaPlayer.pause();
            } else if (iconId == R.drawable.ic_exo_play) {
                if (mediaPlayer.getPlaybackState() == 1) {
                    // Log playback
                    Bundle bundle = new Bundle();
                    bundle.putString(audioPlayerController.audioTag,
                        String.valueOf(audioPlayerController.startIndex));
                    audioPlayerController.analytics.logEvent(audioPlayerController.targetTag, bundle);
                }
                mediaPlayer.play();
            }
        } else if (audioPlayerController.speedMinusButton == v) {
            // Speed steps by 0.1 and is clamped to 0.1..2.0. Float steps accumulate error, so 1.0
            // minus one step is only roughly 0.9. The new speed is applied to the player, shown
            // and persisted, in that order.
            if ((audioPlayerController.playbackSpeed -= 0.1F) < 0.1F) {
                audioPlayerController.playbackSpeed = 0.1F;
            }
            mediaPlayer.setPlaybackSpeed(audioPlayerController.playbackSpeed);
            audioPlayerController.showSpeed(audioPlayerController.playbackSpeed);
            preferences.putFloat("AUDIO_PLAYER_PLAYBACK_SPEED", audioPlayerController.playbackSpeed);
        } else {
            if (audioPlayerController.speedPlusButton == v) {
                if ((audioPlayerController.playbackSpeed += 0.1F) > 2) {
                    audioPlayerController.playbackSpeed = 2;
                }
                mediaPlayer.setPlaybackSpeed(audioPlayerController.playbackSpeed);
                audioPlayerController.showSpeed(audioPlayerController.playbackSpeed);
                preferences.putFloat("AUDIO_PLAYER_PLAYBACK_SPEED", audioPlayerController.playbackSpeed);
            }
        }
    }

    /**
     * Selecting a book in sourcePicker rebuilds the chapter list in bookPicker, selecting a
     * chapter in bookPicker seeks, and selecting an entry in chapterPicker switches the audio
     * source. Each branch acts only while its gate flag is set, and clears it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AudioPlayerController audioPlayerController = owner;
        Player mediaPlayer = audioPlayerController.player;
        if (mediaPlayer == null) {
            return;
        }
        if (audioPlayerController.sourcePicker == parent) {
            if (audioPlayerController.paused) {
                audioPlayerController.paused = false;
                // Spinner position p is book p + 1 in the 1-based tables. Setting stopped before
                // setAdapter arms the chapter branch, so the next chapter selection seeks.
                Integer[] chapters = AdvancedKeywords.chapterVerseCounts[position + 1];
                Integer[] chapterNumbers = new Integer[chapters.length];
                for (int i = 0; i < chapters.length; i++) {
                    chapterNumbers[i] = i + 1;
                }
                ArrayAdapter<Integer> adapter = new ArrayAdapter<>(audioPlayerController.activity, R.layout.audio_player_spinner, chapterNumbers);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                audioPlayerController.stopped = true;
                audioPlayerController.bookPicker.setAdapter(adapter);
            }

        } else if (audioPlayerController.bookPicker == parent) {
            if (audioPlayerController.stopped) {
                audioPlayerController.stopped = false;
                int sBooksIndex = audioPlayerController.sourcePicker.getSelectedItemPosition();
                // The player item index is the book's offset plus the 0-based chapter position,
                // and startIndex is that index plus one. With bookOffsets[2] = k, choosing the
                // second book and its third chapter seeks to item k + 2 and sets startIndex to k +
                // 3.
                int offset = AdvancedKeywords.bookOffsets[sBooksIndex + 1];
                position = position + offset;
                audioPlayerController.startIndex = position + 1;
                mediaPlayer.seekTo(position, 0L);
            }
        } else if (audioPlayerController.chapterPicker == parent) {
            if (audioPlayerController.continuous) {
                audioPlayerController.continuous = false;
                Map bibleMap = (Map) audioPlayerController.chapterPicker.getAdapter().getItem(position);
                audioPlayerController.bibleVersion = (String) bibleMap.get("audioBible");
                audioPlayerController.preferences.putString("AUDIO_PLAYER_BIBLE_SOURCE", audioPlayerController.bibleVersion);
                audioPlayerController.copyrightView.setText(Html.fromHtml((String) bibleMap.get("copyRight"), Html.FROM_HTML_MODE_LEGACY));
                StringCallback audioTrack;
                if ((audioTrack = audioPlayerController.audioTrack) != null) {
                    audioTrack.onResult(audioPlayerController.bibleVersion);
                }
            }
        }
    }

    /**
     * Clearing a selection needs no action.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
