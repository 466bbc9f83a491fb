/*
 * Opens the settings through openSettings, which starts and binds the service first, then lays out
 * and draws the window at a fixed 480 by 800 size and walks the preference tree for printing.
 */
package com.dortarix.anysend;

import static com.dortarix.anysend.AppHost.openSettings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;

import com.dortarix.anysend.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (mvn test -Pstart): the app as a device starts it when its icon is tapped. Saves the
 * settings screen to target/settings.png and prints what it lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SettingsActivity activity = openSettings().get();
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly the bitmap size gives every view its bounds; drawing
        // without this would leave the views at zero size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/settings.png; it lists:");
        print(activity.getPreferenceScreen(), "  ");
    }

    /**
     * Prints each preference depth first, adding two spaces of indent per level and leaving out
     * null summaries.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            System.out.println(indent + p.getTitle() + " [" + p.getKey() + "]"
                    + (p.getSummary() == null ? "" : ": " + p.getSummary()));
            // Screens and categories are groups, so their children print below them, one level
            // deeper.
            if (p instanceof PreferenceGroup) {
                print((PreferenceGroup) p, indent + "  ");
            }
        }
    }
}
