-- Audio (fetchResources.cfm?type=audioComm&cid=N plays an audio commentary, type=bible&bid=&tt=
-- a chapter of an audio Bible source; content.cfm?rt=AudioComms lists the audio commentaries on a
-- verse; audio/<file> serves a file of the folder audio/). The files are short tones made by the
-- project. audioComm holds the audio item of the bundled src/main/sql/commentaries.sql (contentID 1)
-- and two more; firstBibleID and lastBibleID are the verses an audio commentary covers.
CREATE TABLE audioComm (contentID INTEGER NOT NULL, authorID INTEGER NOT NULL, authorName TEXT NOT NULL, commID INTEGER NOT NULL,
  sectionID INTEGER NOT NULL, title TEXT NOT NULL, firstBibleID INTEGER NOT NULL, lastBibleID INTEGER NOT NULL, file TEXT NOT NULL);
CREATE TABLE audioBible (source TEXT NOT NULL, file TEXT NOT NULL);
INSERT INTO audioComm VALUES
  (1, 1, 'Sample Author', 1, 1, 'John 3 (sample audio of the project)', 1000001, 1000036, 'commentary.wav'),
  (2, 1, 'Sample Author', 1, 2, 'Genesis 1 (sample audio of the project)', 1001, 1031, 'commentary.wav'),
  (3, 1, 'Sample Author', 1, 3, 'Psalm 23 (sample audio of the project)', 501001, 501006, 'commentary.wav');
INSERT INTO audioBible VALUES
  ('kjv_n', 'bible-narrated.wav'), ('kjv_d', 'bible-dramatized.wav'),
  ('nkjv_n', 'bible-narrated.wav'), ('nkjv_d', 'bible-dramatized.wav'),
  ('nlt_n', 'bible-narrated.wav'), ('nlt_d', 'bible-dramatized.wav');
