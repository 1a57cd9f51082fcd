-- Study notes of the bundled chapters, written by the project, in the shape of a Bible's footnotes
-- table: BibleReaderActivity.loadLocalText links them from a local version's verses, and the
-- server stand-in sends them as blbFootnotes with a link in the verse's narration.
CREATE TABLE footnotes (_id INTEGER PRIMARY KEY, bibleID INTEGER NOT NULL, verse INTEGER NOT NULL, Formatted TEXT NOT NULL);
INSERT INTO footnotes VALUES
  (1, 1001, 1, 'The first words of the Bible name God as the maker of all things.'),
  (2, 1000016, 16, 'The best known verse of the Gospel of John.');
