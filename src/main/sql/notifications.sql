-- Notifications fetched from the content server (NotificationLoader); seen is set when shown.
CREATE TABLE notifications (notificationId INTEGER NOT NULL, category INTEGER, publishDate INTEGER, unPublishDate INTEGER, title TEXT, bibleVersionId INTEGER NOT NULL DEFAULT 0, seen INTEGER NOT NULL DEFAULT 0);
