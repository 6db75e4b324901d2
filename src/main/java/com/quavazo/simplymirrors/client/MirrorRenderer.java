package com.quavazo.simplymirrors.client;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.textures.GpuTexture;
import com.quavazo.simplymirrors.block.MirrorBlockEntity;
import com.quavazo.simplymirrors.client.mixin.CameraAccessor;
import com.quavazo.simplymirrors.math.MirrorPlane;
import com.quavazo.simplymirrors.math.MirrorSurface;
import com.quavazo.simplymirrors.math.ReflectionTransform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL33;

/**
 * After the level is drawn, renders the reflected view of each mirror plane that faces the camera
 * into an offscreen target and composites the plane's faces into the main image.
 */
public final class MirrorRenderer {
    /**
     * The offscreen target of the mirror being rendered, set only while the level renders into it;
     * getMainRenderTarget hands it out then. Null otherwise.
     */
    public static RenderTarget redirect;
    /**
     * The reflected view's projection, its near plane on the mirror plane, set only while a
     * reflection renders; Sodium draws with it then. Null otherwise.
     */
    public static Matrix4fc reflectionProjection;
    /** Chunks searched for mirrors on each side of the camera's chunk. */
    private static final int CHUNK_RADIUS = 4;
    /** Target i holds the i-th plane of a frame; kept for later frames until release. */
    private static final List<RenderTarget> TARGETS = new ArrayList<>();
    private static final GlMirrorComposite COMPOSITE = new GlMirrorComposite();
    /** Made on first use; only its position, rotation and frustum are ever set. */
    private static Camera camera;
    /** Draws into the main target's textures; zero until the first composite. */
    private static int framebuffer;

    private MirrorRenderer() {}

    /**
     * The per-frame pass, run once the level is drawn with the main camera, its view rotation and
     * projection. Does nothing without a level or while a reflection renders, so mirrors do not
     * reflect mirrors.
     */
    public static void render(LevelRenderer renderer, Camera main, Matrix4f view, Matrix4f projection) {
        Level level = Minecraft.getInstance().level;
        if (level == null || redirect != null) return;
        Vec3 eye = main.position();
        // Faces that face the eye, grouped by plane: coplanar faces share one reflection.
        Map<String, List<MirrorSurface>> planes = new LinkedHashMap<>();
        int chunkX = (int) Math.floor(eye.x()) >> 4;
        int chunkZ = (int) Math.floor(eye.z()) >> 4;
        for (int x = chunkX - CHUNK_RADIUS; x <= chunkX + CHUNK_RADIUS; x++)
            for (int z = chunkZ - CHUNK_RADIUS; z <= chunkZ + CHUNK_RADIUS; z++)
                for (BlockEntity entity : level.getChunk(x, z).getBlockEntities().values()) {
                    if (!(entity instanceof MirrorBlockEntity)) continue;
                    BlockPos pos = entity.getBlockPos();
                    for (MirrorSurface face : MirrorSurface.faces(pos.getX(), pos.getY(), pos.getZ()))
                        if (face.plane().isFrontFacing(eye.x(), eye.y(), eye.z(), 0))
                            planes.computeIfAbsent(face.planeKey(), key -> new ArrayList<>()).add(face);
                }
        if (planes.isEmpty()) return;
        RenderTarget mainTarget = Minecraft.getInstance().getMainRenderTarget();
        // Corners are drawn relative to the eye, so the view carries no translation.
        float[] viewProjection = new Matrix4f(projection).mul(view).get(new float[16]);
        int index = 0;
        for (List<MirrorSurface> faces : planes.values()) {
            if (index == TARGETS.size())
                TARGETS.add(new TextureTarget("simply_mirrors", mainTarget.width, mainTarget.height, true));
            RenderTarget target = TARGETS.get(index++);
            if (target.width != mainTarget.width || target.height != mainTarget.height)
                target.resize(mainTarget.width, mainTarget.height);
            reflect(renderer, main, view, projection, faces.get(0), target);
            composite(mainTarget, target, viewProjection, eye, faces);
        }
    }

