/*
 * Entry MIDlet: the first startApp shows a MenuScreen instead of running AppBase's startup; later
 * startApp calls, and startAppBase, run AppBase.startApp.
 */
package com.ea.game;

import javax.microedition.lcdui.Display;

import unnamed.MenuScreen;
import unnamed.AppBase;

public class CMCCMidlet extends AppBase {
    // 首次启动时先显示 MenuScreen，之后才走 AppBase 的启动流程
    private boolean firstLaunch = true;

    public void startApp() {
        if (this.firstLaunch) {
            this.firstLaunch = false;
            Display.getDisplay(this).setCurrent(new MenuScreen(this, -6, -7));
        } else {
            super.startApp();
        }
    }

    public final void startAppBase() {
        super.startApp();
    }
}
