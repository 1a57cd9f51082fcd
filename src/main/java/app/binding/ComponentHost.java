/*
 * Serves several unrelated roles, chosen by the constructor that ran and recorded in mode. Modes 0
 * and 1 are view roots for two layouts, and mode 2 is a timed text source built from a text node
 * tree. Mode 3 holds a browser service, mode 4 is a dependency container that answers only for
 * keys a component declared, and mode 5 holds four state trackers. The five Object fields are
 * reused with a different type in each mode. Each method casts them to what its own mode stores,
 * so it works only in the mode whose constructor filled them that way.
 */
package app.binding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.x_2;
import androidx.media3.ui.PlayerControlView;

import captions.TimedTextSource;

import checks.NullChecks;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import components.ComponentSpec;
import components.DependencyContainer;
import components.DependencyKey;
import components.DependencySpec;
import components.PublisherWrapper;

import cues.ScreenCue;
import cues.ScreenCueBuilder;

import events.EventPublisher;

import inject.ValueProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import mediaservice.BrowserService;

import mediautil.ArraySearch;

import rootview.RootViewHolder;

import session.BrowserConnection;
import session.ClientInfo;

import trackers.BroadcastStateTracker;
import trackers.ConnectivityStateTracker;
import trackers.TrackerTags;

import ttml.RegionLayout;
import ttml.RemovableSpan;
import ttml.TextNode;

/**
 * Multi-purpose holder whose behaviour depends on {@code mode}: view roots, a dependency
 * container limited to declared dependencies, and timed text cues.
 */
public class ComponentHost implements RootViewHolder, TimedTextSource, DependencyContainer {
    /**
     * Set to a value from 0 to 5 by each constructor; getRoot switches on it, and the other
     * methods assume the mode that matches their casts.
     */
    public int mode;
    /**
     * Mode 0 and 1: the root layout. Mode 2: the TextNode tree. Mode 3: an empty ArrayList. Mode
     * 4: the required plain keys. Mode 5: the Context passed in.
     */
    public final Object context;
    /**
     * Mode 0: the second sliding panel. Mode 1: the remaining-time text. Mode 2: the event times
     * in ascending order. Mode 4: the optional plain keys. Mode 5: the kind 0 tracker.
     */
    public Object dependencies;
    /**
     * Mode 0: the audio image. Mode 1: the player layout. Mode 2: a read-only view of the
     * stylesheet map. Mode 4: the required set keys. Mode 5: the kind 1 tracker.
     */
    public Object providerSets;
    /**
     * Mode 0: the player control. Mode 1: the switch. Mode 2: the map of region layouts. Mode 3:
     * the browser service. Mode 4: the optional set keys. Mode 5: the connectivity tracker.
     */
    public final Object providers;
    /**
     * Mode 0 and 1: a ListView. Mode 2: the map of image data. Mode 3: the browser service. Mode
     * 4: the wrapped container that every lookup is handed to. Mode 5: the kind 2 tracker.
     */
    public final Object services;
    /** Mode 4: the events that the component may publish. */
    public Set publishedEvents;

    /**
     * Mode 5: builds three BroadcastStateTracker instances with kinds 0, 1 and 2, and one
     * ConnectivityStateTracker. All four share the same callbacks.
     */
    public ComponentHost(Context context, GlobalLayoutCallback callbacks) {
        mode = 5;
        // Before each tracker is made, the application context is fetched and passed to
        // NullChecks.requireValue together with the label of the call that produced it.
        Context applicationInfoLocal1 = context.getApplicationContext();
        NullChecks.requireValue("getApplicationContext(...)", applicationInfoLocal1);
        final BroadcastStateTracker privateDataStorage1 = new BroadcastStateTracker(applicationInfoLocal1, callbacks, 0);

        Context applicationInfoLocal2 = context.getApplicationContext();
        NullChecks.requireValue("getApplicationContext(...)", applicationInfoLocal2);
        final BroadcastStateTracker remoteConfigDefaults2 = new BroadcastStateTracker(applicationInfoLocal2, callbacks, 1);

        Context applicationInfoLocal3 = context.getApplicationContext();
        NullChecks.requireValue("getApplicationContext(...)", applicationInfoLocal3);
        String tag = TrackerTags.tag;
        ConnectivityStateTracker remoteConfigDefaults3 = new ConnectivityStateTracker(applicationInfoLocal3, callbacks);

        Context applicationInfoLocal4 = context.getApplicationContext();
        NullChecks.requireValue("getApplicationContext(...)", applicationInfoLocal4);
        final BroadcastStateTracker remoteConfigDefaults4 = new BroadcastStateTracker(applicationInfoLocal4, callbacks, 2);

        // The trackers are stored in dependencies, providerSets, providers and services, in the
        // order kind 0, kind 1, connectivity, kind 2.
        this.context = context;
        dependencies = privateDataStorage1;
        providerSets = remoteConfigDefaults2;
        providers = remoteConfigDefaults3;
        services = remoteConfigDefaults4;

    }

