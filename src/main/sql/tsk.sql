-- Cross references of the bundled chapters, written by the project (VerseTapContentLoader;
-- CheckTSKWorker adds and replaces rows by tskID and asks the server for those newer than
-- MAX(lastModified)). TSK holds references as the reference parser reads them.
CREATE TABLE TSK (_id INTEGER PRIMARY KEY, tskID INTEGER, bibleID INTEGER, chapterID INTEGER, bookNum INTEGER, shortName TEXT, chapter INTEGER, verse INTEGER, Phrase TEXT, TSK TEXT, lastModified INTEGER);
INSERT INTO TSK VALUES
  (1, 1, 1001, 1, 1, 'Gen', 1, 1, 'In the beginning', 'John 1:1-2', 1),
  (2, 2, 1001, 1, 1, 'Gen', 1, 1, 'God created', 'John 1:3; John 1:10', 1),
  (3, 3, 1003, 1, 1, 'Gen', 1, 3, 'Let there be light', 'John 1:4-5; John 1:9', 1),
  (4, 4, 2007, 2, 1, 'Gen', 2, 7, 'the breath of life', 'John 3:8', 1),
  (5, 5, 501001, 501, 19, 'Psa', 23, 1, 'my shepherd', 'John 1:29; John 1:36', 1),
  (6, 6, 998001, 998, 43, 'Jhn', 1, 1, 'In the beginning', 'Genesis 1:1', 1),
  (7, 7, 998001, 998, 43, 'Jhn', 1, 1, NULL, 'John 1:14; John 1:18', 1),
  (8, 8, 998003, 998, 43, 'Jhn', 1, 3, 'All things were made by him', 'Genesis 1:1; John 1:10', 1),
  (9, 9, 998004, 998, 43, 'Jhn', 1, 4, 'the life was the light', 'Genesis 1:3; John 3:19', 1),
  (10, 10, 998014, 998, 43, 'Jhn', 1, 14, 'only begotten', 'John 1:18; John 3:16', 1),
  (11, 11, 1000003, 1000, 43, 'Jhn', 3, 3, 'born again', 'John 1:13; John 3:7', 1),
  (12, 12, 1000005, 1000, 43, 'Jhn', 3, 5, 'born of water and of the Spirit', 'John 1:33; John 3:8', 1),
  (13, 13, 1000016, 1000, 43, 'Jhn', 3, 16, 'his only begotten Son', 'John 1:14; John 1:18', 1),
  (14, 14, 1000016, 1000, 43, 'Jhn', 3, 16, 'everlasting life', 'John 3:15; John 3:36', 1),
  (15, 15, 1000019, 1000, 43, 'Jhn', 3, 19, 'light is come into the world', 'John 1:4-5; John 1:9', 1);
