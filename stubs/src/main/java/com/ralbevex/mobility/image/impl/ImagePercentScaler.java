/*
 * Stand-in for the host content server: scales an image by a percentage into a target file.
 * Scaling is not yet in the stand-in, so getOptimizedImage throws.
 */
package com.ralbevex.mobility.image.impl;

import java.nio.file.Path;

import COM.FutureTense.Mobility.Image.ImageOptimizationException;
import COM.FutureTense.Mobility.Image.OptimizedImageResponse;

public class ImagePercentScaler {

    public ImagePercentScaler(DefaultTargetImageProperties properties) {
    }

    public OptimizedImageResponse getOptimizedImage(Path source, Path target,
            DefaultTargetImageProperties targetProperties) throws ImageOptimizationException {
        throw new UnsupportedOperationException("Image scaling is not yet in the stand-in");
    }
}
