package app.reader;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.callbacks.SharedListener;
import app.dialog.DialogBuilder;
import app.dialog.LayoutHolder;
import app.graphics.InsetValues;
import app.viewcompat.ViewInsets;
import app.viewcompat.WindowInsetsHolder;

import java.util.Objects;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

/**
 * One listener for three controls: mode 0 clears the search, 1 opens the filter dialog, and any
 * other value opens the help dialog.
 */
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
	    	// The static query is cleared too, so the old search does not outlive the field.
	    	AdvancedSearchFragment.searchQuery = "";
	        searchFragment.blankView.setVisibility(View.VISIBLE);
	    	break;
	    	
    	case 1:
	    	final int height = searchFragment.o().getDisplayMetrics().heightPixels;
			final int width = searchFragment.o().getDisplayMetrics().widthPixels;
			// Density is truncated to an int: 2.75 becomes 2, and the size limits below use that.
			int density = (int)searchFragment.o().getDisplayMetrics().density;
			
			FilterItemAdapter adapter = new FilterItemAdapter(searchFragment.activity, AdvancedSearchFragment.selectedFilterIndex);

			WindowInsetsHolder insets = ViewInsets.getRootInsets(view);
			// Throws if the view has no root insets.
			Objects.requireNonNull(insets);

			InsetValues systemBars = insets.impl.getInsets(519);
			BibleReaderActivity activity = searchFragment.activity;

			DialogBuilder holderBuilder = new DialogBuilder(activity);
			AdvancedSearchFragment searchDialogFragment = searchFragment;

			holderBuilder.adapter = adapter;
			holderBuilder.itemClickListener = new SharedListener(searchDialogFragment, 25, adapter);
			// Screens wider than 600 × density get a dialog 450 × density wide; narrower ones use
			// the full width. Example, density 2: a width of 1440 exceeds 1200, so the dialog is
			// 900.
			int w = width > density * 600 ? density * 450 : width;
			FrameLayout.LayoutParams layoutParams = holderBuilder.contentParams;
			layoutParams.width = w;
			layoutParams.height = height/ 2;
			holderBuilder.expanded = true;
			holderBuilder.setMargins(0, 0, systemBars.bottom);
			holderBuilder.headerLayoutId = R.layout.adv_search_dialog_header;
			holderBuilder.fixedHeader = true;
        	// Each click builds a new dialog and replaces activeLoader.
        	searchFragment.activeLoader = holderBuilder.create();

        	View headerView = searchFragment.activeLoader.holder.getHeaderView();
			TextView headerText_ = headerView.findViewById(R.id.header_view);
			headerText_.setText(R.string.search_filter_title);
	
			View decorView = searchFragment.activeLoader.holder.getContentView();
			ListView listView = decorView.findViewById(R.id.dialogplus_list);
			// selectedFilterIndex counts from 1, with 0 meaning no filter, so the list is scrolled
			// to index - 1 only when it is positive.
			if (AdvancedSearchFragment.selectedFilterIndex > 0)
	    	{
	    		listView.setSelection(AdvancedSearchFragment.selectedFilterIndex-1);
	    	}
	
        	searchFragment.activeLoader.show();
        	break;
        	
    	default:
    	 	final int height_ = searchFragment.o().getDisplayMetrics().heightPixels;
			final int width_ = searchFragment.o().getDisplayMetrics().widthPixels;
			int density_ = (int)searchFragment.o().getDisplayMetrics().density;

			WindowInsetsHolder insets_ = ViewInsets.getRootInsets(view);
			Objects.requireNonNull(insets_);

			InsetValues systemBars_ = insets_.impl.getInsets(519);
			BibleReaderActivity activity_ = searchFragment.activity;

			DialogBuilder holderBuilder_ = new DialogBuilder(activity_);
        	holderBuilder_.contentHolder = new LayoutHolder(R.layout.adv_search_help);

        	int w_ = width_ > density_ * 600 ? density_ * 450 : width_;
			holderBuilder_.contentParams.width = w_;

			// Help height is the smaller of 450 × density and the screen height minus 100 ×
			// density. Example, density 3 and height 1920: min(1350, 1620) = 1350.
			int h_ = Math.min(density_ * 450, height_ - density_ * 100);
			holderBuilder_.fixedHeight = true;
			holderBuilder_.contentHeight = h_;

			holderBuilder_.expanded = true;
			holderBuilder_.setMargins(0, 0, systemBars_.bottom);
			holderBuilder_.headerLayoutId = R.layout.adv_search_dialog_header;
        	holderBuilder_.fixedHeader = true;

        	searchFragment.activeLoader = holderBuilder_.create();
        	View decorView_ = searchFragment.activeLoader.holder.getContentView();

			View helpText_ = decorView_.findViewById(R.id.adv_search_help);
			// The help string holds HTML markup; flag 0 is the legacy parsing mode.
			Spanned spanned = Html.fromHtml(searchFragment.activity.getResources().getString(R.string.empty_search_helps), 0);
			((TextView) helpText_).setText(spanned);
	
        	View headerView_ = searchFragment.activeLoader.holder.getHeaderView();
			TextView headerText2_ = headerView_.findViewById(R.id.header_view);
			headerText2_.setText(R.string.search_help_title);
	
        	searchFragment.activeLoader.show();
	    	break;
	}
	}
}
