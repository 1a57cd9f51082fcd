-- Reading plans (DailyReadingFragment2, ReadingDatabase): each plan names its own table of days
-- (passageID) and chapters (chapterID, e.g. 1000 for John 3), only chapters that the bundled KJV holds.
CREATE TABLE ReadingPlans (_id INTEGER PRIMARY KEY, ReadingPlanTitle TEXT NOT NULL, ReadingPlanSummary TEXT NOT NULL, ReadingPlanTable TEXT NOT NULL, ReadingPlanOrder INTEGER NOT NULL);
INSERT INTO ReadingPlans VALUES
  (1, 'Beginnings', 'Genesis 1-2, Psalm 23, John 1 and 3 in four days.', 'plan1', 1),
  (2, 'The Gospel of John', 'John 1 and 3, one chapter a day.', 'plan2', 2);
CREATE TABLE plan1 (_id INTEGER PRIMARY KEY, passageID INTEGER NOT NULL, chapterID INTEGER NOT NULL);
INSERT INTO plan1 VALUES (1, 1, 1), (2, 1, 2), (3, 2, 501), (4, 3, 998), (5, 4, 1000);
CREATE TABLE plan2 (_id INTEGER PRIMARY KEY, passageID INTEGER NOT NULL, chapterID INTEGER NOT NULL);
INSERT INTO plan2 VALUES (1, 1, 998), (2, 2, 1000);
