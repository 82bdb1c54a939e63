-- The parent definition of taxonomies and their categories (OcmParent assets of subtype TaxonomyNode).
INSERT INTO OcmParentDefinition (id, name, description, status, createdby, createddate, updatedby, updateddate, fw_uid)
    SELECT 9000000002001, 'TaxonomyNode', 'Taxonomy Node', 'PL', 'system', TIMESTAMP '2024-01-01 00:00:00',
        'system', TIMESTAMP '2024-01-01 00:00:00', '6b0f1b6e-2f0c-4f43-9a55-1a1f3c0e2001' FROM (VALUES(0))
    WHERE NOT EXISTS (SELECT 1 FROM OcmParentDefinition WHERE name = 'TaxonomyNode');
