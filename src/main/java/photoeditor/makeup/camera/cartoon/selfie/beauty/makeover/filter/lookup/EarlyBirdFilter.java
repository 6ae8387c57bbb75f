/*
 * Builds a color filter whose fragment shader first runs each pixel through a curves image. It
 * then blends the result half-and-half with an overlay color chosen by the pixel's luminance and
 * applies a fixed saturation matrix. Next it runs the pixel through a vignette image indexed by
 * distance from the center, blends in a blowout curve toward the center and finishes with a map
 * curve. The constructor gives the shader source to LookupFilter and then registers the five
 * images in the order of the shader's sampler comments.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup;

import android.content.Context;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class EarlyBirdFilter extends LookupFilter {

    public EarlyBirdFilter(Context context) {
        // The overlay step looks up all three channels at one x, the luminance 0.3r + 0.59g +
        // 0.11b, so a gray pixel at 0.5 reads column 0.5 for red, green and blue alike. The
        // vignette image is indexed with x = d, the squared distance from the center, and y = the
        // channel value. The blowout weight is smoothstep(0, 1.25, pow(d, 1.35) / 1.65). At the
        // center it is 0, giving the blowout color alone. At a corner d = 2 gives about 1.55,
        // clamped to 1, which keeps the vignetted color.
        super(context, "\n precision lowp float;\n \n varying highp vec2 textureCoordinate;\n \n uniform float intensity;\n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2; //earlyBirdCurves\n uniform sampler2D inputImageTexture3; //earlyBirdOverlay\n uniform sampler2D inputImageTexture4; //vig\n uniform sampler2D inputImageTexture5; //earlyBirdBlowout\n uniform sampler2D inputImageTexture6; //earlyBirdMap\n \n const mat3 saturate = mat3(\n                            1.210300,\n                            -0.089700,\n                            -0.091000,\n                            -0.176100,\n                            1.123900,\n                            -0.177400,\n                            -0.034200,\n                            -0.034200,\n                            1.265800);\n const vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n const vec3 desaturate = vec3(.3, .59, .11);\n \n void main()\n {\n     \n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     \n     \n     vec2 lookup;    \n     lookup.y = 0.5;\n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture2, lookup).r;\n     \n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture2, lookup).g;\n     \n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture2, lookup).b;\n     \n     float desaturatedColor;\n     vec3 result;\n     desaturatedColor = dot(desaturate, texel);\n     \n     \n     lookup.x = desaturatedColor;\n     result.r = texture2D(inputImageTexture3, lookup).r;\n     lookup.x = desaturatedColor;\n     result.g = texture2D(inputImageTexture3, lookup).g;\n     lookup.x = desaturatedColor;\n     result.b = texture2D(inputImageTexture3, lookup).b;\n     \n     texel = saturate * mix(texel, result, .5);\n     \n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     float d = dot(tc, tc);\n     \n     vec3 sampled;\n     lookup.y = .5;\n     \n     /*\n      lookup.x = texel.r;\n      sampled.r = texture2D(inputImageTexture4, lookup).r;\n      \n      lookup.x = texel.g;\n      sampled.g = texture2D(inputImageTexture4, lookup).g;\n      \n      lookup.x = texel.b;\n      sampled.b = texture2D(inputImageTexture4, lookup).b;\n      \n      float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n      texel = mix(texel, sampled, value);\n      */\n     \n     //---\n     \n     lookup = vec2(d, texel.r);\n     texel.r = texture2D(inputImageTexture4, lookup).r;\n     lookup.y = texel.g;\n     texel.g = texture2D(inputImageTexture4, lookup).g;\n     lookup.y = texel.b;\n     texel.b\t= texture2D(inputImageTexture4, lookup).b;\n     float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n     \n     //---\n     \n     lookup.x = texel.r;\n     sampled.r = texture2D(inputImageTexture5, lookup).r;\n     lookup.x = texel.g;\n     sampled.g = texture2D(inputImageTexture5, lookup).g;\n     lookup.x = texel.b;\n     sampled.b = texture2D(inputImageTexture5, lookup).b;\n     texel = mix(sampled, texel, value);\n     \n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture6, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture6, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture6, lookup).b;\n     \n     gl_FragColor = vec4(texel, 1.0);\n }\n");
        addLookupTextures();
    }

    /**
     * The five images must stay in the shader's sampler order, inputImageTexture2 through
     * inputImageTexture6. vignette_map, third here, fills the vignette slot, inputImageTexture4.
     */
    private void addLookupTextures() {
        addLookupTexture(R.drawable.earlybird_curves);
        addLookupTexture(R.drawable.earlybird_overlay_map);
        addLookupTexture(R.drawable.vignette_map);
        addLookupTexture(R.drawable.earlybird_blowout);
        addLookupTexture(R.drawable.earlybird_map);
    }

}
