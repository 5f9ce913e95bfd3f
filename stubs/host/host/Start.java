/*
 * The start (the host's, not the app's): run under Robolectric by the README's start command,
 * `mvn -q test -Dtest=Start -Dtracks=FILE`. It reads a tab-separated track list (title, artist,
 * album, duration in ms; stubs/tracks.tsv where none is named), puts each track on the phone,
 * launches MainActivity as a person does, prints the texts that the screen shows and saves a PNG of
 * it as target/start.png.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalia.android.smp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        String tracks = System.getProperty("tracks");
        if (tracks == null || tracks.isEmpty()) {
            tracks = "stubs/tracks.tsv";
        }
        for (String line : Files.readAllLines(Paths.get(tracks))) {
            String[] fields = line.split("\t");
            if (fields.length == 4) {
                Phone.addTrack(fields[0], fields[1], fields[2], Integer.parseInt(fields[3].trim()));
            }
        }
        MainActivity activity = Phone.launch().get();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/start.png");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
