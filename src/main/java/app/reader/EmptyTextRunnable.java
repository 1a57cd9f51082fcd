/*
 * Clears the owner's errorWindow to the empty string resource and hides it with GONE; every
 * caseIndex, the default included, runs the same two steps.
 */
package app.reader;

import android.view.View;

import org.zendalin.blb.R;

public final class EmptyTextRunnable implements Runnable
{
    public final int caseIndex;
    public final AccountFragment owner;

    public EmptyTextRunnable(AccountFragment owner, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // caseIndex selects a branch, but all five branches are identical, so any value, negative
        // ones included, gives the same result.
        switch (caseIndex)
        {
            case 0:
                owner.errorWindow.setText(R.string.empty);
                owner.errorWindow.setVisibility(View.GONE);
                break;

            case 1:
                owner.errorWindow.setText(R.string.empty);
                owner.errorWindow.setVisibility(View.GONE);
                break;

            case 2:
                owner.errorWindow.setText(R.string.empty);
                owner.errorWindow.setVisibility(View.GONE);
                break;

            case 3:
                owner.errorWindow.setText(R.string.empty);
                owner.errorWindow.setVisibility(View.GONE);
                break;

            default:
                owner.errorWindow.setText(R.string.empty);
                owner.errorWindow.setVisibility(View.GONE);
        }
    }
}
