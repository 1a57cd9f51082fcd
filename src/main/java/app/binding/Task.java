/*
 * Groups six untyped fields whose meaning depends on which constructor built the object. The uses
 * are a view binding over a RelativeLayout, drawable-id groups for tint lookup, session defaults,
 * reader buffers, or media period bookkeeping. Static helpers sit beside them: tint color lists, a
 * rating-star drawable, and matching the player's position to a stored period entry. Instance
 * methods cast the fields to the type their constructor stored, so getTintList only works on an
 * object from the int constructor with a value other than 3. updateEntries expects contentMore to
 * hold a PrefacePopup and scriptRef, scriptRefOnly and scriptText to hold Paths2 entries; it
 * rebuilds linearLayout as an entry-to-timeline map that addEntry reads as a fallback on the next
 * rebuild.
 */
package app.binding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.gms.internal.measurement.i4_2;

import player.TimelinePeriod;
import player.PlayerTimeline;
import player.PlaybackMetadata;
import player.RemindClickListener;

import collect.SimpleList;
import collect.SimpleMap;
import collect.ItemCursor;
import collect.PrefacePopup;

import java.io.Reader;
import java.nio.CharBuffer;
import java.util.ArrayDeque;
import java.util.Objects;

import util.TimeUnits;

import search.HistoryAdapter;
import search.DrawableCache;
import search.TintFilters;

import session.SessionInfo;
import session.SessionCommands;
import session.FavoritesFragmentState;
import session.FavoritesHost;

import org.zendalin.blb.R;

import source.Paths2;

public final class Task implements views.HasRootView {
    /**
     * Every field is typed Object because the constructors store unrelated values in it, and each
     * reader casts to the type its constructor stored.
     */
    public final Object root;
    public Object contentMore;
    public Object linearLayout;
    public Object scriptRef;
    public Object scriptRefOnly;
    public Object scriptText;

    /**
     * View-binding constructor: root is the RelativeLayout and the other five are the children
     * found by bind, in the order bind passes them.
     */
    public Task(Object contextualFlags, Object bottomAnchorFlag, Object actionBarFlagsGroup, Object topAnchorFlag, Object topAnchorFlagsGroup, Object contextualFlagsPopup) {
        this.root = contextualFlags;
        this.contentMore = bottomAnchorFlag;
        this.linearLayout = actionBarFlagsGroup;
        this.scriptRef = topAnchorFlag;
        this.scriptRefOnly = topAnchorFlagsGroup;
        this.scriptText = contextualFlagsPopup;
    }

