MERGE INTO country (dial_code, name) KEY (dial_code) VALUES
    ('+91', 'India'),
    ('+1', 'United States'),
    ('+44', 'United Kingdom'),
    ('+971', 'United Arab Emirates'),
    ('+65', 'Singapore');
MERGE INTO language (id, name) KEY (id) VALUES (1, 'English');
