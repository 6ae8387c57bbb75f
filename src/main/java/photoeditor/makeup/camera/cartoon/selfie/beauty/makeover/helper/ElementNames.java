/*
 * Maps an editor tool to the string key of its makeup element, with the sticker tool keyed as a
 * hat.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.helper;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;

public class ElementNames {

    public static String getElementName(EditorTool tool) {
        switch (tool) {
            case FACE_SKIN:
                return "face_skin";
            case EYE_BROW:
                return "eye_brow";
            case EYE_DOUBLE_LID:
                return "eye_lid";
            case EYE_COLOR:
                return "eye_contact";
            case EYE_SHADOW:
                return "eye_shadow";
            case EYE_LINER:
                return "eye_line";
            case EYE_LASH:
                return "eye_lash";
            case LIP_COLOR:
                return "lip_color";
            case STICKER:
                return "hat";
            // Any tool without a case here yields an empty string.
            default:
                return "";
        }
    }
}
