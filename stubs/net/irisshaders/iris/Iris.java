package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

/** Stand-in for the shader mod's main class: only its pipeline manager. */
public final class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();

    private Iris() {
    }

    public static PipelineManager getPipelineManager() {
        return PIPELINE_MANAGER;
    }
}
