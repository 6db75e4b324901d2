/*
 * Reads the Iris shader mod's captured gbuffer model-view and projection and its shadow renderer's
 * model-view and projection by reflection. At construction it stores ShaderMatrices.copy of each
 * as the main set. useMain stores the values current at that moment as the reflected set and
 * writes the main set back, and useReflected writes the stored reflected set. restore writes the
 * main set again. shadowView and shadowProjection convert the stored reflected shadow matrices, so
 * they depend on useMain having run.
 */
package com.quavazo.simplymirrors.client;

import java.lang.reflect.Field;

/** Saves and swaps Iris' captured camera and shadow matrices through reflection. */
final class IrisCameraState {
    private final Object state;
    private final Field view;
    private final Field projection;
    private final Object mainView;
    private final Object mainProjection;
    private final Field shadowView;
    private final Field shadowProjection;
    private final Object mainShadowView;
    private final Object mainShadowProjection;
    private Object reflectedShadowView;
    private Object reflectedShadowProjection;
    private Object reflectedView;
    private Object reflectedProjection;

    /**
     * Tries the newer and then the older Iris package root; a missing class moves on, any other
     * reflective failure aborts, and no match throws.
     */
    static IrisCameraState capture() {
        for (String prefix : new String[] {"net.irisshaders.iris", "net.coderbot.iris"}) {
            try {
                Class<?> type = Class.forName(prefix + ".uniforms.CapturedRenderingState");
                return new IrisCameraState(type);
            } catch (ClassNotFoundException ignored) {
                // try the next package name
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("Cannot preserve Iris camera state", failure);
            }
        }
        throw new IllegalStateException("Active shader pipeline has no captured camera state");
    }

    private IrisCameraState(Class<?> type) throws ReflectiveOperationException {
        // Model-view and projection are instance fields of the singleton read here, while the
        // shadow matrices are public static fields read with a null receiver.
        this.state = type.getField("INSTANCE").get(null);
        this.view = type.getDeclaredField("gbufferModelView");
        this.projection = type.getDeclaredField("gbufferProjection");
        this.view.setAccessible(true);
        this.projection.setAccessible(true);
        this.mainView = ShaderMatrices.copy(this.view.get(this.state));
        this.mainProjection = ShaderMatrices.copy(this.projection.get(this.state));
        // The package root is the class name up to .uniforms., e.g.
        // net.irisshaders.iris.uniforms.CapturedRenderingState gives net.irisshaders.iris.
        String prefix = type.getName().substring(0, type.getName().indexOf(".uniforms."));
        Class<?> shadows;
        // The shadow renderer is looked up under shadows first and pipeline second; if neither
        // exists, construction fails.
        try {
            shadows = Class.forName(prefix + ".shadows.ShadowRenderer");
        } catch (ClassNotFoundException oldLayout) {
            shadows = Class.forName(prefix + ".pipeline.ShadowRenderer");
        }
        this.shadowView = shadows.getField("MODELVIEW");
        this.shadowProjection = shadows.getField("PROJECTION");
        this.mainShadowView = ShaderMatrices.copy(this.shadowView.get(null));
        this.mainShadowProjection = ShaderMatrices.copy(this.shadowProjection.get(null));
    }

    /**
     * Whatever is current when this runs becomes the reflected set that useReflected later writes,
     * so this must run before useReflected.
     */
    void useMain() {
        try {
            this.reflectedView = this.view.get(this.state);
            this.reflectedProjection = this.projection.get(this.state);
            this.reflectedShadowView = this.shadowView.get(null);
            this.reflectedShadowProjection = this.shadowProjection.get(null);
            restore();
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Writes back the camera and shadow values stored by the last useMain.
     */
    void useReflected() {
        set(this.reflectedView, this.reflectedProjection);
        setShadows(this.reflectedShadowView, this.reflectedShadowProjection);
    }

    /**
     * Writes the values stored at construction.
     */
    void restore() {
        set(this.mainView, this.mainProjection);
        setShadows(this.mainShadowView, this.mainShadowProjection);
    }

    /**
     * Converts the shadow model-view stored by the last useMain through ShaderMatrices.array.
     */
    float[] shadowView() {
        return ShaderMatrices.array(this.reflectedShadowView);
    }

    float[] shadowProjection() {
        return ShaderMatrices.array(this.reflectedShadowProjection);
    }

    /**
     * Static fields, so the receiver is null; an access failure becomes an IllegalStateException.
     */
    private void setShadows(Object modelView, Object projection) {
        try {
            this.shadowView.set(null, modelView);
            this.shadowProjection.set(null, projection);
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /**
     * Writes both camera matrices on the captured singleton; an access failure becomes an
     * IllegalStateException.
     */
    private void set(Object modelView, Object projection) {
        try {
            this.view.set(this.state, modelView);
            this.projection.set(this.state, projection);
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
    }
}
