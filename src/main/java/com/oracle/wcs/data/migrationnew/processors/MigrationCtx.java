/*
 * Holds the per-job context values: job id, user, publication id, content server root URL and
 * migration date. Instances come only from CtxBuilder, because the constructor is private and
 * there are no setters. The builder collects values through chained setters, and build copies them
 * into a fresh instance. Setting builder fields after build therefore does not change a context
 * that was already built.
 */
package com.oracle.wcs.data.migrationnew.processors;

import java.util.Date;

/**
 * To hold migration specific context variables
 */
public class MigrationCtx {

    private String jobId;
    private String user;
    private String pubId;
    private String contentServerRootURL;
    private Date migrationDate;


    public String getJobId() {
        return jobId;
    }

    public String getUser() {
        return user;
    }

    public String getPubId() {
        return pubId;
    }

    public String getContentServerRootURL() {
        return contentServerRootURL;
    }

    public Date getMigrationDate() {
        return migrationDate;
    }


    private MigrationCtx() {
        //constructor is not accessible, Builder will read and construct it
        // instance of MigrationCtx is immutable
    }


    /**
     * @return new instance of ctx builder
     */
    public static CtxBuilder newBuilder() {
        return new CtxBuilder();
    }


    /**
     * Setters return the builder itself so calls chain, as in
     * newBuilder().setJobId("j1").setUser("u").build(); any field never set stays null in the
     * built context.
     */
    public static class CtxBuilder {

        private String jobId;
        private String user;
        private String pubId;
        private String contentServerRootURL;
        private Date migrationDate;

        public CtxBuilder setJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public CtxBuilder setUser(String user) {
            this.user = user;
            return this;
        }

        public CtxBuilder setContentServerRootURL(String contentServerRootURL) {
            this.contentServerRootURL = contentServerRootURL;
            return this;

        }

        public CtxBuilder setPubId(String pubId) {
            this.pubId = pubId;
            return this;
        }

        public CtxBuilder setMigrationDate(Date migrationDate) {
            this.migrationDate = migrationDate;
            return this;
        }

        /**
         * Builds and returns immutable MigrationCtx instance.
         *
         * @return new immutable instance of MigrationCtx
         */
        public MigrationCtx build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // produce several contexts.
            MigrationCtx ctx = new MigrationCtx();
            ctx.jobId = jobId;
            ctx.user = user;
            ctx.pubId = pubId;
            ctx.contentServerRootURL = contentServerRootURL;
            ctx.migrationDate = migrationDate;
            return ctx;
        }

        /**
         * Lists all five builder fields, including any that are still null.
         */
        @Override
        public String toString() {
            return "CtxBuilder [jobId=" + jobId + ", user=" + user + ", pubId=" + pubId + ", contentServerRootURL="
                    + contentServerRootURL + ", migrationDate=" + migrationDate + "]";
        }

    }
}
