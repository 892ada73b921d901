/*
 * Compiles, links and binds one GLES20 shader program and caches its attribute and uniform
 * locations by name. The constructor runs configure, which rewrites marker comments in both
 * sources according to quality, fog and shadow settings and so needs GameManager's stage.
 * initialise then runs createProgram, which compiles and links, and after it fetchLocations, which
 * binds the program, points vertex attributes into the interleaved layout and fills the locations
 * map. programId serves lookups and bind, linkedProgram serves release, and bind records this
 * object as MainRenderer.currentShader.
 */
package com.lorvolia.thelastinvader.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.lorvolia.thelastinvader.GameConfig;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.GlUtil;
import com.lorvolia.thelastinvader.MainRenderer;

import java.util.HashMap;

/**
 * Wraps one GLSL vertex/fragment pair. Optional sections are switched on in configure, compiled
 * and linked in initialise, and looked up by name through getLocation.
 */
public class ShaderProgram {

	ShaderType programType;
	public boolean fogEnabled, shadowEnabled;

	/**
	 * Maps a name to its boxed location; configure replaces it with an empty map, and stored
	 * entries may be -1.
	 */
	protected HashMap locations;
	/**
	 * Sources after marker replacement; createProgram compiles whatever they hold when initialise
	 * runs.
	 */
	String vertexSource, fragmentSource;
	
	public ShaderProgram(String vertexShaderCode, String fragmentShaderCode,
			ShaderType pType) {
		configure(vertexShaderCode, fragmentShaderCode, pType, false);
	}
	public ShaderProgram(String vertexShaderCode, String fragmentShaderCode,
			ShaderType pType, boolean disableShadows) {
		configure(vertexShaderCode, fragmentShaderCode, pType, disableShadows);
	}

	/**
	 * Set by createProgram from linkProgram; if it comes back 0, createProgram throws.
	 */
	protected int programId;

	/**
	 * Written inside linkProgram and reset to 0 when linking fails; release deletes this id, not
	 * programId.
	 */
	public int linkedProgram;

	public int lightVectorLocation = -1;
	/**
	 * Mutable statics shared by every program; changing one affects every later fetchLocations.
	 */
	public static String fogColourUniform = "uFogColour";
	public static String amplitudeUniform = "uAmplitude";
	public static String lightMvpMatrixUniform = "uLightMPVmatrix";
	public static String customColourUniform = "uCustomColour";

	/**
	 * Becomes true only after both createProgram and fetchLocations return, so an exception leaves
	 * it false.
	 */
	boolean initialised = false;
	public boolean specularEnabled;
	/**
	 * Read once per instance from GameConfig, since field initialisers run before the constructor
	 * body.
	 */
	int vertexStride = GameConfig.vertexStride;
	public int timeLocation;
	public int amplitudeLocation;

	/**
	 * Returns 0 when glCreateShader gives 0 or compilation fails; on a failed compile the info log
	 * is written out before the shader object is deleted.
	 */
	private int compileShader(int shaderType, String source) throws ShaderException {
		int shader = GLES20.glCreateShader(shaderType);
		GlUtil.checkGlError("glCreateShader");
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GlUtil.checkGlError("glShaderSource");
			GLES20.glCompileShader(shader);
			GlUtil.checkGlError("glCompileShader");

			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e(" CpGLShaderProgram", "Could not compile shader: "
						+ shaderType);
				Log.e(" CpGLShaderProgram", GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	/**
	 * Create a linked OpenGL shader program using the supplied shader source
	 * 
	 * @param vertexSource
	 *            The vertex shader source (GLSL)
	 * @param fragmentSource
	 *            The fragment shader source (GLSL)
	 * @return The linked program
	 * @throws ShaderException
	 */
	private int linkProgram(String vertexSource, String fragmentSource) throws ShaderException {
		int vertexShader, pixelShader, program;
		vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			Log.e(" CpGLShaderProgram",
					"loadShader GL_VERTEX_SHADER failed for Vertex shader:"
							+ vertexSource + ")");
			GlUtil.checkGlError("loadShader");
			return 0;
		}
		// The vertex shader is compiled first, so a fragment failure must delete it here before
		// returning 0.
		pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (pixelShader == 0) {
			Log.e(" CpGLShaderProgram", "loadShader GL_FRAGMENT_SHADER failed");
			GLES20.glDeleteShader(vertexShader);
			GlUtil.checkGlError("loadShader");
			return 0;
		}
		// Stored in the field as well as the local so release can later delete it.
		linkedProgram = GLES20.glCreateProgram();

		program = linkedProgram;
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			GlUtil.checkGlError("glAttachShader");
			GLES20.glAttachShader(program, pixelShader);
			GlUtil.checkGlError("glAttachShader");
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

			// On failure the program is deleted and both ids are zeroed, which makes createProgram
			// throw.
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(" CpGLShaderProgram", "Could not link program: "
						+ "Program type=" + programType);
				Log.e(" CpGLShaderProgram", GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				linkedProgram = 0;
				program = 0;
			}
		}
		// Attached shaders are only flagged here; GL frees them with their program.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(pixelShader);

		return program;
	}

