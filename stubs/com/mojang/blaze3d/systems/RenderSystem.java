// Stand-in for Blaze3D's RenderSystem: keeps the fog range the mod sets; nothing is drawn.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    /**
     * Start is stored but never read here; Blaze3D's RenderSystem also has a getter for it.
     */
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0f;

    private RenderSystem() {
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }
}
