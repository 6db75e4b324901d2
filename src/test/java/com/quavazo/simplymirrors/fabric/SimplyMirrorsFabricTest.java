/*
 * Starts the mod through StartChecks for the fabric loader; passing means startAndCheck threw
 * nothing.
 */
package com.quavazo.simplymirrors.fabric;

import com.quavazo.simplymirrors.StartChecks;

import org.junit.jupiter.api.Test;

class SimplyMirrorsFabricTest {
    @Test
    void fabricStartRegistersTheMirror() throws Exception {
        StartChecks.startAndCheck("fabric");
    }
}
