-- Favourite categories and their verses.
CREATE TABLE categories (_id INTEGER PRIMARY KEY, categoryName TEXT NOT NULL, displayOrder INTEGER NOT NULL DEFAULT 0);
CREATE TABLE favorites (_id INTEGER PRIMARY KEY, categoryID INTEGER NOT NULL, bibleID INTEGER NOT NULL, chapterID INTEGER NOT NULL, bookNum INTEGER NOT NULL);
INSERT INTO categories VALUES (1, 'Favorites', 1);
