package net.irisshaders.iris.pipeline;

/** Stand-in for the shader mod's holder of the current pipeline; null while no shader pack is in use. */
public class PipelineManager {
    private IrisRenderingPipeline pipeline;

    public IrisRenderingPipeline getPipelineNullable() {
        return pipeline;
    }

    /** Takes the place of loading a shader pack (or, with null, of turning shaders off). */
    public void setPipeline(IrisRenderingPipeline pipeline) {
        this.pipeline = pipeline;
    }
}
