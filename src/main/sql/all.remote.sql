-- Seed of the bundled database (asset all.remote), on the tables of schema.sql. The build makes it with
--   sqlite3 all.remote < src/main/sql/schema.sql, then sqlite3 -cmd ".read src/main/sql/art.sql" all.remote < src/main/sql/all.remote.sql
-- DatabaseHelper copies it to <data>/databases/<userId>_all.remote and opens it read-write.
-- Downloaded program databases and the uploaded web database use the same four tables.
--
-- Seeded ids (programs.server_id = workspaces.server_id = relation id of elements and icons):
--   1   Websites program      workspaces 110 (root "Websites"), 111 (group "Favourites")
--   2   Notepad program       workspaces 100 (root, info + link), groups 101 File, 102 Text,
--                             103 Open, 104 Power, 105 Pad (custom buttons page)
--   30  keyboard English_(USA) (index "US"), workspace 200, the default keyboard
--   31  keyboard English_(UK)  (index "UK"), workspace 201, so the language key has a second layout
--   40  numblock              workspaces 300 (root), 301 (its one page)
--   50  power page            workspaces 400 (root), 401 (custom buttons page)
--   3   TextEdit program      Mac only (the OS filter hides it elsewhere): workspaces 120 (root),
--                             121 Format (at the end of this file, so the ids above stay)
--   32  keyboard French (index "FR"), Linux only: workspace 202 (at the end of this file)

-- ============================================================================================
-- Seed rows. os_* default to 1 (all OSes); position orders groups and buttons.
-- ============================================================================================

INSERT INTO programs(server_id, name, category_name, category_server_id, category_type, db_name, executable, updated_at) VALUES
    (1,  'Websites',        'Internet', 10, 'Program',  'websites',    NULL,          '2016-01-01T00:00:00'),
    (2,  'Notepad',         'Office',   11, 'Program',  'notepad',     'notepad.exe', '2016-01-01T00:00:00'),
    (30, 'USEnglish_(USA)', 'Standard', 20, 'Keyboard', 'english_usa', NULL,          '2016-01-01T00:00:00'),
    (31, 'UKEnglish_(UK)',  'Standard', 20, 'Keyboard', 'english_uk',  NULL,          '2016-01-01T00:00:00');

-- --------------------------------------------------------------------------------------------
-- Program 2 "Notepad": a root with five groups; level 0 shows them as tiles, level 1 as tabs.
-- --------------------------------------------------------------------------------------------
INSERT INTO workspaces(id, parent_id, server_id, name, icon, info, link, position, custom, options) VALUES
    (100, NULL, 2, 'Notepad', 'notepad',
     '<html><body><h3>Notepad</h3><p>Buttons for the plain text editor: file shortcuts, text and keys, '
     || 'starting things on the computer, power and a touch pad.</p></body></html>',
     'https://example.com/notepad', 0, 0, '{}'),
    (101, 100, 2, 'File',  'file',  NULL, '', 0, 0, '{}'),
    (102, 100, 2, 'Text',  'text',  NULL, '', 1, 0, '{}'),
    (103, 100, 2, 'Open',  'open',  NULL, '', 2, 0, '{}'),
    (104, 100, 2, 'Power', 'power', NULL, '', 3, 0, '{}'),
    (105, 100, 2, 'Pad',   'pad',   NULL, '', 4, 1, '{"size_factor_x":100,"size_factor_y":160,"size_offset":0}');

