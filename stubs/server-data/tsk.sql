-- Cross-reference updates (manageTSK.cfm: type=checkTSK&lastChecked=N lists the tskIDs changed
-- after N, type=fetchTSK&tskID=N gives one row). Same table as the bundled src/main/sql/tsk.sql,
-- whose rows carry lastModified 1: here tskID 3 is changed and 16 to 18 are new. Written by the
-- project.
CREATE TABLE TSK (_id INTEGER PRIMARY KEY, tskID INTEGER NOT NULL, bibleID INTEGER NOT NULL, chapterID INTEGER NOT NULL, bookNum INTEGER NOT NULL, shortName TEXT NOT NULL, chapter INTEGER NOT NULL, verse INTEGER NOT NULL, Phrase TEXT, TSK TEXT NOT NULL, lastModified INTEGER NOT NULL DEFAULT 0);
INSERT INTO TSK VALUES
  (3, 3, 1003, 1, 1, 'Gen', 1, 3, 'Let there be light', 'John 1:4-5; John 1:9; John 3:19', 1750000000),
  (16, 16, 1000008, 1000, 43, 'Jhn', 3, 8, 'The wind bloweth', 'Genesis 1:2; John 3:5', 1750000000),
  (17, 17, 501004, 501, 19, 'Psa', 23, 4, 'the valley of the shadow of death', 'John 1:5; John 3:19', 1750000000),
  (18, 18, 2007, 2, 1, 'Gen', 2, 7, 'man became a living soul', 'Genesis 1:27; John 1:4', 1750001000);
