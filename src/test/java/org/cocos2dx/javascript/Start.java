package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as Android would, through the manifest's launcher intent, and prints the
 * app's log. Not part of the test run: {@code mvn test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static AppActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // null when the manifest declares no launcher activity, which then fails here with
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        // asSubclass throws ClassCastException unless the launcher is an AppActivity. setup() runs
        // create, start and resume.
        return (AppActivity) Robolectric.buildActivity(activity.asSubclass(AppActivity.class), intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        // Prints the app's log instead of only collecting it.
        ShadowLog.stream = System.out;
        launch();
    }
}
