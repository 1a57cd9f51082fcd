-- Notifications (notifications.cfm?id=N&rt=notifications gives those with a notificationId above
-- N; NotificationLoader stores them and shows one unseen). category: 0 Notice, 1 Announcement,
-- 2 New Feature, 3 Update, 4 Tip, 5 Donation; dates in epoch seconds; bibleVersionId 0 for all
-- readers, else only for readers who have that version installed. Written by the project.
CREATE TABLE notifications (notificationId INTEGER NOT NULL, category INTEGER NOT NULL, publishDate INTEGER NOT NULL,
  unPublishDate INTEGER NOT NULL, title TEXT NOT NULL, bibleVersionId INTEGER NOT NULL);
INSERT INTO notifications VALUES
  (1, 1, 1735689600, 4102444800, 'Welcome! Bibles, commentaries and audio come from the content server on this machine.', 0),
  (2, 4, 1735689600, 4102444800, 'Tip: tap a verse to copy, share, mark or study it.', 0),
  (3, 3, 1735689600, 4102444800, 'The sample text of the CSB has new paragraph markers.', 3),
  (4, 5, 1735689600, 4102444800, 'This reader is free. A gift helps to keep it so.', 0);
