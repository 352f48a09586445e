package cms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads what an activity shows under Robolectric, for the start command (StartApp) and the tests:
 * runs the main looper until a condition holds (the app's tasks run on real threads), lists the
 * shown texts and list rows, and draws the window into a PNG.
 */
public final class Screen {

    private Screen() {
    }

    /** Idles the main looper until the supplier gives a non-null, non-false value (20 s at most). */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, TextView.class, out, null);
        return out;
    }

    /** The shown RecyclerViews under a view. */
    public static List<RecyclerView> lists(View view) {
        List<RecyclerView> out = new ArrayList<>();
        collect(view, RecyclerView.class, null, out);
        return out;
    }

    /** The first shown RecyclerView under the activity's window that has rows, else null. */
    public static RecyclerView filledList(Activity activity) {
        for (RecyclerView list : lists(activity.getWindow().getDecorView())) {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                return list;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> void collect(View view, Class<V> type, List<String> texts, List<V> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (texts != null && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (views != null && type.isInstance(view)) {
            views.add((V) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, texts, views);
            }
        }
    }

    /** Lays the window out at the given size and writes it as a PNG. */
    public static void shot(Activity activity, int width, int height, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
