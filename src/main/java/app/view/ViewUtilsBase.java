/*
 * Holds static helpers for views, text spans, task waiting, script array reduce and filter,
 * scripture reference parsing and display and codec capability checks, plus alpha and visibility
 * shims and three abstract hooks for subclasses. References flow from parseReference into
 * normalizeReference, with parseDigits pulling numbers out of text. collectReferenceIds scans free
 * text, hands each reference string it finds to parseReference, turns the result into numeric
 * verse ids, and then recurses on the rest of the text. Blocking waits run from await or
 * awaitWithTimeout through addCallbacks to getTaskResult. The static fields sAlphaSupported,
 * viewFlagsFieldFetched and viewFlagsField are shared by all instances, and the shown code only
 * ever moves them one way.
 */
package app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.gms.internal.measurement.d_2;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.g_2;
import com.google.android.gms.internal.measurement.h;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.m_2;
import com.google.android.gms.internal.measurement.n_2;
import com.google.android.gms.internal.measurement.t_2;

import tasks.Task;
import tasks.TaskCancelListener;
import tasks.TaskExecutor;
import tasks.TaskExecutors;
import tasks.TaskFailureListener;
import tasks.TaskListener;

import media.Format;
import media.FormatBuilder;
import media.MimeTypes;

import collect.ImmutableList;
import collect.ImmutableListBuilder;
import collect.ImmutableLists;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cue.SpanText;

import compat.AlphaCompat;

import preconditions.Preconditions;

import intrinsics.NullChecks;

import library.CallbackAdapter;

import performance.PerformancePoints;

import mediacodec.CodecInfo;
import mediacodec.DecoderQueryException;
import mediacodec.DecoderSelector;

import work.WorkSpec;
import work.WorkSpecInfo;

import app.reader.AdvancedKeywords;
import app.reader.InstallationId;
import bible.ParsedReference;
import app.reader.VerseLocation;

import script.ScriptScope;

public abstract class ViewUtilsBase {

    /**
     * Set to true after the first reflective lookup, whether or not it succeeded, so the lookup is
     * never retried and a failed lookup leaves viewFlagsField null from then on.
     */
    public static boolean viewFlagsFieldFetched;
    public static Field viewFlagsField;

    /**
     * Starts true and flips to false the first time AlphaCompat throws NoSuchMethodError. After
     * that, every instance goes straight to the plain View alpha methods.
     */
    public static boolean sAlphaSupported = true;

    /**
     * Requires every bit of source to be set in the event's source, not just one. For example, a
     * source of 0x1002 matches only if both 0x1000 and 0x0002 are present.
     */
    public static boolean isFromSource(MotionEvent event, int source) {
        return (event.getSource() & source) == source;
    }

    public static void rate(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }

    /**
     * -Float.MAX_VALUE is the "unset" sentinel: it passes straight through and is also returned
     * for an unknown sizeType. For example, sizeType 1 with size 0.5 and multiplierIfOne 720 gives
     * 360, while sizeType 2 returns size unchanged.
     */
    public static float LINE_HEIGHT(int sizeType, float size, int multiplierIfOne, int multiplierIfZero) {
        if (size == -Float.MAX_VALUE) {
            return -Float.MAX_VALUE;
        } else {
            switch (sizeType) {
                case 1:
                    return size * (float) multiplierIfOne;
                case 0:
                    return size * (float) multiplierIfZero;
                case 2:
                    return size;
                default:
                    return -Float.MAX_VALUE;
            }
        }
    }

    public static void clearSizeSpans(SpanText spanText) {
        // Resets both limits to their sentinel minimums before touching the text, so they are
        // cleared even when the text is a plain String with no spans.
        spanText.maxSize = -Float.MAX_VALUE;
        spanText.maxLength = Integer.MIN_VALUE;

        if (spanText.text instanceof Spanned) {
            // Read-only Spanned text is swapped for a mutable SpannableString copy so spans can be
            // removed. The cache is dropped because it was built for the old text object.
            if (!(spanText.text instanceof Spannable)) {
                spanText.text = SpannableString.valueOf(spanText.text);
                spanText.cache = null;
            }

            Spannable spannable = (Spannable) spanText.text;
            // Only absolute and relative size spans are removed. Every other span type, such as
            // colour or style, stays on the text.
            for (Object tempSpanType : spannable.getSpans(0, spannable.length(), Object.class)) {
                if ((tempSpanType instanceof AbsoluteSizeSpan) || (tempSpanType instanceof RelativeSizeSpan)) {
                    spannable.removeSpan(tempSpanType);
                }
            }

        }
    }

