-- The shared field NativeHeight (int, value style S).
INSERT INTO Field (id, name, description, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000001012, 'NativeHeight', 'Native Height', 'PL', 'system', TIMESTAMP '2024-01-01 00:00:00',
        'system', TIMESTAMP '2024-01-01 00:00:00', '3c6f7a52-9d1e-4b8a-8f20-5e7d0c1a1012' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM Field WHERE name = 'NativeHeight');
INSERT INTO Field_Extension (id, ownerid, type, storage, editing, valuestyle)
    SELECT 9000000001112, f.id, 'int', 'L', 'L', 'S' FROM Field f
    WHERE f.name = 'NativeHeight' AND NOT EXISTS (SELECT 1 FROM Field_Extension e WHERE e.ownerid = f.id);
