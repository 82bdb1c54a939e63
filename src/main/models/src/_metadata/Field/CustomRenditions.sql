-- The shared field CustomRenditions (blob, value style O).
INSERT INTO Field (id, name, description, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000001006, 'CustomRenditions', 'Custom Renditions', 'PL', 'system', TIMESTAMP '2024-01-01 00:00:00',
        'system', TIMESTAMP '2024-01-01 00:00:00', '3c6f7a52-9d1e-4b8a-8f20-5e7d0c1a1006' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM Field WHERE name = 'CustomRenditions');
INSERT INTO Field_Extension (id, ownerid, type, storage, editing, valuestyle)
    SELECT 9000000001106, f.id, 'blob', 'L', 'L', 'O' FROM Field f
    WHERE f.name = 'CustomRenditions' AND NOT EXISTS (SELECT 1 FROM Field_Extension e WHERE e.ownerid = f.id);
