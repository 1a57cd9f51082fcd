/*
 * The reading plan page (DailyReadingFragment, bridge BibleJsBridge): verse taps, the chapter links
 * and the "read" check boxes and buttons.
 */
document.addEventListener('DOMContentLoaded', function () {
    var tagged = BLB.Bible.ChaptersTagged.split(',');
    var boxes = document.querySelectorAll('input[data-chap-ids]');
    for (var i = 0; i < boxes.length; i++) {
        boxes[i].checked = tagged.indexOf(boxes[i].getAttribute('data-chap-ids')) >= 0;
    }
    document.addEventListener('change', function (event) {
        var ids = event.target.getAttribute('data-chap-ids');
        var same = document.querySelectorAll('input[data-chap-ids="' + ids + '"]');
        for (var j = 0; j < same.length; j++) {
            same[j].checked = event.target.checked;
        }
        if (event.target.checked) {
            Android.setChaptersRead(ids);
        } else {
            Android.unsetChaptersRead(ids);
        }
    });
    document.addEventListener('click', function (event) {
        var chapter = event.target.closest('a[data-chapter]');
        var button = event.target.closest('.dbrpButton.button');
        var verse = event.target.closest('div[id^="verse_"]');
        if (chapter) {
            document.getElementById(chapter.getAttribute('data-chapter')).scrollIntoView();
        } else if (button) {
            var ids = button.getAttribute('data-chap-ids');
            if (button.getAttribute('data-action') == 'move') {
                Android.readAllChapters(ids);
            } else {
                var all = ids.split(',');
                for (var k = 0; k < all.length; k++) {
                    var boxes = document.querySelectorAll('input[data-chap-ids="' + all[k] + '"]');
                    for (var m = 0; m < boxes.length; m++) {
                        boxes[m].checked = true;
                    }
                }
                Android.setChaptersRead(ids);
            }
        } else if (verse) {
            Android.verseTap(parseInt(verse.id.substring(6), 10), event.target.closest('.parallelRt') ? 2 : 1);
        }
    });
});
