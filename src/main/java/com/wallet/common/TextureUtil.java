package com.wallet.common;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Helpers for the generated textures.
 */
public final class TextureUtil {

    /**
     * No instances; static helpers only.
     */
    private TextureUtil() {}

    /** Encodes the image as PNG; throws no checked exception, as callers run in static initialisers. */
    public static byte[] toPng(BufferedImage image) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            // The IOException is wrapped rather than swallowed, so a failed encode still surfaces
            // in the static initialiser.
            throw new UncheckedIOException(e);
        }
    }
}