	/**
	 * No method in this class sets the flag back to false.
	 */
	public boolean isRebindNeeded() {
		return rebindNeeded;
	}

	public void markRebindNeeded() {
		this.rebindNeeded = true;
	}

	boolean rebindNeeded = false;

	public void setSpecularEnabled(boolean specularEnabled) {
		this.specularEnabled = specularEnabled;
	}

	/**
	 * Uses programId, so it must run after createProgram; a missing attribute is stored as -1 as
	 * well.
	 */
	protected int getAttribLocation(String name) throws ShaderException {
		int result = GLES20.glGetAttribLocation(programId, name);
		GlUtil.checkGlError("glGetAttribLocation" + name + ", " + result);
		storeLocation(name, result);
		return result;
	}

	public void initialise() throws ShaderException {
		// createProgram must come first because fetchLocations binds and queries programId; if it
		// throws, no locations are fetched.
		createProgram();
		fetchLocations();
		initialised = true;
	}

	protected void storeLocation(String name, int result) {
		locations.put(name, result);
	}

	/**
	 * Runs from every constructor, before any GL call. Calling it again after initialise empties
	 * the locations while programId still names the old program.
	 */
	public void configure(String vertexShaderCode, String fragmentShaderCode,
			ShaderType programType, boolean disableShadows) {
		this.programType = programType;
		String precision = "";
		// Each quality level puts one precision statement in place of the //#PRECISION# marker in
		// both shaders.
		switch (GameConfig.quality) {
		case HIGH:
			precision = "precision highp float;";
			break;

		case MEDIUM:
			precision = "precision mediump float;";
			break;

		case LOW:

			precision = "precision lowp float;";
			break;
		}

		// Optional shader sections are enabled by removing their marker comments
		fragmentShaderCode = fragmentShaderCode.replace("//#PRECISION#",
				precision);
		vertexShaderCode = vertexShaderCode.replace("//#PRECISION#", precision);
		// Fog markers live only in the fragment shader; exactly one of the FOG and NOFOG markers
		// is removed, so only that section becomes live code.
		if (supportsFog() && GameManager.getInstance().stage.hasFog()) {
			fragmentShaderCode = fragmentShaderCode.replace("//##FOG##", "");
			fogEnabled = true;
		} else {
			fragmentShaderCode = fragmentShaderCode
					.replace("//##NOFOG##", "");
			fogEnabled = false;
		}

		// Shadows depend on supportsFog rather than a shadow check of their own; with the base
		// supportsFog, only disableShadows decides.
		if (!disableShadows && supportsFog()) {
			fragmentShaderCode = fragmentShaderCode
					.replace("//##SHADOW##", "");
			vertexShaderCode = vertexShaderCode.replace("//##SHADOW##", "");
			shadowEnabled = true;
		} else {
			shadowEnabled = false;
		}

		vertexSource = vertexShaderCode;
		fragmentSource = fragmentShaderCode;
		locations = new HashMap();
	}

	public int getLocation(String name) {
		// Returns -1 for names never looked up, the same value GL gives for a missing name, so
		// callers can treat both cases alike.
		if (locations.get(name) == null)
			return -1;
		return ((Integer) locations.get(name)).intValue();
	}
	

	/**
	 * Create an OpenGL shader program using the configured data
	 * 
	 * @throws ShaderException
	 */
	protected void createProgram() throws ShaderException {
		programId = linkProgram(vertexSource, fragmentSource);

		if (programId == 0) {
			Log.e(" CpGLShaderProgram", "Failed to createProgram");
		 throw new ShaderException("Couldn't create GL program - possible context problem? " + this.programType);
		}

	}

	protected int getUniformLocation(String name) throws ShaderException {
		int result = GLES20.glGetUniformLocation(programId, name);
		GlUtil.checkGlError("glGetUniformLocation" + name + ", " + result);
		storeLocation(name, result);
		return result;
	}

	/**
	 * After a failed link linkedProgram is 0, which glDeleteProgram silently ignores; the ids and
	 * the initialised flag stay as they were.
	 */
	public void release() {
		GLES20.glDeleteProgram(linkedProgram);

	}

	public ShaderType getProgramType() {
		return programType;
	}

