/*
 * Holds the views of a web-reading screen whose root is a sliding panel, or, for kind 0, of a
 * constraint-layout screen with texts, a round image, a list and a scroll view. inflate creates
 * the web view layout and returns a kind 1 binding once it has confirmed that every required child
 * exists. A missing child raises NullPointerException with its resource name. getRoot casts
 * rootView to the root type that kind implies.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerControlView;

import com.google.android.gms.internal.measurement.c4_2;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.zendalin.blb.R;

import rootview.RootViewHolder;

/**
 * Binding for dbrp_web_view, also used as a general holder in the other modes selected by
 * {@code kind}.
 */
public final class DbrpWebViewBinding implements RootViewHolder {

	/**
	 * 0 and 1 come from the view constructors. The int constructor
	 * stores any value it is given.
	 */
	public final int kind;
  /**
   * Kind 0 holds a ConstraintLayout and kind 1 a SlidingUpPanelLayout; getRoot casts according to
   * kind.
   */
  public Object rootView;

  /**
   * viewB to viewG are untyped. Kind 1 fills them with the audio icon, the player control, two
   * image buttons, the sliding panel again and the web view. Kind 0 fills them with two text
   * views, a circle image, a list, a linear layout and a scroll view.
   */
  public Object viewB;

  public Object viewC;

  public Object viewD;

  public Object viewE;

  public Object viewF;

  public Object viewG;

  /**
   * Kind 4 leaves every field null.
   */
  public DbrpWebViewBinding(int kind) {
    this.kind = kind;
    switch (kind) {
      case 4:
        return;
    }
  }

  /**
   * Inflates dbrp_web_view without attaching it to parent. It then checks the required child ids
   * in this order: actionbar_bottom, audioBible, bibleAudioPlayer, histTopButton, scrollBible,
   * web_view. The first missing id ends the lookup.
   */
  public static DbrpWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    View root = inflater.inflate(R.layout.dbrp_web_view, parent, false);
    int id;
    missingId: {
      id = R.id.actionbar_bottom;
      RelativeLayout actionbarBottom = (RelativeLayout) c4_2.w(root, id);
      if (actionbarBottom == null) {
        break missingId;
      }

      id = R.id.audioBible;
      ImageView audioBible = (ImageView) c4_2.w(root, id);
      if (audioBible == null) {
        break missingId;
      }

      id = R.id.bibleAudioPlayer;
      PlayerControlView bibleAudioPlayer = (PlayerControlView) c4_2.w(root, id);
      if (bibleAudioPlayer == null) {
        break missingId;
      }

      id = R.id.histTopButton;
      ImageView histTopButton = (ImageView) c4_2.w(root, id);
      if (histTopButton == null) {
        break missingId;
      }

      id = R.id.scrollBible;
      ImageView scrollBible = (ImageView) c4_2.w(root, id);
      if (scrollBible == null) {
        break missingId;
      }

      // The inflated root is itself the sliding panel, and it is passed both as rootView and as
      // viewF.
      SlidingUpPanelLayout slidingWebviewLayout = (SlidingUpPanelLayout) root;

      id = R.id.web_view;
      WebView webView = (WebView) c4_2.w(root, id);
      if (webView == null) {
        break missingId;
      }

      return new DbrpWebViewBinding(
          slidingWebviewLayout,
          audioBible,
          bibleAudioPlayer,
          histTopButton,
          scrollBible,
          slidingWebviewLayout,
          webView);
    }
    // id still holds the id whose lookup failed, so the message names that view.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public View getRoot() {
    // A kind 4 binding has a null rootView. Casting null succeeds in Java, so getRoot then returns
    // null.
    switch (kind) {
      case 0:
        return (ConstraintLayout) rootView;
      default:
        return (SlidingUpPanelLayout) rootView;
    }
  }

  public DbrpWebViewBinding(SlidingUpPanelLayout rootView, ImageView viewB, PlayerControlView viewC, ImageView viewD, ImageView viewE, SlidingUpPanelLayout viewF, WebView viewG) {
     kind = 1;
     this.rootView = rootView;
     this.viewB = viewB;
     this.viewC = viewC;
     this.viewD = viewD;
     this.viewE = viewE;
     this.viewF = viewF;
     this.viewG = viewG;
  }

  /**
   * The parameters arrive in the order B, D, C, but each one is stored in the field of the same
   * name.
   */
  public DbrpWebViewBinding(ConstraintLayout rootView, TextView viewB, CircleImageView viewD, TextView viewC, ListView viewE, LinearLayout viewF, NestedScrollView viewG) {
     kind = 0;
     this.rootView = rootView;
     this.viewB = viewB;
     this.viewD = viewD;
     this.viewC = viewC;
     this.viewE = viewE;
     this.viewF = viewF;
     this.viewG = viewG;
  }
}