    /**
     * Registers three listeners on the task's queue, all on the main executor and all backed by
     * the same adapter: it serves as the general listener, the TaskFailureListener and the cancel
     * listener. flushListeners runs after each registration, so a task that is already done still
     * reaches each listener.
     */
    public static void addCallbacks(Task task, CallbackAdapter adapter) {
        TaskExecutor executor = TaskExecutors.MAIN;
        TaskListener listener = new TaskListener(executor, adapter);
        i4_2 queue = (i4_2) task.listenerQueue;
        queue.k(listener);
        task.flushListeners();
        queue.k(new TaskListener((Executor) executor, (TaskFailureListener) adapter));
        task.flushListeners();
        queue.k(new TaskCancelListener(executor, adapter));
        task.flushListeners();
    }

    public static n_2 reduceArray(d_2 array, ScriptScope scope, ArrayList args, boolean leftToRight) {
        // Accepts one or two script arguments: a callback, then an optional initial value. Any
        // other count fails in these checks before anything is evaluated.
        InstallationId.checkMinArgs("reduce", 1, args);
        InstallationId.checkMaxArgs("reduce", 2, args);
        n_2 callbackArg = (n_2) args.get(0);
        n_2 tempValue = ((t_2) scope.evaluator).c(scope, callbackArg);
        // The evaluated callback must be an instance of h; any other value is rejected before the
        // array is touched.
        if (!(tempValue instanceof h)) {
            throw new IllegalArgumentException("Callback should be a method");
        }
        n_2 accumulator;
        if (args.size() == 2) {
            n_2 initialArg = (n_2) args.get(1);
            accumulator = ((t_2) scope.evaluator).c(scope, initialArg);
            if (accumulator instanceof f_2) {
                throw new IllegalArgumentException("Failed to parse initial value");
            }
        } else {
            // Without an initial value, the first element visited becomes the seed, so an empty
            // array has nothing to start from and is an error.
            if (array.i() == 0) {
                throw new IllegalStateException("Empty array with no initial value error");
            }
            accumulator = null;
        }
        h callback = (h) tempValue;
        int size = array.i();
        // Sets the walk's start, end and direction. Left to right runs from 0 to size-1 with step
        // 1; right to left runs from size-1 down to 0 with step -1.
        int innerCounter = leftToRight ? 0 : size - 1;
        int innerLength = leftToRight ? size - 1 : 0;
        int step = leftToRight ? 1 : -1;

        if (accumulator == null) {
            // The seed element is read with k without the q check that the loop applies, and the
            // walk then starts one step past it.
            accumulator = array.k(innerCounter);
            innerCounter += step;
        }

        // Multiplying by step makes one test serve both directions. For size 3 right to left with
        // no seed: the seed is index 2, then (0-1)*-1=1 visits index 1, (0-0)*-1=0 visits index 0,
        // and (0+1)*-1=-1 stops.
        for (; (innerLength - innerCounter) * step >= 0; innerCounter += step) {
            if (array.q(innerCounter)) {
                n_2 item = array.k(innerCounter);
                Double position = (double) innerCounter;
                // The callback receives the running accumulator, the element, its index wrapped in
                // g_2 as a double, and the whole array, in that order. Its return value replaces
                // the accumulator.
                accumulator = callback.d(scope, Arrays.asList(new n_2[]{accumulator, item, new g_2(position), array}));
                if (accumulator instanceof f_2) {
                    throw new IllegalStateException("Reduce operation failed");
                }
            }
        }
        return accumulator;
    }

    /**
     * Builds a new d_2 and never changes the input array. Each stored entry is the callback's
     * return value, placed at the element's original index, not the original element.
     */
    public static d_2 filterArray(d_2 array, ScriptScope scope, m_2 callback, Boolean stopOn, Boolean keepOn) {
        d_2 result = new d_2();
        Iterator iterator = array.h();
        while (iterator.hasNext()) {
            int index = (Integer) iterator.next();
            // Indices for which q returns false are skipped without calling the callback.
            if (!array.q(index)) {
                continue;
            }
            n_2 item = array.k(index);
            Double position = (double) index;
            n_2 tempScriptValue = callback.d(scope, Arrays.asList(new n_2[]{item, new g_2(position), array}));
            // A callback result whose j() equals stopOn ends the whole scan at once. Entries
            // stored before that point are returned as they are.
            if (tempScriptValue.j().equals(stopOn)) {
                break;
            }
            // When keepOn is null every result is kept; otherwise only results whose j() equals
            // keepOn are stored.
            if (keepOn != null && !tempScriptValue.j().equals(keepOn)) {
                continue;
            }
            result.p(index, tempScriptValue);
        }
        return result;
    }

