-- The rich-text attribute editor of the migrated largetext fields (rich-text and markdown editors).
INSERT INTO AttrTypes (id, name, description, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000004001, 'OCMCKEditor', 'Rich text editor', 'PL', 'system', TIMESTAMP '2024-01-01 00:00:00',
        'system', TIMESTAMP '2024-01-01 00:00:00', '1e4b7c90-3a5d-4e2f-9b1c-7d6e5f4a4001' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM AttrTypes WHERE name = 'OCMCKEditor');
