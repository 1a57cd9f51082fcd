-- Section headings of the bundled chapters, written by the project (BibleDatabase.getPericopes).
CREATE TABLE pericope (_id INTEGER PRIMARY KEY, chapterID INTEGER NOT NULL, bibleID INTEGER NOT NULL, verse INTEGER NOT NULL, Narration TEXT NOT NULL);
INSERT INTO pericope VALUES
  (1, 1, 1001, 1, 'The Creation'),
  (2, 2, 2001, 1, 'The Seventh Day'),
  (3, 2, 2004, 4, 'The Man and the Garden'),
  (4, 501, 501001, 1, 'The LORD My Shepherd'),
  (5, 998, 998001, 1, 'The Word'),
  (6, 998, 998019, 19, 'The Witness of John'),
  (7, 998, 998035, 35, 'The First Disciples'),
  (8, 1000, 1000001, 1, 'Nicodemus'),
  (9, 1000, 1000022, 22, 'John Speaks of the Bridegroom');
