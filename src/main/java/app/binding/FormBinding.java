/*
 * Holds the root of a constraint-layout form in one of three shapes, told apart by the constructor
 * used. Kind 0 has one text input, kind 1 has two and kind 2 has four, each with a button and
 * labels. getRoot returns rootLayout whatever the kind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import rootview.RootViewHolder;

public final class FormBinding implements RootViewHolder {
  /**
   * Set to 0, 1 or 2 by the constructor used; nothing in this class behaves differently for any of
   * them.
   */
  public final int kind;
  public final ConstraintLayout rootLayout;

  public FormBinding(ConstraintLayout rootLayout, 
          Button viewA,
          TextView viewB,
          TextInputEditText viewC,
          TextView viewD) {

    this.kind = 0;
    this.rootLayout = rootLayout;
  }

  @Override
  public final View getRoot() {
    switch(kind) {
      case 0: return rootLayout;
      case 1: return rootLayout;
      default: return rootLayout;
    }
  }

  public FormBinding(ConstraintLayout rootLayout, 
          Button viewA,
          TextView viewB,
          TextInputEditText viewC,
          TextInputEditText viewD,
          TextView viewE,
          TextView viewF) {

    this.kind = 1;
    this.rootLayout = rootLayout;
  }

  public FormBinding(ConstraintLayout rootLayout, 
          Button viewA,
          TextView viewB,
          TextInputEditText viewC,
          TextInputEditText viewD,
          TextInputEditText viewE,
          TextInputEditText viewF,
          TextView viewG) {

    this.kind = 2;
    this.rootLayout = rootLayout;
  }
}
