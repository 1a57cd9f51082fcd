/*
 * Connects the audio player panel's views to one shared listener and to a media3 Player. The
 * constructor finds every required child of the panel layout, throws if any is missing, and
 * restores the speed, repeat and continuous settings from preferences. setPlayer swaps players on
 * the main thread: it detaches and stops the old one, then gives the new one the stored speed and
 * repeat mode. setQueue loads media into that player and enables the play button, so setPlayer has
 * to be called first, or setQueue does nothing.
 */
package app.reader;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerControlView;

import app.binding.AudioTitleViews;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.media3.common.Player;
import androidx.media3.common.util.Assertions;
import app.prefs.PreferenceStore;

import java.util.ArrayList;

import org.zendalin.blb.R;

public final class AudioPlayerControls {
	public final Context context;
	public final FirebaseAnalytics analytics;
	public Player player;
	public final PreferenceStore settings;
	public final AudioTitleViews binding;
	/**
	 * Held here so each newly attached player gets the same speed.
	 */
	public float playbackSpeed;
	public final AudioPlayerListener2 listener;
	public final ImageView speedMinusButton;
	public final ImageView speedPlusButton;
	public final TextView speedValueText;
	public final ImageView playButton;
	public final ImageView resetButton;
	public final ImageView previousButton;
	public final ImageView nextButton;
	public final SwitchCompat repeatSwitch;
	public final SwitchCompat continuousSwitch;

