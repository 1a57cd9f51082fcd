/*
 * Receives a string result for DailyReadingFragment, turns it into an audio source with
 * buildAudioSource and installs that as the audio player's playlist with a null second argument;
 * mode, fixed at construction, selects the branch in onResult.
 */
package app.reader;

public final class ReadingLinkHandler implements StringCallback {
    public final DailyReadingFragment owner;
    public final int mode;

    public ReadingLinkHandler(DailyReadingFragment dailyReadingFragment, int i) {
        mode = i;
        owner = dailyReadingFragment;
    }

    @Override
    public void onResult(String str) {
        switch (mode) {
            case 0: {
                DailyReadingFragment dailyReadingFragment = owner;
                dailyReadingFragment.audioPlayer.setPlaylist(dailyReadingFragment.buildAudioSource(str), null);
                break;
            }
            default: {
                DailyReadingFragment dailyReadingFragment = owner;
                dailyReadingFragment.audioPlayer.setPlaylist(dailyReadingFragment.buildAudioSource(str), null);
                break;
            }
        }
    }
}
