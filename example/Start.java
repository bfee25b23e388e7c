/*
 * Robolectric test that registers three sample videos in two directories, gives one of them a
 * thumbnail, and builds MainActivity through its lifecycle. It then prints the action bar title
 * and the visible texts of the fragment container for three screens: the first screen, Folders,
 * and All videos after going back. The show method waits on Host.settle before each printout, and
 * print walks the view tree depth first.
 */
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavo.hdvideoplayer.Activities.MainActivity;
import com.norsavo.hdvideoplayer.Host;
import com.norsavo.hdvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: does the host's part (media provider, sample videos in two folders, the user's
 * grants), launches MainActivity and prints what the home screen, Folders and All videos show.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        File beach = Host.addVideo("Movies/Holiday", "Beach", "1920x1080", 65000, 3000000);
        Host.addThumbnail(beach);
        Host.addVideo("Movies/Holiday", "Mountains", "1280x720", 184000, 2000000);
        Host.addVideo("DCIM/Camera", "Birthday", "720x1280", 3723000, 5000000);

        // setup() drives the activity through create, start and resume, so its first screen is
        // already in place when show runs.
        AppCompatActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity, "Home screen");
        activity.findViewById(R.id.btn_folders).performClick();
        show(activity, "Folders");
        // btn_all_videos is looked up in the activity's current view tree, so the screen reached
        // by going back must be in place before the click.
        activity.onBackPressed();
        Host.settle();
        activity.findViewById(R.id.btn_all_videos).performClick();
        show(activity, "All videos");
    }

    /** Prints the screen's texts once the loading and the thumbnails are done. */
    private static void show(AppCompatActivity activity, String name) throws InterruptedException {
        Host.settle();
        System.out.println("== " + name + ": " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.flyt_show_frag), "");
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels print too.
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                System.out.println(indent + "- row " + (i + 1));
                print(((ViewGroup) view).getChildAt(i), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