-- Grid buttons. data is the value sent; options data/data2/data3 replace it on Windows/Mac/Linux.
INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, position, options) VALUES
    -- shortcuts (Mac differs)
    (101, 2, 'New',   'new',   'CTRL+N', 0, '{"action":"shortcut","data2":"CMD+N"}'),
    (101, 2, 'Open',  'open',  'CTRL+O', 1, '{"action":"shortcut","data2":"CMD+O"}'),
    (101, 2, 'Save',  'save',  'CTRL+S', 2, '{"action":"shortcut","data2":"CMD+S"}'),
    (101, 2, 'Print', 'print', 'CTRL+P', 3, '{"action":"shortcut","data2":"CMD+P"}'),
    -- text, and system keys with a hex key code
    (102, 2, 'Hello',     'hello',   'Hello, world!', 0, '{"action":"string"}'),
    (102, 2, 'Regards',   'regards', 'Best regards',  1, '{"action":"string"}'),
    (102, 2, 'Enter',     'enter',   '0D',            2, '{"action":"system"}'),
    (102, 2, 'Tab',       'tab',     '09',            3, '{"action":"system"}'),
    (102, 2, 'Backspace', 'bksp',    '08',            4, '{"action":"system"}'),
    -- things the computer opens
    (103, 2, 'Editor',    'editor',  'notepad.exe',               0, '{"action":"application","data2":"TextEdit","data3":"gedit"}'),
    (103, 2, 'Website',   'website', 'https://example.com',       1, '{"action":"website"}'),
    (103, 2, 'Notes',     'file',    'C:\Users\Public\notes.txt', 2, '{"action":"file","data2":"~/notes.txt","data3":"~/notes.txt"}'),
    (103, 2, 'Documents', 'folder',  'C:\Users\Public\Documents', 3, '{"action":"folder","data2":"~/Documents","data3":"~/Documents"}'),
    -- power requests (the data word selects the request)
    (104, 2, 'Shut down', 'shutdown',  'shutdown',  0, '{"action":"power"}'),
    (104, 2, 'Restart',   'restart',   'restart',   1, '{"action":"power"}'),
    (104, 2, 'Sign off',  'sign_off',  'sign_off',  2, '{"action":"power"}'),
    (104, 2, 'Hibernate', 'hibernate', 'hibernate', 3, '{"action":"power"}'),
    (104, 2, 'Lock',      'lock',      'lock',      4, '{"action":"power"}');

-- Custom buttons page 105 on a 100 x 160 design. display "text" shows icon as the big label and name
-- under it. center_x counts from the right edge (CustomButtonsView mirrors x), so "Left" has the larger x.
INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, position, options) VALUES
    (105, 2, 'Up',    '↑', '26',     0, '{"action":"system","display":"text","center_x":50,"center_y":30,"size_x":24,"size_y":24}'),
    (105, 2, 'Left',  '←', '25',     1, '{"action":"system","display":"text","center_x":75,"center_y":65,"size_x":24,"size_y":24}'),
    (105, 2, 'Enter', '↵', '0D',     2, '{"action":"system","display":"text","center_x":50,"center_y":65,"size_x":24,"size_y":24}'),
    (105, 2, 'Right', '→', '27',     3, '{"action":"system","display":"text","center_x":25,"center_y":65,"size_x":24,"size_y":24}'),
    (105, 2, 'Down',  '↓', '28',     4, '{"action":"system","display":"text","center_x":50,"center_y":100,"size_x":24,"size_y":24}'),
    (105, 2, 'Copy',  'C', 'CTRL+C', 5, '{"action":"shortcut","data2":"CMD+C","display":"text","center_x":75,"center_y":140,"size_x":40,"size_y":24}'),
    (105, 2, 'Paste', 'V', 'CTRL+V', 6, '{"action":"shortcut","data2":"CMD+V","display":"text","center_x":25,"center_y":140,"size_x":40,"size_y":24}');

-- --------------------------------------------------------------------------------------------
-- Program 1 "Websites" (Websites menu). The root name "Websites" shows its groups as tabs at once.
-- Type 'url' makes the buttons web links (whole-cell image, edited as a link).
-- --------------------------------------------------------------------------------------------
INSERT INTO workspaces(id, parent_id, server_id, name, icon, info, link, workspace_type, position) VALUES
    (110, NULL, 1, 'Websites',   'websites', '<html><body><h3>Websites</h3><p>Web pages to open on the computer.</p></body></html>',
     'https://example.com', 'url', 0),
    (111, 110,  1, 'Favourites', 'favourites', NULL, '', 'url', 0);

INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, position, options) VALUES
    (111, 1, 'Example', 'example_com', 'https://example.com', 0, '{"action":"website"}'),
    (111, 1, 'Org',     'example_org', 'https://example.org', 1, '{"action":"website"}'),
    (111, 1, 'Net',     'example_net', 'https://example.net', 2, '{"action":"website"}');

-- "Restore default" in the edit dialog puts back these first names and data.
UPDATE workspaces SET options = json_set(options, '$.default_name', name) WHERE server_id IN (1, 2);
UPDATE elements SET options = json_set(options, '$.default_name', name, '$.default_data', data)
    WHERE workspace_server_id IN (1, 2);

-- --------------------------------------------------------------------------------------------
-- Keyboards. A key's `index` places it in KeyboardView (F1.., B01..B49 characters, S.. and A..
-- system keys; SYS1 settings and SYS2 language are built by the view itself).
-- --------------------------------------------------------------------------------------------
INSERT INTO workspaces(id, parent_id, server_id, name, workspace_type, options) VALUES
    (200, NULL, 30, 'English_(USA)', 'keyboard', '{"index":"US"}'),
    (201, NULL, 31, 'English_(UK)',  'keyboard', '{"index":"UK"}');

-- Character keys ("string": sent as Unicode). data = plain, data2 = Shift, data3 = Caps Lock,
-- data4 = Shift + Caps Lock, data5 = AltGr; a key with no AltGr character hides while AltGr is held.
CREATE TEMP TABLE chars(idx TEXT PRIMARY KEY, plain TEXT, shift TEXT, altgr TEXT);
CREATE TEMP VIEW char_keys AS
    SELECT idx, plain, json_patch(
        json_object('action', 'string', 'data2', shift,
            'data3', CASE WHEN upper(plain) <> lower(plain) THEN upper(plain) ELSE plain END,
            'data4', CASE WHEN upper(plain) <> lower(plain) THEN plain ELSE shift END),
        CASE WHEN altgr IS NULL THEN '{"hidden5":true}' ELSE json_object('data5', altgr) END) AS options
    FROM chars;

