/*
 * Point program: it looks up position, a per-vertex star colour and a point-size uniform, with no
 * texture or MVP. supportsFog() comes from ShaderProgram.
 */
package com.lorvolia.thelastinvader.shader;

public class PointShader extends ShaderProgram {

    public PointShader(final String vertexShader, final String fragmentShader, final ShaderType programType) {
        super(vertexShader, fragmentShader, programType);
    }

    @Override
    public void fetchLocations() throws ShaderException {
        getAttribLocation("aPosition");
        getAttribLocation("aStarColour");
        getUniformLocation("uPointSize");
    }

}
