/*
 * Hosts a ViewPager of child fragments supplied by SwitcherPagerAdapter, with a tab strip, opening
 * at the tab given by the "TABNUM" argument or 0. The action bar's navigation icon is tagged
 * "HOME". onResume refreshes the activity's UI and logs two analytics events, and
 * onActivityCreated starts a BibleVersionLoader of kind 1.
 */
package app.reader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;
import app.util.BundleFactory;

public class ManageBiblesFragment2 extends androidx.fragment.app.Fragment {
  public BibleReaderActivity activity;
  public int tabNum = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (BibleReaderActivity) getActivity();

    Bundle args = getArguments();
    if (args != null) {
      tabNum = args.getInt("TABNUM", 0);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with a null parent means layout params declared on the layout's root are not
    // applied.
    View view = inflater.inflate(R.layout.quicknav_pager, null);
    ViewPager pager = view.findViewById(R.id.quicknav_pager);

    ((ImageView) activity.createActionBar(R.drawable.ic_bibles_300, R.drawable.ic_home, R.string.my_bibles)
        .navigationIcon).setTag("HOME");

    // The child fragment manager makes the page fragments belong to this fragment rather than to
    // the activity.
    pager.setAdapter(new SwitcherPagerAdapter(getChildFragmentManager()));
    pager.setCurrentItem(tabNum);

    PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
    // Expanded tabs share the strip's width evenly.
    tabs.setShouldExpand(true);
    tabs.setViewPager(pager);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    activity.refreshUi();

    FirebaseAnalytics mFirebaseAnalytics = activity.getAnalytics();
    Bundle bundle = BundleFactory.of("screen_name",
      "MANAGE_BIBLES", "screen_class", "MANAGE_BIBLES");
    mFirebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
    mFirebaseAnalytics.logEvent("MANAGE_BIBLES", bundle);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    new BibleVersionLoader(activity, 1).n0();
  }
}
