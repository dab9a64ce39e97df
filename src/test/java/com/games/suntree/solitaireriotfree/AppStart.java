package com.games.suntree.solitaireriotfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app in its host, Robolectric, as the system would, writes a picture of the
 * window to target/app-start.png and prints the toolbar. -Dqualifiers=+land starts it in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        MainActivity activity = Host.start().get();
        Host.idle(1000);

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("score " + text(activity, R.id.abScore) + ", hi score " + text(activity, R.id.abHiScore)
                + ", clock " + text(activity, R.id.abTime) + "; picture " + file.getAbsolutePath());
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
