/*
 * Each call to ADD_Chalao or ADD_Chalao_Counter writes one fixed debug line through Logger, and
 * the Context given to the constructor is not kept.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover;

import android.content.Context;

import lib.log.Logger;

/**
 * Stand-in for the ads (no ad SDK is served): it only logs where an ad would be shown.
 */
public class Meri_Add_Wali_Class {

    public Meri_Add_Wali_Class(Context context) {
    }

    public void ADD_Chalao() {
        Logger.debug("ad: ADD_Chalao");
    }

    public void ADD_Chalao_Counter() {
        Logger.debug("ad: ADD_Chalao_Counter");
    }
}
