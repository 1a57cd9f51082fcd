-- The Bible catalogue (bibles.cfm; BibleVersionLoader keeps these columns and saves each row into
-- its Versions table, which src/main/sql/bibleText.sql bundles with the same four versions). price
-- is the server's own column: a version with a price above 0 costs money and is reported as not
-- purchased (isPurchased 0) until the server is told otherwise (ContentServer.setPurchased).
CREATE TABLE Versions (versionID INTEGER NOT NULL, versionShort TEXT NOT NULL, versionLong TEXT NOT NULL, language TEXT NOT NULL,
  copyrightShort TEXT NOT NULL, copyrightLong TEXT NOT NULL, copyrightAudio TEXT NOT NULL, importance INTEGER NOT NULL,
  testament INTEGER NOT NULL, hasAudio INTEGER NOT NULL, hasNarratedAudio INTEGER NOT NULL, hasDramatizedAudio INTEGER NOT NULL,
  hasFormatted INTEGER NOT NULL, hasRedLetter INTEGER NOT NULL, hasStrongs INTEGER NOT NULL, hasParagraph INTEGER NOT NULL,
  hasFootnotes INTEGER NOT NULL, timestamp INTEGER NOT NULL, isOnline INTEGER NOT NULL, price INTEGER NOT NULL);
INSERT INTO Versions VALUES
  (1, 'KJV', 'King James Version', 'English', 'Public domain',
    'The <strong>Authorized Version</strong> or <strong>King James Version (KJV)</strong>: public domain.', '',
    1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1740851580, 0, 0),
  (2, 'NKJV', 'New King James Version', 'English', 'Online',
    'Online version: the content server of this machine serves it (sample text of the project).', '',
    2, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1740000000, 1, 499),
  (3, 'CSB', 'Christian Standard Bible', 'English', 'Sample',
    'Sample text of the project, not the text of this version.', '',
    3, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1752105600, 0, 0),
  (4, 'NLT', 'New Living Translation', 'English', 'Online',
    'Online version: the content server of this machine serves it (sample text of the project).', '',
    4, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1740000000, 1, 499);
