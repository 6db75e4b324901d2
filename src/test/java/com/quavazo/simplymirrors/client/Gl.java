/*
 * Sets up one hidden OpenGL 3.3 core context for the GL-backed tests and builds the objects they
 * need: linked shader programs, 2D textures, filled byte buffers and a framebuffer with colour and
 * depth. It also reads single pixels back. init must run first, on the thread that issues the GL
 * calls, because every other helper needs a current context. The window handle is the only shared
 * state. texture and framebuffer leave their objects bound, and callers rely on those bindings for
 * their next GL calls.
 */
package com.quavazo.simplymirrors.client;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL33;

/** A hidden window's GL 3.3 core context, current on the test thread, and GL objects for the tests. */
final class Gl {
    /**
     * Handle of the hidden GLFW window. It stays zero until init has created the window, and after
     * that later init calls do nothing.
     */
    private static long window;

    private Gl() {
    }

    static void init() {
        // Several test classes call init, so this guard keeps a single window and context for the
        // whole run.
        if (window != 0) return;
        // glfwInit fails when there is no display, which is why the message suggests a virtual X
        // server.
        if (!GLFW.glfwInit()) throw new IllegalStateException("No display: run under xvfb-run");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        // Core profile, forward compatible: fixed-function and other deprecated calls are
        // unavailable, so tests must bring their own programs, vertex arrays and buffers.
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        // The window is never shown, so its size matters little. The composite test draws into a
        // framebuffer made by framebuffer().
        window = GLFW.glfwCreateWindow(64, 64, "tests", 0, 0);
        GLFW.glfwMakeContextCurrent(window);
        // LWJGL must create the capability table after the context is current; without this, GL33
        // calls have no function pointers to use.
        GL.createCapabilities();
    }

    /**
     * Compiles the vertex source and then the fragment source, attaches each one and links. A
     * compile or link failure throws AssertionError carrying the driver's info log, so the test
     * fails with the GLSL message.
     */
    static int program(String vertex, String fragment) {
        int program = GL33.glCreateProgram();
        for (int type : new int[]{GL33.GL_VERTEX_SHADER, GL33.GL_FRAGMENT_SHADER}) {
            int shader = GL33.glCreateShader(type);
            // One loop serves both stages; the shader type picks which source string to use.
            GL33.glShaderSource(shader, type == GL33.GL_VERTEX_SHADER ? vertex : fragment);
            GL33.glCompileShader(shader);
            if (GL33.glGetShaderi(shader, GL33.GL_COMPILE_STATUS) == 0)
                throw new AssertionError(GL33.glGetShaderInfoLog(shader));
            GL33.glAttachShader(program, shader);
        }
        // This must come before glLinkProgram to take effect. It puts "position" at attribute 0,
        // which is the slot the tests feed through glVertexAttribPointer(0, ...).
        GL33.glBindAttribLocation(program, 0, "position");
        GL33.glLinkProgram(program);
        if (GL33.glGetProgrami(program, GL33.GL_LINK_STATUS) == 0) throw new AssertionError(GL33.glGetProgramInfoLog(program));
        return program;
    }

    /** A 2D texture, left bound; data may be null. */
    static int texture(int internalFormat, int format, int type, int width, int height, ByteBuffer data) {
        int texture = GL33.glGenTextures();
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture);
        // With null data GL allocates level 0 but leaves its contents undefined; the caller fills
        // it later or renders into it.
        GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, data);
        // The default min filter samples mipmaps, and with only level 0 present the texture would
        // be incomplete and sample as black; NEAREST avoids that.
        GL33.glTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MIN_FILTER, GL33.GL_NEAREST);
        GL33.glTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MAG_FILTER, GL33.GL_NEAREST);
        return texture;
    }

    /** count bytes that all hold value. */
    static ByteBuffer bytes(int value, int count) {
        // BufferUtils returns a direct buffer in native byte order, which LWJGL needs in order to
        // hand the memory to GL.
        ByteBuffer buffer = BufferUtils.createByteBuffer(count);
        while (buffer.hasRemaining()) buffer.put((byte) value);
        // flip moves the limit to count and the position to 0, so GL reads every byte from the
        // start.
        return buffer.flip();
    }

    /** A framebuffer with an RGBA8 colour texture and a depth buffer, left bound. */
    static int framebuffer(int width, int height) {
        int framebuffer = GL33.glGenFramebuffers();
        GL33.glBindFramebuffer(GL33.GL_FRAMEBUFFER, framebuffer);
        // The colour texture comes from texture() with null data, so it is also left bound to
        // GL_TEXTURE_2D on the active unit.
        GL33.glFramebufferTexture2D(GL33.GL_FRAMEBUFFER, GL33.GL_COLOR_ATTACHMENT0, GL33.GL_TEXTURE_2D,
            texture(GL33.GL_RGBA8, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, width, height, null), 0);
        int depth = GL33.glGenRenderbuffers();
        GL33.glBindRenderbuffer(GL33.GL_RENDERBUFFER, depth);
        // A 24-bit depth renderbuffer of the same size gives depth-tested drawing something to
        // test against.
        GL33.glRenderbufferStorage(GL33.GL_RENDERBUFFER, GL33.GL_DEPTH_COMPONENT24, width, height);
        GL33.glFramebufferRenderbuffer(GL33.GL_FRAMEBUFFER, GL33.GL_DEPTH_ATTACHMENT, GL33.GL_RENDERBUFFER, depth);
        // The viewport is set to match the attachments so that NDC -1..1 maps onto the whole
        // framebuffer.
        GL33.glViewport(0, 0, width, height);
        return framebuffer;
    }

    /** The red channel of the bound framebuffer's pixel. */
    static int red(int x, int y) {
        ByteBuffer pixel = BufferUtils.createByteBuffer(4);
        // Reads from the currently bound read framebuffer; y counts up from the bottom row.
        GL33.glReadPixels(x, y, 1, 1, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, pixel);
        // The mask turns the signed byte back into 0..255.
        return pixel.get(0) & 0xFF;
    }
}