	/**
	 * The lookups run one after another, and missingId always holds the id just looked up, so a
	 * null at any step drops to the throw below with that view's resource name.
	 */
	public AudioPlayerControls(Context context, FirebaseAnalytics analytics, PlayerControlView playerView) {
		this.settings = new PreferenceStore(context);
		this.context = context;
		this.analytics = analytics;
		View layoutView = playerView.findViewById(R.id.vtAudioPlayerLayout);
		// Id of the required child view checked last, reported if it is missing
		int missingId = R.id.audio_playback_speed_text;
		if ((TextView) c4_2.w(layoutView, R.id.audio_playback_speed_text) != null) {
			missingId = R.id.exo_author;
			TextView authorText = (TextView) c4_2.w(layoutView, R.id.exo_author);
			if (authorText != null) {
				missingId = R.id.exo_continuous;
				SwitchCompat continuousView = (SwitchCompat) c4_2.w(layoutView, R.id.exo_continuous);
				if (continuousView != null) {
					missingId = R.id.exo_duration;
					// Duration, fast-forward, position, progress bar and rewind must exist but are
					// not kept in any field.
					if ((TextView) c4_2.w(layoutView, R.id.exo_duration) != null) {
						missingId = R.id.exo_ffwd;
						if ((ImageView) c4_2.w(layoutView, R.id.exo_ffwd) != null) {
							missingId = R.id.exo_next;
							ImageView nextView = (ImageView) c4_2.w(layoutView, R.id.exo_next);
							if (nextView != null) {
								missingId = R.id.exo_play_speed_minus;
								ImageView speedMinusView = (ImageView) c4_2.w(layoutView, R.id.exo_play_speed_minus);
								if (speedMinusView != null) {
									missingId = R.id.exo_play_speed_plus;
									ImageView speedPlusView = (ImageView) c4_2.w(layoutView, R.id.exo_play_speed_plus);
									if (speedPlusView != null) {
										missingId = R.id.exo_play_speed_value;
										TextView speedValueView = (TextView) c4_2.w(layoutView, R.id.exo_play_speed_value);
										if (speedValueView != null) {
											missingId = R.id.exo_playa;
											ImageView playView = (ImageView) c4_2.w(layoutView, R.id.exo_playa);
											if (playView != null) {
												missingId = R.id.exo_position;
												if ((TextView) c4_2.w(layoutView, R.id.exo_position) != null) {
													missingId = R.id.exo_prev;
													ImageView previousView = (ImageView) c4_2.w(layoutView, R.id.exo_prev);
													if (previousView != null) {
														missingId = R.id.exo_progress;
														if ((DefaultTimeBar) c4_2.w(layoutView, R.id.exo_progress) != null) {
															missingId = R.id.exo_repeat;
															SwitchCompat repeatView = (SwitchCompat) c4_2.w(layoutView, R.id.exo_repeat);
															if (repeatView != null) {
																missingId = R.id.exo_reset;
																ImageView resetView = (ImageView) c4_2.w(layoutView, R.id.exo_reset);
																if (resetView != null) {
																	missingId = R.id.exo_rew;
																	if ((ImageView) c4_2.w(layoutView, R.id.exo_rew) != null) {
																		missingId = R.id.exo_title;
																		TextView titleText = (TextView) c4_2.w(layoutView, R.id.exo_title);
																		if (titleText != null) {
																			ConstraintLayout layout = (ConstraintLayout) layoutView;
																			binding = new AudioTitleViews(layout, authorText, continuousView, nextView,
																					speedMinusView, speedPlusView, speedValueView, playView, previousView,
																					repeatView, resetView, titleText);
																			listener = new AudioPlayerListener2(this);
																			speedMinusButton = speedMinusView;
																			speedMinusButton.setOnClickListener(listener);
																			speedPlusButton = speedPlusView;
																			speedPlusButton.setOnClickListener(listener);
																			speedValueText = speedValueView;
																			// Falls back to 1.0, normal speed, when no speed has
																			// been stored.
																			playbackSpeed = settings.prefs.getFloat("AUDIO_PLAYER_PLAYBACK_SPEED", 1.0F);
																			playButton = playView;
																			playButton.setOnClickListener(listener);
																			// The tag records which icon is shown, starting with
																			// the play drawable.
																			playButton.setTag(R.drawable.ic_exo_play);
																			// Stays disabled until setQueue has loaded items
																			// into a player.
																			playButton.setEnabled(false);
																			resetButton = resetView;
																			previousButton = previousView;
																			nextButton = nextView;
																			resetButton.setOnClickListener(listener);
																			repeatSwitch = repeatView;
																			continuousSwitch = continuousView;
																			// The listener is attached before setChecked, so a
																			// restored value that differs from the switch's
																			// current state reaches the listener as a change.
																			repeatSwitch.setOnCheckedChangeListener(listener);
																			repeatSwitch.setChecked(settings.prefs.getBoolean("AUDIO_PLAYER_REPEAT", false));
																			continuousSwitch.setOnCheckedChangeListener(listener);
																			continuousSwitch.setChecked(settings.prefs.getBoolean("AUDIO_PLAYER_CONTINUOUS", false));
																			// Only a complete lookup returns here; every failed
																			// check falls through to the exception.
																			return;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// missingId names the first view that was not found, for example exo_rew if every earlier
		// lookup succeeded.
		String resourceName = layoutView.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	public final void setPlayer(Player mediaPlayer) {
        // Both checks throw unless the call comes from the main thread and the new player, if any,
        // runs on the main looper.
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(mediaPlayer == null || mediaPlayer.getApplicationLooper() == Looper.getMainLooper());

		// Passing the current player again does nothing.
		if (player != mediaPlayer) {
			if (player != null) {
				// The old player is detached before it is stopped, so its stop events never reach
				// the shared listener.
				player.removeListener(listener);
				player.stop();
			}
			player = mediaPlayer;
			if (mediaPlayer != null) {
				// The new player is paused first, so attaching it never starts playback.
				mediaPlayer.pause();
				mediaPlayer.addListener(listener);
				mediaPlayer.setPlaybackSpeed(playbackSpeed);
				updateSpeedText(playbackSpeed);
                // Is repeat switch on?
                mediaPlayer.setRepeatMode(repeatSwitch.isChecked() ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_ALL);

				// Resets the icon to play to match the paused state.
				playButton.setImageResource(R.drawable.ic_exo_play);
			}
		}
	}

	public final void updateSpeedText(float speed) {
		Object[] formatArgs = { speed };
		// Formats the speed through a string resource, so the displayed text depends on that
		// resource's format.
		String newText = context.getString(R.string.audio_playback_speed_value, formatArgs);
		speedValueText.setText(newText);
	}

    public final void setQueue(ArrayList items, boolean startPlayback) {
		if (player != null) {
			player.setMediaItems(items);
			// playWhenReady is set before prepare, so with startPlayback true the player begins as
			// soon as it is ready.
			player.setPlayWhenReady(startPlayback);
			player.prepare();
			playButton.setEnabled(true);
            // With more than one item the track controls are shown; a one-item queue leaves their
            // visibility as it was.
            if( items.size()>1 )
            {
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                continuousSwitch.setVisibility(View.VISIBLE);
            }
		}
	}
}
