/*
 * Holds the mod's display name and identifier, and logs a load message under that identifier when
 * initialize is called.
 */
package com.quavazo.simplymirrors;

import java.util.logging.Logger;

/**
 * Common entry point of the mod.
 */
public final class SimplyMirrors {
    public static final String NAME = "Simply Mirrors";
    public static final String MOD_ID = "simply_mirrors";

    private SimplyMirrors() {
    }

    public static void initialize() {
        Logger.getLogger(MOD_ID).info(NAME + " loaded");
    }
}
