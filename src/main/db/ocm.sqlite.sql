-- Makes the shipped database asset db/ocm.sqlite.db (sqlite3 target/assets/db/ocm.sqlite.db < this file):
-- the tables util.DatabaseHandler reads, columns in the order of its positional INSERT/REPLACE.
-- The app adds favorite, offers, offers_images and couponviewed itself; brands, beacons and faq are
-- synced from the backend at start. Ids agree with the backend stand-in's stubs/backend/data.json.
PRAGMA user_version = 4;
BEGIN;
CREATE TABLE brands (brandid INTEGER PRIMARY KEY NOT NULL, title TEXT, listlogo TEXT);
CREATE TABLE beacons (id INTEGER PRIMARY KEY NOT NULL, major INTEGER, minor INTEGER, welcome INTEGER, "delete" INTEGER, aid INTEGER);
CREATE TABLE faq (id INTEGER PRIMARY KEY NOT NULL, nr INTEGER, lang TEXT, question TEXT, answer TEXT);
CREATE TABLE products (productid INTEGER NOT NULL, lang TEXT NOT NULL, title TEXT, PRIMARY KEY (productid, lang));
CREATE TABLE catproduct (catid INTEGER NOT NULL, productid INTEGER NOT NULL, PRIMARY KEY (catid, productid));
CREATE TABLE catlang (catid INTEGER NOT NULL, lang TEXT NOT NULL, title TEXT, subtitle TEXT, PRIMARY KEY (catid, lang));
CREATE TABLE cats (catid INTEGER PRIMARY KEY NOT NULL, parent INTEGER, image TEXT);

-- a brand the backend reports deleted, so the first sync removes it
INSERT INTO brands VALUES (5, 'Old Brand', '');

-- top categories (parent 0); 310 holds the services
INSERT INTO cats VALUES (1, 0, 'cat_women');
INSERT INTO cats VALUES (2, 0, 'cat_men');
INSERT INTO cats VALUES (3, 0, 'cat_sports');
INSERT INTO cats VALUES (310, 0, '');
INSERT INTO cats VALUES (311, 310, '');
INSERT INTO cats VALUES (312, 310, '');
INSERT INTO cats VALUES (313, 310, '');

INSERT INTO catlang VALUES (1, 'de', 'Damen', 'Mode für sie');
INSERT INTO catlang VALUES (1, 'en', 'Women', 'Fashion for her');
INSERT INTO catlang VALUES (1, 'it', 'Donna', 'Moda per lei');
INSERT INTO catlang VALUES (1, 'es', 'Mujer', 'Moda para ella');
INSERT INTO catlang VALUES (1, 'ru', 'Женщинам', 'Мода для неё');
INSERT INTO catlang VALUES (2, 'de', 'Herren', 'Mode für ihn');
INSERT INTO catlang VALUES (2, 'en', 'Men', 'Fashion for him');
INSERT INTO catlang VALUES (2, 'it', 'Uomo', 'Moda per lui');
INSERT INTO catlang VALUES (2, 'es', 'Hombre', 'Moda para él');
INSERT INTO catlang VALUES (2, 'ru', 'Мужчинам', 'Мода для него');
INSERT INTO catlang VALUES (3, 'de', 'Sport', 'Sport & Freizeit');
INSERT INTO catlang VALUES (3, 'en', 'Sports', 'Sports & leisure');
INSERT INTO catlang VALUES (3, 'it', 'Sport', 'Sport e tempo libero');
INSERT INTO catlang VALUES (3, 'es', 'Deporte', 'Deporte y ocio');
INSERT INTO catlang VALUES (3, 'ru', 'Спорт', 'Спорт и отдых');
INSERT INTO catlang VALUES (310, 'de', 'Service', '');
INSERT INTO catlang VALUES (310, 'en', 'Services', '');
INSERT INTO catlang VALUES (310, 'it', 'Servizi', '');
INSERT INTO catlang VALUES (310, 'es', 'Servicios', '');
INSERT INTO catlang VALUES (310, 'ru', 'Сервис', '');
INSERT INTO catlang VALUES (311, 'de', 'Parken', '');
INSERT INTO catlang VALUES (311, 'en', 'Parking', '');
INSERT INTO catlang VALUES (311, 'it', 'Parcheggi', '');
INSERT INTO catlang VALUES (311, 'es', 'Aparcamiento', '');
INSERT INTO catlang VALUES (311, 'ru', 'Парковка', '');
INSERT INTO catlang VALUES (312, 'de', 'Gastronomie', '');
INSERT INTO catlang VALUES (312, 'en', 'Food & drink', '');
INSERT INTO catlang VALUES (312, 'it', 'Ristoranti', '');
INSERT INTO catlang VALUES (312, 'es', 'Restaurantes', '');
INSERT INTO catlang VALUES (312, 'ru', 'Рестораны', '');
INSERT INTO catlang VALUES (313, 'de', 'Information', '');
INSERT INTO catlang VALUES (313, 'en', 'Information', '');
INSERT INTO catlang VALUES (313, 'it', 'Informazioni', '');
INSERT INTO catlang VALUES (313, 'es', 'Información', '');
INSERT INTO catlang VALUES (313, 'ru', 'Информация', '');

INSERT INTO catproduct VALUES (1, 11);
INSERT INTO catproduct VALUES (1, 12);
INSERT INTO catproduct VALUES (2, 21);
INSERT INTO catproduct VALUES (2, 22);
INSERT INTO catproduct VALUES (3, 31);
INSERT INTO catproduct VALUES (3, 32);

INSERT INTO products VALUES (11, 'de', 'Kleider');
INSERT INTO products VALUES (11, 'en', 'Dresses');
INSERT INTO products VALUES (11, 'it', 'Abiti');
INSERT INTO products VALUES (11, 'es', 'Vestidos');
INSERT INTO products VALUES (11, 'ru', 'Платья');
INSERT INTO products VALUES (12, 'de', 'Schuhe');
INSERT INTO products VALUES (12, 'en', 'Shoes');
INSERT INTO products VALUES (12, 'it', 'Scarpe');
INSERT INTO products VALUES (12, 'es', 'Zapatos');
INSERT INTO products VALUES (12, 'ru', 'Обувь');
INSERT INTO products VALUES (21, 'de', 'Anzüge');
INSERT INTO products VALUES (21, 'en', 'Suits');
INSERT INTO products VALUES (21, 'it', 'Completi');
INSERT INTO products VALUES (21, 'es', 'Trajes');
INSERT INTO products VALUES (21, 'ru', 'Костюмы');
INSERT INTO products VALUES (22, 'de', 'Hemden');
INSERT INTO products VALUES (22, 'en', 'Shirts');
INSERT INTO products VALUES (22, 'it', 'Camicie');
INSERT INTO products VALUES (22, 'es', 'Camisas');
INSERT INTO products VALUES (22, 'ru', 'Рубашки');
INSERT INTO products VALUES (31, 'de', 'Laufschuhe');
INSERT INTO products VALUES (31, 'en', 'Running shoes');
INSERT INTO products VALUES (31, 'it', 'Scarpe da corsa');
INSERT INTO products VALUES (31, 'es', 'Zapatillas');
INSERT INTO products VALUES (31, 'ru', 'Кроссовки');
INSERT INTO products VALUES (32, 'de', 'Jacken');
INSERT INTO products VALUES (32, 'en', 'Jackets');
INSERT INTO products VALUES (32, 'it', 'Giacche');
INSERT INTO products VALUES (32, 'es', 'Chaquetas');
INSERT INTO products VALUES (32, 'ru', 'Куртки');
COMMIT;
