-- Commentaries (CommentaryFragment, CommentaryAuthorFragment, CommentaryFragment3, AuthorAudioFragment,
-- BibleDatabase.getArticle/saveTextContent). URIHandler lists it among the bundled databases. It holds
-- one sample author of the project with two text articles, one audio and one video item (ytVideo, a video id; NULL for audio); the content server
-- stand-in serves any other article (fetchTextContent). Status columns are bit masks: 1 text, 2 audio.
CREATE TABLE languages (languageID INTEGER PRIMARY KEY, nativeName TEXT NOT NULL);
CREATE TABLE commAuthors (authorID INTEGER PRIMARY KEY, displayName TEXT NOT NULL, displayNameReverse TEXT NOT NULL, directoryName TEXT NOT NULL, languages TEXT, imageData TEXT NOT NULL, displayGroupName INTEGER NOT NULL DEFAULT 0, authorStatusID INTEGER NOT NULL, gender INTEGER NOT NULL DEFAULT 1);
CREATE TABLE authorBios (authorID INTEGER NOT NULL, languageID INTEGER NOT NULL, contentType INTEGER NOT NULL, shortBio TEXT, additionalTextComm TEXT, additionalTextAudio TEXT, ministryName1 TEXT, ministryURL1 TEXT, ministryName2 TEXT, ministryURL2 TEXT);
CREATE TABLE commGroups (commID INTEGER PRIMARY KEY, authorID INTEGER NOT NULL, commName TEXT NOT NULL, commType INTEGER NOT NULL, active INTEGER NOT NULL DEFAULT 1, groupOrder INTEGER NOT NULL DEFAULT 0);
CREATE TABLE commSections (commID INTEGER NOT NULL, sectionID INTEGER NOT NULL, sectionName TEXT NOT NULL, sectionOrder INTEGER NOT NULL DEFAULT 0);
CREATE TABLE textContent (contentID INTEGER PRIMARY KEY, authorID INTEGER, commID INTEGER, sectionID INTEGER, languageID INTEGER, sermonID INTEGER, sectionFileName TEXT, articleOrder INTEGER, navigationType INTEGER, title TEXT, subTitle1 TEXT, subTitle2 TEXT, subTitle3 TEXT, displayStatus INTEGER, relatedAudio TEXT, tags TEXT, articleContent TEXT NOT NULL DEFAULT '', lastModified INTEGER NOT NULL DEFAULT 0, installed INTEGER NOT NULL DEFAULT 0, needed INTEGER NOT NULL DEFAULT 1);
CREATE TABLE audioContent (contentID INTEGER PRIMARY KEY, authorID INTEGER NOT NULL, commID INTEGER NOT NULL, sectionID INTEGER NOT NULL, languageID INTEGER NOT NULL, title TEXT NOT NULL, ytVideo TEXT, displayStatus INTEGER NOT NULL, articleOrder INTEGER NOT NULL DEFAULT 0);
CREATE TABLE text_comms_search (contentID INTEGER PRIMARY KEY, bibleIDList TEXT);
INSERT INTO languages VALUES (1, 'English');
INSERT INTO commAuthors VALUES (1, 'Sample Author', 'Author, Sample', 'sample', '1',
  'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGOIyT5AEmIY1TCqYfhqAAB6GocQhqxcdwAAAABJRU5ErkJggg==', 0, 3, 1);
INSERT INTO authorBios VALUES (1, 1, 3, 'A sample author of the project, standing in for the commentary authors that the content server lists.', '', '', 'Sample Ministry', 'http://localhost:8642/', '', '');
INSERT INTO commGroups VALUES (1, 1, 'Sample Commentary', 3, 1, 1);
INSERT INTO commSections VALUES (1, 1, 'The Gospel of John', 1);
INSERT INTO textContent (contentID, authorID, commID, sectionID, languageID, sermonID, sectionFileName, articleOrder, navigationType, title, subTitle1, subTitle2, subTitle3, displayStatus, articleContent, lastModified, installed, needed) VALUES
  (1, 1, 1, 1, 1, 0, '/sample/john_3.cfm', 1, 2, 'John 3', 'Sample article of the project', '', '', 2,
   '<p>[Sample article of the project] Jesus speaks with Nicodemus about being born again.</p>', 1, 1, 0),
  (2, 1, 1, 1, 1, 0, '/sample/john_1.cfm', 2, 2, 'John 1', 'Sample article of the project', '', '', 2, '', 1, 0, 1);
INSERT INTO audioContent VALUES (1, 1, 1, 1, 1, 'John 3 (sample audio of the project)', NULL, 2, 1),
  (2, 1, 1, 1, 1, 'John 3 (sample video of the project)', 'sampleVideo', 2, 2);
INSERT INTO text_comms_search VALUES (1, '[1000001]');
