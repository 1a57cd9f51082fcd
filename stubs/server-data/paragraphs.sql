-- Paragraph markers (paragraphBit.cfm, UpdateBiblesService): the verses of each version's text
-- that begin a paragraph, marked by the project.
CREATE TABLE paragraphs (versionShort TEXT NOT NULL, bibleID INTEGER NOT NULL);
INSERT INTO paragraphs VALUES
  ('KJV', 1001), ('KJV', 1003), ('KJV', 1006), ('KJV', 1009), ('KJV', 1014), ('KJV', 1020), ('KJV', 1024),
  ('KJV', 1026), ('KJV', 2001), ('KJV', 2004), ('KJV', 2008), ('KJV', 2015), ('KJV', 2018), ('KJV', 501001),
  ('KJV', 998001), ('KJV', 998006), ('KJV', 998014), ('KJV', 998019), ('KJV', 998029), ('KJV', 998035),
  ('KJV', 998043), ('KJV', 1000001), ('KJV', 1000016), ('KJV', 1000022), ('KJV', 1000031),
  ('CSB', 1001), ('CSB', 2001), ('CSB', 501001), ('CSB', 998001), ('CSB', 1000001),
  ('NKJV', 1001), ('NKJV', 2001), ('NKJV', 501001), ('NKJV', 998001), ('NKJV', 1000001), ('NKJV', 1000016),
  ('NLT', 1001), ('NLT', 2001), ('NLT', 501001), ('NLT', 998001), ('NLT', 1000001), ('NLT', 1000016);
