package com.sydato.android.app.guide.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.Util;

/**
 * Full-screen tutorial activity shown at most as often as Util.doOnce allows for its key. start
 * launches it for a result, and tapping the iris view finishes it with RESULT_OK; leaving by other
 * means returns the default RESULT_CANCELED, so the caller opens the drawer only after the tap.
 */
public class DrawerTutorial extends Activity {
    public static void start(int requestCode, Activity activity) {
        if (Util.doOnce("DRAWER_TUTORIAL", activity)) {
            Intent intent =  new Intent(activity, DrawerTutorial.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_tutorial);
        View iris = findViewById(R.id.iris);
        iris.setOnClickListener(new IrisListener());
    }

    private class IrisListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // RESULT_OK is the value ContainerActivity checks before opening the drawer.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
