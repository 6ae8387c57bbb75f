/*
 * GPUImage filter that runs a given fragment shader over the picture, with extra images bound as
 * textures. Subclasses pass the shader and register drawable ids in their constructor. On the GL
 * thread, onInit decodes and uploads each image, onDrawArraysPre binds them before every draw, and
 * onDestroy deletes them. Registration must be finished before initialisation, because onInit
 * reads the list only once.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A filter whose fragment shader reads the picture from inputImageTexture and up to five lookup
 * images from inputImageTexture2 to inputImageTexture6, in the order addLookupTexture was called.
 * The lookup images are loaded as textures when the filter is initialised on the GL thread and
 * bound to texture units 3 to 7 before each draw.
 */
public class LookupFilter extends GPUImageFilter {

    /**
     * The plainest look: each channel of the picture is read through one curve image (256x1), whose
     * red, green and blue rows give the new red, green and blue.
     */
    public static final String CURVE_SHADER = "\n precision lowp float;\n varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2; //curves\n"
            + " void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "     texel.r = texture2D(inputImageTexture2, vec2(texel.r, 0.5)).r;\n"
            + "     texel.g = texture2D(inputImageTexture2, vec2(texel.g, 0.5)).g;\n"
            + "     texel.b = texture2D(inputImageTexture2, vec2(texel.b, 0.5)).b;\n"
            + "     gl_FragColor = vec4(texel, 1.0);\n }\n";

    private final Context context;
    /**
     * Resource ids in registration order; entry i feeds the uniform inputImageTexture(i+2). Only
     * five fit the arrays below, and a sixth entry would make onInit throw
     * ArrayIndexOutOfBoundsException.
     */
    private final ArrayList<Integer> lookupResources = new ArrayList<>();
    private final int[] textures = new int[5];
    private final int[] samplers = new int[5];

    public LookupFilter(Context context, String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.context = context;
    }

    public void addLookupTexture(int drawableRes) {
        lookupResources.add(drawableRes);
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < lookupResources.size(); i++) {
            // A shader that does not declare the uniform gets location -1, and GL ignores the
            // later glUniform1i call on -1.
            samplers[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), lookupResources.get(i));
            // The last argument tells GPUImage's loader to recycle the decoded bitmap once it is
            // uploaded.
            textures[i] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        for (int i = 0; i < lookupResources.size(); i++) {
            // Starting at unit 3 keeps these textures off unit 0, where GPUImageFilter binds the
            // input picture before calling this hook.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(samplers[i], 3 + i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes only as many names as were registered, after the base class has released its
        // program.
        GLES20.glDeleteTextures(lookupResources.size(), textures, 0);
    }
}
