-- Highlight colours (two-digit hex strings) and the highlighted verses. StartupTask adds the two
-- underline rows, -100 and -99.
CREATE TABLE highlights (_id INTEGER PRIMARY KEY, h_name TEXT NOT NULL, h_red TEXT NOT NULL, h_green TEXT NOT NULL, h_blue TEXT NOT NULL, h_alpha TEXT NOT NULL, displayOrder INTEGER NOT NULL DEFAULT 0);
CREATE TABLE h_entries (_id INTEGER PRIMARY KEY, bibleID INTEGER NOT NULL, chapterID INTEGER NOT NULL, highlight_id INTEGER NOT NULL);
INSERT INTO highlights VALUES
  (1, 'Yellow', 'ff', 'eb', '3b', '80', 1),
  (2, 'Green', '66', 'bb', '6a', '80', 2),
  (3, 'Blue', '42', 'a5', 'f5', '80', 3),
  (4, 'Pink', 'f0', '62', '92', '80', 4);
