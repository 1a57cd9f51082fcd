/*
 * Holds the views of a settings screen built on a constraint layout. These are an inner content
 * layout, three spinners, two switches, three labels and three icons, each kept in a public final
 * field set once by the constructor. The caller looks the views up and passes them in. getRoot
 * returns the outer layout.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import rootview.RootViewHolder;

/** View binding with spinners, switches, labels and icons. */
public final class SettingsBinding implements RootViewHolder {
  /**
   * The layout handed to RootViewHolder callers; contentLayout is a second, separate
   * ConstraintLayout.
   */
  public final ConstraintLayout rootLayout;

  public final ConstraintLayout contentLayout;
  public final Spinner spinnerA;
  public final Spinner spinnerB;
  public final Spinner spinnerC;
  public final SwitchCompat switchA;
  public final TextView labelA;
  public final ImageView iconA;
  public final TextView labelB;
  public final ImageView iconB;
  public final SwitchCompat switchB;
  public final ImageView iconC;
  public final TextView labelC;

  public SettingsBinding(
      ConstraintLayout rootLayout,
      ConstraintLayout contentLayout,
      Spinner spinnerA,
      Spinner spinnerB,
      Spinner spinnerC,
      SwitchCompat switchA,
      TextView labelA,
      ImageView iconA,
      ImageView iconB,
      TextView labelB,
      ImageView iconC,
      SwitchCompat switchB,
      ImageView iconD,
      TextView labelC) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.spinnerA = spinnerA;
    this.spinnerB = spinnerB;
    this.spinnerC = spinnerC;
    this.switchA = switchA;
    this.labelA = labelA;
    this.iconA = iconB;
    this.labelB = labelB;
    this.iconB = iconC;
    this.switchB = switchB;
    this.iconC = iconD;
    this.labelC = labelC;
  }

  @Override
  public final View getRoot() {
    return rootLayout;
  }
}
