-- The word game (DBGame): 10 levels of 20 stages, game id = level * 20 + stage - 1, and ten
-- questions for every game, taken in turn from the questions below. star -1 marks a locked stage: only
-- the first stage is open. q is the question in the game's format (see Tools.convertQuestion), answer the
-- right option's text.
CREATE TABLE game1_levels (_id INTEGER PRIMARY KEY, level INTEGER, game INTEGER, star INTEGER, best_score INTEGER);
CREATE TABLE game1_words (_id INTEGER PRIMARY KEY, id TEXT, game INTEGER, level INTEGER, q TEXT, a TEXT, b TEXT, c TEXT, d TEXT,
  answer TEXT, time_best INTEGER, asked INTEGER, corrects INTEGER, incorrects INTEGER);
CREATE TEMP TABLE questions (n INTEGER PRIMARY KEY, q TEXT, a TEXT, b TEXT, c TEXT, d TEXT, answer TEXT);
INSERT INTO questions (n, q, a, b, c, d, answer) VALUES
(0, 'bhZAXwMpVxAdUhdVSlNiBFlRGTtPTE8pV1gA', 'book', 'pen', 'table', 'door', 'book'),
(1, 'bhZAXwMpVxAdUh9NTk5iBFlRGTtPTE8pV1gA', 'chair', 'pen', 'window', 'bread', 'pen'),
(2, 'bhZAXwMpVxAdVB9SSgFgTV4ffBBGR0ozTA8=', 'cup', 'road', 'table', 'tree', 'table'),
(3, 'bhZAXwMpVxAdUh9RxJoBYE1eH3wQRkdKM0wP', 'wall', 'floor', 'roof', 'door', 'door'),
(4, 'bhZAXwMpVxAdWMWhQMOMAWBNXh98EEZHSjNMDw==', 'tree', 'flower', 'grass', 'leaf', 'tree'),
(5, 'bhZAXwMpVxAdXRtPQlliBFlRGTtPTE8pV1gA', 'lake', 'sea', 'river', 'rain', 'sea'),
(6, 'bhZAXwMpVxAdXsKCT07FvGIEWVEZO09MTylXWAA=', 'moon', 'star', 'sun', 'sky', 'sun'),
(7, 'bhZAXwMpVxAdUh9TCQMpShB6VxlNQlAoGw==', 'wind', 'cloud', 'ice', 'snow', 'snow'),
(8, 'bhZAXwMpVxAdXBJMSgFgTV4ffBBGR0ozTA8=', 'apple', 'pear', 'grape', 'orange', 'apple'),
(9, 'bhZAXwMpVxAdXBVMTkhiBFlRGTtPTE8pV1gA', 'cheese', 'bread', 'butter', 'salt', 'bread'),
(10, 'bhZAXwMpVxAdSsKCVQkDKUoQelcZTUJQKBs=', 'water', 'tea', 'milk', 'juice', 'milk'),
(11, 'bhZAXwMpVxAdUsKIUU5IYgRZURk7T0xPKVdYAA==', 'cat', 'bird', 'horse', 'dog', 'dog'),
(12, 'bhZAXwMpVxAdUgvFvgkDKUoQelcZTUJQKBs=', 'bird', 'fish', 'cow', 'sheep', 'bird'),
(13, 'bhZAXwMpVxAdVhVURwFgTV4ffBBGR0ozTA8=', 'house', 'school', 'shop', 'office', 'school'),
(14, 'bhZAXwMpVxAdxaYbSUJRYgRZURk7T0xPKVdYAA==', 'village', 'country', 'city', 'street', 'city'),
(15, 'bhZAXwMpVxAdSh9AXwFgTV4ffBBGR0ozTA8=', 'day', 'week', 'year', 'hour', 'hour'),
(16, 'bhZAXwMpVxAdUsWPU0bEkjrElRIfUBABbk0nSFlMUUE=', 'red', 'blue', 'green', 'yellow', 'red'),
(17, 'bhZAXwMpVxAdVB9XQgFgTV4ffBBGR0ozTA8=', 'white', 'blue', 'black', 'brown', 'blue'),
(18, 'bhZAXwMpVxAdW8KCWMOXSGIEWVEZO09MTylXWAA=', 'small', 'short', 'big', 'thin', 'big'),
(19, 'bhZAXwMpVxAdShHEvl5IYgRZURk7T0xPKVdYAA==', 'hot', 'warm', 'dry', 'cold', 'cold'),
(20, 'bhZISEtgU19NXV5MTkIuVxAdWxFOQAF/', 'kitap', 'defter', 'kağıt', 'sayfa', 'kitap'),
(21, 'bhZISEtgU19NXV5MTkIuVxAdTh9VTlFiGw==', 'süt', 'su', 'çay', 'kahve', 'su'),
(22, 'bhZISEtgU19NXV5MTkIuVxAdURFUWEZiGw==', 'oda', 'bina', 'ev', 'bahçe', 'ev'),
(23, 'bhZISEtgU19NXV5MTkIuVxAdXwxITk0kBg8=', 'kardeş', 'anne', 'komşu', 'arkadaş', 'arkadaş'),
(24, 'bhZISEtgU19NXV5MTkIuVxAdVxdGQ1diGw==', 'gece', 'sabah', 'akşam', 'öğle', 'gece'),
(25, 'bhZISEtgU19NXV5MTkIuVxAdVBFVQ0YyBg8=', 'baba', 'anne', 'abla', 'teyze', 'anne'),
(26, 'bhZISEtgU19NXV5MTkIuVxAdXxdSQwF/', 'kuş', 'at', 'balık', 'kedi', 'balık'),
(27, 'bhZISEtgU19NXV5MTkIuVxAdXxJOXEYyBg8=', 'yaprak', 'ağaç', 'ot', 'çiçek', 'çiçek'),
(28, 'bhZISEtgU19NXV5MTkIuVxAdVxtWCRw=', 'yeni', 'eski', 'genç', 'yaşlı', 'yeni'),
(29, 'bhZISEtgU19NXV5MTkIuVxAdUR9RW1piGw==', 'üzgün', 'mutlu', 'kızgın', 'yorgun', 'mutlu'),
(30, 'bhZAXwMpVxBLURsBRFMwS0NWTRsBREVgBlJWXlwe', 'large', 'huge', 'small', 'tall', 'small'),
(31, 'bhZAXwMpVxBLURsBRFMwS0NWTRsBREVgBlhQTVwe', 'warm', 'sunny', 'dry', 'cold', 'cold'),
(32, 'bhZAXwMpVxBLURsBRFMwS0NWTRsBREVgBl9PXBADFA==', 'close', 'begin', 'give', 'come', 'close'),
(33, 'bhZAXwMpVxBLURsBRFMwS0NWTRsBREVgBlZeSgoDFA==', 'quick', 'slow', 'early', 'soon', 'slow'),
(34, 'bhZAXwMpVxBLURsBRFMwS0NWTRsBREVgBl9TXVwe', 'aged', 'ancient', 'new', 'late', 'new'),
(35, 'bhZAXwMpVxBLURsBRFMwS0NWTRsBREVgBlReQFwe', 'morning', 'noon', 'week', 'night', 'night'),
(36, 'GznDnUVCOUDEgVEbXkxOQi5X4oCW', 'Good morning', 'Good night', 'Goodbye', 'Thank you', 'Good morning'),
(37, 'GypExbRGK0/DjE1VG1MJAy1BUVFK4oGY', 'Please', 'Thank you', 'Sorry', 'Hello', 'Thank you'),
(38, 'GzZOxbTDhCEEW15VXAFGRiFKQ+KAmQ==', 'Welcome', 'See you', 'Goodbye', 'Good luck', 'Goodbye'),
(39, 'GztXTldiBF1aWBBS4oCN', 'No', 'Maybe', 'Never', 'Yes', 'Yes');
INSERT INTO game1_levels (level, game, star, best_score)
  WITH RECURSIVE games(game) AS (SELECT 0 UNION ALL SELECT game + 1 FROM games WHERE game < 199)
  SELECT game / 20, game, CASE game WHEN 0 THEN 0 ELSE -1 END, 0 FROM games;
INSERT INTO game1_words (id, game, level, q, a, b, c, d, answer, time_best, asked, corrects, incorrects)
  WITH RECURSIVE games(game) AS (SELECT 0 UNION ALL SELECT game + 1 FROM games WHERE game < 199),
  turns(turn) AS (SELECT 0 UNION ALL SELECT turn + 1 FROM turns WHERE turn < 9)
  SELECT game * 10 + turn, game, game / 20, q, a, b, c, d, answer, 0, 0, 0, 0
  FROM games, turns JOIN questions ON n = (game * 7 + turn) % 40
  ORDER BY game, turn;
DROP TABLE questions;
