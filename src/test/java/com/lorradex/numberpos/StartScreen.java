/*
 * The start test turns system properties into an intent, brings the activity up and hands its
 * decor view to the recursive print helper. It then draws the same view into a PNG.
 */
package com.lorradex.numberpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches -Dactivity (default pa, the launcher) as Android would, with each
 * -Dextra.<name>=<value> as a string extra, prints every view's id, class and text, and saves the
 * screen as target/screen-<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        Phone.prepare();
        // The name is resolved inside com.lorradex.numberpos, so it must be a simple class name
        // from that package.
        String name = System.getProperty("activity", "pa");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.lorradex.numberpos." + name));
        for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
            if (property.getKey().toString().startsWith("extra.")) {
                // substring(6) drops the six characters of "extra.", so -Dextra.sorteo=X becomes
                // the sorteo extra.
                intent.putExtra(property.getKey().toString().substring(6), property.getValue().toString());
            }
        }
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs posted work so the tree shows what the activity did after setup.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        print(root, "");
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1.
        Bitmap screen = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist for the file to open.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // Views without an id print a dash.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only the view's own visibility is checked, and children are walked either way, so a
        // visible child of a hidden group still prints.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
