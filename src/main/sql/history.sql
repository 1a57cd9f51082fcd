-- The reading history (HistoryManager, HistoryFragment, ScrollUpdateTask).
CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, bibleID INTEGER, timestamp INTEGER, eventType INTEGER, link TEXT, scrollTo INTEGER, UNIQUE (title, bibleID, timestamp, eventType, link) ON CONFLICT IGNORE);