    // Método para leer una referencia bíblica
    public static ParsedReference parseReference(String str) {
        // Both flags start true, so each early return below hands back a reference that reads as
        // unparsed.
        ParsedReference parsedPassage = new ParsedReference();
        parsedPassage.incomplete = true;
        parsedPassage.invalid = true;

        // Primero determinar la referencia inicial y las partes del nombre y capitulo/versículo
        Matcher test = Pattern.compile("(([123i]+ ?)?[a-z]+)([ .]+)?(.*)?", Pattern.CASE_INSENSITIVE).matcher(str);
        // The pattern splits the input into group 1, the book with an optional prefix made of 1,
        // 2, 3 or i followed by letters, and group 4, everything after the separating spaces or
        // dots. For example, "1 John 3:16" gives "1 John" and "3:16", case-insensitively.
        try {
            if (!test.find()) {
                return parsedPassage; // Unparsable reference.
            }
            String bookRef = Objects.requireNonNull(test.group(1)).trim();
            // Roman prefixes become digits. "iii" is handled before "ii" so that "iii" is not
            // turned into "2i". A single "i" is rewritten only in front of "sam".
            bookRef = bookRef.replaceFirst("^[iI]{3}", "3");
            bookRef = bookRef.replaceFirst("^[iI]{2}", "2");
            bookRef = bookRef.replaceFirst("^[iI][sS][aA][mM]", "1Sam");
            // Drops the spaces after the first digit 1 to 3, then lower-cases with a fixed locale,
            // so "1 John" becomes the key "1john" on any device.
            bookRef = bookRef.replaceFirst("([123])\\s*", "$1");
            bookRef = bookRef.toLowerCase(Locale.US);
            String verseRef = Objects.requireNonNull(test.group(4)).trim();
            // All dash variants, meaning double hyphen, en dash and em dash, become a single "-"
            // so the range split below sees one separator.
            verseRef = verseRef.replaceAll("(--|-|\u2013|\u2014)", "-");
            // A dot or whitespace between two digits becomes a colon, so "3.16" and "3 16" both
            // read as "3:16".
            verseRef = verseRef.replaceAll("(\\d)(?:\\.|\\s+)(\\d)", "$1:$2");
            // Dots are removed from the book key, so "gen." and "gen" look up the same alias.
            String bookKey = bookRef.replaceAll("[.]", "");
            if (!AdvancedKeywords.bookAliases.containsKey(bookKey)) {
                return parsedPassage;
            }
            parsedPassage.bookKey = bookKey;
            parsedPassage.bookId = (String) AdvancedKeywords.bookAliases.get(bookKey);
            String bookName = (String) AdvancedKeywords.bookNames.get(parsedPassage.bookId);
            int bookIdx;
            if (AdvancedKeywords.bookIndexes.containsKey(parsedPassage.bookId)) {
                Integer value = (Integer) AdvancedKeywords.bookIndexes.get(parsedPassage.bookId);
                bookIdx = (value != null ? value : 0);
            } else {
                bookIdx = 0;
            }
            // A book index of 0, including one that is missing from bookIndexes, is treated as
            // unknown and returns with both flags still set.
            if (bookIdx == 0) {
                parsedPassage.invalid = true;
                return parsedPassage;
            }
            // A bare book name covers the whole book. chapterVerseCounts[bookIdx] has one verse
            // count per chapter, so a book with counts {10,12,8} gives 1:1 to 3:8. This path
            // returns without calling normalizeReference.
            if (!bookKey.isEmpty() && verseRef.isEmpty()) {
                // If no verse reference then return an entire book reference.
                parsedPassage.startChapter = 1;
                parsedPassage.endChapter = AdvancedKeywords.chapterVerseCounts[bookIdx].length;
                parsedPassage.startVerse = 1;
                parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.endChapter - 1];
                parsedPassage.incomplete = false;
                parsedPassage.invalid = false;
                parsedPassage.startReference = new VerseLocation(parsedPassage.startChapter, parsedPassage.bookId, parsedPassage.startVerse).verse;
                parsedPassage.endReference = new VerseLocation(parsedPassage.endChapter, parsedPassage.bookId, parsedPassage.endVerse).verse;
                return parsedPassage;
            }
            if (verseRef.contains("-")) {
                // Only the parts before and after the first "-" are used. A trailing "-" leaves no
                // second part, and that index error falls to the outer catch.
                String startRef = verseRef.split("-")[0];
                String endRef = verseRef.split("-")[1];
                if (startRef.contains(":") && endRef.contains(":")) {
                    parsedPassage.startChapter = parseDigits(startRef.split(":")[0]);
                    parsedPassage.startVerse = parseDigits(startRef.split(":")[1]);
                    parsedPassage.endChapter = parseDigits(endRef.split(":")[0]);
                    parsedPassage.endVerse = parseDigits(endRef.split(":")[1]);
                } else if (startRef.contains(":") && !endRef.contains(":")) {
                    parsedPassage.startChapter = parseDigits(startRef.split(":")[0]);
                    parsedPassage.startVerse = parseDigits(startRef.split(":")[1]);
                    parsedPassage.endChapter = parsedPassage.startChapter;
                    parsedPassage.endVerse = parseDigits(endRef);
                } else if (AdvancedKeywords.singleChapterBooks.contains(parsedPassage.bookId) && !startRef.contains(":") && !endRef.contains(":")) {
                    // Single chapter book and simple chapter references like Obadiah 1-21.
                    parsedPassage.startChapter = 1;
                    parsedPassage.startVerse = parseDigits(startRef);
                    parsedPassage.endChapter = 1;
                    parsedPassage.endVerse = parseDigits(endRef);
                } else if (!startRef.contains(":") && !endRef.contains(":")) {
                    parsedPassage.startChapter = parseDigits(startRef);
                    parsedPassage.startVerse = 1;
                    parsedPassage.endChapter = parseDigits(endRef);
                    try {
                        parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.endChapter - 1];
                    } catch (Exception e) {
                        // An end chapter outside the counts table, such as 0 or one past the last
                        // chapter, lands here. The 999 is then clamped by normalizeReference,
                        // which also sets invalid and fills in the start and end references.
                        parsedPassage.endVerse = 999;
                        parsedPassage.incomplete = false;
                        normalizeReference(parsedPassage);
                        return parsedPassage;
                    }
                } else if (!startRef.contains(":") && endRef.contains(":")) {
                    // "3-4:2" runs from the start of chapter 3 to 4:2.
                    parsedPassage.startChapter = parseDigits(startRef);
                    parsedPassage.startVerse = 1;
                    parsedPassage.endChapter = parseDigits(endRef.split(":")[0]);
                    parsedPassage.endVerse = parseDigits(endRef.split(":")[1]);
                }
            } else if (verseRef.contains(":")) {
                parsedPassage.startChapter = parseDigits(verseRef.split(":")[0]);
                parsedPassage.startVerse = parseDigits(verseRef.split(":")[1]);
                parsedPassage.endChapter = parsedPassage.startChapter;
                parsedPassage.endVerse = parsedPassage.startVerse;
                // A chapter that parses to 0, as in ":5", widens the reference to the whole book.
                // A verse that parses to 0 widens it to the whole of the named chapter.
                if (parsedPassage.startChapter == 0) {
                    parsedPassage.startChapter = 1;
                    parsedPassage.endChapter = AdvancedKeywords.chapterVerseCounts[bookIdx].length;
                    parsedPassage.startVerse = 1;
                    parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.endChapter - 1];
                } else if (parsedPassage.startVerse == 0) {
                    parsedPassage.startVerse = 1;
                    parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.startChapter - 1];
                }
            } else {
                // A lone number names a whole chapter in a multi-chapter book. A number that
                // parses to 0 returns with both flags set.
                if (!AdvancedKeywords.singleChapterBooks.contains(parsedPassage.bookId)) {
                    if (parseDigits(verseRef) > 0) {
                        parsedPassage.startChapter = parseDigits(verseRef);
                        parsedPassage.startVerse = 1;
                        parsedPassage.endChapter = parseDigits(verseRef);
                        try {
                            parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedPassage.endChapter - 1];
                        } catch (Exception e2) {
                            parsedPassage.endVerse = 999;
                            parsedPassage.incomplete = false;
                            normalizeReference(parsedPassage);
                            return parsedPassage;
                        }
                    } else {
                        return parsedPassage;
                    }
                } else if (verseRef.isEmpty() || parseDigits(verseRef) != 0) {
                    parsedPassage.startChapter = 1;
                    parsedPassage.startVerse = parseDigits(verseRef);
                    parsedPassage.endChapter = 1;
                    if (parsedPassage.startVerse > 1) {
                        parsedPassage.endVerse = parsedPassage.startVerse;
                    } else {
                        parsedPassage.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][0];
                    }
                } else {
                    return parsedPassage;
                }
            }
        } catch (Exception e3) {
            // A malformed reference still goes through normalization below.
        }
        // Normalization runs before incomplete is cleared, so invalid reports whether any field
        // had to be clamped, even though the reference now counts as complete.
        normalizeReference(parsedPassage);
        parsedPassage.incomplete = false;
        parsedPassage.startReference = new VerseLocation(parsedPassage.startChapter, parsedPassage.bookId, parsedPassage.startVerse).verse;
        parsedPassage.endReference = new VerseLocation(parsedPassage.endChapter, parsedPassage.bookId, parsedPassage.endVerse).verse;
        return parsedPassage;
    }

    public static void normalizeReference(ParsedReference parsedRef) {
        int bookIdx;
        int nbChapters;
        // The alias key "jde" is redirected to book id "Jdg" when a start chapter above 1 is
        // given.
        if ("jde".equals(parsedRef.bookKey) && parsedRef.startChapter > 1) {
            parsedRef.bookId = "Jdg";
        }
        if (AdvancedKeywords.bookIndexes.containsKey(parsedRef.bookId)) {
            Integer value = (Integer) AdvancedKeywords.bookIndexes.get(parsedRef.bookId);
            bookIdx = (value != null ? value : 0);
        } else {
            bookIdx = 0;
        }
        // A missing or zero index marks the reference invalid and leaves every other field as it
        // was.
        if (bookIdx == 0) {
            parsedRef.invalid = true;
            return;
        }
        nbChapters = AdvancedKeywords.chapterVerseCounts[bookIdx].length;
        // invalid is recomputed from scratch here. Each clamp below sets it again, so true means
        // "adjusted to fit", not "rejected".
        parsedRef.invalid = false;
        if (parsedRef.startChapter <= 0 || parsedRef.startChapter > nbChapters) {
            parsedRef.startChapter = 1;
            parsedRef.startVerse = 1;
            parsedRef.invalid = true;
        }
        // An end chapter before the start collapses the range to the start position. This check
        // runs before the next one, so a negative end chapter cannot reach the array index below.
        if (parsedRef.endChapter != 0 && parsedRef.endChapter < parsedRef.startChapter) {
            parsedRef.endChapter = parsedRef.startChapter;
            parsedRef.endVerse = parsedRef.startVerse;
            parsedRef.invalid = true;
        }
        // An end chapter of 0 or past the book widens the end to the last verse of the last
        // chapter.
        if (parsedRef.endChapter == 0 || parsedRef.endChapter > nbChapters) {
            parsedRef.endChapter = nbChapters;
            parsedRef.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][nbChapters - 1];
            parsedRef.invalid = true;
        }
        if (parsedRef.endChapter == parsedRef.startChapter && parsedRef.startVerse > parsedRef.endVerse) {
            parsedRef.endVerse = parsedRef.startVerse;
            parsedRef.invalid = true;
        }
        // By this point both chapters lie within 1 to nbChapters, so these verse-count lookups
        // stay inside the array. With counts {10,12,8}, "2:15-2:20" becomes 2:1 to 2:12 with
        // invalid set.
        if (parsedRef.startVerse <= 0 || parsedRef.startVerse > AdvancedKeywords.chapterVerseCounts[bookIdx][parsedRef.startChapter - 1]) {
            parsedRef.startVerse = 1;
            parsedRef.invalid = true;
        }
        if (parsedRef.endVerse <= 0 || parsedRef.endVerse > AdvancedKeywords.chapterVerseCounts[bookIdx][parsedRef.endChapter - 1]) {
            parsedRef.endVerse = AdvancedKeywords.chapterVerseCounts[bookIdx][parsedRef.endChapter - 1];
            parsedRef.invalid = true;
        }
        parsedRef.startReference = new VerseLocation(parsedRef.startChapter, parsedRef.bookId, parsedRef.startVerse).verse;
        parsedRef.endReference = new VerseLocation(parsedRef.endChapter, parsedRef.bookId, parsedRef.endVerse).verse;
    }

    /**
     * Keeps every digit and drops everything else, joining the digits that remain: "3a4" gives 34
     * and "v.12" gives 12. Null or a string with no digits gives 0. More digits than an int can
     * hold make parseInt throw NumberFormatException.
     */
    public static int parseDigits(String str) {
        if (str == null) {
            return 0;
        }
        String temp = str.replaceAll("[^0-9]", "");
        if (temp.isEmpty()) {
            return 0;
        }
        return Integer.parseInt("0" + temp, 10);
    }

    /**
     * Folds the high 32 bits into the low ones with XOR, so both halves affect the int result. For
     * example, 0x100000001 gives 1 ^ 1 = 0.
     */
    public static int hashLong(final long a) {
        return (int) (a ^ (a >>> 32));
    }

    public static void collectReferenceIds(String text, ArrayList refIds, String bookId, int startChapter, int startVerse) {
        String nextBook = bookId;
        String fullMatchRest = "";
        // Removes carriage returns, collapses whitespace runs to one space and drops spaces before
        // ";", "," and ".", so "Gen 1 ; 2" becomes "Gen 1; 2" before matching.
        String normalizedText = text.replaceAll("\\r", "").replaceAll("(\\s+|\\n)", " ").replaceAll("\\s+([;,.])", "$1");
        String remainingText = "";
        String combinedBook = "";
        int endChapter = startChapter;
        boolean continuesWithPrefix = false;
        if (bookId != null) {
            // The first try, made only when a book is already known, matches text that continues
            // the previous reference. It is taken when no verse was set yet, when group 1 starts
            // with ";", or when group 2 holds a colon.
            Matcher match = AdvancedKeywords.continuationPattern.matcher(normalizedText);
            if (match.find()) {
                boolean continues = startVerse == 0
                        || Pattern.compile("^;").matcher(Objects.requireNonNull(match.group(1))).find()
                        || Objects.requireNonNull(match.group(2)).contains(":");
                if (continues) {
                    remainingText = normalizedText.substring(match.end());
                    combinedBook = bookId + " " + match.group(2);
                    endChapter = parseDigits(match.group(3));
                    String chapterVerse = Objects.requireNonNull(match.group(2));
                    // Keeps digits and colons, appends ":0" and takes the part after the first
                    // colon, so "5:7" gives verse 7 and a bare "5" gives verse 0.
                    startVerse = parseDigits((chapterVerse.replaceAll("[^0-9:]", "") + ":0").split(":")[1]);
                    continuesWithPrefix = true;
                }
            }
        }
        // The second try runs only when a chapter is known and the first try did not match.
        // Without a ";" in group 1 the match is taken as a verse in the current chapter: bookId
        // "Gen", chapter 3 and group 2 "20" build "Gen 3:20".
        if (startChapter > 0 && !continuesWithPrefix) {
            Matcher match = AdvancedKeywords.verseContinuationPattern.matcher(normalizedText);
            if (match.find()) {
                remainingText = normalizedText.substring(match.end());
                if (Pattern.compile(";\\s*").matcher(match.group(1)).find()) {
                    combinedBook = bookId + " " + match.group(2);
                } else {
                    combinedBook = bookId + " " + endChapter + ":" + match.group(2);
                }
                continuesWithPrefix = true;
            }
        }
        // The third try looks for a reference that names its own book, and its book becomes the
        // context for the recursive call. Its match is computed every time but used only when
        // neither earlier try matched.
        Matcher match = AdvancedKeywords.fullReferencePattern.matcher(normalizedText);
        if (!continuesWithPrefix && match.find()) {
            fullMatchRest = normalizedText.substring(match.end());
            combinedBook = match.group(2);
            nextBook = match.group(3);
            endChapter = parseDigits(match.group(4));
            startVerse = parseDigits(match.group(5));
            continuesWithPrefix = true;
        }
        if (continuesWithPrefix) {
            // Whitespace-only text after a full match is not carried forward, so remainingText
            // stays as set above.
            if (!fullMatchRest.trim().isEmpty()) {
                remainingText = fullMatchRest;
            }
            // Parse the given reference string for the beginning/end chapter and the verse ranges.
            ParsedReference passage = parseReference(combinedBook);
            // Only references that normalize without any clamping add ids. Clamped ones add
            // nothing, but the scan still continues on the remaining text.
            if (!passage.invalid && !passage.incomplete) {
                int bookIndex = 0;
                if (AdvancedKeywords.bookIndexes.containsKey(passage.bookId)) {
                    Integer iVal = (Integer) AdvancedKeywords.bookIndexes.get(passage.bookId);
                    if (iVal != null) {
                        bookIndex = iVal;
                    }
                }
                if (bookIndex == 0) {
                    passage.invalid = true;
                } else {
                    // Add the id of every verse in the range to refIds.
                    for (int i = passage.startChapter; i <= passage.endChapter; i++) {
                        // A verse id is (bookOffsets[bookIndex] + chapter) * 1000 + verse. With
                        // offset 50 and 3:16-18 this gives 53016, 53017 and 53018. Interior
                        // chapters run from verse 1 to their last verse, and ids already in refIds
                        // are not added again.
                        int chapter = AdvancedKeywords.bookOffsets[bookIndex] + i;
                        int startVerseVal = i == passage.startChapter ? passage.startVerse : 1;
                        int endVerseVal = AdvancedKeywords.chapterVerseCounts[bookIndex][i - 1];
                        int endVerseRef = i == passage.endChapter ? passage.endVerse : endVerseVal;
                        int startRef = startVerseVal + (chapter * 1000);
                        int endRef = endVerseRef + (chapter * 1000);
                        for (int verse = startRef; verse <= endRef; verse++) {
                            if (!refIds.contains(verse)) {
                                refIds.add(verse);
                            }
                        }
                    }
                }
            }
            // Recurses on the unmatched text, carrying the book, chapter and verse forward as
            // context. Recursion ends once a call finds no match, and the depth grows with the
            // number of references in the text.
            collectReferenceIds(remainingText, refIds, nextBook, endChapter, startVerse);
        }
    }

    /**
     * Returns 0 when no decoder reports performance points or when the decoder query fails.
     * Otherwise it returns 2 if a point covers the target performance point and 1 if none does.
     */
    public static int getVideoCodecLevel(boolean requiresSecureDecoder) {
        try {
            int istd = 0;
            FormatBuilder formatBuilder = new FormatBuilder();
            formatBuilder.sampleMimeType = MimeTypes.normalizeMimeType("video/avc");
            Format format = new Format(formatBuilder);
            if (format.sampleMimeType != null) {
                // Decoders for the main type come first, followed by any for the alternative type.
                // The first decoder with a non-empty list of performance points decides the
                // result, and later decoders are not checked.
                List mediaCodecInfoList1 = DecoderSelector.getDecoderInfos(format.sampleMimeType, requiresSecureDecoder, false);
                String tempString = DecoderSelector.getAlternativeMimeType(format);
                List mediaCodecInfoList2 = (tempString == null) ? ImmutableList.EMPTY : DecoderSelector.getDecoderInfos(tempString, requiresSecureDecoder, false);
                ImmutableListBuilder builderImmutableList = ImmutableLists.builder();
                builderImmutableList.addAll(mediaCodecInfoList1);
                builderImmutableList.addAll(mediaCodecInfoList2);
                ImmutableList immutableList = builderImmutableList.build();
                for (int tempMoment = 0; tempMoment < immutableList.size; tempMoment++) {
                    if ((((CodecInfo) immutableList.get(tempMoment)).mediaCodecInfo) != null) {
                        MediaCodecInfo.VideoCapabilities capabilities = ((CodecInfo) immutableList.get(tempMoment)).mediaCodecInfo.getVideoCapabilities();
                        if (capabilities != null) {
                            List<MediaCodecInfo.VideoCapabilities.PerformancePoint> performancePoints = capabilities.getSupportedPerformancePoints();
                            if (performancePoints != null && !performancePoints.isEmpty()) {
                                int j = 1;
                                PerformancePoints.load();
                                MediaCodecInfo.VideoCapabilities.PerformancePoint performancePoint = PerformancePoints.getTargetPerformancePoint();
                                while (istd < performancePoints.size()) {
                                    if (performancePoints.get(istd).covers(performancePoint)) {
                                        j = 2;
                                        break;
                                    }
                                    istd++;
                                }
                                return j;
                            }
                        }
                    }
                }
            }
            return 0;
        } catch (DecoderQueryException ignored) {
            return 0;
        }
    }

    public float getAlphaCompat(final View view) {
        {
            // When AlphaCompat throws NoSuchMethodError, the shared flag is cleared so later calls
            // skip the attempt, and this call falls through to View.getAlpha.
            if (sAlphaSupported) {
                try {
                    return AlphaCompat.getAlpha(view);
                }
                catch (final NoSuchMethodError noSuchMethodError) {
                    sAlphaSupported = false;
                }
            }
        }
        return view.getAlpha();
    }

    public void setAlphaCompat(final View view, final float f) {

    {
            // Uses the same fallback as getAlphaCompat: one NoSuchMethodError switches every later
            // call to View.setAlpha.
            if (sAlphaSupported) {
                try {
                    AlphaCompat.setAlpha(view, f);
                    return;
                }
                catch (final NoSuchMethodError noSuchMethodError) {
                    sAlphaSupported = false;
                }
            }
        }
        view.setAlpha(f);
    }

    public void setVisibilityCompat(final View view, final int visibility) {

        // The private field lookup happens once per process. If the field is missing, the failure
        // is logged and every later call does nothing.
        if (!viewFlagsFieldFetched) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            } catch (final NoSuchFieldException ex) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ");
            }
            viewFlagsFieldFetched = true;
        }
        if (viewFlagsField != null) {
            try {
                final int flags = viewFlagsField.getInt(view);
                // Writes the flags field directly, so no View method runs. The mask 0xC covers
                // View.INVISIBLE (4) and View.GONE (8), so passing one of the View visibility
                // constants replaces the old visibility bits and keeps the rest.
                viewFlagsField.setInt(view, (~0xC & flags) | visibility);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    public abstract ViewPropertyAnimator createAnimator(final View p0, final int p1);

    public abstract int getSupportedMode();

    public abstract int getLayoutOffset(final View p0, final ViewGroup.MarginLayoutParams p1);

    public static boolean supportsHdr(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // A missing DisplayManager or default display counts as no HDR support.
        Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
        if (display == null || !display.isHdr()) {
            return false;
        }
        Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
        if (hdrCapabilities == null) {
            return false;
        }
        // Only one HDR type counts. A display that supports other HDR types but not the constant
        // checked here returns false.
        for (int type : hdrCapabilities.getSupportedHdrTypes()) {
            if (type == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) {
                return true;
            }
        }
        return false;
    }

    public static final WorkSpecInfo createRange(final WorkSpec workSpec) {
        NullChecks.checkNotNull("<this>", workSpec);
        // Copies the id and label into a new WorkSpecInfo after the null check on workSpec.
        return new WorkSpecInfo(workSpec.id, workSpec.label);
    }

    public static long[] concatLongArrays(final long[]... arrays) {
        // The total is summed as a long, so the cast to int can be compared with it to catch a
        // length that does not fit. For example, arrays of 3 and 2 elements give a 5-element
        // result in argument order, and no arrays give an empty one.
        long n = 0L;
        for (final long[] array : arrays) {
            n += array.length;
        }
        final int n2 = (int) n;
        c4_2.c(n, "the total number of elements (%s) in the arrays must fit in an int", n == n2);
        final long[] target = new long[n2];
        int length = 0;
        for (final long[] array : arrays) {
            System.arraycopy(array, 0, target, length, array.length);
            length += array.length;
        }
        return target;
    }

    public static int compareNullable(Comparable a, Comparable f) {
        // The same reference, including two nulls, gives 0 without calling compareTo. Otherwise
        // null sorts before any non-null value.
        return (a == f) ? 0 : ((a == null) ? -1 : ((f == null) ? 1 : a.compareTo(f)));
    }

    public static Object getTaskResult(Task task) throws ExecutionException {
        // A task that is not successful makes its stored exception the cause of an
        // ExecutionException instead of returning a result.
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }

    public static Object await(Task task) throws InterruptedException, ExecutionException {
        Preconditions.checkNotMainThread("Must not be called on the main application thread");
        // Besides the main thread, a looper thread with the name checked below is refused. A
        // thread with no looper passes.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            // Nothing
        } else if (Objects.equals(looper.getThread().getName(), "GoogleApiHandler")) {
            throw new IllegalStateException("Must not be called on GoogleApiHandler thread.");
        }
        boolean complete;
        // Reads the completion flag under the task's lock, so a task that has already finished
        // returns at once without registering listeners.
        synchronized (task.lock) {
            complete = task.complete;
        }
        if (complete) {
            return getTaskResult(task);
        }
        CallbackAdapter callbackAdapter = new CallbackAdapter(10);
        addCallbacks(task, callbackAdapter);
        ((CountDownLatch) callbackAdapter.target).await();
        return getTaskResult(task);
    }

    public static Object awaitWithTimeout(Task task) throws InterruptedException, ExecutionException, TimeoutException {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Preconditions.checkNotMainThread("Must not be called on the main application thread");
        Looper looper = Looper.myLooper();
        if (looper == null) {
            // Nothing
        } else if (Objects.equals(looper.getThread().getName(), "GoogleApiHandler")) {
            throw new IllegalStateException("Must not be called on GoogleApiHandler thread.");
        }
        Preconditions.checkNotNull("Task must not be null", task);
        Preconditions.checkNotNull("TimeUnit must not be null", timeUnit);

        boolean complete;
        synchronized (task.lock) {
            complete = task.complete;
        }
        if (complete) {
            return getTaskResult(task);
        }
        CallbackAdapter callbackAdapter = new CallbackAdapter(10);
        addCallbacks(task, callbackAdapter);
        // Waits at most 30000 ms, which is 30 seconds, fixed in code. If the latch has not opened
        // by then, a TimeoutException is thrown even though the task may finish later.
        if (((CountDownLatch) callbackAdapter.target).await(30000L, timeUnit)) {
            return getTaskResult(task);
        }
        throw new TimeoutException("Timed out waiting for Task");
    }
}
