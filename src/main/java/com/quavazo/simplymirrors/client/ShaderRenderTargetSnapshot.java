/*
 * Saves the contents and sampler flags of a shader pipeline's render targets, found by reflection,
 * and puts the flags back when closed. capture() finds the Iris class under either of two package
 * names and hands its active pipeline to capture(pipeline). That method collects the main and
 * alternate texture ids and the two mipmap flags of every colour target whose setting does not ask
 * for a clear, and of every shadow target not listed for clearing. It also keeps the shadow
 * targets' live flip array. The ids go to GlTextureSnapshot.capture, and close() undoes everything
 * in one pass that runs at most once.
 */
package com.quavazo.simplymirrors.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class ShaderRenderTargetSnapshot implements AutoCloseable {
    /**
     * Texture snapshot built from the collected ids; close() closes it before any other restore
     * step.
     */
    private final GlTextureSnapshot textures;
    private final List<Flag> flags;
    /**
     * Live flip array owned by the shadow targets object, not a copy, so writing into it changes
     * that object's state directly.
     */
    private final boolean[] shadowFlips;
    /**
     * Copy of the flip array taken in the constructor, after the texture snapshot was captured; it
     * is null exactly when shadowFlips is null.
     */
    private final boolean[] savedShadowFlips;
    private boolean closed;

    private ShaderRenderTargetSnapshot(GlTextureSnapshot textures, List<Flag> flags, boolean[] shadowFlips) {
        this.textures = textures;
        this.flags = flags;
        this.shadowFlips = shadowFlips;
        savedShadowFlips = shadowFlips == null ? null : shadowFlips.clone();
    }

    static ShaderRenderTargetSnapshot capture() {
        try {
            Class<?> iris;
            try {
                iris = Class.forName("net.irisshaders.iris.Iris");
            } catch (ClassNotFoundException legacy) {
                iris = Class.forName("net.coderbot.iris.Iris");
            }
            // Invoked with a null receiver because getPipelineManager is static.
            Object manager = iris.getMethod("getPipelineManager").invoke(null);
            Object pipeline = manager.getClass().getMethod("getPipelineNullable").invoke(manager);
            return capture(pipeline);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot isolate shader render targets", failure);
        }
    }

    static ShaderRenderTargetSnapshot capture(Object pipeline) throws ReflectiveOperationException {
        if (pipeline == null) {
            throw new IllegalStateException("No active shader pipeline");
        }
        Object targets = field(pipeline.getClass(), "renderTargets").get(pipeline);
        Object directives = field(pipeline.getClass(), "packDirectives").get(pipeline);
        Object targetDirectives = directives.getClass().getMethod("getRenderTargetDirectives").invoke(directives);
        // Keys are cast to Number and read as ints below, so each key doubles as the target index.
        Map<?, ?> settings = (Map<?, ?>) targetDirectives.getClass().getMethod("getRenderTargetSettings").invoke(targetDirectives);
        List<Integer> ids = new ArrayList<>();
        List<Flag> flags = new ArrayList<>();
        for (Map.Entry<?, ?> entry : settings.entrySet()) {
            Object setting = entry.getValue();
            // Targets whose setting reports shouldClear are skipped, so only targets without a
            // clear are captured.
            if ((Boolean) setting.getClass().getMethod("shouldClear").invoke(setting)) {
                continue;
            }
            Object target = targets.getClass().getMethod("get", int.class).invoke(targets, ((Number) entry.getKey()).intValue());
            if (target == null) {
                continue;
            }
            addTarget(target, ids, flags);
        }

        Object shadows = field(pipeline.getClass(), "shadowRenderTargets").get(pipeline);
        boolean[] shadowFlips = null;
        if (shadows != null) {
            // The array reference is kept as is; the constructor takes the saved copy.
            shadowFlips = (boolean[]) field(shadows.getClass(), "flipped").get(shadows);
            Collection<?> cleared = (Collection<?>) shadows.getClass().getMethod("getBuffersToBeCleared").invoke(shadows);
            int count = (Integer) shadows.getClass().getMethod("getRenderTargetCount").invoke(shadows);
            for (int i = 0; i < count; i++) {
                // contains boxes i to an Integer, so the collection must hold Integer indices for
                // a match.
                if (!cleared.contains(i)) {
                    Object target = shadows.getClass().getMethod("get", int.class).invoke(shadows, i);
                    if (target != null) {
                        addTarget(target, ids, flags);
                    }
                }
            }
        }

        // Ids come in pairs per target, colour targets in map order and then shadow targets by
        // index; for example, three colour targets and two shadow targets give ten ids.
        int[] textureIds = new int[ids.size()];
        for (int i = 0; i < textureIds.length; i++) {
            textureIds[i] = ids.get(i);
        }
        return new ShaderRenderTargetSnapshot(GlTextureSnapshot.capture(textureIds), flags, shadowFlips);
    }

    private static void addTarget(Object target, List<Integer> ids, List<Flag> flags) throws ReflectiveOperationException {
        ids.add((Integer) target.getClass().getMethod("getMainTexture").invoke(target));
        ids.add((Integer) target.getClass().getMethod("getAltTexture").invoke(target));
        saveFlag(target, "mipmapsOnMain", flags);
        saveFlag(target, "mipmapsOnAlt", flags);
    }

    /**
     * A target class without the named field adds no flag and no error, but an
     * IllegalAccessException still propagates to the caller.
     */
    private static void saveFlag(Object owner, String name, List<Flag> flags) throws IllegalAccessException {
        try {
            Field field = field(owner.getClass(), name);
            flags.add(new Flag(owner, field, field.getBoolean(owner)));
        } catch (NoSuchFieldException ignored) {
        }
    }

    /**
     * getDeclaredField only sees one class, so the loop walks up the superclass chain until
     * Object's parent, null, is reached; setAccessible allows private fields to be read.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // Set before any restore step, so a second call does nothing even if the first one threw
        // partway through.
        closed = true;
        try {
            textures.close();
        } finally {
            // The finally block puts flips and flags back even when closing the textures throws;
            // the copy writes into the very array the shadow targets still hold.
            if (shadowFlips != null) {
                System.arraycopy(savedShadowFlips, 0, shadowFlips, 0, shadowFlips.length);
            }
            for (Flag flag : flags) {
                try {
                    // A single access failure aborts the loop, so flags after it keep their
                    // current values.
                    flag.field.setBoolean(flag.owner, flag.value);
                } catch (IllegalAccessException failure) {
                    throw new IllegalStateException("Cannot restore shader sampler state", failure);
                }
            }
        }
    }

    /**
     * One boolean field on one target object, with the value it held at capture time.
     */
    private static final class Flag {
        final Object owner;
        final Field field;
        final boolean value;

        Flag(Object owner, Field field, boolean value) {
            this.owner = owner;
            this.field = field;
            this.value = value;
        }
    }
}
