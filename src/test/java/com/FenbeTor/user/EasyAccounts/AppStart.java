/*
 * Boots the application under Robolectric and follows each activity launch, starting from the
 * launcher intent, until a screen starts nothing further or starts an intent with no component. It
 * then prints the visible text of that last screen's view tree and renders its decor view into a
 * PNG. Native graphics mode makes draw produce real pixels rather than a blank bitmap. printTexts
 * walks the tree depth-first, so output follows child order within each parent.
 */
package com.FenbeTor.user.EasyAccounts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host: the launcher activity that the manifest names, then
 * each screen it hands on to at start. Prints the texts on the screen it lands on and writes a
 * picture of it to target/start-screen.png. Not a test: run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the launcher component; each later pass takes
        // the intent the previous screen started instead.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            // The component's class name is resolved by reflection; asSubclass throws
            // ClassCastException if the class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Screen: " + screen.getSimpleName());
            // setup() runs the activity through create, start, resume and visible.
            // getNextStartedActivity then pops the first intent it started, or null, which ends
            // the loop.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view has been laid out by setup(), so its width and height size the ARGB_8888
        // bitmap at four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Returns before recursing when a view is invisible or gone, so that view's whole subtree is
     * skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty EditText prints its hint in brackets, for example "[Amount]". Every other
            // TextView prints its own text, even when empty, which the next check then drops.
            CharSequence text = textView.getText().length() > 0 || !(view instanceof EditText) ? textView.getText() : "[" + textView.getHint() + "]";
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child in index order, so nested layouts print depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
