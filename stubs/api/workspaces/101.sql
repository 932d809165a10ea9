-- Database of catalogue entry 101, "Text Editor" (free program, category Office), served by the REST stand-in
-- (stubs/server/stubserver/ApiServer.java) as workspaces/101.json; built with sqlite3.
-- Schema: src/main/sql/schema.sql (the bundled database's), which ApiServer feeds to sqlite3 first.

INSERT INTO programs(server_id, name, category_name, category_server_id, category_type, db_name, executable, server_db, updated_at) VALUES
    (101, 'Text Editor', 'Office', 11, 'Program', 'text_editor', 'texteditor.exe', 1, '2016-03-01T10:00:00');

-- Root 1010 (lowest id) with three groups; 1013 is a custom buttons page on a 100 x 160 design.
INSERT INTO workspaces(id, parent_id, server_id, category_server_id, name, icon, info, link, position, custom, options) VALUES
    (1010, NULL, 101, 11, 'Text Editor', 'text_editor',
     '<html><body><h3>Text Editor</h3><p>File and editing shortcuts, snippets and arrow keys.</p></body></html>',
     'https://example.com/text-editor', 0, 0, '{}'),
    (1011, 1010, 101, 11, 'File', 'file', NULL, '', 0, 0, '{}'),
    (1012, 1010, 101, 11, 'Edit', 'edit', NULL, '', 1, 0, '{}'),
    (1013, 1010, 101, 11, 'Keys', 'keys', NULL, '', 2, 1, '{"size_factor_x":100,"size_factor_y":160,"size_offset":0}');

INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, position, options) VALUES
    (1011, 101, 'New',     'new',     'CTRL+N',       0, '{"action":"shortcut","data2":"CMD+N"}'),
    (1011, 101, 'Open',    'open',    'CTRL+O',       1, '{"action":"shortcut","data2":"CMD+O"}'),
    (1011, 101, 'Save',    'save',    'CTRL+S',       2, '{"action":"shortcut","data2":"CMD+S"}'),
    (1011, 101, 'Save as', 'save_as', 'CTRL+SHIFT+S', 3, '{"action":"shortcut","data2":"CMD+SHIFT+S"}'),
    (1012, 101, 'Undo',    'undo',    'CTRL+Z',       0, '{"action":"shortcut","data2":"CMD+Z"}'),
    (1012, 101, 'Find',    'find',    'CTRL+F',       1, '{"action":"shortcut","data2":"CMD+F"}'),
    (1012, 101, 'Date',    'date',    '2016-03-01',   2, '{"action":"string"}'),
    (1012, 101, 'Regards', 'regards', 'Kind regards', 3, '{"action":"string"}'),
    (1013, 101, 'Up',      'Up',      '26',           0, '{"action":"system","display":"text","center_x":50,"center_y":40,"size_x":30,"size_y":30}'),
    (1013, 101, 'Left',    'Left',    '25',           1, '{"action":"system","display":"text","center_x":80,"center_y":80,"size_x":30,"size_y":30}'),
    (1013, 101, 'Right',   'Right',   '27',           2, '{"action":"system","display":"text","center_x":20,"center_y":80,"size_x":30,"size_y":30}'),
    (1013, 101, 'Down',    'Down',    '28',           3, '{"action":"system","display":"text","center_x":50,"center_y":120,"size_x":30,"size_y":30}');

-- "Restore default" in the edit dialog puts back these first names and data.
UPDATE workspaces SET options = json_set(options, '$.default_name', name);
UPDATE elements SET options = json_set(options, '$.default_name', name, '$.default_data', data);
