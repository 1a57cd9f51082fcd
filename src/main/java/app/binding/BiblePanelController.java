/*
 * Holds the views of a sliding-panel screen: a panel layout, several image views, a child binding,
 * a second sliding panel and a web view. All ten references are kept as Object in public final
 * fields. Any reader must cast a field back to the type its constructor parameter had. The root
 * reported to RootViewHolder callers is the panel layout.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import rootview.RootViewHolder;

import app.views.ChildViewBinding;

/**
 * The view constructor stores layout views. getRoot casts panelLayout to SlidingUpPanelLayout.
 */
public final class BiblePanelController implements RootViewHolder {
    /**
     * Declared as Object, but it holds a SlidingUpPanelLayout, since the only constructor takes
     * that type; getRoot depends on this when it casts.
     */
    public final Object panelLayout;

    public final Object presenter;
    public final Object adapter;
    public final Object binder;
    public final Object listener;
    public final Object controller;
    public final Object scrollHelper;
    public final Object headerView;
    public final Object slidingPanel;
    public final Object webView;

    public BiblePanelController(
            SlidingUpPanelLayout panelLayout, ImageView presenter, ImageView adapter, ChildViewBinding binder, ImageView listener,
            ImageView controller, ImageView scrollHelper, ImageView headerView, SlidingUpPanelLayout slidingPanel, WebView webView) {
        this.panelLayout = panelLayout;
        this.presenter = presenter;
        this.adapter = adapter;
        this.binder = binder;
        this.listener = listener;
        this.controller = controller;
        this.scrollHelper = scrollHelper;
        this.headerView = headerView;
        this.slidingPanel = slidingPanel;
        this.webView = webView;
    }

    @Override
    public View getRoot() {
        return (SlidingUpPanelLayout) panelLayout;
    }
}
