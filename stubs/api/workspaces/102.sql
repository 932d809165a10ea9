-- Database of catalogue entry 102, "Photo Studio" (commercial program, category Graphics), served by the REST stand-in
-- (stubs/server/stubserver/ApiServer.java) as workspaces/102.json; built with sqlite3.
-- Schema: src/main/sql/schema.sql (the bundled database's), which ApiServer feeds to sqlite3 first.

INSERT INTO programs(server_id, name, category_name, category_server_id, category_type, db_name, executable, commercial, server_db, updated_at) VALUES
    (102, 'Photo Studio', 'Graphics', 12, 'Program', 'photo_studio', 'photostudio.exe', 1, 1, '2016-03-02T10:00:00');

-- Root 1020 (lowest id) with two groups.
INSERT INTO workspaces(id, parent_id, server_id, category_server_id, name, icon, info, link, position, custom, options) VALUES
    (1020, NULL, 102, 12, 'Photo Studio', 'photo_studio',
     '<html><body><h3>Photo Studio</h3><p>Tools and view shortcuts for an image editor.</p></body></html>',
     'https://example.com/photo-studio', 0, 0, '{}'),
    (1021, 1020, 102, 12, 'Tools', 'tools', NULL, '', 0, 0, '{}'),
    (1022, 1020, 102, 12, 'View',  'view',  NULL, '', 1, 0, '{}');

INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, position, options) VALUES
    (1021, 102, 'Brush',    'brush',    'B',          0, '{"action":"shortcut"}'),
    (1021, 102, 'Eraser',   'eraser',   'E',          1, '{"action":"shortcut"}'),
    (1021, 102, 'Crop',     'crop',     'C',          2, '{"action":"shortcut"}'),
    (1021, 102, 'Select',   'select',   'M',          3, '{"action":"shortcut"}'),
    (1022, 102, 'Zoom in',  'zoom_in',  'CTRL+PLUS',  0, '{"action":"shortcut","data2":"CMD+PLUS"}'),
    (1022, 102, 'Zoom out', 'zoom_out', 'CTRL+MINUS', 1, '{"action":"shortcut","data2":"CMD+MINUS"}'),
    (1022, 102, 'Fit',      'fit',      'CTRL+0',     2, '{"action":"shortcut","data2":"CMD+0"}');

-- "Restore default" in the edit dialog puts back these first names and data.
UPDATE workspaces SET options = json_set(options, '$.default_name', name);
UPDATE elements SET options = json_set(options, '$.default_name', name, '$.default_data', data);
