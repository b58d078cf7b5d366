-- The offline page cache (DBCache): param is the Base64 of the page's URL, content the Base64 of its
-- HTML, create_date the time it was stored, in milliseconds.
CREATE TABLE cache (param TEXT, content TEXT, create_date INTEGER);
