/*
 * Stand-in for the host content server: the blob service. saveBinaryData stores the bytes in the
 * host table BlobStore(id, blobdir, filename, data) under a new id from genID and returns that id.
 */
package com.openmarket.gator.interfaces;

import java.util.Collections;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

public class BlobServiceFactory {

    public static IBlobService make(ICS ics) {
        return new BlobStoreService(ics);
    }

    private static class BlobStoreService implements IBlobService {

        private final ICS ics;

        BlobStoreService(ICS ics) {
            this.ics = ics;
        }

        @Override
        public String saveBinaryData(String blobDir, String fileName, FTVAL data) {
            String id = ics.genID(true);
            PreparedStmt stmt = new PreparedStmt(
                    "INSERT INTO BlobStore (id, blobdir, filename, data) VALUES (?,?,?,?)",
                    Collections.singletonList("BlobStore"));
            stmt.setElement(0, "BlobStore", "id");
            stmt.setElement(1, "BlobStore", "blobdir");
            stmt.setElement(2, "BlobStore", "filename");
            stmt.setElement(3, "BlobStore", "data");
            StatementParam param = stmt.newParam();
            param.setLong(0, Long.parseLong(id));
            param.setString(1, blobDir);
            param.setString(2, fileName);
            param.setBinary(3, data == null || data.getBlob() == null ? new byte[0] : data.getBlob());
            ics.ClearErrno();
            ics.SQL(stmt, param, false);
            int errno = ics.GetErrno();
            if (errno != 0) {
                throw new IllegalStateException("Could not store blob " + fileName + ": errno=" + errno);
            }
            ics.FlushCatalog("BlobStore");
            return id;
        }
    }
}
