/*
 * Serves as the click listener for four kinds of dialog click, with kind choosing the branch and
 * fixing the runtime types of owner, input and target. Kind 0 starts a Bible download; kind 1
 * handles the favorites category list, either opening a name-entry dialog whose Add button is
 * another instance with kind 2 or filing the Bibles straight into a chosen category; kind 2 saves
 * a new category; any other kind applies a RangeBar selection. After a favorites change, whichever
 * of the BIBLE_VIEW and DAILY_READING_VIEW fragments is present receives the Bibles and the
 * activity refreshes its UI.
 */
package app.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.appyvet.rangebar.RangeBar;

import java.util.ArrayList;

import org.zendalin.blb.BibleView;
import org.zendalin.blb.R;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object input;
    public final Object target;

    /**
     * Arguments arrive as owner, input, target, kind; for example kind 2 is built from the
     * fragment, the EditText and the Bible list.
     */
    public DialogClickListener3(Object owner, Object owner1, Object result, int callback) {
        super();
        kind = callback;
        this.owner = owner;
        this.input = owner1;
        target = result;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: {
                BibleDownloadListener owner = (BibleDownloadListener) this.owner;
                BibleVersion version = (BibleVersion) input;

                owner.holder.activity.startDownload(version);
                ((View) target).setVisibility(View.GONE);
                owner.dialog.dismiss();
                break;
            }
            case 1: {
                VerseTapMenuFragment owner = (VerseTapMenuFragment) this.owner;
                ArrayList<BibleVersion> bibles = (ArrayList<BibleVersion>) input;
                long[] categoryIds = (long[]) target;

                // Item 0 is the new-category entry, so categoryIds must line up with the dialog
                // items and its slot 0 is never read.
                if (i == 0) {
                    EditText editText = new EditText(owner.activity);
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);

                    // The text colour comes from the theme's mainTextColor, falling back to opaque
                    // black; the TypedArray must be recycled after reading.
                    TypedArray a = owner.activity.obtainStyledAttributes(new int[]{R.attr.mainTextColor});
                    int attributeResourceId = a.getColor(0, 0xff000000);
                    a.recycle();

                    editText.setHint(R.string.favorites_cat_new_name);
                    editText.setTextColor(attributeResourceId);
                    editText.setMaxLines(1);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                    owner.activity.showKeyboard();

                    builder.setTitle(R.string.favorites_cat_new);
                    builder.setView(editText);
                    builder.setPositiveButton(R.string.add, new DialogClickListener3(owner, editText, bibles, 2));
                    builder.setNegativeButton(R.string.cancel, new DialogDismissListener(owner, 0));
                    owner.dialog = builder.create();
                    // Touching outside does not close it, so only Add or Cancel ends the dialog.
                    owner.dialog.setCanceledOnTouchOutside(false);
                    owner.dialog.show();
                } else {
                    long categoryId = categoryIds[i];

                    // The new instance is discarded; only its constructor's effects matter before
                    // the static calls.
                    new FavoritesStore(owner.context);
                    FavoritesStore.addBiblesToCategory(categoryId, bibles);
                    FragmentManager o = owner.activity.getSupportFragmentManager();
                    BibleView biblev = (BibleView) o.findFragmentByTag("BIBLE_VIEW");
                    DailyReadingFragment dailyReadingFragment = (DailyReadingFragment) o.findFragmentByTag("DAILY_READING_VIEW");

                    // Either fragment may be absent from the manager, hence the separate null
                    // checks.
                    if (biblev != null)
                        biblev.addFavorites(bibles);
                    if (dailyReadingFragment != null)
                        dailyReadingFragment.addFavorites(bibles);

                    owner.activity.refreshUi();
                }
                break;
            }
            case 2: {
                VerseTapMenuFragment owner = (VerseTapMenuFragment) this.owner;
                EditText editText = (EditText) input;
                ArrayList<BibleVersion> bibles = (ArrayList<BibleVersion>) target;

                // An empty name saves nothing, but the dialog is still dismissed below.
                if (!editText.getText().toString().isEmpty()) {
                    new FavoritesStore(owner.context);
                    // The value returned by addCategory is used as the category id for the Bibles.
                    FavoritesStore.addBiblesToCategory(FavoritesStore.database.addCategory(editText.getText().toString()), bibles);
                    FragmentManager o = owner.activity.getSupportFragmentManager();
                    BibleView biblev = (BibleView) o.findFragmentByTag("BIBLE_VIEW");
                    DailyReadingFragment dailyReadingFragment = (DailyReadingFragment) o.findFragmentByTag("DAILY_READING_VIEW");

                    if (biblev != null)
                        biblev.addFavorites(bibles);
                    if (dailyReadingFragment != null)
                        dailyReadingFragment.addFavorites(bibles);

                    owner.activity.refreshUi();
                    VerseTapMenuFragment.loadCategories();
                }
                owner.dismissDialog();
                break;
            }
            default: {
                VerseTapMenuFragment owner = (VerseTapMenuFragment) this.owner;
                VerseRangeListener verseRangeListener = (VerseRangeListener) input;
                RangeBar rangeBar = (RangeBar) target;

                // Pin labels are parsed as integers, so pins at "3" and "7" call
                // onRangeSelected(3, 7); a non-numeric label throws NumberFormatException.
                verseRangeListener.onRangeSelected(Integer.parseInt(rangeBar.getLeftPinValue()), Integer.parseInt(rangeBar.getRightPinValue()));
                owner.dismissDialog();
                owner.activity.refreshUi();
            }
        }
    }
}
