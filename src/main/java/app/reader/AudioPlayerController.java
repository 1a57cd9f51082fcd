/*
 * Wires the audio player's control layout to the reading screen and keeps the playback controls in
 * step with a media3 Player. The constructor checks that every required view is present, then
 * binds the controls, restores speed, repeat and continuous settings from preferences, and
 * attaches one shared AudioPlayerListener to all of them. When the online flag is set, the source
 * and book pickers are hidden and the views it acts for are renamed through the two tag fields.
 * After construction, setPlayer attaches a Player and syncs it, and setPlaylist loads the queue,
 * seeks to the start item and enables the play button.
 */
package app.reader;

import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerControlView;

import app.binding.SettingsBinding;
import com.google.android.gms.internal.measurement.c4_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.constraintlayout.widget.ConstraintSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.Assertions;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import app.prefs.PreferenceStore;

public final class AudioPlayerController {

    // view component fields
    public final SettingsBinding binding;
    public final TextView speedValueView;
    public final ImageView playButton;
    public final ImageView actionButton;
    public final TextView copyrightView;
    public final ImageView speedMinusButton;
    public final ImageView speedPlusButton;
    public final Spinner chapterPicker;
    public final Spinner bookPicker;
    public final Spinner sourcePicker;
    public final SwitchCompat repeatSwitch;
    public final SwitchCompat continuousSwitch;

    // state fields
    public final FirebaseAnalytics analytics;
    public final BibleReaderActivity activity;
    public final PreferenceStore preferences;

    public final AudioPlayerListener listener;
    /**
     * Read from the AUDIO_PLAYER_PLAYBACK_SPEED preference in the constructor, then applied to
     * each new player and shown as text in setPlayer.
     */
    public float playbackSpeed;

    /**
     * One-based: setPlaylist seeks to item startIndex - 1, while initialIndex keeps the value
     * passed to the constructor.
     */
    public int startIndex;
    public int initialIndex;
    /**
     * Passed unchanged as the position argument of Player.seekTo, which takes milliseconds.
     */
    public long startPosition;

    /**
     * Both flags start true and are cleared only in online mode; they decide whether the book-name
     * adapter and the book picker listeners are attached.
     */
    public boolean showBookPicker = true;
    public boolean showChapterPicker = true;
    public boolean paused = false;
    public boolean stopped = false;
    public boolean continuous = false;

    public String bibleVersion = "kjv_n";

    public Player player;
    /**
     * Replaced only when setPlaylist receives a non-null callback, so passing null keeps the
     * previous one.
     */
    public StringCallback audioTrack = null;
    /**
     * Default tags for the standard reading view; the constructor swaps both for the daily-reading
     * pair in online mode.
     */
    public String targetTag = "BIBLE_VIEW";
    public String audioTag = "BIBLE_AUDIO";

