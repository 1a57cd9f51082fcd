/*
 * Binds a LinearLayout row that holds one required TextView, as either a group row or a section
 * row. bindGroup and bindSection each look the text view up by a different id and tag the result
 * with kind 0 or 1. inflate builds a comm_section_entry layout and binds it as a section. A
 * missing text view ends in a NullPointerException that names the absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.c4_2;

import org.zendalin.blb.R;

import rootview.RootViewHolder;

public final class CommSectionBinding implements RootViewHolder {
  /**
   * 0 when built by bindGroup, 1 when built by bindSection; getRoot returns the same layout for
   * either value.
   */
  public final int kind;
  public final LinearLayout rootLayout;

  public final TextView textView;

  public CommSectionBinding(LinearLayout rootLayout, TextView textView, int kind) {
    this.kind = kind;
    this.rootLayout = rootLayout;
    this.textView = textView;
  }

  @Override
  public final View getRoot() {
    switch(kind) {
      case 0: return rootLayout;
      default: return rootLayout;
    }
  }

  public static CommSectionBinding bindGroup(View rootLayout) {
    int id;
    // Breaking out of this labeled block skips the return and falls through to the error path,
    // with id still holding the id whose lookup came back null.
    missingId: {
      id = R.id.group_text;
      TextView textView = (TextView) c4_2.w(rootLayout, id);
      if (textView == null) {
        break missingId;
      }

      return new CommSectionBinding((LinearLayout) rootLayout, textView, 0);
    }
    // getResourceName turns the numeric id into its resource name, so the message shows a readable
    // name rather than a number.
    String missingId = rootLayout.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static CommSectionBinding bindSection(View rootLayout) {
    int id;
    missingId: {
      id = R.id.section_text;
      TextView textView = (TextView) c4_2.w(rootLayout, id);
      if (textView == null) {
        break missingId;
      }

      return new CommSectionBinding((LinearLayout) rootLayout, textView, 1);
    }
    String missingId = rootLayout.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static CommSectionBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    return bindSection(inflater.inflate(R.layout.comm_section_entry, parent, false));
  }
}
