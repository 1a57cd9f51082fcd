-- Dictionary topics (content.cfm?rt=Dictionaries lists the topics whose words occur in the verse;
-- /viewtopic?ta=&tn= shows one with the bundled verses that hold its words). Written by the project.
CREATE TABLE topics (author TEXT NOT NULL, name TEXT NOT NULL, words TEXT NOT NULL, body TEXT NOT NULL);
INSERT INTO topics VALUES
  ('Project Word Book', 'Creation', 'created,create,made,beginning',
    '<p>The Bible opens with God making all that is, by his word and from nothing that was there before. Genesis tells it as six days of work and a day of rest; John calls the Word the one through whom all things were made.</p>'),
  ('Project Word Book', 'Light', 'light,lights',
    '<p>Light is the first thing God calls into being, and it is set apart from darkness. John takes up the picture: the life of the Word is the light of men, and darkness has not put it out.</p>'),
  ('Project Word Book', 'Shepherd', 'shepherd',
    '<p>A shepherd leads, feeds and guards a flock, and the flock lives by his care. Israel''s kings were called shepherds, and Psalm 23 gives the name to the LORD himself.</p>'),
  ('Project Word Book', 'Word', 'word',
    '<p>In John 1 the Word is a person: with God from the beginning, himself God, and made flesh to live among people.</p>'),
  ('Project Word Book', 'Love', 'love,loved,loveth',
    '<p>Love in the Gospel of John starts with God, who loves the world and the Son, and it is shown by giving.</p>'),
  ('Project Word Book', 'Spirit', 'spirit',
    '<p>The Spirit of God moves over the waters at the creation; in John 3 to be born of the Spirit is the new birth that Jesus speaks of to Nicodemus.</p>'),
  ('Project Word Book', 'Life', 'life,living',
    '<p>God breathes life into the first man. John speaks of life in the Word and of everlasting life for whoever believes in the Son.</p>'),
  ('Project Word Book', 'Water', 'water,waters',
    '<p>Waters cover the earth before the land appears; John baptizes with water, and Jesus speaks of being born of water and of the Spirit.</p>');