    /** Renders the level as the face's plane reflects it into the target. */
    private static void reflect(LevelRenderer renderer, Camera main, Matrix4f view, Matrix4f projection,
                                MirrorSurface face, RenderTarget target) {
        Minecraft minecraft = Minecraft.getInstance();
        MirrorPlane plane = face.plane();
        Vec3 eye = main.position();
        double[] reflectedEye = plane.reflectPoint(eye.x(), eye.y(), eye.z());
        Vector3f look = main.forwardVector();
        double[] reflectedLook = plane.reflectDirection(look.x, look.y, look.z);
        Vec3 position = new Vec3(reflectedEye[0], reflectedEye[1], reflectedEye[2]);
        if (camera == null) camera = new Camera();
        CameraAccessor accessor = (CameraAccessor) camera;
        accessor.simplymirrors$position(position);
        // Yaw 0 looks along +z and a positive pitch looks down, as for the game's camera.
        accessor.simplymirrors$rotation(
            (float) Math.toDegrees(Math.atan2(-reflectedLook[0], reflectedLook[2])),
            (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -reflectedLook[1])))));
        // Detached, so the player shows in the mirror.
        accessor.simplymirrors$detached(true);
        Matrix4f reflectedView = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));

        // The main view times the plane's reflection shows the mirrored level from the main eye.
        // The game draws with the reflection camera's own rotation, so what is left of it, a flip
        // of handedness, goes into the projection.
        Matrix4f mirrored = new Matrix4f(view).mul(new Matrix4f().set(ReflectionTransform.matrix(face.nx, face.ny, face.nz)));
        Matrix4f viewToWorld = new Matrix4f(reflectedView).invert();
        Matrix4f reflected = new Matrix4f(projection).mul(mirrored).mul(viewToWorld);
        // The mirror plane relative to the reflected eye, positive on the side the mirror faces,
        // then in the reflection camera's view space.
        Vector4f clip = viewToWorld.transformTranspose(new Vector4f(
            face.nx, face.ny, face.nz, (float) plane.signedDistance(reflectedEye[0], reflectedEye[1], reflectedEye[2])));
        nearPlane(reflected, clip);
        // The plane in clip space, for programs that clip by it under a shader pack.
        Vector4f clipSpace = new Matrix4f(reflected).invert().transformTranspose(new Vector4f(clip));

        boolean smartCull = minecraft.smartCull;
        int frontFace = GL33.glGetInteger(GL33.GL_FRONT_FACE);
        try {
            accessor.simplymirrors$frustum(reflected, reflectedView, position);
            redirect = target;
            reflectionProjection = reflected;
            minecraft.smartCull = false;
            // The flip turns the level's front faces clockwise.
            GL33.glFrontFace(GL33.GL_CW);
            ShaderReflection.begin(reflected.get(new float[16]), view.get(new float[16]),
                reflectedView.get(new float[16]), new double[]{eye.x(), eye.y(), eye.z()}, reflectedEye,
                new float[]{clipSpace.x, clipSpace.y, clipSpace.z, clipSpace.w}, camera);
            renderer.renderLevel(camera, reflectedView, reflected);
        } finally {
            redirect = null;
            reflectionProjection = null;
            minecraft.smartCull = smartCull;
            GL33.glFrontFace(frontFace);
            ShaderReflection.end();
        }
    }

    /**
     * Moves the projection's near plane onto the view-space plane (oblique near-plane clipping),
     * so only what lies on its positive side is drawn; the far plane is tilted to pass through the
     * frustum's far corner.
     */
    private static void nearPlane(Matrix4f projection, Vector4f plane) {
        Matrix4f inverse = new Matrix4f(projection).invert();
        Vector4f clip = inverse.transformTranspose(new Vector4f(plane));
        Vector4f corner = inverse.transform(new Vector4f(Math.signum(clip.x), Math.signum(clip.y), 1, 1));
        Vector4f w = projection.getRow(3, new Vector4f());
        projection.setRow(2, new Vector4f(plane).mul(2 * w.dot(corner) / plane.dot(corner)).sub(w));
    }

    /** Draws each face with the target's reflection into the main target, over its depth. */
    private static void composite(RenderTarget main, RenderTarget target, float[] viewProjection, Vec3 eye,
                                  List<MirrorSurface> faces) {
        int previous = GL33.glGetInteger(GL33.GL_DRAW_FRAMEBUFFER_BINDING);
        int[] viewport = new int[4];
        GL33.glGetIntegerv(GL33.GL_VIEWPORT, viewport);
        if (framebuffer == 0) framebuffer = GL33.glGenFramebuffers();
        try {
            GL33.glBindFramebuffer(GL33.GL_DRAW_FRAMEBUFFER, framebuffer);
            GL33.glFramebufferTexture2D(GL33.GL_DRAW_FRAMEBUFFER, GL33.GL_COLOR_ATTACHMENT0,
                GL33.GL_TEXTURE_2D, id(main.getColorTexture()), 0);
            GL33.glFramebufferTexture2D(GL33.GL_DRAW_FRAMEBUFFER, GL33.GL_DEPTH_ATTACHMENT,
                GL33.GL_TEXTURE_2D, id(main.getDepthTexture()), 0);
            GL33.glViewport(0, 0, main.width, main.height);
            for (MirrorSurface face : faces)
                COMPOSITE.draw(id(target.getColorTexture()), main.width, main.height, viewProjection,
                    eye.x(), eye.y(), eye.z(), face);
        } finally {
            GL33.glBindFramebuffer(GL33.GL_DRAW_FRAMEBUFFER, previous);
            GL33.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }
    }

    private static int id(GpuTexture texture) {
        return ((GlTexture) texture).glId();
    }

    /**
     * Frees the composite's GL objects, the framebuffer and every offscreen target; a second call
     * finds nothing left and does nothing.
     */
    public static void release() {
        COMPOSITE.close();
        for (RenderTarget target : TARGETS) target.destroyBuffers();
        TARGETS.clear();
        if (framebuffer != 0) {
            GL33.glDeleteFramebuffers(framebuffer);
            framebuffer = 0;
        }
    }
}