    /**
     * Mode 2 only: looks timeUs up in the sorted event times with ArraySearch.searchIndex. It
     * reports -1 when the returned index is at or past the end of the array, for example an index
     * of 3 in a 3-element array.
     */
    @Override
    public int findIndexAt(long timeUs){
        long[] timeUsSample = (long[]) dependencies;
        int indexAtUs = ArraySearch.searchIndex(timeUsSample, timeUs, false);
        if(indexAtUs < timeUsSample.length){
            return indexAtUs;
        }
        else return -1;
    }

    /**
     * Mode 4: a class that is not among the required keys is refused with x_2 before the wrapped
     * container is asked. EventPublisher is handed out wrapped in a PublisherWrapper built from
     * publishedEvents. Any other class comes back exactly as the wrapped container returned it.
     */
    @Override
    public Object getService(Class serviceClazz) {
        if (!((Set) context).contains(DependencyKey.of(serviceClazz))) {
            throw new x_2(
                    "Attempting to request an undeclared dependency "
                            + serviceClazz
                            + ".");
        }
        final Object dependencyInterface = ((DependencyContainer) services).getService(serviceClazz);
        if (!serviceClazz.equals(EventPublisher.class)) {
            return dependencyInterface;
        }
        final EventPublisher apiRegistry = (EventPublisher) dependencyInterface;
        return new PublisherWrapper(publishedEvents, apiRegistry);
    }

    /**
     * Mode 4: checks only the keys declared with an injection value other than 0 and 2, then asks
     * the wrapped container. getProviderFor also goes through here.
     */
    @Override
    public ValueProvider getProvider(DependencyKey dependency) {
        if (!((Set) dependencies).contains(dependency)) {
            throw new x_2(
                    "Attempting to request an undeclared dependency Provider<"
                            + dependency
                            + ">."
            );
        }
        return ((DependencyContainer) services).getProvider(dependency);
    }

    /**
     * Mode 2: the event time at index. The index must lie between 0 and getTimestampCount() - 1,
     * or the array access throws.
     */
    @Override
    public long getTimestamp(int index){
        return ((long[]) dependencies)[index];
    }

    /**
     * Mode 4: allowed only for keys declared with injection 0 and type 2. Any other key, including
     * a type-2 key with another injection value, is refused.
     */
    @Override
    public Set getDependencySet(DependencyKey dependency) {
        if (((Set) providerSets).contains(dependency)) {
            return ((DependencyContainer) services).getDependencySet(dependency);
        }
        throw new x_2(
                "Attempting to request an undeclared dependency Set<"
                        + dependency
                        + ">."
        );
    }

    /**
     * Mode 4: runs the same required-key check as getService, but on a DependencyKey directly and
     * without the EventPublisher wrapping.
     */
    @Override
    public Object getDependency(DependencyKey dependency) {
        if (!((Set) context).contains(dependency)) {
            throw new x_2(
                    "Attempting to request an undeclared dependency "
                            + dependency
                            + ".");
        }
        return ((DependencyContainer) services).getDependency(dependency);
    }

    /**
     * Mode 4: accepts only type-2 keys whose injection value is neither 0 nor 2.
     */
    @Override
    public ValueProvider getSetProvider(DependencyKey dependency) {
        if (!((Set) providers).contains(dependency)) {
            throw new x_2(
                    "Attempting to request an undeclared dependency Provider<Set<"
                            + dependency
                            + ">>."
            );
        }
        return ((DependencyContainer) services).getSetProvider(dependency);
    }

