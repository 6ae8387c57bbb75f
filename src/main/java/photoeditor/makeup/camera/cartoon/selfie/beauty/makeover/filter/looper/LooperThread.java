/*
 * Runs an Android message loop on its own thread; handler stays null until run creates it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.looper;

import android.os.Handler;
import android.os.Looper;

public class LooperThread extends Thread
{
    public Handler handler;

    @Override
    public void run()
    {
        Looper.prepare();
        
        handler = new Handler();

        Looper.loop();
    }
}
