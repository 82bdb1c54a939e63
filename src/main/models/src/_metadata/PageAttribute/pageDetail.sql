-- The page attribute pageDetail (asset: the PageBuilderResource holding the page layout JSON).
INSERT INTO PageAttribute (id, name, attributetype, description, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000006007, 'pageDetail', NULL, 'pageDetail', 'PL', 'system', TIMESTAMP '2024-01-01 00:00:00',
        'system', TIMESTAMP '2024-01-01 00:00:00', '6d1a2b3c-4e5f-4a6b-8c7d-9e0f1a2b6007' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM PageAttribute WHERE name = 'pageDetail');
INSERT INTO PageAttribute_Extension (id, ownerid, type, storage, editing, valuestyle, assettypename, deptype)
    SELECT 9000000006107, a.id, 'asset', 'L', 'L', 'S', 'PageBuilderResource', 'V' FROM PageAttribute a
    WHERE a.name = 'pageDetail' AND NOT EXISTS (SELECT 1 FROM PageAttribute_Extension e WHERE e.ownerid = a.id);
