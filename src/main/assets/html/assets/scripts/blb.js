/*
 * BLB.Bible: the functions that the app calls in its pages (loadUrl("javascript:BLB.Bible...")) and
 * the page data that its inline scripts fill in (footnotes, prefaces, scrollToVerse, ChaptersTagged).
 * Taps go to the app's bridge: window.Android (or window.PrefaceDroid in the preface popup).
 */
var BLB = {};
BLB.Bible = {
    footnotes: {},
    prefaces: {},
    scrollToVerse: 0,
    ChaptersTagged: '',
    scrollTimer: null,

    bridge: function () {
        return window.Android || window.PrefaceDroid || null;
    },

    verse: function (verseId) {
        return document.getElementById('verse_' + verseId);
    },

    highlightClass: function (highlightId) {
        return highlightId == -100 ? 'highlight_single_underline'
            : highlightId == -99 ? 'highlight_double_underline' : 'highlight_' + highlightId;
    },

    addHighlight: function (verseId, highlightId) {
        var verse = BLB.Bible.verse(verseId);
        if (verse) {
            verse.className = BLB.Bible.highlightClass(highlightId);
        }
    },

    changeHighlight: function (fromId, toId) {
        var verses = document.querySelectorAll('.' + BLB.Bible.highlightClass(fromId));
        for (var i = 0; i < verses.length; i++) {
            verses[i].className = BLB.Bible.highlightClass(toId);
        }
    },

    removeHighlight: function (highlightId) {
        BLB.Bible.changeHighlight(highlightId, 0);
    },

    setHighlight: function (highlightId, red, green, blue, alpha) {
        var style = document.getElementById('hlStyle_' + highlightId);
        if (!style) {
            style = document.createElement('style');
            style.id = 'hlStyle_' + highlightId;
            document.head.appendChild(style);
        }
        style.textContent = '.highlight_' + highlightId + ' { background-color: rgba(' + red + ', ' + green + ', ' + blue + ', ' + alpha + '); }';
    },

    newHighlight: function (verseId, highlightId, red, green, blue, alpha) {
        BLB.Bible.setHighlight(highlightId, red, green, blue, alpha);
        BLB.Bible.addHighlight(verseId, highlightId);
    },

    addFavorites: function (verseId) {
        var verse = BLB.Bible.verse(verseId);
        if (verse && !verse.querySelector('img.favorites')) {
            var star = document.createElement('img');
            star.className = 'favorites';
            star.setAttribute('data-img-id', verseId);
            star.src = 'assets/images/ic_star.svg';
            verse.insertBefore(star, verse.firstChild);
        }
    },

    removeFavorites: function (verseId) {
        var stars = document.querySelectorAll('img.favorites[data-img-id="' + verseId + '"]');
        for (var i = 0; i < stars.length; i++) {
            stars[i].parentNode.removeChild(stars[i]);
        }
    },

    reloadCSS: function () {
        var links = document.querySelectorAll('link[rel="stylesheet"]');
        for (var i = 0; i < links.length; i++) {
            links[i].href = links[i].href.replace(/\?.*$/, '') + '?' + new Date().getTime();
        }
    },

    /* Scrolls the page down by itself, speed pixels a second; 0 stops. */
    setBibleScroll: function (speed) {
        clearInterval(BLB.Bible.scrollTimer);
        BLB.Bible.scrollTimer = null;
        if (speed > 0) {
            BLB.Bible.scrollTimer = setInterval(function () { window.scrollBy(0, 1); }, Math.max(5, Math.round(1000 / speed)));
        }
    },

    /* The first verse at the top of the window, as its id number. */
    topVerse: function () {
        var verses = document.querySelectorAll('div[id^="verse_"]');
        for (var i = 0; i < verses.length; i++) {
            if (verses[i].getBoundingClientRect().bottom > 0) {
                return parseInt(verses[i].id.substring(6), 10);
            }
        }
        return 0;
    },

    /* A reader column's note is kept under its translation and link id (kjv:ftntv_1001_1). */
    showFootnote: function (link) {
        var translation = link.getAttribute('data-translation');
        var text = BLB.Bible.footnotes[translation ? translation + ':' + link.id : link.id];
        var box = document.getElementById('footnoteBox');
        if (!box) {
            box = document.createElement('div');
            box.id = 'footnoteBox';
            box.onclick = function () { box.style.display = 'none'; };
            document.body.appendChild(box);
        }
        box.innerHTML = text === undefined ? '' : text;
        box.style.display = text === undefined ? 'none' : 'block';
    },

    /* A link of the scripture popup's heading row: the passage in the reader, copy or append its
     * verses (verse id to text), or its whole chapter or its verse in place of the popup's body. */
    popupLink: function (link, row, bridge) {
        var version = row.getAttribute('data-version');
        var book = parseInt(row.getAttribute('data-book'), 10);
        var chapter = parseInt(row.getAttribute('data-chapter'), 10);
        var verse = parseInt(row.getAttribute('data-verse'), 10);
        if (link.classList.contains('pGoTo')) {
            bridge.goToPassageInApp(parseInt(link.getAttribute('data-verse-id'), 10));
        } else if (link.classList.contains('pScope')) {
            document.querySelector('.scriptDiv').innerHTML = link.getAttribute('data-scope') == 'chapter'
                ? bridge.getPopupScriptureChapter(version, book, chapter, verse) : bridge.getPopupScriptureVerse(version, book, chapter, verse);
        } else {
            var verses = {};
            var texts = document.querySelectorAll('.popupVerse');
            for (var i = 0; i < texts.length; i++) {
                verses[texts[i].getAttribute('data-verse-id')] = texts[i].innerHTML;
            }
            if (link.classList.contains('pCopy')) {
                bridge.copyPassageToClipboard(version.toUpperCase(), JSON.stringify(verses));
            } else {
                bridge.appendPassageToClipboard(version.toUpperCase(), JSON.stringify(verses));
            }
        }
    },

    /* Favourite stars moved into their verses, and the taps every page shares. */
    init: function () {
        var stars = document.querySelectorAll('#favoritesData img.favorites');
        for (var k = 0; k < stars.length; k++) {
            BLB.Bible.addFavorites(stars[k].getAttribute('data-img-id'));
        }
        document.addEventListener('click', function (event) {
            var target = event.target.closest ? event.target.closest('a.ftnt, a.aTap, .closeMe, a.cTap, [data-type="commNav"], .popupLinks a') : null;
            var bridge = BLB.Bible.bridge();
            if (!target) {
                return;
            }
            event.stopPropagation();
            if (target.classList.contains('ftnt')) {
                BLB.Bible.showFootnote(target);
            } else if (target.classList.contains('aTap') && bridge && bridge.scriptDivPopup) {
                var from = parseInt(target.getAttribute('data-from-bid'), 10);
                bridge.scriptDivPopup(target.getAttribute('data-translation'), from, from, parseInt(target.getAttribute('data-to-bid'), 10));
            } else if (target.hasAttribute('data-path')) {
                // A commentary path: the page's base URL plus the path reaches the app's WebViewClient.
                window.location.href = target.getAttribute('data-path').replace(/^\//, '');
            } else if (target.parentNode.classList.contains('popupLinks') && bridge) {
                BLB.Bible.popupLink(target, target.parentNode, bridge);
            } else if (target.classList.contains('closeMe') && bridge) {
                if (bridge.closeMe) {
                    bridge.closeMe();
                } else if (bridge.dismissDialog) {
                    bridge.dismissDialog();
                }
            }
        }, true);
    }
};
document.addEventListener('DOMContentLoaded', BLB.Bible.init);
