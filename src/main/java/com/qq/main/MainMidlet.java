/*
 * MIDlet entry point: every startApp call passes this MIDlet to the shared AppController, which
 * runs the application. Pause and destroy do nothing.
 */
package com.qq.main;

import javax.microedition.midlet.MIDlet;

import unnamed.AppController;

public class MainMidlet extends MIDlet {

    public MainMidlet() {
    }

    protected void startApp() {
        AppController controller = AppController.getInstance();
        controller.start(this);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean flag) {
    }
}
