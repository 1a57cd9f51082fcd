-- The Versions table (BibleReaderBase.loadVersions, BibleDatabase.getVersions/saveVersion,
-- StartupTask's fix-ups, BibleVersionLoader). KJV and CSB are bundled (databases kjv.blb and
-- csb.blb; csb holds only a sample of the project); NKJV and NLT are online versions that the
-- content server stand-in serves.
CREATE TABLE Versions (
  _id INTEGER PRIMARY KEY,
  versionID INTEGER NOT NULL,
  versionShort TEXT NOT NULL,
  versionLong TEXT NOT NULL DEFAULT '',
  language TEXT NOT NULL DEFAULT '',
  copyrightShort TEXT NOT NULL DEFAULT '',
  copyrightLong VARCHAR(1000) NOT NULL DEFAULT '',
  copyrightAudio VARCHAR(1000) NOT NULL DEFAULT '',
  importance INTEGER NOT NULL DEFAULT 0,
  testament INTEGER NOT NULL DEFAULT 0,
  hasAudio BOOLEAN NOT NULL DEFAULT '0',
  hasNarratedAudio BOOLEAN NOT NULL DEFAULT '0',
  hasDramatizedAudio BOOLEAN NOT NULL DEFAULT '0',
  hasFormatted BOOLEAN NOT NULL DEFAULT '0',
  hasRedLetter BOOLEAN NOT NULL DEFAULT '0',
  hasStrongs BOOLEAN NOT NULL DEFAULT '0',
  hasParagraph BOOLEAN NOT NULL DEFAULT '0',
  hasFootnotes BOOLEAN NOT NULL DEFAULT '0',
  timestamp INTEGER NOT NULL DEFAULT 0,
  installDate INTEGER NOT NULL DEFAULT 0,
  isInstalled INTEGER NOT NULL DEFAULT 0,
  isPurchased INTEGER NOT NULL DEFAULT 0,
  isDownloading INTEGER NOT NULL DEFAULT 0,
  canUpdate INTEGER NOT NULL DEFAULT 0,
  isOnline INTEGER NOT NULL DEFAULT 0,
  displayOrder INTEGER NOT NULL DEFAULT 0
);
INSERT INTO Versions (versionID, versionShort, versionLong, language, copyrightShort, copyrightLong, importance,
    hasAudio, hasNarratedAudio, hasFormatted, hasRedLetter, hasFootnotes, isInstalled, isPurchased, isOnline, displayOrder) VALUES
  (1, 'KJV', 'King James Version', 'English', 'Public domain',
    'The <strong>Authorized Version</strong> or <strong>King James Version (KJV)</strong>: public domain.', 1, 1, 1, 1, 1, 1, 1, 1, 0, 1),
  (2, 'NKJV', 'New King James Version', 'English', 'Online',
    'Online version: the content server of this machine serves it (sample text of the project).', 2, 1, 1, 1, 1, 1, 0, 0, 1, 2),
  (3, 'CSB', 'Christian Standard Bible', 'English', 'Sample',
    'Sample text of the project, not the text of this version.', 3, 0, 0, 1, 0, 1, 1, 1, 0, 3),
  (4, 'NLT', 'New Living Translation', 'English', 'Online',
    'Online version: the content server of this machine serves it (sample text of the project).', 4, 1, 0, 1, 1, 1, 0, 0, 1, 4);