    /**
     * The listener is created before any view is bound because every control gets it as its click,
     * check, selection or touch handler. A null bibleVersion keeps the "kjv_n" default.
     */
    public AudioPlayerController(BibleReaderActivity activity, FirebaseAnalytics analytics,
                          PlayerControlView playerControlView,
                          final String bibleVersion,
                          int startIndex, long startPosition, boolean isOmnisOnline) {
        this.preferences = new PreferenceStore(activity);
        this.activity = activity;
        this.analytics = analytics;
        listener = new AudioPlayerListener(this);
        this.startIndex = startIndex;
        this.initialIndex = startIndex;
        this.startPosition = startPosition;
        if (bibleVersion != null) this.bibleVersion = bibleVersion;

        // render player; every required view must exist in the layout
        View root = playerControlView.findViewById(R.id.bibleAudioPlayerLayout);
        // Each required id is checked for a null result, and the first missing one aborts
        // construction with an exception that names the resource. Some of these views are only
        // checked and are not kept.
        if ((TextView) c4_2.w(root, R.id.audio_playback_speed_text) == null) throw missingView(root, R.id.audio_playback_speed_text);
        ConstraintLayout layout = (ConstraintLayout) root;
        Guideline guideline = (Guideline) c4_2.w(root, R.id.centering_guideline);
        Spinner sourceSpinner = (Spinner) c4_2.w(root, R.id.exo_bible_src_pick);
        if (sourceSpinner == null) throw missingView(root, R.id.exo_bible_src_pick);
        Spinner bookSpinner = (Spinner) c4_2.w(root, R.id.exo_book_pick);
        if (bookSpinner == null) throw missingView(root, R.id.exo_book_pick);
        Spinner chapterSpinner = (Spinner) c4_2.w(root, R.id.exo_chapter_pick);
        if (chapterSpinner == null) throw missingView(root, R.id.exo_chapter_pick);
        SwitchCompat continuousToggle = (SwitchCompat) c4_2.w(root, R.id.exo_continuous);
        if (continuousToggle == null) throw missingView(root, R.id.exo_continuous);
        TextView copyrightLabel = (TextView) c4_2.w(root, R.id.exo_copyright_audio);
        if (copyrightLabel == null) throw missingView(root, R.id.exo_copyright_audio);
        if ((TextView) c4_2.w(root, R.id.exo_duration) == null) throw missingView(root, R.id.exo_duration);
        if ((ImageView) c4_2.w(root, R.id.exo_ffwd) == null) throw missingView(root, R.id.exo_ffwd);
        if ((ImageView) c4_2.w(root, R.id.exo_next) == null) throw missingView(root, R.id.exo_next);
        ImageView speedMinus = (ImageView) c4_2.w(root, R.id.exo_play_speed_minus);
        if (speedMinus == null) throw missingView(root, R.id.exo_play_speed_minus);
        ImageView speedPlus = (ImageView) c4_2.w(root, R.id.exo_play_speed_plus);
        if (speedPlus == null) throw missingView(root, R.id.exo_play_speed_plus);
        TextView speedValue = (TextView) c4_2.w(root, R.id.exo_play_speed_value);
        if (speedValue == null) throw missingView(root, R.id.exo_play_speed_value);
        ImageView playIcon = (ImageView) c4_2.w(root, R.id.exo_playa);
        if (playIcon == null) throw missingView(root, R.id.exo_playa);
        if ((TextView) c4_2.w(root, R.id.exo_position) == null) throw missingView(root, R.id.exo_position);
        if ((ImageView) c4_2.w(root, R.id.exo_prev) == null) throw missingView(root, R.id.exo_prev);
        if ((DefaultTimeBar) c4_2.w(root, R.id.exo_progress) == null) throw missingView(root, R.id.exo_progress);
        SwitchCompat repeatToggle = (SwitchCompat) c4_2.w(root, R.id.exo_repeat);
        if (repeatToggle == null) throw missingView(root, R.id.exo_repeat);
        ImageView resetIcon = (ImageView) c4_2.w(root, R.id.exo_reset);
        if (resetIcon == null) throw missingView(root, R.id.exo_reset);
        if ((ImageView) c4_2.w(root, R.id.exo_rew) == null) throw missingView(root, R.id.exo_rew);
        TextView titleLabel = (TextView) c4_2.w(root, R.id.exo_title);
        if (titleLabel == null) throw missingView(root, R.id.exo_title);
        // The controls are held by the binding, and the fields below read them back from it rather
        // than from the local variables.
        binding = new SettingsBinding(layout, layout, sourceSpinner, bookSpinner, chapterSpinner, continuousToggle,
                copyrightLabel, speedMinus, speedPlus, speedValue, playIcon, repeatToggle, resetIcon, titleLabel);

        // speed button and value views
        speedMinusButton = speedMinus;
        speedMinusButton.setOnClickListener(listener);
        speedPlusButton = binding.iconA;
        speedPlusButton.setOnClickListener(listener);
        speedValueView = binding.labelB;
        copyrightView = binding.labelA;
        // Falls back to normal speed, 1.0, when no speed has been saved.
        playbackSpeed = preferences.prefs.getFloat("AUDIO_PLAYER_PLAYBACK_SPEED", 1f);

        // assign ui components fields
        playButton = binding.iconB;
        actionButton = binding.iconC;
        sourcePicker = binding.spinnerB;
        bookPicker = binding.spinnerC;
        chapterPicker = binding.spinnerA;
        repeatSwitch = binding.switchB;
        continuousSwitch = binding.switchA;

        // assign action listeners for controls
        playButton.setOnClickListener(listener);
        // The tag holds the play drawable id, the same image that setPlayer later forces onto the
        // button.
        playButton.setTag(R.drawable.ic_exo_play);
        playButton.setEnabled(false); // disabled until a playlist is set
        actionButton.setOnClickListener(listener);
        repeatSwitch.setOnCheckedChangeListener(listener);
        // The listener is attached before setChecked, so restoring a saved true value also
        // notifies the listener.
        repeatSwitch.setChecked(preferences.prefs.getBoolean("AUDIO_PLAYER_REPEAT", false));
        continuousSwitch.setOnCheckedChangeListener(listener);
        continuousSwitch.setChecked(preferences.prefs.getBoolean("AUDIO_PLAYER_CONTINUOUS", false));

        // Online mode hides two pickers, turns off both picker flags so the blocks below are
        // skipped, re-anchors the source picker and switches the view and audio tags.
        if (isOmnisOnline) {
            sourcePicker.setVisibility(View.GONE);
            bookPicker.setVisibility(View.GONE);
            showChapterPicker = false;
            showBookPicker = false;

            // constrain the bible source picker to the play button
            int playButtonId, resultButtonId;
            playButtonId = R.id.exo_playa;
            resultButtonId = R.id.exo_bible_src_pick;

            ConstraintSet constraintSet = new ConstraintSet();
            // The current constraints are copied first, so the single connection changed below
            // leaves the rest of the layout as it was.
            constraintSet.clone(binding.contentLayout);

            // Ties the END edge of the source picker to the START edge of the play button with no
            // margin.
            constraintSet.connect(resultButtonId, ConstraintSet.END, playButtonId, ConstraintSet.START, 0);

            // commit changes to the layout
            androidx.constraintlayout.widget.ConstraintLayout contentLayout = binding.contentLayout;
            constraintSet.applyTo(contentLayout);
            contentLayout.setConstraintSet(null);
            contentLayout.requestLayout();

            targetTag = "DAILY_READING_VIEW";
            audioTag = "DBRP_AUDIO";
        }

        if(showBookPicker) {
            // load the book names into the book picker
            String[] items = (String[]) Arrays.copyOfRange(AdvancedKeywords.bookNames, 1, 67);

            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(activity, R.layout.audio_player_spinner, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The book names go into sourcePicker, shown with the audio_player_spinner row layout
            // and the standard platform dropdown row.
            sourcePicker.setAdapter(adapter);
            sourcePicker.setOnItemSelectedListener(listener);
            // Each picker gets its own TouchFlagListener index: 0 here, 1 for bookPicker and 2 in
            // populateAudioBibles.
            sourcePicker.setOnTouchListener(new TouchFlagListener(this, 0));
        }

        if(showChapterPicker) {
            // bind chapter picker
            bookPicker.setOnItemSelectedListener(listener);
            bookPicker.setOnTouchListener(new TouchFlagListener(this, 1));
        }

        populateAudioBibles();
    }

    /**
     * Returns the exception instead of throwing it, so each check above reads as a throw
     * statement. The message carries the full resource name of the id.
     */
    private static NullPointerException missingView(View root, int id) {
        String resourceName = root.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Does nothing for a null item. Otherwise it shows "title - subtitle" built from the item's
     * media metadata.
     */
    public static void setTitleFrom(AudioPlayerController controller, MediaItem item) {
        if (item == null) return;
        controller.binding.labelC.setText(item.mediaMetadata.title + " - " + item.mediaMetadata.subtitle);
    }

    /**
     * With no player attached, the queue is dropped, but the callback is still stored and the play
     * button is still enabled.
     */
    public final void setPlaylist(ArrayList<MediaItem> queue, StringCallback callback) {
        if (player != null) {
            player.setMediaItems(queue);
            // Converts the one-based startIndex to a queue index; for example, startIndex 3 with
            // startPosition 15000 starts the third item at 15 seconds.
            player.seekTo(startIndex - 1, startPosition);
        }
        if(callback != null) {
            audioTrack = callback;
        }
        playButton.setEnabled(true);
    }

    /**
     * Must be called on the main thread, with null or a player whose application looper is the
     * main looper; either check fails with an exception.
     */
    public final void setPlayer(Player player) {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(player == null || player.getApplicationLooper() == Looper.getMainLooper());
        // Setting the same player again changes nothing, so it is not prepared twice and the
        // listener is not added twice.
        if (this.player == player) return;
        if (this.player != null) {
            this.player.removeListener(listener);
            // The old player has the listener removed and is stopped before the new one is stored,
            // so it can no longer drive these controls.
            this.player.stop();
        }
        this.player = player;

        if (this.player != null) {
            // update tracked components
            this.player.prepare();
            this.player.addListener(listener);
            // sync the player parameters
            this.player.setPlaybackSpeed(playbackSpeed);
            showSpeed(playbackSpeed);
            // An unchecked repeat switch repeats the whole queue, and a checked one repeats only
            // the current item.
            this.player.setRepeatMode(!repeatSwitch.isChecked() ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_ONE);
            // force ui
            playButton.setImageResource(R.drawable.ic_exo_play);
        }
    }

    /**
     * Populates the bible source list.
     */
    public final void populateAudioBibles() {
        // only when the audio bible picker is shown
        if(chapterPicker.getVisibility() != View.GONE) {
            ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            // This local startIndex shadows the field and is only a running row counter. It starts
            // at -1 so the first key gets row 0.
            int spinnerIndex = 0, startIndex = -1;

            // loop over and add audio bibles to picker
            for (String b : (Set<String>) activity.audioEntries.keySet()) {
                startIndex++;
                HashMap<String, Object> entry = new HashMap<>();
                entry.put("audioBible", b);
                entry.put("audioTitle", ((HashMap) activity.audioEntries.get(b)).get("audioTitle"));
                entry.put("copyRight", ((HashMap) activity.audioEntries.get(b)).get("copyRight"));
                list.add(entry);
                if (b.equals(bibleVersion)) {
                    spinnerIndex = startIndex;
                    // make sure that hyper-links are activated
                    copyrightView.setMovementMethod(LinkMovementMethod.getInstance());
                    copyrightView.setText(Html.fromHtml((String) entry.get("copyRight"), 0));
                }
            }

            // load data into picker dropdown
            String[] from = {"audioTitle"};
            int[] to = {android.R.id.text1};
            // Only audioTitle is shown, placed in the row layout's text1 view.
            SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.audio_player_spinner, from, to);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            chapterPicker.setAdapter(adapter);
            if (spinnerIndex >= 0) {
                chapterPicker.setSelection(spinnerIndex);
            }
            chapterPicker.setOnItemSelectedListener(listener);
            chapterPicker.setOnTouchListener(new TouchFlagListener(this, 2));
        }
    }

    /**
     * Displays the playback speed value as text in the audio player control.
     * @param value the speed
     */
    public final void showSpeed(float value) {
        // The speed is formatted through the audio_playback_speed_value string resource, using the
        // activity's current locale.
        speedValueView.setText(activity.getString(R.string.audio_playback_speed_value, value));
    }
}
