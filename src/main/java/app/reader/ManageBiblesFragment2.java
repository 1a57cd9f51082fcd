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
import util.BundleBuilder;

/**
 * Manages the installed Bibles as a tabbed pager; the starting tab comes from the "TABNUM"
 * argument.
 */
public class ManageBiblesFragment2 extends androidx.fragment.app.b0_2 {
  public BibleReaderActivity activity;
  public int tabNum = 0;

  @Override
  public void A(Bundle savedInstanceState) {
    super.A(savedInstanceState);
    activity = (BibleReaderActivity) j();

    Bundle args = z;
    if (args != null) {
      // A missing bundle or key leaves the first tab, 0.
      tabNum = args.getInt("TABNUM", 0);
    }
  }

  @Override
  public View B(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.quicknav_pager, null);
    ViewPager pager = view.findViewById(R.id.quicknav_pager);

    ((ImageView) activity.setToolbar(R.drawable.ic_bibles_300, R.drawable.ic_home, R.string.my_bibles)
        .navigationIcon).setTag("HOME");

    pager.setAdapter(new SwitcherPagerAdapter(k()));
    pager.setCurrentItem(tabNum);

    PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
    tabs.setShouldExpand(true);
    // The tab strip builds its tabs from the pager's adapter, so it is attached only after the
    // adapter is set.
    tabs.setViewPager(pager);

    return view;
  }

  @Override
  public void H() {
    Y = true;
    activity.refreshToolbar();

    FirebaseAnalytics mFirebaseAnalytics = activity.getAnalytics();
    Bundle bundle = BundleBuilder.create("screen_name",
      "MANAGE_BIBLES", "screen_class", "MANAGE_BIBLES");
    // Both events carry the same bundle: a generic screen-view event and one named after this
    // screen.
    mFirebaseAnalytics.logEvent("SCREEN_VIEW", bundle);
    mFirebaseAnalytics.logEvent("MANAGE_BIBLES", bundle);
  }

  @Override
  public void L(Bundle savedInstanceState) {
    new BibleVersionLoader(activity, 1).load();
  }
}
