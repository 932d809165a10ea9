-- Database of catalogue entry 201, keyboard "DEGerman" (shown as "German", code DE; category Standard), served by the REST stand-in
-- (stubs/server/stubserver/ApiServer.java) as workspaces/201.json; built with sqlite3.
-- Schema and pictures: src/main/sql/schema.sql (the bundled database's) and art.sql, which ApiServer feeds to sqlite3 first.

INSERT INTO programs(server_id, name, category_name, category_server_id, category_type, db_name, server_db, updated_at) VALUES
    (201, 'DEGerman', 'Standard', 20, 'Keyboard', 'german', 1, '2016-03-03T10:00:00');

-- The keyboard workspace KeyboardFragment loads by server_id; it has the same key indexes as the
-- bundled keyboards (text keys have icon NULL, system keys an image), since KeyboardView builds its
-- keys once and only relabels them when the language changes.
INSERT INTO workspaces(id, parent_id, server_id, category_server_id, name, workspace_type, options) VALUES
    (2010, NULL, 201, 20, 'German', 'keyboard', '{"index":"DE"}');

-- Character keys ("string": sent as Unicode). data = plain, data2 = Shift, data3 = Caps Lock,
-- data4 = Shift + Caps Lock, data5 = AltGr; a key with no AltGr character hides while AltGr is held.
-- letter = 1 where Caps Lock gives the Shift character (sqlite's upper() knows only ASCII).
CREATE TEMP TABLE chars(idx TEXT PRIMARY KEY, plain TEXT, shift TEXT, letter INTEGER, altgr TEXT);
INSERT INTO chars VALUES
    ('B01','^','°',0,NULL), ('B02','1','!',0,NULL), ('B03','2','"',0,'²'), ('B04','3','§',0,'³'), ('B05','4','$',0,NULL),
    ('B06','5','%',0,NULL), ('B07','6','&',0,NULL), ('B08','7','/',0,'{'), ('B09','8','(',0,'['), ('B10','9',')',0,']'),
    ('B11','0','=',0,'}'), ('B12','ß','?',0,'\'), ('B13','´','`',0,NULL),
    ('B14','q','Q',1,'@'), ('B15','w','W',1,NULL), ('B16','e','E',1,'€'), ('B17','r','R',1,NULL), ('B18','t','T',1,NULL),
    ('B19','z','Z',1,NULL), ('B20','u','U',1,NULL), ('B21','i','I',1,NULL), ('B22','o','O',1,NULL), ('B23','p','P',1,NULL),
    ('B24','ü','Ü',1,NULL), ('B25','+','*',0,'~'), ('B26','#','''',0,NULL),
    ('B27','a','A',1,NULL), ('B28','s','S',1,NULL), ('B29','d','D',1,NULL), ('B30','f','F',1,NULL), ('B31','g','G',1,NULL),
    ('B32','h','H',1,NULL), ('B33','j','J',1,NULL), ('B34','k','K',1,NULL), ('B35','l','L',1,NULL), ('B36','ö','Ö',1,NULL),
    ('B37','ä','Ä',1,NULL),
    ('B38','<','>',0,'|'), ('B39','y','Y',1,NULL), ('B40','x','X',1,NULL), ('B41','c','C',1,NULL), ('B42','v','V',1,NULL),
    ('B43','b','B',1,NULL), ('B44','n','N',1,NULL), ('B45','m','M',1,'µ'), ('B46',',',';',0,NULL), ('B47','.',':',0,NULL),
    ('B48','-','_',0,NULL),
    ('B49',' ',' ',0,' ');
INSERT INTO elements(workspace_id, workspace_server_id, name, data, `index`, options)
    SELECT 2010, 201, plain, plain, idx, json_patch(
        json_object('action', 'string', 'data2', shift,
            'data3', CASE WHEN letter THEN shift ELSE plain END,
            'data4', CASE WHEN letter THEN plain ELSE shift END),
        CASE WHEN altgr IS NULL THEN '{"hidden5":true}' ELSE json_object('data5', altgr) END)
    FROM chars;
-- A layout may hide a key in one layer only: B13 hides under Shift + Caps Lock (hidden4), not under Shift.
UPDATE elements SET options = json_set(options, '$.hidden4', json('true')) WHERE workspace_id = 2010 AND `index` = 'B13';

-- System keys ("system": data is the hex key code), image keys as on the bundled keyboards.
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
    SELECT 2010, 201, name, icon, code, idx, '{"action":"system"}' FROM sys_keys;

-- Their pictures (the temp table art of src/main/sql/art.sql): "c_" and "w_" copies under server_id 201.
INSERT INTO icons(name, data, workspace_server_id)
    SELECT p.prefix || a.name, a.png, 201 FROM art AS a JOIN (SELECT DISTINCT icon FROM sys_keys) AS k ON k.icon = a.name,
        (SELECT 'c_' AS prefix UNION ALL SELECT 'w_') AS p;