-- English (USA), with the AltGr layer of US-International; B38 is the extra key left of Z.
INSERT INTO chars VALUES
    ('B01','`','~',NULL), ('B02','1','!','¡'), ('B03','2','@','²'), ('B04','3','#','³'), ('B05','4','$','¤'),
    ('B06','5','%','€'), ('B07','6','^','¼'), ('B08','7','&','½'), ('B09','8','*','¾'), ('B10','9','(','‘'),
    ('B11','0',')','’'), ('B12','-','_','¥'), ('B13','=','+','×'),
    ('B14','q','Q','ä'), ('B15','w','W','å'), ('B16','e','E','é'), ('B17','r','R','®'), ('B18','t','T','þ'),
    ('B19','y','Y','ü'), ('B20','u','U','ú'), ('B21','i','I','í'), ('B22','o','O','ó'), ('B23','p','P','ö'),
    ('B24','[','{','«'), ('B25',']','}','»'), ('B26','\','|','¬'),
    ('B27','a','A','á'), ('B28','s','S','ß'), ('B29','d','D','ð'), ('B30','f','F',NULL), ('B31','g','G',NULL),
    ('B32','h','H',NULL), ('B33','j','J',NULL), ('B34','k','K',NULL), ('B35','l','L','ø'), ('B36',';',':','¶'),
    ('B37','''','"','´'),
    ('B38','\','|','¬'), ('B39','z','Z','æ'), ('B40','x','X',NULL), ('B41','c','C','©'), ('B42','v','V',NULL),
    ('B43','b','B',NULL), ('B44','n','N','ñ'), ('B45','m','M','µ'), ('B46',',','<','ç'), ('B47','.','>',NULL),
    ('B48','/','?','¿'),
    ('B49',' ',' ',' ');
INSERT INTO elements(workspace_id, workspace_server_id, name, data, `index`, options)
    SELECT 200, 30, plain, plain, idx, options FROM char_keys;

-- English (UK): the same keys with the UK differences and its smaller AltGr layer.
UPDATE chars SET altgr = NULL WHERE idx <> 'B49';
INSERT OR REPLACE INTO chars VALUES
    ('B01','`','¬','¦'), ('B03','2','"',NULL), ('B04','3','£',NULL), ('B05','4','$','€'),
    ('B16','e','E','é'), ('B20','u','U','ú'), ('B21','i','I','í'), ('B22','o','O','ó'), ('B27','a','A','á'),
    ('B26','#','~',NULL), ('B37','''','@',NULL), ('B38','\','|',NULL);
INSERT INTO elements(workspace_id, workspace_server_id, name, data, `index`, options)
    SELECT 201, 31, plain, plain, idx, options FROM char_keys;

-- System keys of both keyboards ("system": data is the hex key code). They are image keys: icon
-- names the picture. KeyboardFragment knows S2 Caps Lock, S3/S10 Shift and S13 AltGr ("altgr.png").
CREATE TEMP TABLE sys_keys(idx TEXT, name TEXT, code TEXT, icon TEXT);
INSERT INTO sys_keys VALUES
    ('F1','F1','70','f1.png'), ('F2','F2','71','f2.png'), ('F3','F3','72','f3.png'), ('F4','F4','73','f4.png'),
    ('F5','F5','74','f5.png'), ('F6','F6','75','f6.png'), ('F7','F7','76','f7.png'), ('F8','F8','77','f8.png'),
    ('F9','F9','78','f9.png'), ('F10','F10','79','f10.png'), ('F11','F11','7A','f11.png'), ('F12','F12','7B','f12.png'),
    ('S22','Esc','1B','esc.png'), ('S21','Print Screen','2C','prtsc.png'), ('S20','Scroll Lock','91','scrlk.png'),
    ('S19','Insert','2D','ins.png'), ('S18','Delete','2E','del.png'),
    ('S14','Home','24','home.png'), ('S16','Page Up','21','pgup.png'), ('S15','End','23','end.png'), ('S17','Page Down','22','pgdn.png'),
    ('S8','Backspace','08','bksp.png'), ('S1','Tab','09','tab.png'), ('S2','Caps Lock','14','caps.png'), ('S9','Enter','0D','enter.png'),
    ('S3','Shift','A0','shift.png'), ('S10','Right Shift','A1','shift.png'),
    ('S4','Ctrl','A2','ctrl.png'), ('S5','Win','5B','win.png'), ('S6','Alt','A4','alt.png'),
    ('S13','AltGr','A5','altgr.png'), ('S23','Right Win','5C','win.png'), ('S12','Menu','5D','menu.png'), ('S11','Right Ctrl','A3','ctrl.png'),
    ('A1','Up','26','up.png'), ('A2','Left','25','left.png'), ('A3','Down','28','down.png'), ('A4','Right','27','right.png');
INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, `index`, options)
    SELECT k.wid, k.sid, name, icon, code, idx, '{"action":"system"}'
    FROM sys_keys, (SELECT 200 AS wid, 30 AS sid UNION ALL SELECT 201, 31) AS k;

-- --------------------------------------------------------------------------------------------
-- Numblock (NumBlockView): one page of image keys. "numpad" keys send their hex code as numpad keys,
-- "system" keys as key codes. Num10 (the middle of the arrows) is not used.
-- --------------------------------------------------------------------------------------------
INSERT INTO workspaces(id, parent_id, server_id, name, workspace_type) VALUES
    (300, NULL, 40, 'Numblock', 'numblock'),
    (301, 300,  40, 'Numbers',  '');

INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, `index`, hidden, options) VALUES
    (301, 40, 'Home',      'home.png',     '24', 'S14',   0, '{"action":"system"}'),
    (301, 40, 'Up',        'up.png',       '26', 'A1',    0, '{"action":"system"}'),
    (301, 40, 'Page Up',   'pgup.png',     '21', 'S16',   0, '{"action":"system"}'),
    (301, 40, 'Left',      'left.png',     '25', 'A2',    0, '{"action":"system"}'),
    (301, 40, '',          NULL,           '0C', 'Num10', 1, '{"action":"numpad"}'),
    (301, 40, 'Right',     'right.png',    '27', 'A4',    0, '{"action":"system"}'),
    (301, 40, 'End',       'end.png',      '23', 'S15',   0, '{"action":"system"}'),
    (301, 40, 'Down',      'down.png',     '28', 'A3',    0, '{"action":"system"}'),
    (301, 40, 'Page Down', 'pgdn.png',     '22', 'S17',   0, '{"action":"system"}'),
    (301, 40, 'Tab',       'tab.png',      '09', 'S1',    0, '{"action":"system"}'),
    (301, 40, '/',         'divide.png',   '6F', 'N1',    0, '{"action":"numpad"}'),
    (301, 40, '*',         'multiply.png', '6A', 'N2',    0, '{"action":"numpad"}'),
    (301, 40, '-',         'subtract.png', '6D', 'N3',    0, '{"action":"numpad"}'),
    (301, 40, '1',         'num1.png',     '61', 'Num1',  0, '{"action":"numpad"}'),
    (301, 40, '2',         'num2.png',     '62', 'Num2',  0, '{"action":"numpad"}'),
    (301, 40, '3',         'num3.png',     '63', 'Num3',  0, '{"action":"numpad"}'),
    (301, 40, '+',         'add.png',      '6B', 'N4',    0, '{"action":"numpad"}'),
    (301, 40, '4',         'num4.png',     '64', 'Num4',  0, '{"action":"numpad"}'),
    (301, 40, '5',         'num5.png',     '65', 'Num5',  0, '{"action":"numpad"}'),
    (301, 40, '6',         'num6.png',     '66', 'Num6',  0, '{"action":"numpad"}'),
    (301, 40, '.',         'decimal.png',  '6E', 'N5',    0, '{"action":"numpad"}'),
    (301, 40, '7',         'num7.png',     '67', 'Num7',  0, '{"action":"numpad"}'),
    (301, 40, '8',         'num8.png',     '68', 'Num8',  0, '{"action":"numpad"}'),
    (301, 40, '9',         'num9.png',     '69', 'Num9',  0, '{"action":"numpad"}'),
    (301, 40, 'Backspace', 'bksp.png',     '08', 'N6',    0, '{"action":"system"}'),
    (301, 40, 'Insert',    'ins.png',      '2D', 'S19',   0, '{"action":"system"}'),
    (301, 40, '0',         'num0.png',     '60', 'Num0',  0, '{"action":"numpad"}'),
    (301, 40, 'Delete',    'del.png',      '2E', 'S18',   0, '{"action":"system"}'),
    (301, 40, 'Enter',     'enter.png',    '0D', 'S9',    0, '{"action":"system"}');

