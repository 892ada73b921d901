/*
 * Lists the shader variants ShaderFactory can build, each with an int code.
 */
package com.lorvolia.thelastinvader.shader;

public enum ShaderType {
    /**
     * The codes skip 6, so from LIGHT_PLUS_SCROLLING onward the code is the ordinal plus one. For
     * example, BULLET has ordinal 7 and code 8, so ordinal() cannot stand in for code.
     */
    LIGHT(0), NOLIGHT(1), TWODIMENSION(2), POINT(3), SCROLLINGNOLIGHT(4), GLOW(5), LIGHT_PLUS_SCROLLING(7),
    BULLET(8), LIGHTNOSPECULAR(9), SIMPLEFROMFRAMEBUFFER(10), PARTICLE(11), LIGHTANIMATION(12),
    LIGHTTERRAIN(13), VERTEXBLENDTERRAIN(14), WATER(15), SHADOWDEPTHSHADER(16), LIGHTNONSHADOWRECEIVENOFOG(17), LIGHTNONSHADOWRECEIVE(18),
    VERTEXBLENDTERRAINNOSHADOWRECEIVE(19);

    private int code;

    ShaderType(final int code) {
        this.code = code;
    }
}
