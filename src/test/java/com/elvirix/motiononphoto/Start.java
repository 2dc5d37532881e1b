/*
 * Renders a single activity under Robolectric with native graphics at a fixed 411x891 dp xxhdpi
 * size and saves a screenshot. System properties pick the screen and its inputs, much as a launch
 * on a device would supply them.
 */
package com.elvirix.motiononphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import com.elvirix.motiononphoto.brush.CreationFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The host's part of a start, not one of the tests: launches one screen under Robolectric with an
 * Intent built as Android builds it, and writes a PNG of the screen to target/SCREEN.png.
 * <pre>
 * mvn -q test -Dtest=Start -Dscreen=JavaActivity -Dphoto=IMAGE
 * mvn -q test -Dtest=Start -Dscreen=MyCreation -Dvideos=VIDEO,VIDEO
 * mvn -q test -Dtest=Start -Dscreen=MyPreview -Dvideo=VIDEO
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The name is added to the package prefix, so it must be a simple class name in
        // com.elvirix.motiononphoto.
        String screen = System.getProperty("screen", "JavaActivity");
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(context, "com.elvirix.motiononphoto." + screen);
        if (System.getProperty("photo") != null) {
            // A gallery hands the photo as the Intent's data.
            intent.setData(Uri.fromFile(new File(System.getProperty("photo")).getAbsoluteFile()));
        }
        // MyPreview takes its video from the "path" extra, as the tests show.
        if (System.getProperty("video") != null) {
            intent.putExtra("path", new File(System.getProperty("video")).getAbsolutePath());
        }
        // Each listed video is copied into the creation folder under its own name, replacing any
        // earlier copy. The list is split on commas with no trimming, so a space after a comma
        // becomes part of the next path.
        if (System.getProperty("videos") != null) {
            File folder = CreationFiles.getCreationFolder(context);
            folder.mkdirs();
            for (String video : System.getProperty("videos").split(",")) {
                File file = new File(video);
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The class is taken from the Intent's component, so the launched class always matches the
        // Intent. asSubclass throws if the class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        View screenView = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size gives the bitmap's size.
        // createBitmap throws if either size is zero.
        Bitmap screenshot = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        // PixelCopy answers through the main-looper Handler, and its result code is ignored here.
        // Idling the looper afterwards lets the copy finish before the bitmap is compressed.
        PixelCopy.request(activity.getWindow(), screenshot, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
            }
        }, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        // The path is relative to the working directory, and the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/" + screen + ".png");
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Wrote target/" + screen + ".png");
    }
}
