/*
 * Stand-in for the host content server: blob helpers. getContentTypeFromName maps the extension of
 * a file name to its MIME type from a small table; an unknown extension gives "content/unknown".
 */
package com.ralbevex.util;

import java.util.HashMap;
import java.util.Map;

import COM.FutureTense.Interfaces.ICS;

public class BlobUtil {

    private static final String UNKNOWN = "content/unknown";

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("gif", "image/gif");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("wbmp", "image/vnd.wap.wbmp");
        TYPES.put("tif", "image/tiff");
        TYPES.put("tiff", "image/tiff");
        TYPES.put("svg", "image/svg+xml");
        TYPES.put("webp", "image/webp");
        TYPES.put("ico", "image/x-icon");
        TYPES.put("txt", "text/plain");
        TYPES.put("htm", "text/html");
        TYPES.put("html", "text/html");
        TYPES.put("css", "text/css");
        TYPES.put("csv", "text/csv");
        TYPES.put("xml", "application/xml");
        TYPES.put("js", "application/javascript");
        TYPES.put("json", "application/json");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("zip", "application/zip");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("mp4", "video/mp4");
    }

    public static String getContentTypeFromName(ICS ics, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot < 0) {
            return UNKNOWN;
        }
        String type = TYPES.get(fileName.substring(dot + 1).toLowerCase());
        return type == null ? UNKNOWN : type;
    }
}
