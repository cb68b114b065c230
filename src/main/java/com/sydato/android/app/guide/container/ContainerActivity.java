/*
 * Hosts the guide's drawer menu around a view-less ControllerFragment that it looks up by a fixed
 * tag or creates once and adds to the fragment manager. The drawer layout is bound to that
 * fragment in onPostCreate and unbound in onDestroy. A one-time drawer tutorial is started with
 * request code TUTORIAL, and a RESULT_OK from it opens the drawer if a view is still bound.
 */
package com.sydato.android.app.guide.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SmartDrawerLayout;

import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.guide.GuideActivity;
import com.sydato.android.app.guide.container.view.MenuView;

public class ContainerActivity extends GuideActivity {
    private static final String CONTROLLER = "CONTROLLER";
    private static final int TUTORIAL = 1;

    private ControllerFragment controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Must run before onPostCreate, which dereferences controller; reusing a fragment found by
        // tag avoids adding a second controller.
        ensureInitialized();
        DrawerTutorial.start(TUTORIAL, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SmartDrawerLayout drawer = (SmartDrawerLayout) findViewById(R.id.drawer);
        // bindView relies on the fragment being attached by now, because its view model is only
        // built in onAttach.
        controller.bindView(drawer, this);
    }

    @Override
    protected void onDestroy() {
        controller.unbindView();
        super.onDestroy();
    }

    @Override
    protected Intent getUpIntent() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the tutorial's result is handled here; every other request code goes to the
        // superclass.
        if (requestCode == TUTORIAL) {
            if (resultCode == Activity.RESULT_OK) {
                MenuView view = controller.view;
                // view is null whenever the fragment is unbound, so the drawer is opened only
                // while bound.
                if (view != null) {
                    view.openDrawer();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void ensureInitialized() {
        FragmentManager fm = getSupportFragmentManager();
        controller = (ControllerFragment) fm.findFragmentByTag(CONTROLLER);
        // findFragmentByTag returns null on first creation, which is the only case that creates
        // and adds a new fragment.
        controller = controller == null ? initialize(fm) : controller;
    }

    private ControllerFragment initialize(FragmentManager fm) {
        ControllerFragment controller = new ControllerFragment();
        Util.transferExtras(this, controller);
        fm.beginTransaction().add(controller, CONTROLLER).commit();
        return controller;
    }
}
