/*
 * Builds a color filter whose fragment shader runs each pixel through five images. A metal
 * texture, read at the pixel's own position, steers a soft-light lookup. A curves image, a warm
 * overlay indexed by distance from the center and a color-shift image follow. The constructor
 * passes the shader to LookupFilter and then registers the images in the order of the shader's
 * sampler comments.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup;

import android.content.Context;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class ToasterFilter extends LookupFilter {
	
	public ToasterFilter(Context context) {
        // The soft-light lookup takes x from the metal texture's channel at this pixel and y from
        // the original channel, so the result varies across the image, not only with color. The
        // curves and color-shift images hold red, green and blue in three bands, read at rows
        // 0.16666, 0.5 and 0.833333. The warm overlay uses x = dot(tc, tc), which runs from 0 at
        // the center to 2 at a corner, with y as the channel value.
        super(context, "precision lowp float;\n \n varying highp vec2 textureCoordinate;\n \n uniform float intensity;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2; //toasterMetal\n uniform sampler2D inputImageTexture3; //toasterSoftlight\n uniform sampler2D inputImageTexture4; //toasterCurves\n uniform sampler2D inputImageTexture5; //toasterOverlayMapWarm\n uniform sampler2D inputImageTexture6; //toasterColorshift\n \n void main()\n {\n     lowp vec3 texel;\n     mediump vec2 lookup;\n     vec2 blue;\n     vec2 green;\n     vec2 red;\n     lowp vec4 tmpvar_1;\n     tmpvar_1 = texture2D (inputImageTexture, textureCoordinate);\n     texel = tmpvar_1.xyz;\n     lowp vec4 tmpvar_2;\n     tmpvar_2 = texture2D (inputImageTexture2, textureCoordinate);\n     lowp vec2 tmpvar_3;\n     tmpvar_3.x = tmpvar_2.x;\n     tmpvar_3.y = tmpvar_1.x;\n     texel.x = texture2D (inputImageTexture3, tmpvar_3).x;\n     lowp vec2 tmpvar_4;\n     tmpvar_4.x = tmpvar_2.y;\n     tmpvar_4.y = tmpvar_1.y;\n     texel.y = texture2D (inputImageTexture3, tmpvar_4).y;\n     lowp vec2 tmpvar_5;\n     tmpvar_5.x = tmpvar_2.z;\n     tmpvar_5.y = tmpvar_1.z;\n     texel.z = texture2D (inputImageTexture3, tmpvar_5).z;\n     red.x = texel.x;\n     red.y = 0.16666;\n     green.x = texel.y;\n     green.y = 0.5;\n     blue.x = texel.z;\n     blue.y = 0.833333;\n     texel.x = texture2D (inputImageTexture4, red).x;\n     texel.y = texture2D (inputImageTexture4, green).y;\n     texel.z = texture2D (inputImageTexture4, blue).z;\n     mediump vec2 tmpvar_6;\n     tmpvar_6 = ((2.0 * textureCoordinate) - 1.0);\n     mediump vec2 tmpvar_7;\n     tmpvar_7.x = dot (tmpvar_6, tmpvar_6);\n     tmpvar_7.y = texel.x;\n     lookup = tmpvar_7;\n     texel.x = texture2D (inputImageTexture5, tmpvar_7).x;\n     lookup.y = texel.y;\n     texel.y = texture2D (inputImageTexture5, lookup).y;\n     lookup.y = texel.z;\n     texel.z = texture2D (inputImageTexture5, lookup).z;\n     red.x = texel.x;\n     green.x = texel.y;\n     blue.x = texel.z;\n     texel.x = texture2D (inputImageTexture6, red).x;\n     texel.y = texture2D (inputImageTexture6, green).y;\n     texel.z = texture2D (inputImageTexture6, blue).z;\n     lowp vec4 tmpvar_8;\n     tmpvar_8.w = 1.0;\n     tmpvar_8.xyz = texel;\n     gl_FragColor = tmpvar_8;\n }");
        addLookupTextures();
    }

    /**
     * Order must match inputImageTexture2 through inputImageTexture6 in the shader: metal, soft
     * light, curves, warm overlay, color shift.
     */
    private void addLookupTextures() {
        addLookupTexture(R.drawable.toaster_metal);
        addLookupTexture(R.drawable.toaster_soft_light);
        addLookupTexture(R.drawable.toaster_curves);
        addLookupTexture(R.drawable.toaster_overlay_map_warm);
        addLookupTexture(R.drawable.toaster_color_shift);
    }

}
