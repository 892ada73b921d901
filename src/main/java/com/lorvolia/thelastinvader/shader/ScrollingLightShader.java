/*
 * Lit program with scrolling. super.fetchLocations() first gathers whatever ShaderProgram fetches,
 * then the X and Y scroll uniforms are requested through both getUniformLocation and getLocation.
 */
package com.lorvolia.thelastinvader.shader;

public class ScrollingLightShader extends ShaderProgram {

    public ScrollingLightShader(final String vertexShader, final String fragmentShader, final ShaderType programType) {
        super(vertexShader, fragmentShader, programType);
    }

    @Override
    public void fetchLocations() throws ShaderException {
        super.fetchLocations();
        getUniformLocation("uScrollX");
        getUniformLocation("uScrollY");
        getLocation("uScrollX");
        getLocation("uScrollY");
    }

}