-- --------------------------------------------------------------------------------------------
-- Power page (PowerFragment): custom buttons on a 100 x 160 design; the data word is the request.
-- --------------------------------------------------------------------------------------------
INSERT INTO workspaces(id, parent_id, server_id, name, icon, workspace_type, custom, options) VALUES
    (400, NULL, 50, 'Power', 'power', 'power', 0, '{}'),
    (401, 400,  50, 'Power', 'power', '',      1, '{"size_factor_x":100,"size_factor_y":160,"size_offset":0}');

INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, position, options) VALUES
    (401, 50, 'Shut down', 'shutdown',  'shutdown',  0, '{"action":"power","button_type":"round","center_x":70,"center_y":30,"size_x":40,"size_y":40}'),
    (401, 50, 'Restart',   'restart',   'restart',   1, '{"action":"power","button_type":"round","center_x":30,"center_y":30,"size_x":40,"size_y":40}'),
    (401, 50, 'Sign off',  'sign_off',  'sign_off',  2, '{"action":"power","button_type":"round","center_x":70,"center_y":80,"size_x":40,"size_y":40}'),
    (401, 50, 'Hibernate', 'hibernate', 'hibernate', 3, '{"action":"power","button_type":"round","center_x":30,"center_y":80,"size_x":40,"size_y":40}'),
    (401, 50, 'Lock',      'lock',      'lock',      4, '{"action":"power","button_type":"round","center_x":50,"center_y":130,"size_x":40,"size_y":40}');

