/*
 * Static helpers for image work: split a file name into basename and suffix, shrink one side of a
 * size by a percentage, and fetch the first ImageIO reader or writer for a suffix. getImageReader
 * passes a path's file name through getSuffix before asking ImageIO, so the reader chosen depends
 * only on the text after the last dot.
 */
package com.ralbevex.mobility.image.impl;

import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public abstract class ImgOptUtils {
	
	public static final String SUFFIX_JPG = "jpg";
	public static final String SUFFIX_JPEG = "jpeg";
	public static final String SUFFIX_WBMP = "wbmp";
	public static final String SUFFIX_GIF = "gif";
	
	/**
	 * Trims first, so " photo.JPG " gives "JPG" with its case kept; null, blank or dotless names
	 * give null.
	 */
	public static String getSuffix(String name) {

		String result = null;

		if (name != null) {

			String temp = name.trim();
			if (temp.length() == 0) {
				return null;
			}

			int lastdot = temp.lastIndexOf(".");
			if (lastdot == -1) {
				return null;
			}
			if (temp.length() > lastdot) {
				result = temp.substring(lastdot + 1);
			}

		}
		return result;
	}

	/**
	 * Only the longer side is scaled and the other becomes -1: 800x600 at 50 gives 400x-1, 600x800
	 * at 25 gives -1x200, and the int cast truncates. A non-positive width or a scale outside
	 * 1..99 returns the input unchanged.
	 */
	public static Rectangle modifyScale(int width, int height, int scale) {
		if (width > 0) {
			if (scale > 0 && scale < 100) {
				if (width > height) {
					width = (int) (width * scale * 0.01);
					height = -1;
				} else {
					height = (int) (height * scale * 0.01);
					width = -1;
				}
			}
		}
		return new Rectangle(width, height);
	}

	/**
	 * Does not trim, unlike getSuffix; "a.b.png" gives "a.b", and a dotless name is returned as
	 * is.
	 */
	public static String getBasename(String name) {

		String result = null;

		if (name != null) {

			int lastdot = name.lastIndexOf(".");
			if (lastdot == -1) {
				return name;
			}
			if (name.length() > lastdot) {
				result = name.substring(0, lastdot);
			}

		}

		return result;
	}

	/**
	 * The file name needs a dot, because ImageIO rejects a null suffix with
	 * IllegalArgumentException; returns null when no reader is registered.
	 */
	public static ImageReader getImageReader(Path original) {

		String filename = original.getFileName().toString();
		String originaltype = getSuffix(filename);

		ImageReader reader = null;
		Iterator<ImageReader> i = ImageIO
				.getImageReadersBySuffix(originaltype);
		if (i != null && i.hasNext()) {
			reader = i.next();
		}

		return reader;
	}

	public static javax.imageio.ImageWriter getImageWriter(String suffix) {

		javax.imageio.ImageWriter writer = null;

		Iterator<javax.imageio.ImageWriter> i = javax.imageio.ImageIO
				.getImageWritersBySuffix(suffix);
		if (i != null && i.hasNext()) {
			writer = i.next();
		}

		return writer;
	}
	
}
