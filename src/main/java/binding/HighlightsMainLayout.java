package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import rootview.RootViewHolder;

/**
 * Binding of a highlight colour's verse list (my_highlights_main): the root, the empty-list text,
 * the list, the header and the fill-in switch.
 */
public final class HighlightsMainLayout implements RootViewHolder {
    public final Object context;
    public Object dependencies;
    public Object providerSets;
    public final Object providers;
    public final Object services;
    public HighlightsMainLayout(
            LinearLayout buttonsPane, TextView remainigTime, ListView threadList, LinearLayout playerLayout, SwitchMaterial runOrPause){
        // context holds buttonsPane, which getRoot returns.
        this.context = buttonsPane;
        this.dependencies = remainigTime;
        this.services = threadList;
        this.providerSets = playerLayout;
        this.providers = runOrPause;
    }
    @Override
    public View getRoot() {
        return (LinearLayout) context;
    }
}
