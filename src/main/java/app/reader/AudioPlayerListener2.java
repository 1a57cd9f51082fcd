/*
 * Relays the audio player's button taps, switch toggles and playback events to the shared
 * AudioPlayerControls host. Every handler reads or writes the host's player, buttons, switches,
 * speed and analytics fields. Taps seek, toggle play and pause, or step the speed. Player
 * callbacks swap the play button's icon, refresh the title and artist, and log an AUTHOR_AUDIO
 * analytics event built from the current item's metadata extras. Switch changes set the repeat
 * mode, turn the other switch off and save both states. The play button's tag, set in
 * onIsPlayingChanged, is what onClick reads to choose between pause and play.
 */
package app.reader;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import org.zendalin.blb.R;
import app.prefs.PreferenceStore;

public final class AudioPlayerListener2 implements View.OnClickListener, Player.Listener, CompoundButton.OnCheckedChangeListener {
    public final AudioPlayerControls host;

    public AudioPlayerListener2(AudioPlayerControls audioPlayerControls) {
        this.host = audioPlayerControls;
    }

    @Override
    public void onClick(View view) {
        BaseBundle bundle;
        PreferenceStore preferenceStore = this.host.settings;
        Player mediaPlayerController = this.host.player;
        // Every control does nothing while the host has no player.
        if (mediaPlayerController != null) {
            MediaItem currentItem;
            if (this.host.resetButton == view) {
                mediaPlayerController.seekTo(0, 0L);
            } else if (this.host.playButton == view) {
                // The tag holds the drawable id last set by onIsPlayingChanged, so it follows the
                // player's playing state. It must be set before the first tap, because num is
                // unboxed.
                Integer num = (Integer) this.host.playButton.getTag();
                if (num.intValue() == R.drawable.ic_exo_pause) {
                    mediaPlayerController.pause();
                } else if (num.intValue() == R.drawable.ic_exo_play) {
                    // Playback state 1 is Player.STATE_IDLE, so the event is logged only when play
                    // starts from idle, not when a paused track resumes. The ids are stored as
                    // ints in the extras and sent as strings, so a missing key gives "0".
                    if (mediaPlayerController.getPlaybackState() == 1 && (currentItem = mediaPlayerController.getCurrentMediaItem()) != null) {
                        bundle = currentItem.mediaMetadata.extras;
                        if (bundle != null) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("AUTHOR_ID", String.valueOf(bundle.getInt("AUTHOR_ID")));
                            bundle2.putString("COMM_ID", String.valueOf(bundle.getInt("COMM_ID")));
                            bundle2.putString("SECTION_ID", String.valueOf(bundle.getInt("SECTION_ID")));
                            bundle2.putString("CONTENT_ID", String.valueOf(bundle.getInt("CONTENT_ID")));
                            bundle2.putString("AUTHOR_NAME", bundle.getString("AUTHOR_NAME"));
                            this.host.analytics.logEvent("AUTHOR_AUDIO", bundle2);
                        }
                    }
                    // Play is called whether or not the event was logged.
                    mediaPlayerController.play();
                }
            } else if (this.host.speedMinusButton != view) {
                if (this.host.speedPlusButton == view) {
                    // Steps of 0.1 with a ceiling of 2.0: from 1.95 the sum 2.05 is clamped to
                    // 2.0.
                    this.host.playbackSpeed += 0.1f;
                    if (this.host.playbackSpeed > 2.0f) {
                        this.host.playbackSpeed = 2.0f;
                    }
                    // The new speed goes to the player, the on-screen label and the preference
                    // store under AUDIO_PLAYER_PLAYBACK_SPEED.
                    mediaPlayerController.setPlaybackSpeed(this.host.playbackSpeed);
                    this.host.updateSpeedText(this.host.playbackSpeed);
                    preferenceStore.putFloat("AUDIO_PLAYER_PLAYBACK_SPEED", this.host.playbackSpeed);
                }
            } else {
                this.host.playbackSpeed -= 0.1f;
                // The floor of 0.1 keeps the speed positive: at 0.15 the step gives about 0.05,
                // which is raised to 0.1.
                if (this.host.playbackSpeed < 0.1f) {
                    this.host.playbackSpeed = 0.1f;
                }
                mediaPlayerController.setPlaybackSpeed(this.host.playbackSpeed);
                this.host.updateSpeedText(this.host.playbackSpeed);
                preferenceStore.putFloat("AUDIO_PLAYER_PLAYBACK_SPEED", this.host.playbackSpeed);
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean z) {
        // Both the icon and the tag are set so that onClick can read the current state from the
        // tag.
        if (z) {
            this.host.playButton.setImageResource(R.drawable.ic_exo_pause);
            this.host.playButton.setTag(Integer.valueOf(R.drawable.ic_exo_pause));
            return;
        }
        this.host.playButton.setImageResource(R.drawable.ic_exo_play);
        this.host.playButton.setTag(Integer.valueOf(R.drawable.ic_exo_play));
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaQueueItem, int lastNotificationCode) {
        BaseBundle bundle;
        if (!(this.host.player == null || mediaQueueItem == null)) {
            MediaMetadata mediaMetadata = mediaQueueItem.mediaMetadata;
            // An item whose metadata has no track number is not played: the player rewinds to its
            // start and pauses.
            if (mediaMetadata.trackNumber == null) {
                this.host.player.seekTo(0L);
                this.host.player.pause();
                return;
            }
            // In Media3, transition reasons 1 to 3 are automatic advance, seek and playlist
            // change. Reason 0, a repeat of the same item, leaves the labels as they are.
            if (lastNotificationCode == 1 || lastNotificationCode == 2 || lastNotificationCode == 3) {
                ((TextView) this.host.binding.titleView).setText(mediaMetadata.title);
                ((TextView) this.host.binding.artistView).setText(mediaMetadata.artist);
            }
            int c = this.host.player.getPlaybackState();
            // States 2 and 3 are buffering and ready, so the event is logged only when the new
            // item is loading or playing.
            if (c == 2 || c == 3) {
                bundle = mediaMetadata.extras;
                if (bundle != null) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("AUTHOR_ID", String.valueOf(bundle.getInt("AUTHOR_ID")));
                    bundle2.putString("COMM_ID", String.valueOf(bundle.getInt("COMM_ID")));
                    bundle2.putString("SECTION_ID", String.valueOf(bundle.getInt("SECTION_ID")));
                    bundle2.putString("CONTENT_ID", String.valueOf(bundle.getInt("CONTENT_ID")));
                    bundle2.putString("AUTHOR_NAME", bundle.getString("AUTHOR_NAME"));
                    this.host.analytics.logEvent("AUTHOR_AUDIO", bundle2);
                }
            }

        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean z, int i) {
        if (this.host.player != null) {
            boolean isChecked = this.host.continuousSwitch.isChecked();
            boolean isRepeatChecked = this.host.repeatSwitch.isChecked();
            // Reason 5 is the end of a media item. With continuous or repeat on, play resumes and
            // the event is logged again; otherwise the player goes back to position 0.
            if (i == 5) {
                if (isChecked || isRepeatChecked) {
                    this.host.player.play();
                    MediaItem currentItem = this.host.player.getCurrentMediaItem();
                    if (currentItem != null) {
                        BaseBundle bundle = currentItem.mediaMetadata.extras;
                        if (bundle != null) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("AUTHOR_ID", String.valueOf(bundle.getInt("AUTHOR_ID")));
                            bundle2.putString("COMM_ID", String.valueOf(bundle.getInt("COMM_ID")));
                            bundle2.putString("SECTION_ID", String.valueOf(bundle.getInt("SECTION_ID")));
                            bundle2.putString("CONTENT_ID", String.valueOf(bundle.getInt("CONTENT_ID")));
                            bundle2.putString("AUTHOR_NAME", bundle.getString("AUTHOR_NAME"));
                            this.host.analytics.logEvent("AUTHOR_AUDIO", bundle2);
                        }
                    }
                } else {
                    this.host.player.seekTo(0L);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // These switch states go to the app's default SharedPreferences, not to the host's
        // settings store used for the speed.
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.host.context);
        if (this.host.player != null) {
            if (this.host.repeatSwitch == compoundButton) {
                // With repeat on, the single item loops; with it off, the whole list still loops
                // (REPEAT_MODE_ALL). Turning either switch on turns the other off, while turning
                // one off changes nothing else.
                this.host.player.setRepeatMode(z ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_ALL);
                if (z) {
                    this.host.continuousSwitch.setChecked(false);
                }
            } else if (this.host.continuousSwitch == compoundButton && z) {
                this.host.repeatSwitch.setChecked(false);
            }
            // Both states are reread from the switches and saved, whichever one changed, so the
            // stored pair matches what is shown.
            z = this.host.repeatSwitch.isChecked();
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putBoolean("AUDIO_PLAYER_REPEAT", z);
            edit.apply();
            z = this.host.continuousSwitch.isChecked();
            SharedPreferences.Editor edit2 = defaultSharedPreferences.edit();
            edit2.putBoolean("AUDIO_PLAYER_CONTINUOUS", z);
            edit2.apply();
        }
    }
}
