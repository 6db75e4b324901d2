/*
 * Copies every allocated mip level of a set of 2D textures into renderbuffers, clears those levels
 * to zero, and later copies the pixels and min and mag filters back. capture uses two
 * framebuffers, one holding a texture level and one holding its backup renderbuffer, and blits
 * each level into its backup before clearing any. If capture throws, it closes the partial
 * snapshot and rethrows. close blits backups back, restores filters, and deletes the renderbuffers
 * and framebuffers. Both run inside a State scope that saves framebuffer, texture and renderbuffer
 * bindings, disables scissor and sRGB conversion, opens the color mask, and restores all of it
 * afterward.
 */
package com.quavazo.simplymirrors.client;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL33;

final class GlTextureSnapshot implements AutoCloseable {
    /**
     * One entry per saved mip level, in capture order.
     */
    private final List<Image> images = new ArrayList<>();
    /**
     * One entry per texture id passed to capture, duplicates included.
     */
    private final List<Texture> textures = new ArrayList<>();
    private int textureFramebuffer;
    private int backupFramebuffer;
    /**
     * Guards close so it runs its work once.
     */
    private boolean closed;

    /**
     * Every texture is saved before any is cleared, so a texture listed twice gets two backups of
     * its original contents rather than one of a cleared image.
     */
    static GlTextureSnapshot capture(int[] textureIds) {
        var snapshot = new GlTextureSnapshot();
        try (var ignored = new State()) {
            snapshot.textureFramebuffer = GL33.glGenFramebuffers();
            snapshot.backupFramebuffer = GL33.glGenFramebuffers();
            for (int texture : textureIds) {
                snapshot.save(texture);
            }
            for (var image : snapshot.images) {
                snapshot.clear(image);
            }
            return snapshot;
        } catch (RuntimeException | Error failure) {
            try {
                snapshot.close();
            } catch (RuntimeException | Error cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    /**
     * Records the texture's filters, then gives each allocated level a renderbuffer of the same
     * format and size and blits the level into it; the texture stays bound until State restores
     * the binding.
     */
    private void save(int texture) {
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture);
        this.textures.add(new Texture(
                texture,
                GL33.glGetTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MIN_FILTER),
                GL33.glGetTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MAG_FILTER)));
        int width = GL33.glGetTexLevelParameteri(
                GL33.GL_TEXTURE_2D,
                0,
                GL33.GL_TEXTURE_WIDTH);
        int height = GL33.glGetTexLevelParameteri(
                GL33.GL_TEXTURE_2D,
                0,
                GL33.GL_TEXTURE_HEIGHT);
        // Without level 0 storage there is nothing to back up, so the whole capture fails.
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Shader history texture has no storage");
        }
        // The bit length of the larger side is the length of a full mip chain: 1920×1080 has max
        // 1920, which has 11 significant bits, so levels 0 through 10 are checked, the last being
        // 1×1.
        int levels = 32 - Integer.numberOfLeadingZeros(Math.max(width, height));
        for (int level = 0; level < levels; level++) {
            int levelWidth = GL33.glGetTexLevelParameteri(
                    GL33.GL_TEXTURE_2D,
                    level,
                    GL33.GL_TEXTURE_WIDTH);
            int levelHeight = GL33.glGetTexLevelParameteri(
                    GL33.GL_TEXTURE_2D,
                    level,
                    GL33.GL_TEXTURE_HEIGHT);
            // Levels never allocated report zero size and are skipped, so a texture without
            // mipmaps yields a single image.
            if (levelWidth == 0 || levelHeight == 0) {
                continue;
            }
            int format = GL33.glGetTexLevelParameteri(
                    GL33.GL_TEXTURE_2D,
                    level,
                    GL33.GL_TEXTURE_INTERNAL_FORMAT);
            // The red component type later picks the clear call: signed integer, unsigned integer,
            // or float for anything else.
            int type = GL33.glGetTexLevelParameteri(
                    GL33.GL_TEXTURE_2D,
                    level,
                    GL33.GL_TEXTURE_RED_TYPE);
            // The image is listed before its storage and copy, so close still deletes the
            // renderbuffer if a later step throws.
            var image = new Image(texture, level, levelWidth, levelHeight, type, GL33.glGenRenderbuffers());
            this.images.add(image);
            GL33.glBindRenderbuffer(GL33.GL_RENDERBUFFER, image.backup);
            // Matching internal format and size let the NEAREST blit copy values one for one.
            GL33.glRenderbufferStorage(
                    GL33.GL_RENDERBUFFER,
                    format,
                    levelWidth,
                    levelHeight);
            // The texture level is the read source and its backup the draw target; each attachment
            // is checked for completeness before the blit.
            attachTexture(GL33.GL_READ_FRAMEBUFFER, image);
            attachBackup(GL33.GL_DRAW_FRAMEBUFFER, image);
            copy(image);
            // Marks the backup as holding real data; close restores only marked images.
            image.saved = true;
        }
    }

    /**
     * Attaches a texture level as color attachment 0 of the shared texture framebuffer, replacing
     * whatever level was attached before.
     */
    private void attachTexture(int target, Image image) {
        GL33.glBindFramebuffer(target, this.textureFramebuffer);
        GL33.glFramebufferTexture2D(
                target,
                GL33.GL_COLOR_ATTACHMENT0,
                GL33.GL_TEXTURE_2D,
                image.texture,
                image.level);
        complete(target);
    }

    /**
     * Attaches an image's backup renderbuffer as color attachment 0 of the shared backup
     * framebuffer on the given target.
     */
    private void attachBackup(int target, Image image) {
        GL33.glBindFramebuffer(target, this.backupFramebuffer);
        GL33.glFramebufferRenderbuffer(
                target,
                GL33.GL_COLOR_ATTACHMENT0,
                GL33.GL_RENDERBUFFER,
                image.backup);
        complete(target);
    }

    /**
     * An incomplete framebuffer would make the following blit or clear fail, so it is turned into
     * an exception that capture answers by closing the snapshot.
     */
    private static void complete(int target) {
        if (GL33.glCheckFramebufferStatus(target) != GL33.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Cannot isolate shader history framebuffer");
        }
    }

    /**
     * Copies the whole level rectangle without scaling; NEAREST is the only filter GL accepts for
     * integer formats and keeps values exact.
     */
    private static void copy(Image image) {
        GL33.glBlitFramebuffer(
                0,
                0,
                image.width,
                image.height,
                0,
                0,
                image.width,
                image.height,
                GL33.GL_COLOR_BUFFER_BIT,
                GL33.GL_NEAREST);
    }

    /**
     * Zeroes the level with the clear entry point that matches its component type; State has
     * already disabled scissor and opened the color mask, so the whole level is written.
     */
    private void clear(Image image) {
        attachTexture(GL33.GL_DRAW_FRAMEBUFFER, image);
        if (image.type == GL33.GL_INT) {
            GL33.glClearBufferiv(GL33.GL_COLOR, 0, new int[4]);
        } else if (image.type == GL33.GL_UNSIGNED_INT) {
            GL33.glClearBufferuiv(GL33.GL_COLOR, 0, new int[4]);
        } else {
            GL33.glClearBufferfv(GL33.GL_COLOR, 0, new float[4]);
        }
    }

    @Override
    public void close() {
        // A second call, for example after capture's failure path, returns at once.
        if (this.closed) {
            return;
        }
        this.closed = true;
        try (var ignored = new State()) {
            try {
                Throwable failure = null;
                // Each restore step catches its own failure so that all images and textures are
                // still attempted; the first failure is kept and later ones are suppressed onto
                // it.
                for (var image : this.images) {
                    // An unsaved image's renderbuffer never received data, so it is not copied
                    // back.
                    if (!image.saved) {
                        continue;
                    }
                    try {
                        attachBackup(GL33.GL_READ_FRAMEBUFFER, image);
                        attachTexture(GL33.GL_DRAW_FRAMEBUFFER, image);
                        copy(image);
                    } catch (RuntimeException | Error problem) {
                        if (failure == null) failure = problem;
                        else failure.addSuppressed(problem);
                    }
                }
                for (var texture : this.textures) {
                    try {
                        GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture.id);
                        GL33.glTexParameteri(
                                GL33.GL_TEXTURE_2D,
                                GL33.GL_TEXTURE_MIN_FILTER,
                                texture.minFilter);
                        GL33.glTexParameteri(
                                GL33.GL_TEXTURE_2D,
                                GL33.GL_TEXTURE_MAG_FILTER,
                                texture.magFilter);
                    } catch (RuntimeException | Error problem) {
                        if (failure == null) failure = problem;
                        else failure.addSuppressed(problem);
                    }
                }
                // Only RuntimeException or Error can be caught above, so the cast is sound and the
                // first failure is rethrown with its own type.
                if (failure instanceof Error error) throw error;
                if (failure != null) throw (RuntimeException) failure;
            } finally {
                // Runs even when restoring threw, deleting the renderbuffer of every image, saved
                // or not.
                for (var image : this.images) GL33.glDeleteRenderbuffers(image.backup);
                if (this.textureFramebuffer != 0) GL33.glDeleteFramebuffers(this.textureFramebuffer);
                if (this.backupFramebuffer != 0) GL33.glDeleteFramebuffers(this.backupFramebuffer);
                this.images.clear();
                this.textures.clear();
            }
        }
    }

    /**
     * One mip level of one texture, with the renderbuffer holding its copy and the red component
     * type used to pick the clear call.
     */
    private static final class Image {
        final int texture;
        final int level;
        final int width;
        final int height;
        final int type;
        final int backup;
        boolean saved;

        Image(int texture, int level, int width, int height, int type, int backup) {
            this.texture = texture;
            this.level = level;
            this.width = width;
            this.height = height;
            this.type = type;
            this.backup = backup;
        }
    }

    /**
     * Filter settings read at capture and written back by close.
     */
    private static final class Texture {
        final int id;
        final int minFilter;
        final int magFilter;

        Texture(int id, int minFilter, int magFilter) {
            this.id = id;
            this.minFilter = minFilter;
            this.magFilter = magFilter;
        }
    }

    /**
     * On construction it saves the bindings and toggles that snapshot work changes. It then
     * disables scissor and sRGB conversion and enables all color writes on draw buffer 0, so blits
     * and clears cover whole levels without color conversion.
     */
    private static final class State implements AutoCloseable {
        final int read = GL33.glGetInteger(GL33.GL_READ_FRAMEBUFFER_BINDING);
        final int draw = GL33.glGetInteger(GL33.GL_DRAW_FRAMEBUFFER_BINDING);
        final int texture = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_2D);
        final int renderbuffer = GL33.glGetInteger(GL33.GL_RENDERBUFFER_BINDING);
        final boolean scissor = GL33.glIsEnabled(GL33.GL_SCISSOR_TEST);
        final boolean srgb = GL33.glIsEnabled(GL33.GL_FRAMEBUFFER_SRGB);
        /**
         * Receives the four RGBA write-mask flags of draw buffer 0.
         */
        final ByteBuffer colorMask = BufferUtils.createByteBuffer(4);

        State() {
            GL33.glGetBooleanv(GL33.GL_COLOR_WRITEMASK, this.colorMask);
            GL33.glDisable(GL33.GL_SCISSOR_TEST);
            GL33.glDisable(GL33.GL_FRAMEBUFFER_SRGB);
            GL33.glColorMaski(0, true, true, true, true);
        }

        /**
         * Puts back each binding, toggle and mask flag read at construction.
         */
        @Override
        public void close() {
            GL33.glBindFramebuffer(GL33.GL_READ_FRAMEBUFFER, this.read);
            GL33.glBindFramebuffer(GL33.GL_DRAW_FRAMEBUFFER, this.draw);
            GL33.glBindTexture(GL33.GL_TEXTURE_2D, this.texture);
            GL33.glBindRenderbuffer(GL33.GL_RENDERBUFFER, this.renderbuffer);
            set(GL33.GL_SCISSOR_TEST, this.scissor);
            set(GL33.GL_FRAMEBUFFER_SRGB, this.srgb);
            GL33.glColorMaski(
                    0,
                    this.colorMask.get(0) != 0,
                    this.colorMask.get(1) != 0,
                    this.colorMask.get(2) != 0,
                    this.colorMask.get(3) != 0);
        }

        private static void set(int state, boolean enabled) {
            if (enabled) {
                GL33.glEnable(state);
            } else {
                GL33.glDisable(state);
            }
        }
    }
}