    /**
     * Mode 0 returns the sliding panel root. Every other mode casts context to LinearLayout, which
     * matches what mode 1 stores.
     */
    @Override
    public View getRoot() {
        switch(mode){
            case 0: {
                return (SlidingUpPanelLayout) context;
            }
            default: return (LinearLayout) context;
        }
    }

    /**
     * Turns the class into a DependencyKey so that the same declared-key check as getProvider
     * applies.
     */
    @Override
    public ValueProvider getProviderFor(Class apiClazz) {
        return getProvider(DependencyKey.of(apiClazz));
    }

    /**
     * Mode 3: returns the client info of the service's current connection. When currentConnection
     * is null, the call fails with IllegalStateException instead of returning null.
     */
    public ClientInfo getCallbackDelegate(){
        final BrowserConnection mediaBrowser = ((BrowserService) providers).currentConnection;
        if(mediaBrowser == null) throw new IllegalStateException("This should be called inside of onGetRoot, onLoadChildren, onLoadItem, onSearch, or onCustomAction methods");
        return mediaBrowser.clientInfo;
    }

    /**
     * Mode 2: builds the cues shown at timeUs in two passes, image regions first and then text
     * regions. Every image cue therefore comes before every text cue in the returned list.
     */
    @Override
    public List buildCueList(long timeUs){
        final TextNode stylesheetLoader = (TextNode) context;

        Map stylesheetMap = (Map) providerSets;

        final HashMap fontLoader = (HashMap) providers;

        final HashMap samplerLoader = (HashMap) services;

        final ArrayList textCuesLocal = new ArrayList<>();
        // Fills textCuesLocal with pairs. The loop below reads each pair's first element as a
        // region key into providers and its second as an image key into services.
        stylesheetLoader.collectImageRegions(timeUs, stylesheetLoader.regionId, textCuesLocal);

        // The TreeMap keeps the text builders ordered by region key, so text cues come out in key
        // order.
        final TreeMap spanTexts = new TreeMap<>();

        // collectTextBuilders fills spanTexts first; only then does applyRegionStyles receive that
        // map along with the stylesheets and region layouts.
        stylesheetLoader.collectTextBuilders(timeUs, false, stylesheetLoader.regionId, spanTexts);
        stylesheetLoader.applyRegionStyles(timeUs, stylesheetMap, fontLoader, stylesheetLoader.regionId, spanTexts);

        final List cueList = new ArrayList<>();

        for (final Object item : textCuesLocal) {
            final Pair key = (Pair) item;
            // An image key with no entry in services produces no cue rather than an error.
            final String requestedImage = (String) samplerLoader.get(key.second);
            if (requestedImage == null) {
                continue;
            }
            // Retrieve the image byte array and decode the bytes to an Image.
            final byte[] decodedByteArray = Base64.decode(requestedImage, 0);
            final Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0 , decodedByteArray.length);
            // The position and size of the image cue come from the region layout stored under the
            // pair's first element.
            final RegionLayout styleletData = (RegionLayout) fontLoader.get(key.first);
            cueList.add(new ScreenCue(
                    null,
                    null,
                    null,
                    imageBitmap,
                    styleletData.line,
                    0,
                    styleletData.lineAnchor,
                    styleletData.position,
                    0,
                    Integer.MIN_VALUE,
                    -3.4028235E38F,
                    styleletData.width,
                    styleletData.height,
                    false,
                    Color.BLACK,
                    styleletData.verticalType,
                    0f,
                    0)
            );
        }
        for (final Map.Entry key : (Set<Map.Entry>) spanTexts.entrySet()) {
            //Add all Cues from spanTexts.
            final RegionLayout styleletData = (RegionLayout) fontLoader.get(key.getKey());
            ScreenCueBuilder spanTextGroup = (ScreenCueBuilder) key.getValue();
            // A builder with no text fails with NullPointerException rather than producing an
            // empty cue.
            if (spanTextGroup.text == null) {
                throw new NullPointerException();
            }
            final SpannableStringBuilder spannableText =
                    (SpannableStringBuilder) spanTextGroup.text;
            final RemovableSpan[] removeSpansArray =
                    spannableText.getSpans(0, spannableText.length(), RemovableSpan.class);
            // The text covered by each RemovableSpan is cut out before any whitespace cleanup, so
            // the spaces left around it are collapsed afterwards.
            for (final RemovableSpan removeSpan : removeSpansArray) {
                int start = spannableText.getSpanStart(removeSpan);
                int end = spannableText.getSpanEnd(removeSpan);
                spannableText.replace(start, end, "");
            }
            // Remove leading spaces and consecutive spaces.
            for (int i = 0; i < spannableText.length(); i++) {
                if (spannableText.charAt(i) == ' ') {
                    int j = i + 1;
                    while (j < spannableText.length() && spannableText.charAt(j) == ' ') {
                        j++;
                    }
                    // For "a   b", i = 1 finds j = 4, so spacesCount is 2 and delete(1, 3) leaves
                    // "a b". The first space of every run is kept.
                    int spacesCount = j - (i + 1);
                    if (spacesCount > 0) {
                        spannableText.delete(i, i + spacesCount);
                    }
                }
            }
            // Collapsing has left at most one leading space, so a single delete clears it.
            if (spannableText.length() > 0 && spannableText.charAt(0) == ' ') {
                spannableText.delete(0, 1);
            }
            // Remove leading space before new line.
            for (int i = 0;  i < spannableText.length() - 1; i++) {
                // After collapsing, at most one space can follow a newline, so removing one
                // character is enough.
                if (spannableText.charAt(i) == '\n' && spannableText.charAt(i + 1) == ' ') {
                    spannableText.delete(i + 1, i + 2);
                }
            }
            // Remove trailing spaces and trailing space before new line.
            if (spannableText.length() > 0
                    && spannableText.charAt(spannableText.length() - 1) == ' ') {
                spannableText.delete(spannableText.length() - 1, spannableText.length());
            }
            // Trace: " hi  \n  there " has become "hi \nthere" after the steps above. This loop
            // then removes the space before the newline, giving "hi\nthere".
            for (int i = 0; i < spannableText.length() - 1; i++) {
                if (spannableText.charAt(i) == ' ' && spannableText.charAt(i + 1) == '\n') {
                    spannableText.delete(i, i + 1);
                }
            }
            // Only one trailing newline is dropped; a second newline before it stays.
            if (spannableText.length() > 0
                    && spannableText.charAt(spannableText.length() - 1) == '\n') {
                spannableText.delete(spannableText.length() - 1, spannableText.length());
            }

            // The line, position, size and text size settings are copied from the region layout
            // under this entry's key before the cue is built.
            spanTextGroup.line = styleletData.line;
            spanTextGroup.lineType = styleletData.lineType;
            spanTextGroup.lineAnchor = styleletData.lineAnchor;
            spanTextGroup.position = styleletData.position;
            spanTextGroup.size = styleletData.width;
            spanTextGroup.textSize = styleletData.textSize;
            spanTextGroup.textSizeType = styleletData.textSizeType;
            spanTextGroup.verticalType = styleletData.verticalType;
            cueList.add(spanTextGroup.build());
        }
        return cueList;
    }

    /**
     * Mode 2: the number of distinct event times, which is 0 when the tree yields none.
     */
    @Override
    public int getTimestampCount(){
        return ((long[]) dependencies).length;
    }

    /**
     * Mode 4: sorts each dependency declared in options into one of five key sets by its injection
     * value and type. It then keeps read-only views of those sets along with the container that
     * lookups go to.
     */
    public ComponentHost(ComponentSpec options, DependencyContainer locatorProvider) {
        mode = 4;
        final Set<DependencyKey> dependencies = new HashSet<>();
        final Set<DependencyKey> unrequiredDependencies = new HashSet<>();
        final Set<DependencyKey> ignoredDependencies = new HashSet<>();
        final Set<DependencyKey> directPublishers = new HashSet<>();
        final Set<DependencyKey> unrequiredPublishers = new HashSet<>();

        final Set requirements = options.dependencies;
        final Set pubSubImpls = options.publishedEvents;

        for (final DependencySpec requirement : (Set<DependencySpec>) requirements) {
            // Injection 0 counts as required. Injection 2 is set aside and never reaches any
            // lookup set. Any other injection value is treated as optional. Type 2 sends the key
            // to the set-lookup collections instead of the plain ones; for example, injection 1
            // with type 2 lands in unrequiredPublishers, which getSetProvider later checks.
            final boolean required = requirement.injection == 0;
            final DependencyKey interfaceClass = requirement.key;
            final boolean resource = requirement.type == 2;
            if (required) {
                if (resource) {
                    directPublishers.add(interfaceClass);
                } else {
                    dependencies.add(interfaceClass);
                }
            }
            else {
                if (requirement.injection == 2) {
                    ignoredDependencies.add(interfaceClass);
                    continue;
                }
                if (resource) {
                    unrequiredPublishers.add(interfaceClass);
                } else {
                    unrequiredDependencies.add(interfaceClass);
                }
            }
        }
        // A component that publishes any event gets EventPublisher added to its required keys, so
        // getService lets it be requested and wraps it.
        final boolean hasPubSubImpls = !pubSubImpls.isEmpty();
        if (hasPubSubImpls) {
            dependencies.add(DependencyKey.of(EventPublisher.class));
        }
        // Required plain keys go to context, optional plain keys to dependencies, required set
        // keys to providerSets and optional set keys to providers; the getters check these same
        // fields.
        this.context = Collections.unmodifiableSet(dependencies);
        this.dependencies = Collections.unmodifiableSet(unrequiredDependencies);
        Collections.unmodifiableSet(ignoredDependencies);
        this.providerSets = Collections.unmodifiableSet(directPublishers);
        this.providers = Collections.unmodifiableSet(unrequiredPublishers);
        this.services = locatorProvider;
        this.publishedEvents = pubSubImpls;
    }

    /**
     * Mode 2: keeps the text node tree and the lookup maps, and precomputes the sorted event times
     * that findIndexAt, getTimestamp and getTimestampCount read.
     */
    public ComponentHost(
            TextNode stylesheetLoader,
            HashMap stylesheetMap,
            HashMap fontLoader,
            HashMap samplerMap) {
        mode = 2;
        this.context = stylesheetLoader;
        this.providers = fontLoader;
        this.services = samplerMap;

        this.providerSets = Collections.unmodifiableMap(stylesheetMap);

        // A TreeSet drops repeated times and iterates in ascending order, so startTimesArray is
        // sorted without a separate sort; for example, times 5, 2, 5 become [2, 5].
        TreeSet<Long> startTimes = new TreeSet<>();
        stylesheetLoader.collectEventTimes(startTimes, false);
        long[] startTimesArray = new long[startTimes.size()];
        int i = 0;
        for (long timestampUs : startTimes) {
            startTimesArray[i++] = timestampUs;
        }
        this.dependencies = startTimesArray;
    }

    /**
     * Mode 1: stores the views of a player screen, and getRoot returns buttonsPane.
     */
    public ComponentHost(
            LinearLayout buttonsPane, TextView remainigTime, ListView threadList, LinearLayout playerLayout, SwitchMaterial runOrPause){
        mode = 1;
        this.context = buttonsPane;
        this.dependencies = remainigTime;
        this.services = threadList;
        this.providerSets = playerLayout;
        this.providers = runOrPause;
    }

    /**
     * Mode 0: getRoot returns parentLayout, and the second sliding panel is kept in dependencies.
     */
    public ComponentHost(
            SlidingUpPanelLayout parentLayout,
            ImageView audioBible,
            PlayerControlView bibleAudioPlayer,
            ListView upDownList,
            SlidingUpPanelLayout slidingUpPanelLayout) {
        mode = 0;
        this.context = parentLayout;
        this.providerSets = audioBible;
        this.providers = bibleAudioPlayer;
        this.services = upDownList;
        this.dependencies = slidingUpPanelLayout;
    }

    /**
     * Constructs a new component host around a browser service.
     *
     * @param service the browser service.
     */
    public ComponentHost(final BrowserService service) {
        mode=3;
        services = service;
        mode=3;
        // providers and services both point at the service; getCallbackDelegate reads it through
        // providers.
        providers = service;

        context = new ArrayList<>();
    }

}
