/*
 * Starts the app under Robolectric, asks the package manager for every activity in this package
 * that answers a launcher intent, and brings each one up to resumed. For each screen it prints the
 * title and class, then walks the content view tree depth first, one line per visible view, with
 * its class, resource id name and text.
 */
package com.velvitra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: Robolectric plays Android's part, creating the app from the manifest and launching
 * each launcher screen to resumed; this prints what each screen shows. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The launcher query is limited to the app's own package, so activities from other
        // installed packages stay out of the list.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        for (ResolveInfo screen : screens) {
            String name = screen.activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // setup() runs create, start and resume and makes the window visible, so the printed
            // views are the ones laid out after onResume.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            System.out.println("screen " + activity.getTitle() + " (" + name + ")");
            // android.R.id.content is the frame that holds the layout the activity set, so the
            // window decor above it is not printed.
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A view without an id prints no name. For example, a TextView with id title and text Hi
        // prints as TextView title "Hi".
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces to the starting indent, so nesting depth shows as
                // indentation.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
