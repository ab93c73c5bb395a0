/*
 * Robolectric checks on MainActivity. Launching it must set FLAG_SECURE on its window and put a
 * WebView first in the content frame. Both its resume and its pause must redraw the next-dose
 * widget from the widget_next_dose JSON in the CapacitorStorage preferences, so the widget picks
 * up newly saved data or a cleared queue.
 */
package app.valdevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchSecuresTheWindowAndShowsTheBridgeView() {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // the resume-time widget refresh has already happened when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView here is the one BridgeActivity sets as its content view.
        assertTrue(content.getChildAt(0) instanceof WebView);
    }

    @Test
    public void resumeAndPauseRefreshTheWidget() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The widget is created before anything is stored, so its first draw has no data; the name
        // can only appear through the refresh the activity performs.
        int id = widgets.createWidget(NextDoseWidgetProvider.class, R.layout.widget_next_dose);
        // commit() writes synchronously, so the value is readable before the activity starts.
        context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
                .putString("widget_next_dose", "{\"medicationName\":\"Ibuprofeno\"}").commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View widget = widgets.getViewFor(id);
        assertEquals("Ibuprofeno", ((TextView) widget.findViewById(R.id.widget_medication_name)).getText().toString());

        // After this clear the view still shows the name, so the empty-state text at the end can
        // only come from the redraw done on pause.
        context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit().clear().commit();
        controller.pause();
        widget = widgets.getViewFor(id);
        assertEquals("✓ Sin tomas pendientes", ((TextView) widget.findViewById(R.id.widget_medication_name)).getText().toString());
    }
}
