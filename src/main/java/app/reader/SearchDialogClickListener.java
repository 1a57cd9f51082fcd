/*
 * Click handler for three controls of the advanced search screen, chosen by mode. Mode 0 empties
 * the search box and the stored query and shows the blank view. Mode 1 opens a DialogPlus list of
 * search filters, and any other mode opens a DialogPlus help panel. Both dialogs are sized from
 * the display metrics, sit above the bottom system bar, and are stored in the fragment's
 * activeLoader before being shown.
 */
package app.reader;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.callbacks.SharedListener;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.Objects;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

public final class SearchDialogClickListener implements View.OnClickListener 
{
    public final int mode;
    public final AdvancedSearchFragment searchFragment;
	
    public SearchDialogClickListener(AdvancedSearchFragment referer, int mode)
 {
    	this.mode = mode;
    	this.searchFragment = referer;
    }

	@Override
	public final void onClick(View view)
 {
		AdvancedSearchFragment searchFragment = this.searchFragment;
		
		switch(this.mode)
	{
    	case 0:
	    	searchFragment.searchInput.setText("");
	    	// The static query is cleared as well as the text field.
	    	AdvancedSearchFragment.searchQuery = "";
	        searchFragment.blankView.setVisibility(View.VISIBLE);
	    	break;
	    	
    	case 1:
	    	final int height = searchFragment.getResources().getDisplayMetrics().heightPixels;
			final int width = searchFragment.getResources().getDisplayMetrics().widthPixels;
			// The density is truncated to an int, so a factor of 2.75 is used as 2.
			int density = (int)searchFragment.getResources().getDisplayMetrics().density;
			
			FilterItemAdapter adapter = new FilterItemAdapter(searchFragment.activity, AdvancedSearchFragment.selectedFilterIndex);

			// getRootWindowInsets returns null while the view is detached, and requireNonNull
			// turns that into a NullPointerException.
			WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
			Objects.requireNonNull(insets);

			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			BibleReaderActivity activity = searchFragment.activity;

			DialogPlusBuilder holderBuilder = DialogPlus.newDialog(activity);
			AdvancedSearchFragment searchDialogFragment = searchFragment;

			holderBuilder.setAdapter(adapter);
			holderBuilder.setOnItemClickListener(new SharedListener(searchDialogFragment, 25, adapter));
			// Wide screens get a fixed-width dialog. At density 2 on a 2560-pixel screen, 2560
			// exceeds 1200, so the width is 900; a 1080-pixel phone at density 3 keeps the full
			// 1080.
			int w = width > density * 600 ? density * 450 : width;
			FrameLayout.LayoutParams layoutParams = holderBuilder.getContentParams();
			layoutParams.width = w;
			// The filter list takes half the screen height, for example 1170 of 2340 pixels.
			layoutParams.height = height/ 2;
			holderBuilder.setExpanded(true);
			// The bottom margin equals the system-bar inset, so the dialog is not covered by the
			// navigation bar.
			holderBuilder.setMargin(0, 0, 0, systemBars.bottom);
			holderBuilder.setHeader(R.layout.adv_search_dialog_header);
        	searchFragment.activeLoader = holderBuilder.create();

        	View headerView = searchFragment.activeLoader.getHeaderView();
			TextView headerText_ = headerView.findViewById(R.id.header_view);
			headerText_.setText(R.string.search_filter_title);
	
			View decorView = searchFragment.activeLoader.getHolderView();
			ListView listView = decorView.findViewById(R.id.dialogplus_list);
			// A positive saved index scrolls the list to row selectedFilterIndex-1; 0 or less
			// leaves it at the top.
			if (AdvancedSearchFragment.selectedFilterIndex > 0)
	    	{
	    		listView.setSelection(AdvancedSearchFragment.selectedFilterIndex-1);
	    	}
	
        	searchFragment.activeLoader.show();
        	break;
        	
    	default:
    	 	final int height_ = searchFragment.getResources().getDisplayMetrics().heightPixels;
			final int width_ = searchFragment.getResources().getDisplayMetrics().widthPixels;
			int density_ = (int)searchFragment.getResources().getDisplayMetrics().density;

			WindowInsetsCompat insets_ = ViewCompat.getRootWindowInsets(view);
			Objects.requireNonNull(insets_);

			Insets systemBars_ = insets_.getInsets(WindowInsetsCompat.Type.systemBars());
			BibleReaderActivity activity_ = searchFragment.activity;

			DialogPlusBuilder holderBuilder_ = DialogPlus.newDialog(activity_);
        	holderBuilder_.setContentHolder(new ViewHolder(R.layout.adv_search_help));

        	int w_ = width_ > density_ * 600 ? density_ * 450 : width_;
			holderBuilder_.getContentParams().width = w_;

			// The help panel is at most density*450 pixels tall and at least density*100 shorter
			// than the screen. At density 3 on a 2340-pixel screen that is min(1350, 2040) = 1350.
			int h_ = Math.min(density_ * 450, height_ - density_ * 100);

			holderBuilder_.setExpanded(true, h_);
			holderBuilder_.setMargin(0, 0, 0, systemBars_.bottom);
			holderBuilder_.setHeader(R.layout.adv_search_dialog_header);

        	searchFragment.activeLoader = holderBuilder_.create();
        	View decorView_ = searchFragment.activeLoader.getHolderView();

			View helpText_ = decorView_.findViewById(R.id.adv_search_help);
			// The help string is parsed as HTML with flags 0, so its markup shows as styled text.
			Spanned spanned = Html.fromHtml(searchFragment.activity.getResources().getString(R.string.empty_search_helps), 0);
			((TextView) helpText_).setText(spanned);
	
        	View headerView_ = searchFragment.activeLoader.getHeaderView();
			TextView headerText2_ = headerView_.findViewById(R.id.header_view);
			headerText2_.setText(R.string.search_help_title);
	
        	searchFragment.activeLoader.show();
	    	break;
	}
	}
}
