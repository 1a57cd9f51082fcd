/*
 * Ends the OnBoardMe activity with a result: mode 0 returns result code 2 with the ON_BOARD_ME
 * extra, and any other mode returns code 0 with no data.
 */
package app.reader;

import android.content.Intent;
import android.view.View;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.OnBoardMe;

public final class OnBoardClickListener implements View.OnClickListener {
	public final int mode;
	public final OnBoardMe onBoardMe;

	public OnBoardClickListener(OnBoardMe onBoardMe, int i) {
		this.mode = i;
		this.onBoardMe = onBoardMe;
	}

	@Override
	public final void onClick(View view) {
		int i = this.mode;
		OnBoardMe onBoardMe = this.onBoardMe;
		switch (i) {
			case 0 : {
				int defaultValue = OnBoardMe.defaultValue;
				Intent intent = new Intent();
				Object shared = BibleReaderActivity.sharedObject;
				intent.putExtra("ON_BOARD_ME", "nlt");
				// The result is set before finish so the calling screen receives it.
				onBoardMe.setResult(2, intent);
				onBoardMe.finish();
				return;
			}
			default : {
				int defaultValue = OnBoardMe.defaultValue;
				onBoardMe.setResult(0);
				onBoardMe.finish();
				return;
			}
		}
	}
}
