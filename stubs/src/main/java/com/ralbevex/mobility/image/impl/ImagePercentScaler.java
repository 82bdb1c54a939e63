/*
 * Stand-in for the host content server: scales an image by a percentage into a target file with
 * javax.imageio. The percentage is the property "targetsize" (1..99); ImgOptUtils picks the reader
 * by the source's suffix, the writer by the target's suffix and the scaled size (the longer side
 * scaled, the other kept in proportion, at least one pixel). An image no reader or writer knows
 * gives null.
 */
package com.ralbevex.mobility.image.impl;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import COM.FutureTense.Mobility.Image.ImageOptimizationException;
import COM.FutureTense.Mobility.Image.OptimizedImageResponse;

public class ImagePercentScaler {

    private final DefaultTargetImageProperties properties;

    public ImagePercentScaler(DefaultTargetImageProperties properties) {
        this.properties = properties;
    }

    public OptimizedImageResponse getOptimizedImage(Path source, Path target,
            DefaultTargetImageProperties targetProperties) throws ImageOptimizationException {
        DefaultTargetImageProperties props = targetProperties != null ? targetProperties : properties;
        int percent;
        try {
            percent = Integer.parseInt(props.get("targetsize"));
        } catch (RuntimeException e) {
            throw new ImageOptimizationException("Bad targetsize: " + props.get("targetsize"));
        }
        ImageReader reader;
        ImageWriter writer;
        try {
            reader = ImgOptUtils.getImageReader(source);
            writer = ImgOptUtils.getImageWriter(ImgOptUtils.getSuffix(target.getFileName().toString()));
        } catch (IllegalArgumentException e) {
            return null; // a name without a suffix
        }
        if (reader == null || writer == null) {
            return null;
        }
        try {
            BufferedImage image;
            try (ImageInputStream in = ImageIO.createImageInputStream(source.toFile())) {
                reader.setInput(in);
                image = reader.read(0);
            } finally {
                reader.dispose();
            }
            BufferedImage scaled = scale(image, percent);
            Files.deleteIfExists(target);
            try (ImageOutputStream out = ImageIO.createImageOutputStream(target.toFile())) {
                writer.setOutput(out);
                writer.write(scaled);
            } finally {
                writer.dispose();
            }
        } catch (IOException | RuntimeException e) {
            throw new ImageOptimizationException("Could not scale " + source + ": " + e);
        }
        return () -> target;
    }

    private static BufferedImage scale(BufferedImage image, int percent) {
        int width = image.getWidth();
        int height = image.getHeight();
        Rectangle size = ImgOptUtils.modifyScale(width, height, percent);
        int w = size.width;
        int h = size.height;
        if (w < 0) {
            w = (int) Math.round((double) width * h / height);
        } else if (h < 0) {
            h = (int) Math.round((double) height * w / width);
        }
        w = Math.max(1, w);
        h = Math.max(1, h);
        BufferedImage scaled;
        if (image.getColorModel() instanceof IndexColorModel) {
            scaled = new BufferedImage(w, h, image.getType() == BufferedImage.TYPE_BYTE_BINARY
                    ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED,
                    (IndexColorModel) image.getColorModel());
        } else {
            scaled = new BufferedImage(w, h, image.getColorModel().hasAlpha()
                    ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = scaled.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
        } finally {
            g.dispose();
        }
        return scaled;
    }
}
