-- Commentary articles (fetchCommentaries.cfm?type=fetchTextContent&contentID=N gives the textContent
-- columns of one article for CommentaryFragment2 to store; content.cfm?rt=Commentaries lists the
-- articles on a verse, /commentary?contentID=N shows one). The sample author and commentary of the
-- bundled src/main/sql/commentaries.sql (ids 1 and 2 are its two articles; 2 is not bundled, so the
-- app fetches it here), with two more sections. authorName, firstBibleID and lastBibleID are the
-- server's own columns: the author's name and the verses an article covers. Written by the project.
CREATE TABLE textContent (contentID INTEGER NOT NULL, authorID INTEGER NOT NULL, commID INTEGER NOT NULL,
  sectionID INTEGER NOT NULL, sermonID INTEGER NOT NULL, sectionFileName TEXT NOT NULL, articleOrder INTEGER NOT NULL,
  navigationType INTEGER NOT NULL, title TEXT NOT NULL, subTitle1 TEXT NOT NULL, subTitle2 TEXT NOT NULL,
  subTitle3 TEXT NOT NULL, articleContent TEXT NOT NULL, displayStatus INTEGER NOT NULL, languageID INTEGER NOT NULL,
  relatedAudio TEXT NOT NULL, tags TEXT NOT NULL, lastModified INTEGER NOT NULL,
  authorName TEXT NOT NULL, firstBibleID INTEGER NOT NULL, lastBibleID INTEGER NOT NULL);
INSERT INTO textContent VALUES
  (1, 1, 1, 1, 0, '/sample/john_3.cfm', 1, 2, 'John 3', 'Sample article of the project', '', '',
    '<p>A teacher of Israel comes to Jesus at night and hears that no one sees the kingdom of God without being born again, of water and of the Spirit. The talk ends in the verse most often quoted: God so loved the world that he gave his only begotten Son (<a data-ref="|Jhn|3|16|3|16">verse 16</a>).</p><p><button onclick="Android.playFile(''commentary.wav'')">Listen to this article</button></p>',
    2, 1, 'commentary.wav', 'new birth;love', 1750000000, 'Sample Author', 1000001, 1000036),
  (2, 1, 1, 1, 0, '/sample/john_1.cfm', 2, 2, 'John 1', 'Sample article of the project', '', '',
    '<p>John begins where Genesis begins, "in the beginning", and names the Word as the maker of all things. The Word is with God and is God; he is life and light, and in <a data-ref="|Jhn|1|14|1|14">verse 14</a> he becomes flesh and lives among us. The opening words echo <a data-ref="|Gen|1|1|1|1">Genesis 1:1</a>.</p>',
    2, 1, '', 'word;light', 1750000000, 'Sample Author', 998001, 998051),
  (3, 1, 1, 2, 0, '/sample/genesis_1.cfm', 1, 2, 'Genesis 1', 'Sample article of the project', '', '',
    '<p>The chapter is built on a pattern: God speaks, it is so, God sees that it is good, and evening and morning close the day. The first three days shape the spaces (light and dark, sky and sea, land) and the next three fill them (lights, birds and fish, animals and man).</p><p>Man comes last and is set apart: made in the image of God, blessed, and given charge over the living things. Compare <a data-ref="|Jhn|1|1|1|3">John 1:1-3</a>.</p>',
    2, 1, '', 'creation', 1750000000, 'Sample Author', 1001, 1031),
  (4, 1, 1, 3, 0, '/sample/psalm_23.cfm', 1, 2, 'Psalm 23', 'Sample article of the project', '', '',
    '<p>David, once a shepherd himself, writes from the place of the sheep. Every line turns on what the shepherd does: he leads, restores, guides, is present in the dark valley and keeps a table in the face of enemies (<a data-ref="|Psa|23|1|23|6">Psalm 23:1-6</a>).</p>',
    2, 1, '', 'trust', 1750000000, 'Sample Author', 501001, 501006);
