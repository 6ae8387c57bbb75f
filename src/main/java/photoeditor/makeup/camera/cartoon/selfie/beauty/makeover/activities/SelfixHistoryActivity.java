/*
 * Shows the activity_selfix_history layout and adds no behavior beyond inflating it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class SelfixHistoryActivity
    extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfix_history);
    }
}
