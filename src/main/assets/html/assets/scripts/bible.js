/*
 * The reader page (BibleView, bridge BibleJsInterface): verse taps, the scroll position, the
 * chapter links and the preface links.
 */
document.addEventListener('DOMContentLoaded', function () {
    var top = BLB.Bible.verse(BLB.Bible.scrollToVerse);
    if (top) {
        top.scrollIntoView();
    }
    var header = document.getElementById('prefaceLinks');
    for (var version in BLB.Bible.prefaces) {
        var link = document.createElement('a');
        link.className = 'preface';
        link.setAttribute('data-translation', version);
        link.textContent = BLB.Bible.prefaces[version];
        header.appendChild(link);
    }
    document.addEventListener('click', function (event) {
        var preface = event.target.closest('a.preface');
        var chapter = event.target.closest('.prevChapter, .nextChapter');
        var lxx = event.target.closest('.lxxDiffs');
        var verse = event.target.closest('div[id^="verse_"]');
        if (preface) {
            Android.prefacePopup(preface.getAttribute('data-translation'), '');
        } else if (chapter) {
            if (chapter.classList.contains('nextChapter')) {
                Android.nextChapter();
            } else {
                Android.prevChapter();
            }
        } else if (lxx) {
            Android.lxxDiffsPage();
        } else if (verse) {
            Android.verseTap(event.target.closest('.parallelRt') ? 2 : 1, parseInt(verse.id.substring(6), 10));
        }
    });
    var last = 0;
    window.addEventListener('scroll', function () {
        var verse = BLB.Bible.topVerse();
        if (verse != last) {
            last = verse;
            Android.onScroll(verse);
        }
    });
});
