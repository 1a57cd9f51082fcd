/*
 * Touch listener for the audio player controls that sets one flag on the controller when a finger
 * goes down. The mode picks the flag: 0 sets paused, 1 sets stopped, anything else sets
 * continuous. On lift it calls performClick, so the view's click handling and accessibility still
 * run. Flags are only set true here and never cleared.
 */
package app.reader;

import android.view.MotionEvent;
import android.view.View;

public final class TouchFlagListener implements View.OnTouchListener {
    public final int mode;
    public final AudioPlayerController target;

    public TouchFlagListener(AudioPlayerController target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                AudioPlayerController audioPlayerController = this.target;
                // getClass here only forces a NullPointerException if target is null.
                audioPlayerController.getClass();
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP; moves and cancels are ignored.
                int action = motionEvent.getAction();
                if (action != 0) {
                    if (action == 1) {
                        view.performClick();
                        break;
                    }
                } else {
                    audioPlayerController.paused = true;
                    break;
                }
                break;
            case 1:
                AudioPlayerController audioPlayerController2 = this.target;
                audioPlayerController2.getClass();
                int action2 = motionEvent.getAction();
                if (action2 != 0) {
                    if (action2 == 1) {
                        view.performClick();
                        break;
                    }
                } else {
                    audioPlayerController2.stopped = true;
                    break;
                }
                break;
            default:
                AudioPlayerController audioPlayerController3 = this.target;
                audioPlayerController3.getClass();
                int action3 = motionEvent.getAction();
                if (action3 != 0) {
                    if (action3 == 1) {
                        view.performClick();
                        break;
                    }
                } else {
                    audioPlayerController3.continuous = true;
                    break;
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
