/*
 * Stand-in for the host content server: the wanted properties of a scaled image, by name (for the
 * percent scaler, "targetsize" = the percentage as text).
 */
package com.ralbevex.mobility.image.impl;

import java.util.HashMap;

public class DefaultTargetImageProperties extends HashMap<String, String> {
}
