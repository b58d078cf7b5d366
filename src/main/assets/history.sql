-- The looked-up words and the favorites (DBHistory), each in the order stored.
CREATE TABLE words_recent (word TEXT);
CREATE TABLE words_saved (word TEXT);
