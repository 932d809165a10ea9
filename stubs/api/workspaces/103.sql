-- Database of catalogue entry 103, "My Shortcuts" (the user's own program: catalogue list "user", category "" = My Programs), served by the REST stand-in
-- (stubs/server/stubserver/ApiServer.java) as workspaces/103.json; built with sqlite3.
-- Schema: src/main/sql/schema.sql (the bundled database's), which ApiServer feeds to sqlite3 first.

INSERT INTO programs(server_id, name, category_name, category_type, db_name, server_db, updated_at) VALUES
    (103, 'My Shortcuts', 'My Programs', 'Program', 'my_shortcuts', 1, '2016-03-04T10:00:00');

-- Root 1030 (lowest id) with one group, which the loader shows as the title.
INSERT INTO workspaces(id, parent_id, server_id, name, icon, info, link, position, custom, options) VALUES
    (1030, NULL, 103, 'My Shortcuts', 'my_shortcuts',
     '<html><body><h3>My Shortcuts</h3><p>Things to open on the computer.</p></body></html>',
     'https://example.com/my-shortcuts', 0, 0, '{}'),
    (1031, 1030, 103, 'Open', 'open', NULL, '', 0, 0, '{}');

INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, position, options) VALUES
    (1031, 103, 'Editor',    'editor',  'texteditor.exe',            0, '{"action":"application","data2":"TextEdit","data3":"gedit"}'),
    (1031, 103, 'Website',   'website', 'https://example.org',       1, '{"action":"website"}'),
    (1031, 103, 'Downloads', 'folder',  'C:\Users\Public\Downloads', 2, '{"action":"folder","data2":"~/Downloads","data3":"~/Downloads"}'),
    (1031, 103, 'Lock',      'lock',    'lock',                      3, '{"action":"power"}');

-- "Restore default" in the edit dialog puts back these first names and data.
UPDATE workspaces SET options = json_set(options, '$.default_name', name);
UPDATE elements SET options = json_set(options, '$.default_name', name, '$.default_data', data);