-- --------------------------------------------------------------------------------------------
-- Pictures (the temp table art of art.sql). Keys get "c_", "w_" (and numblock "2_") copies under
-- their own keyboard's or numblock's server_id; website buttons get the bare name under program 1.
-- --------------------------------------------------------------------------------------------

INSERT INTO icons(name, data, workspace_server_id)
    SELECT p.prefix || e.icon, a.png, e.sid
    FROM (SELECT DISTINCT icon, workspace_server_id AS sid FROM elements WHERE workspace_server_id IN (30, 31, 40)) AS e
    JOIN art AS a ON a.name = e.icon
    JOIN (SELECT 'c_' AS prefix UNION ALL SELECT 'w_' UNION ALL SELECT '2_') AS p ON p.prefix <> '2_' OR e.sid = 40;
INSERT INTO icons(name, data, workspace_server_id)
    SELECT e.icon, a.png, 1 FROM elements AS e JOIN art AS a ON a.name = e.icon WHERE e.workspace_server_id = 1;

-- --------------------------------------------------------------------------------------------
-- Program 3 "TextEdit", for the Mac only: the OS chosen in Settings > General or the connected
-- desktop's OS hides it on Windows and Linux.
-- --------------------------------------------------------------------------------------------
INSERT INTO programs(server_id, name, category_name, category_server_id, category_type, db_name, executable, os_linux, os_windows, updated_at) VALUES
    (3, 'TextEdit', 'Office', 11, 'Program', 'textedit', 'textedit', 0, 0, '2016-01-01T00:00:00');
INSERT INTO workspaces(id, parent_id, server_id, name, icon, info, link, position, os_linux, os_windows) VALUES
    (120, NULL, 3, 'TextEdit', 'textedit', '<html><body><h3>TextEdit</h3><p>Formatting keys.</p></body></html>', '', 0, 0, 0),
    (121, 120,  3, 'Format',   'format',   NULL, '', 0, 0, 0);
INSERT INTO elements(workspace_id, workspace_server_id, name, icon, data, position, options) VALUES
    (121, 3, 'Bold',   'bold',   'CMD+B', 0, '{"action":"shortcut"}'),
    (121, 3, 'Italic', 'italic', 'CMD+I', 1, '{"action":"shortcut"}');

-- --------------------------------------------------------------------------------------------
-- Keyboard 32 "French", for Linux only: listed and loaded only where the chosen or connected OS is
-- Linux. Its one key of its own is A where the English keyboards have Q.
-- --------------------------------------------------------------------------------------------
INSERT INTO programs(server_id, name, category_name, category_server_id, category_type, db_name, os_macos, os_windows, updated_at) VALUES
    (32, 'FRFrench', 'Standard', 20, 'Keyboard', 'french', 0, 0, '2016-01-01T00:00:00');
INSERT INTO workspaces(id, parent_id, server_id, name, workspace_type, options, os_macos, os_windows) VALUES
    (202, NULL, 32, 'French', 'keyboard', '{"index":"FR"}', 0, 0);
INSERT INTO elements(workspace_id, workspace_server_id, name, data, `index`, options) VALUES
    (202, 32, 'a', 'a', 'B14', '{"action":"string","data2":"A","data3":"A","data4":"a","hidden5":true}');
