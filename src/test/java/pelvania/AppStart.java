package pelvania;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welrobex.webtebandroid.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pelvania.model.PelvaNiaModel;

/**
 * The app's start (README): launches MainActivity with the content server stand-in, waits for the
 * shipped data and the promoted apps, prints the texts on screen and writes a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        // mApps stays null until the apps request succeeds.
        waitFor(() -> PelvaNiaModel.getInstance().mApps != null);
        // The strip's cells, once their icons have arrived
        final ViewGroup strip = (ViewGroup) activity.findViewById(R.id.main_application_scroller);
        // Cells appear before their icons, so waiting for cells alone would leave the screenshot
        // without icons.
        waitFor(() -> strip.getChildCount() > 0 && iconsLoaded((ViewGroup) strip.getChildAt(0)));
        View root = activity.getWindow().getDecorView();
        System.out.println("On screen: " + texts(root));
        List<CharSequence> buttons = new ArrayList<CharSequence>();
        for (View button : root.getTouchables())
            if (button instanceof ImageButton)
                buttons.add(button.getContentDescription());
        System.out.println("Home screen buttons: " + buttons);
        System.out.println("Promoted apps: " + texts(strip));
        // The root must already be laid out. With the NATIVE graphics mode, drawing gives real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
