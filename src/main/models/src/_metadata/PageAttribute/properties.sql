-- The page attribute properties (text, edited in a TextArea).
INSERT INTO PageAttribute (id, name, attributetype, description, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000006008, 'properties', (SELECT id FROM AttrTypes WHERE name = 'TextArea'), 'properties', 'PL', 'system', TIMESTAMP '2024-01-01 00:00:00',
        'system', TIMESTAMP '2024-01-01 00:00:00', '6d1a2b3c-4e5f-4a6b-8c7d-9e0f1a2b6008' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM PageAttribute WHERE name = 'properties');
INSERT INTO PageAttribute_Extension (id, ownerid, type, storage, editing, valuestyle, assettypename, deptype)
    SELECT 9000000006108, a.id, 'text', 'L', 'L', 'S', NULL, NULL FROM PageAttribute a
    WHERE a.name = 'properties' AND NOT EXISTS (SELECT 1 FROM PageAttribute_Extension e WHERE e.ownerid = a.id);
