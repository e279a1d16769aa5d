/*
 * Launches the app's launcher activity under Robolectric and prints its visible view tree, one
 * line per view with the class, the id name and the text, each level indented two spaces deeper.
 * The tests open their screen through launch() as well.
 */
package com.privalix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a device would, through the manifest's launcher intent, and prints
 * what the screen shows: mvn test -Dtest=StartApp. The tests open the screen the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Finds the manifest's MAIN/LAUNCHER activity. If there is none this returns null, and the
        // next line throws NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // when it is returned.
        return Robolectric.buildActivity(screen, launcher).setup().get();
    }

    @Test
    public void show() throws ClassNotFoundException {
        Activity activity = launch();
        System.out.println("Started " + activity.getLocalClassName() + ", titled \"" + activity.getTitle() + "\"; it shows:");
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id print no name. The others print their resource entry name, such as
        // etPass1.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        // TextView and its subclasses, such as EditText and Button, print their text. Other views
        // print their content description, and a null one prints nothing.
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        String text = shown == null ? "" : " \"" + shown + "\"";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