	/**
	 * Takes effect only before initialise, because it edits vertexSource, which createProgram
	 * compiles once.
	 */
	public void setPointLights(String arrayUniform) {
		// Only the vertex source is searched for the point-light marker.
		vertexSource = vertexSource
				.replace("//##POINTLIGHTS##", arrayUniform);

	}

	public void fetchLocations() throws ShaderException {
		// glUniform1i writes to the program in use, so bind must come before the sampler units are
		// set below.
		bind();
		

		// In the interleaved layout the position takes 3 floats at byte 0, the UV 2 floats at 12
		// (3×4), the normal 3 floats at 20 (12+2×4) and the blend 1 float at 32 (20+3×4), so a
		// stride below 36 bytes would overlap vertices.
		int aPosition = getAttribLocation("aPosition");
		GLES20.glEnableVertexAttribArray(aPosition);
		GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false,
				vertexStride, 0);
		int aUV = getAttribLocation("aTextureCoordinate");
		if (aUV != -1) {
			GLES20.glEnableVertexAttribArray(aUV);
			GLES20.glVertexAttribPointer(aUV, 2, GLES20.GL_FLOAT, false,
					vertexStride, 12);
		}

		// The sampler uniforms are tied to fixed texture units: sTexture to unit 0 and sTexture2
		// to unit 1.
		int sTextureID = getUniformLocation("sTexture");
		if (sTextureID == -1)
			Log.w(" CpGLShaderProgram", "Couldn't get STEXTUREID: "
					+ this.programType + "," + this.fragmentSource);
		else
			GLES20.glUniform1i(sTextureID, 0);

		int textureId2Location = getUniformLocation("sTexture2");
		if (textureId2Location != -1)
			GLES20.glUniform1i(textureId2Location, 1);
		int aVblendColour = getAttribLocation("aVBlend");
		if (aVblendColour != -1) {
			GLES20.glVertexAttribPointer(aVblendColour, 1, GLES20.GL_FLOAT,
					false, vertexStride, 32);
			GLES20.glEnableVertexAttribArray(aVblendColour);
		}
		int aNormal = getAttribLocation("aNormal");
		if (aNormal != -1) {
			GLES20.glEnableVertexAttribArray(aNormal); // 3 floats for normal
			GLES20.glVertexAttribPointer(aNormal, 3, GLES20.GL_FLOAT, false,
					vertexStride, 20);
		}

		// These lookups only record locations for later getLocation calls; names absent from the
		// program are stored as -1.
		getUniformLocation("uMVPMatrix");
		getUniformLocation("sDepthTexture");
		getUniformLocation(lightMvpMatrixUniform);
		lightVectorLocation = getUniformLocation("uLightVector");
		getUniformLocation("uLightColour");
		getUniformLocation("uMMatrix"); // model matrix
		
		// uSpecularLevel is stored only if setSpecularEnabled(true) ran before initialise;
		// otherwise getLocation returns -1 for it.
		if (specularEnabled){
			getUniformLocation("uSpecularLevel");
		}
		
		getUniformLocation("uCameraPosition");
		getUniformLocation("uSelfIllumination");
		getUniformLocation("uIlluminationMultiplier");
		getUniformLocation(fogColourUniform);
		getUniformLocation("uFogMaxDepth");
		getUniformLocation("uFogMinDepth");

		getUniformLocation("uAlpha");
		getUniformLocation("uTakingHits");
		getUniformLocation("uPointLights");
		getUniformLocation("uPointLightsDataSize");
		int aPosition2 = getAttribLocation("aPosition2");
		
		// The second position/normal pair and uAnimAmount are set up only when aPosition2 exists,
		// and they reuse the same byte offsets 0 and 20 as aPosition and aNormal.
		if (aPosition2 != -1) {
			getUniformLocation("uAnimAmount");
			int aNormal2 = getAttribLocation("aNormal2");
			GLES20.glVertexAttribPointer(aPosition2, 3, GLES20.GL_FLOAT, false,
					vertexStride, 0);

			GLES20.glEnableVertexAttribArray(aPosition2);
			GLES20.glVertexAttribPointer(aNormal2, 3, GLES20.GL_FLOAT, false,
					vertexStride, 20);
		
			GLES20.glEnableVertexAttribArray(aNormal2);
		}
		// These two locations are kept in fields as well as in the locations map.
		timeLocation = getUniformLocation("uTime");
		amplitudeLocation = getUniformLocation(amplitudeUniform);
		GlUtil.checkGlError("initialise");

		
	}

	/**
	 * A subclass override is consulted from configure during construction, before that subclass's
	 * own fields are initialised.
	 */
	public boolean supportsFog() {
		return true;
	}

	public void bind() {
		// Records this object as MainRenderer.currentShader at the same time as it becomes the
		// active GL program.
		GLES20.glUseProgram(this.programId);
		MainRenderer.currentShader = this;

	}
}
