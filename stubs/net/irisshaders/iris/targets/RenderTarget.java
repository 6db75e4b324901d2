package net.irisshaders.iris.targets;

/** Stand-in for one of a shader pack's colour targets: a main and an alternate GL texture. */
public class RenderTarget {
    private final int mainTexture;
    private final int altTexture;

    public RenderTarget(int mainTexture, int altTexture) {
        this.mainTexture = mainTexture;
        this.altTexture = altTexture;
    }

    public int getMainTexture() {
        return mainTexture;
    }

    public int getAltTexture() {
        return altTexture;
    }
}
