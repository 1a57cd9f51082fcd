-- Notebooks and notes; a new note goes to notebook 1 (VerseTapMenuFragment.defaultNoteValues).
CREATE TABLE notebooks (_id INTEGER PRIMARY KEY, notebook_name TEXT NOT NULL, displayOrder INTEGER NOT NULL DEFAULT 0);
CREATE TABLE notes (_id INTEGER PRIMARY KEY, notebook_id INTEGER NOT NULL, bookNum INTEGER, chapterID INTEGER, bibleID INTEGER, noteTitle TEXT, noteData TEXT, bibleIDList TEXT, timestamp INTEGER);
INSERT INTO notebooks VALUES (1, 'My Notes', 1);
