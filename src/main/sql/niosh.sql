-- Settings that BibleReaderBase, CheckTSKWorker and UpdateBiblesService read: rows whose b is the
-- isBeta value (0, or 1 in beta builds) and whose v is 1 give session value sn = sv. The host and
-- the paths point at this machine, where the content server stand-in listens; the code joins them
-- as apkHostname + path (e.g. http://localhost:8642/content.cfm).
CREATE TABLE settings (b INTEGER NOT NULL, v INTEGER NOT NULL, sn TEXT NOT NULL, sv TEXT NOT NULL);
INSERT INTO settings (b, v, sn, sv) VALUES
  (0, 1, 'apkHostname', 'http://localhost:8642/'),
  (0, 1, 'content', 'content.cfm'),
  (0, 1, 'bibles', 'bibles.cfm'),
  (0, 1, 'fetchResources', 'fetchResources.cfm'),
  (0, 1, 'audioResources', 'audio/'),
  (0, 1, 'fetchCommentaries', 'fetchCommentaries.cfm'),
  (0, 1, 'manageTSK', 'manageTSK.cfm'),
  (0, 1, 'notifications', 'notifications.cfm');
INSERT INTO settings (b, v, sn, sv) SELECT 1, v, sn, sv FROM settings WHERE b = 0;