    /**
     * A linear scan that returns true at the first equal element and false for an empty array, so
     * duplicates in ids change nothing.
     */
    public static boolean contains2(int[] ids, int i) {
        for (int i3 : ids) {
            if (i3 == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Probes the five required children in a fixed order and stops at the first null result. i
     * always holds the id being probed, so the exception below names exactly the id that was
     * missing. The passed view is cast to RelativeLayout, so a root of another type throws
     * ClassCastException.
     */
    public static Task bind(View view) {
        int i = R.id.content_more;
        ImageView imageView = (ImageView) c4_2.w(view, i);
        if (imageView != null) {
            i = R.id.linearlayout1;
            LinearLayout linearLayout = (LinearLayout) c4_2.w(view, i);
            if (linearLayout != null) {
                i = R.id.script_ref;
                TextView textView = (TextView) c4_2.w(view, i);
                if (textView != null) {
                    i = R.id.script_ref_only;
                    TextView textView2 = (TextView) c4_2.w(view, i);
                    if (textView2 != null) {
                        i = R.id.script_text;
                        TextView textView3 = (TextView) c4_2.w(view, i);
                        if (textView3 != null) {
                            return new Task((RelativeLayout) view, imageView, linearLayout, textView, textView2, textView3);
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; getResourceName turns the id left in i into a readable
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Builds a four-state list for button backgrounds. Disabled uses the disabled form of
     * colorButtonNormal, and pressed and focused both use colorControlHighlight composited over i.
     * Every other state uses i unchanged.
     */
    public static ColorStateList createColorStateList(Context context, int i) {
        int[][] states = new int[4][];
        int[] colors = new int[4];
        int highlightColor = HistoryAdapter.getThemeAttrColor(context, R.attr.colorControlHighlight);
        colors[0] = HistoryAdapter.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal);
        states[0] = HistoryAdapter.DISABLED_STATE_SET;
        states[1] = HistoryAdapter.PRESSED_STATE_SET;
        int pressedColor = graphics.ColorBlend.compositeColors(highlightColor, i);
        states[2] = HistoryAdapter.FOCUSED_STATE_SET;
        int focusedColor = graphics.ColorBlend.compositeColors(highlightColor, i);
        // EMPTY_STATE_SET matches any state and ColorStateList takes the first matching entry, so
        // this must stay last or it would hide the pressed and focused colors.
        states[3] = HistoryAdapter.EMPTY_STATE_SET;
        colors[1] = pressedColor;
        colors[2] = focusedColor;
        colors[3] = i;
        return new ColorStateList(states, colors);
    }

    /**
     * Finds the stored entry describing what the player is on now: the current period uid plus
     * either the playing ad's group and index, or, during content, the next ad group after the
     * content position. Entries in prefacePopup are tried in list order and the first match wins,
     * and null is returned when none match.
     */
    public static Paths2 findCurrentItem(RemindClickListener remindClickListener, PrefacePopup prefacePopup, Paths2 paths2, TimelinePeriod period) {
        PlayerTimeline timeline = remindClickListener.getCurrentTimeline();
        int periodIndex = remindClickListener.getCurrentPeriodIndex();
        // An empty timeline has no periods, so the uid is null; isMatchingPeriod then compares
        // each entry's uid against null with equals.
        Object periodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(periodIndex);
        // Java evaluates the getPeriod receiver before the argument, so period is passed to
        // getPeriod before its positionInWindowUs is read. The content position is converted from
        // milliseconds to microseconds before that offset is subtracted. Example: 5000 ms with an
        // offset of 1,000,000 us gives 4,000,000 us. The value is -1 while an ad plays or the
        // timeline is empty.
        int adGroupIndex = (remindClickListener.isPlayingAd() || timeline.isEmpty()) ? -1 : timeline.getPeriod(periodIndex, period, false).getAdGroupIndexAfterPositionUs(TimeUnits.msToUs(remindClickListener.getContentPosition()) - period.positionInWindowUs);
        for (int i = 0; i < prefacePopup.size(); i++) {
            Paths2 paths22 = (Paths2) prefacePopup.get(i);
            if (isMatchingPeriod(paths22, periodUid, remindClickListener.isPlayingAd(), remindClickListener.getCurrentAdGroupIndex(), remindClickListener.getCurrentAdIndexInAdGroup(), adGroupIndex)) {
                return paths22;
            }
        }
        // paths2 is a fallback only when the list is empty; a non-empty list with no match yields
        // null even if paths2 would match.
        if (prefacePopup.isEmpty() && paths2 != null && isMatchingPeriod(paths2, periodUid, remindClickListener.isPlayingAd(), remindClickListener.getCurrentAdGroupIndex(), remindClickListener.getCurrentAdIndexInAdGroup(), adGroupIndex)) {
            return paths2;
        }
        return null;
    }

    /**
     * Builds a three-layer rating-bar drawable from the full and half star icons, both sized by
     * dimension resource i. The background layer is a full star, secondaryProgress is the half
     * star, and progress is a horizontally repeating full star.
     */
    public static LayerDrawable createRatingStarDrawable(DrawableCache drawableCache, Context context, int i) {
        BitmapDrawable bitmapDrawable;
        BitmapDrawable bitmapDrawable2;
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(i);
        Drawable star = drawableCache.getDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStar = drawableCache.getDrawable(context, R.drawable.abc_star_half_black_48dp);
        // A star that is not a BitmapDrawable, or not already the target size, is drawn into a new
        // square ARGB_8888 bitmap of that size. Example: with a 48-pixel dimension and a 96-pixel
        // star, setBounds scales the star onto a 48 by 48 bitmap.
        if (!(star instanceof BitmapDrawable) || star.getIntrinsicWidth() != dimensionPixelSize || star.getIntrinsicHeight() != dimensionPixelSize) {
            Bitmap createBitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            star.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            star.draw(canvas);
            // Two separate BitmapDrawable objects wrap the same bitmap, so the repeat tile mode
            // set below affects only the progress layer.
            bitmapDrawable = new BitmapDrawable(createBitmap);
            bitmapDrawable2 = new BitmapDrawable(createBitmap);
        } else {
            BitmapDrawable bitmapDrawable3 = (BitmapDrawable) star;
            bitmapDrawable = bitmapDrawable3;
            // The background reuses the cached drawable while progress gets a fresh wrapper, so
            // setting its tile mode leaves the cached drawable unchanged.
            bitmapDrawable2 = new BitmapDrawable(bitmapDrawable3.getBitmap());
        }
        // Repeating in X tiles the star across the width, so a bar wider than one star shows a row
        // of stars.
        bitmapDrawable2.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable bitmapDrawable4;
        if (!(halfStar instanceof BitmapDrawable) || halfStar.getIntrinsicWidth() != dimensionPixelSize || halfStar.getIntrinsicHeight() != dimensionPixelSize) {
            Bitmap createBitmap2 = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(createBitmap2);
            halfStar.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            halfStar.draw(canvas2);
            bitmapDrawable4 = new BitmapDrawable(createBitmap2);
        } else {
            bitmapDrawable4 = (BitmapDrawable) halfStar;
        }
        // The ids set below tell a progress-based widget which layer is the track, the secondary
        // progress and the primary progress.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable, bitmapDrawable4, bitmapDrawable2});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * An entry matches only when its uid equals uid and one of two cases holds. Either an ad is
     * playing and the entry has the same ad group and ad index, or content is playing, the entry's
     * group is -1 and its next ad group equals nextAdGroupIndex. Example: during content with next
     * group 2, an entry with group -1 and next group 2 matches, but one with group 0 does not.
     */
    public static boolean isMatchingPeriod(Paths2 paths2, Object uid, boolean playingAd, int adGroupIndex, int adIndexInAdGroup, int nextAdGroupIndex) {
        Object periodUid = paths2.periodUid;
        int groupIndex = paths2.adGroupIndex;
        if (!periodUid.equals(uid)) {
            return false;
        }
        if (playingAd && groupIndex == adGroupIndex && paths2.adIndexInAdGroup == adIndexInAdGroup) {
            return true;
        }
        return !playingAd && groupIndex == -1 && paths2.nextAdGroupIndex == nextAdGroupIndex;
    }

    /**
     * A null mode falls back to TintFilters.DEFAULT_MODE. mutate comes first so the filter applies
     * to this drawable and not to state shared with other drawables loaded from the same resource.
     */
    public static void applyTint(Drawable drawable, int i, PorterDuff.Mode mode) {
        if (mode == null) {
            mode = TintFilters.DEFAULT_MODE;
        }
        drawable.mutate().setColorFilter(TintFilters.createFilter(i, mode));
    }

    /**
     * Pairs paths2 with the timeline it belongs to. That is the new timeline when it still
     * contains the entry's period, otherwise the timeline stored for the entry in the previous
     * map. A null entry, or one found in neither place, is skipped.
     */
    public void addEntry(maps.MapBuilder builder, Paths2 paths2, PlayerTimeline timeline) {
        PlayerTimeline storedTimeline;
        if (paths2 != null) {
            if (timeline.getIndexOfPeriod(paths2.periodUid) != -1) {
                builder.put(paths2, timeline);
            } else {
                // linearLayout must hold the map from the previous updateEntries or an initial
                // SimpleMap here, so an entry whose period left the new timeline keeps its older
                // timeline.
                storedTimeline = (PlayerTimeline) ((SimpleMap) this.linearLayout).get(paths2);
                if (storedTimeline == null) {
                    return;
                }
                builder.put(paths2, storedTimeline);
            }
        }
    }

    /**
     * Returns the tint list for a drawable resource id, or null when the id has no tint. Specific
     * ids are checked first, then the groups stored by the int constructor: contentMore gets
     * colorControlNormal, scriptRefOnly the default tint and scriptText the checkable-button tint.
     * Example: abc_btn_check_material is in scriptText and gets abc_tint_btn_checkable.
     */
    public ColorStateList getTintList(Context context, int i) {
        ColorStateList tintList;
        if (i == R.drawable.abc_edit_text_material) {
            return content.ContentUtils.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (i == R.drawable.abc_switch_track_mtrl_alpha) {
            return content.ContentUtils.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        if (i == R.drawable.abc_switch_thumb_material) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors = HistoryAdapter.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
            // When the theme's thumb color is itself a state list, its disabled and default colors
            // are reused and only the checked color comes from colorControlActivated. Otherwise
            // all three colors are derived from single theme attributes.
            if (thumbColors != null && thumbColors.isStateful()) {
                int[] disabledStates = HistoryAdapter.DISABLED_STATE_SET;
                states[0] = disabledStates;
                colors[0] = thumbColors.getColorForState(disabledStates, 0);
                states[1] = HistoryAdapter.CHECKED_STATE_SET;
                colors[1] = HistoryAdapter.getThemeAttrColor(context, R.attr.colorControlActivated);
                states[2] = HistoryAdapter.EMPTY_STATE_SET;
                colors[2] = thumbColors.getDefaultColor();
            } else {
                states[0] = HistoryAdapter.DISABLED_STATE_SET;
                colors[0] = HistoryAdapter.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = HistoryAdapter.CHECKED_STATE_SET;
                colors[1] = HistoryAdapter.getThemeAttrColor(context, R.attr.colorControlActivated);
                states[2] = HistoryAdapter.EMPTY_STATE_SET;
                colors[2] = HistoryAdapter.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
            }
            return new ColorStateList(states, colors);
        }
        if (i == R.drawable.abc_btn_default_mtrl_shape) {
            return createColorStateList(context, HistoryAdapter.getThemeAttrColor(context, R.attr.colorButtonNormal));
        }
        if (i == R.drawable.abc_btn_borderless_material) {
            // A base of 0 makes every state other than disabled, pressed and focused fully
            // transparent.
            return createColorStateList(context, 0);
        }
        if (i == R.drawable.abc_btn_colored_material) {
            return createColorStateList(context, HistoryAdapter.getThemeAttrColor(context, R.attr.colorAccent));
        }
        if (i == R.drawable.abc_spinner_mtrl_am_alpha || i == R.drawable.abc_spinner_textfield_background_material) {
            return content.ContentUtils.getColorStateList(context, R.color.abc_tint_spinner);
        }
        if (contains2((int[]) this.contentMore, i)) {
            tintList = HistoryAdapter.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
        } else if (contains2((int[]) this.scriptRefOnly, i)) {
            tintList = content.ContentUtils.getColorStateList(context, R.color.abc_tint_default);
        } else if (contains2((int[]) this.scriptText, i)) {
            tintList = content.ContentUtils.getColorStateList(context, R.color.abc_tint_btn_checkable);
        } else {
            // abc_seekbar_thumb_material is checked only after the groups; any other id not
            // handled above returns null.
            if (i != R.drawable.abc_seekbar_thumb_material) {
                return null;
            }
            tintList = content.ContentUtils.getColorStateList(context, R.color.abc_tint_seek_thumb);
        }
        return tintList;
    }

    /**
     * Casts root to RelativeLayout, so this works only on an instance from the view-binding
     * constructor.
     */
    @Override // views.HasRootView
    public View getRoot() {
        return (RelativeLayout) this.root;
    }

    /**
     * Rebuilds the entry-to-timeline map for a new timeline. With an empty contentMore list it
     * adds scriptRefOnly, scriptText and scriptRef, skipping any equal to one already added so no
     * key is put twice. Otherwise it adds every listed entry, then scriptRef if the list does not
     * contain it.
     */
    public void updateEntries(PlayerTimeline timeline) {
        maps.MapBuilder builder = new maps.MapBuilder(4);
        if (((PrefacePopup) this.contentMore).isEmpty()) {
            addEntry(builder, (Paths2) this.scriptRefOnly, timeline);
            if (!Objects.equals((Paths2) this.scriptText, (Paths2) this.scriptRefOnly)) {
                addEntry(builder, (Paths2) this.scriptText, timeline);
            }
            if (!Objects.equals((Paths2) this.scriptRef, (Paths2) this.scriptRefOnly) && !Objects.equals((Paths2) this.scriptRef, (Paths2) this.scriptText)) {
                addEntry(builder, (Paths2) this.scriptRef, timeline);
            }
        } else {
            for (int i = 0; i < ((PrefacePopup) this.contentMore).size(); i++) {
                addEntry(builder, (Paths2) ((PrefacePopup) this.contentMore).get(i), timeline);
            }
            if (!((PrefacePopup) this.contentMore).contains((Paths2) this.scriptRef)) {
                addEntry(builder, (Paths2) this.scriptRef, timeline);
            }
        }
        // The old map is replaced only after every entry is added, because addEntry reads the old
        // map throughout the loop.
        this.linearLayout = builder.build(true);
    }

    /**
     * Reader-state constructor. The 2048-char CharBuffer in linearLayout and its backing array in
     * scriptRef share storage, so a write through either is seen by the other. scriptRefOnly
     * starts as an empty ArrayDeque, and root and contentMore both hold the same reader.
     */
    public Task(Reader reader) {
        CharBuffer allocate = CharBuffer.allocate(2048);
        this.linearLayout = allocate;
        this.scriptRef = allocate.array();
        this.scriptRefOnly = new ArrayDeque();
        i4_2 readerHelper = new i4_2();
        readerHelper.v = this;
        readerHelper.u = new StringBuilder();
        this.scriptText = readerHelper;
        this.root = reader;
        this.contentMore = reader;
    }

    // Variant 3 holds session defaults; any other value holds the drawable id groups used for tinting.
    public Task(int i) {
        switch (i) {
            default:
                // getTintList reads only contentMore, scriptRefOnly and scriptText from these six
                // groups.
                this.root = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
                this.contentMore = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material, R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha, R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha, R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
                this.linearLayout = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha, R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha, R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl, R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
                this.scriptRef = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg, R.drawable.abc_menu_hardkey_panel_mtrl_mult};
                this.scriptRefOnly = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
                this.scriptText = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material, R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
                return;
            case 3:
                // These fields line up with the six-argument session constructor's, and scriptText
                // stays null in place of a FavoritesHost.
                this.root = SessionInfo.DEFAULT.copyWith(FavoritesFragmentState.INITIAL);
                this.contentMore = SessionCommands.DEFAULT;
                this.linearLayout = PlaybackMetadata.DEFAULT;
                this.scriptRef = SimpleList.EMPTY;
                this.scriptRefOnly = Bundle.EMPTY;
                this.scriptText = null;
                return;
        }
    }

    /**
     * Period-tracking constructor: linearLayout starts as an empty SimpleMap, so the first
     * addEntry fallback finds nothing. scriptRef, scriptRefOnly and scriptText are left null.
     */
    public Task(TimelinePeriod period) {
        this.root = period;
        ItemCursor emptyCursor = PrefacePopup.EMPTY_CURSOR;
        this.contentMore = SimpleList.EMPTY;
        this.linearLayout = SimpleMap.EMPTY;
    }

    public Task(SessionInfo sessionInfo, SessionCommands sessionCommands, PlaybackMetadata metadata, PrefacePopup favoritesDrawer, Bundle bundle, FavoritesHost favoritesHost) {
        this.root = sessionInfo;
        this.contentMore = sessionCommands;
        this.linearLayout = metadata;
        this.scriptRef = favoritesDrawer;
        // A null bundle becomes Bundle.EMPTY, so scriptRefOnly is never null when built by this
        // constructor.
        this.scriptRefOnly = bundle == null ? Bundle.EMPTY : bundle;
        this.scriptText = favoritesHost;
    }
}
