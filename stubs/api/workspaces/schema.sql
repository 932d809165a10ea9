-- Schema of the program databases the REST stand-in serves: the CREATE TABLE statements of
-- src/main/sql/all.remote.sql (the bundled database). ApiServer feeds it to sqlite3 before each <id>.sql.

PRAGMA user_version = 1;  -- DatabaseHelper.DB_VERSION, so SQLiteOpenHelper has nothing to create or upgrade
CREATE TABLE android_metadata(locale TEXT);
INSERT INTO android_metadata VALUES('en_US');

CREATE TABLE programs(
    id INTEGER PRIMARY KEY,
    server_id INTEGER,
    name TEXT,
    category_name TEXT,
    category_server_id INTEGER,
    category_type TEXT,
    db_name TEXT,
    executable TEXT,
    c_icon_name TEXT,
    w_icon_name TEXT,
    c_icon_data BLOB,
    w_icon_data BLOB,
    os_linux INTEGER DEFAULT 1,
    os_macos INTEGER DEFAULT 1,
    os_windows INTEGER DEFAULT 1,
    commercial INTEGER DEFAULT 0,
    purchased INTEGER DEFAULT 0,
    downloaded INTEGER DEFAULT 0,
    need_updater INTEGER DEFAULT 0,
    server_db INTEGER DEFAULT 0,
    updated_at TEXT,
    user_id INTEGER);

CREATE TABLE workspaces(
    id INTEGER PRIMARY KEY,
    parent_id INTEGER,
    server_id INTEGER,
    category_server_id INTEGER,
    name TEXT,
    icon TEXT DEFAULT '',
    info TEXT,
    link TEXT DEFAULT '',
    workspace_type TEXT DEFAULT '',
    options TEXT DEFAULT '{}',
    position INTEGER DEFAULT 0,
    hidden INTEGER DEFAULT 0,
    custom INTEGER DEFAULT 0,
    os_linux INTEGER DEFAULT 1,
    os_macos INTEGER DEFAULT 1,
    os_windows INTEGER DEFAULT 1);

CREATE TABLE elements(
    id INTEGER PRIMARY KEY,
    workspace_id INTEGER,
    workspace_server_id INTEGER,
    name TEXT,
    icon TEXT,
    data TEXT,
    `index` TEXT,
    options TEXT DEFAULT '{"action":""}',
    position INTEGER DEFAULT 0,
    hidden INTEGER DEFAULT 0);

CREATE TABLE icons(
    id INTEGER PRIMARY KEY,
    name TEXT,
    data BLOB NOT NULL,
    workspace_server_id INTEGER);
