package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import media.PlaybackState;

import mediautil.BindTask;
import mediautil.HandlerFactory;
import mediautil.HeaderTask;
import mediautil.ListenerBridge;
import mediautil.MessageCallback;
import mediautil.ScrollTask;
import mediautil.WebTask;

import player.PlayerCore;
import player.PlayerOptions;

import rootview.RootViewHolder;

import session.LoaderManagerProvider;

/**
 * This class has two shapes. The view constructor stores layout views, and the player constructor
 * stores player objects and tasks. getRoot casts panelLayout to SlidingUpPanelLayout, so it works
 * only for the view shape.
 */
public final class BiblePanelController implements RootViewHolder {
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
            SlidingUpPanelLayout panelLayout, ImageView presenter, ImageView adapter, LoaderManagerProvider binder, ImageView listener,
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

    /**
     * The ids are passed crosswise: webId goes to ScrollTask, binderId to HeaderTask, controllerId
     * to BindTask and scrollId to WebTask.
     */
    public BiblePanelController(
            PlayerCore panelLayout,
            PlayerOptions presenter,
            HandlerFactory adapter,
            int webId,
            int binderId,
            int controllerId,
            int scrollId) {
        this.panelLayout = panelLayout;
        this.presenter = presenter;
        this.adapter = adapter;
        listener = new PlaybackState();
        // Messages sent through this handler run on the player's looper.
        controller = adapter.createHandler(panelLayout.looper, new MessageCallback(1, this));
        scrollHelper = new ScrollTask(this, webId);
        headerView = new HeaderTask(this, binderId);
        binder = new BindTask(this, controllerId);
        webView = new WebTask(this, scrollId);
        slidingPanel = new ListenerBridge(this);
        // The bridge is added to the player's listener set last, after every field has been
        // assigned.
        panelLayout.listenerSet.add(slidingPanel);
    }
}
