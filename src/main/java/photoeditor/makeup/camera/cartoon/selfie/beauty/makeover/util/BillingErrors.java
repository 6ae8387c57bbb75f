/*
 * Turns a billing code into a readable constant name for logs by searching the library's Constants
 * class at run time.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import com.anjlab.android.iab.v3.Constants;

import java.lang.reflect.Field;

public class BillingErrors {

    /**
     * The name of a Play billing response code or of a billing library error code, e.g.
     * BILLING_RESPONSE_RESULT_USER_CANCELED for 1.
     */
    public static String describe(int code) {
        // Reads the public fields by reflection, and getFields returns them in no fixed order. If
        // two BILLING_ int constants share a value, either name may come back.
        for (Field field : Constants.class.getFields()) {
            try {
                if (field.getName().startsWith("BILLING_") && field.getType() == int.class && field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // An inaccessible field ends the search with the bare number, so the result has no
                // UNKNOWN_ prefix in that case.
                return String.valueOf(code);
            }
        }
        return "UNKNOWN_" + code;
    }
}
