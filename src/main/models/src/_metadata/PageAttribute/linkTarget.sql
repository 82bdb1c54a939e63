-- The page attribute linkTarget (string).
INSERT INTO PageAttribute (id, name, attributetype, description, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000006002, 'linkTarget', NULL, 'linkTarget', 'PL', 'system', TIMESTAMP '2024-01-01 00:00:00',
        'system', TIMESTAMP '2024-01-01 00:00:00', '6d1a2b3c-4e5f-4a6b-8c7d-9e0f1a2b6002' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM PageAttribute WHERE name = 'linkTarget');
INSERT INTO PageAttribute_Extension (id, ownerid, type, storage, editing, valuestyle, assettypename, deptype)
    SELECT 9000000006102, a.id, 'string', 'L', 'L', 'S', NULL, NULL FROM PageAttribute a
    WHERE a.name = 'linkTarget' AND NOT EXISTS (SELECT 1 FROM PageAttribute_Extension e WHERE e.ownerid = a.id);
