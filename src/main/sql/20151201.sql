-- Source of the bundled asset database (the build runs it through sqlite3 into 20151201.sqlite).
-- A small made-up network around the default city point (45.5017, -73.5673).
-- Routes (_id tag title): 1 "10" Maple Avenue (north/south), 2 "22" Central Crosstown (east/west),
--   3 "35" Harbour Express (outbound/inbound). Stop _id = tag - 1000 (tags "1001".."1012").
-- Directions (_id tag: stop tags in route order):
--   1 10_N north:    1001 1002 1003        2 10_S south:   1004 1005 1006
--   3 22_E east:     1007 1002 1008        4 22_W west:    1009 1005 1010
--   5 35_O outbound: 1003 1011 1012        6 35_I inbound: 1012 1011 1004
-- routes_stops lists each route's stops in the order of its directions above.
PRAGMA user_version = 20151201;

CREATE TABLE routes (_id INTEGER PRIMARY KEY, tag TEXT NOT NULL, title TEXT, color TEXT,
  latMin REAL, latMax REAL, lonMin REAL, lonMax REAL);
CREATE TABLE stops (_id INTEGER PRIMARY KEY, tag TEXT NOT NULL, title TEXT, lat REAL, lon REAL,
  stopId TEXT, routesCsv TEXT, directionName TEXT);
CREATE TABLE directions (_id INTEGER PRIMARY KEY, tag TEXT NOT NULL, name TEXT, title TEXT,
  route__tag TEXT, branch TEXT, useForUI INTEGER);
CREATE TABLE routes_stops (route__tag TEXT NOT NULL, stop__tag TEXT NOT NULL);
CREATE TABLE directions_stops (direction__tag TEXT NOT NULL, stop__tag TEXT NOT NULL);
CREATE TABLE paths (_id INTEGER PRIMARY KEY, route__tag TEXT NOT NULL);
CREATE TABLE points (path__id INTEGER NOT NULL, lat REAL, lon REAL);

INSERT INTO routes VALUES
  (1, '10', 'Maple Avenue', '1565C0', 45.4989, 45.5041, -73.5677, -73.5670),
  (2, '22', 'Central Crosstown', 'C62828', 45.5014, 45.5020, -73.5714, -73.5628),
  (3, '35', 'Harbour Express', '2E7D32', 45.5040, 45.5120, -73.5745, -73.5672);

INSERT INTO stops VALUES
  (1, '1001', 'Maple / Birch', 45.4990, -73.5670, '51001', '10', 'north'),
  (2, '1002', 'Maple / Central', 45.5014, -73.5671, '51002', '10,22', 'north'),
  (3, '1003', 'Maple / Cedar', 45.5040, -73.5672, '51003', '10,35', 'north'),
  (4, '1004', 'Cedar / Maple', 45.5041, -73.5676, '51004', '10,35', 'south'),
  (5, '1005', 'Central / Maple', 45.5019, -73.5677, '51005', '10,22', 'south'),
  (6, '1006', 'Birch / Maple', 45.4989, -73.5675, '51006', '10', 'south'),
  (7, '1007', 'Central / Elm', 45.5015, -73.5712, '51007', '22', 'east'),
  (8, '1008', 'Central / Oak', 45.5016, -73.5630, '51008', '22', 'east'),
  (9, '1009', 'Oak / Central', 45.5019, -73.5628, '51009', '22', 'west'),
  (10, '1010', 'Elm / Central', 45.5020, -73.5714, '51010', '22', 'west'),
  (11, '1011', 'Harbour Station', 45.5075, -73.5705, '51011', '35', 'outbound'),
  (12, '1012', 'Lighthouse Point', 45.5120, -73.5745, '51012', '35', 'inbound');

INSERT INTO directions VALUES
  (1, '10_N', 'north', 'North to Cedar', '10', '10', 1),
  (2, '10_S', 'south', 'South to Birch', '10', '10', 1),
  (3, '22_E', 'east', 'East to Oak', '22', '22', 1),
  (4, '22_W', 'west', 'West to Elm', '22', '22', 1),
  (5, '35_O', 'outbound', 'Outbound to Lighthouse Point', '35', '35', 1),
  (6, '35_I', 'inbound', 'Inbound to Maple', '35', '35', 1);

INSERT INTO routes_stops VALUES
  ('10', '1001'), ('10', '1002'), ('10', '1003'), ('10', '1004'), ('10', '1005'), ('10', '1006'),
  ('22', '1007'), ('22', '1002'), ('22', '1008'), ('22', '1009'), ('22', '1005'), ('22', '1010'),
  ('35', '1003'), ('35', '1011'), ('35', '1012'), ('35', '1004');

INSERT INTO directions_stops VALUES
  ('10_N', '1001'), ('10_N', '1002'), ('10_N', '1003'),
  ('10_S', '1004'), ('10_S', '1005'), ('10_S', '1006'),
  ('22_E', '1007'), ('22_E', '1002'), ('22_E', '1008'),
  ('22_W', '1009'), ('22_W', '1005'), ('22_W', '1010'),
  ('35_O', '1003'), ('35_O', '1011'), ('35_O', '1012'),
  ('35_I', '1012'), ('35_I', '1011'), ('35_I', '1004');

INSERT INTO paths VALUES (1, '10'), (2, '22'), (3, '35'), (4, '35');

INSERT INTO points VALUES
  (1, 45.4989, -73.5672), (1, 45.5017, -73.5673), (1, 45.5041, -73.5674),
  (2, 45.5017, -73.5714), (2, 45.5017, -73.5673), (2, 45.5017, -73.5628),
  (3, 45.5040, -73.5672), (3, 45.5075, -73.5705), (3, 45.5120, -73.5745),
  (4, 45.5120, -73.5745), (4, 45.5090, -73.5735), (4, 45.5041, -73.5676);
