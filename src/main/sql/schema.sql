-- Schema of the bundled database (asset all.remote) and of the program databases that the REST
-- stand-in serves: the build runs it through sqlite3 before all.remote.sql.

PRAGMA user_version = 1;  -- DatabaseHelper.DB_VERSION, so SQLiteOpenHelper has nothing to create or upgrade

-- Android keeps the database locale here; present so opening the copy needs no write.
CREATE TABLE android_metadata(locale TEXT);
INSERT INTO android_metadata VALUES('en_US');

-- Programs and keyboards of the catalogue (ProgramsDAO). server_id is the program id; workspaces,
-- elements and icons refer to it. name has >= 2 characters; keyboard names start with a 2-letter code.
-- category_type is 'Program' or 'Keyboard'. user_id NULL = shared, else the owner of a 'My Programs' row.
-- server_db 1 = its workspaces live in a downloaded database, 0 = in this one.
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

-- The tree of a program (WorkspacesDAO): the root row (parent_id NULL, and the lowest id of its
-- server_id, since the loader takes the first row), its groups (parent_id = root id) and so on; every
-- row carries the program's server_id. custom = 1 is a page of freely placed buttons whose options
-- give size_factor_x/y and size_offset. workspace_type 'keyboard', 'numblock', 'power' marks those
-- tools, 'url' web links; options of a keyboard hold its "index". info (HTML) and link belong to the root.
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

-- Buttons and keys (ElementsDAO, WorkspacesDAO) of a leaf workspace. options is JSON with "action"
-- and, as the action needs, data/data2/data3 per OS (Windows/Mac/Linux), default_name/default_data,
-- display, button_type, center_x/y, size_x/y; keyboard keys also icon2/3, hidden2-5, data2-5.
-- icon names the image (icons.name without prefix); a keyboard key with icon NULL is a text key.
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

-- Images (IconsDAO): name is "c_<icon>" (light themes), "w_<icon>" (dark themes, pressed keyboard
-- keys), "2_<icon>" (pressed numblock keys) or the bare "<icon>" (either theme); data a PNG;
-- workspace_server_id the program's server_id. No row means no image.
CREATE TABLE icons(
    id INTEGER PRIMARY KEY,
    name TEXT,
    data BLOB NOT NULL,
    workspace_server_id INTEGER);
