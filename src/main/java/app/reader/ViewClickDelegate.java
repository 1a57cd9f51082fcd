/*
 * Handles a click on a highlight category row by showing the owner's highlight menu for the
 * clicked view and the stored target view. Every caseIndex behaves alike, and a position of 0 or
 * below does nothing.
 */
package app.reader;

import android.view.View;

public final class ViewClickDelegate implements View.OnClickListener
{
    public final int caseIndex;
    public final HighlightCategoriesFragment owner;
    public final int position;
    public final View targetView;

    public ViewClickDelegate(HighlightCategoriesFragment owner, int position, View targetView, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.position = position;
        this.targetView = targetView;
    }

    @Override
    public final void onClick(View view)
    {
        switch (caseIndex)
        {
            case 0:
                if (position > 0)
                    owner.itemDragHandler.showHighlightMenu(view, targetView);
                break;

            default:
                if (position > 0)
                    owner.itemDragHandler.showHighlightMenu(view, targetView);
        }
    }
}
