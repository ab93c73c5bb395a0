/*
 * Drives NextDoseWidgetProvider through Robolectric's AppWidgetManager shadow. Each test writes
 * the next dose as JSON under widget_next_dose in the CapacitorStorage preferences, creates a
 * widget, which draws it at once, and reads back the text views, visibility and click intents. The
 * tests cover joining the name and dosage, rendering local time, the relative-time bands,
 * fallbacks for missing or unparsable fields, the empty state, and the deep links behind each
 * button.
 */
package app.valdevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class NextDoseWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private void store(String json) {
        app.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
                .putString("widget_next_dose", json).commit();
    }

    /**
     * Stores before creating, because creating the widget is what draws it; the reversed order
     * would render stale or empty data.
     */
    private View place(String json) {
        // A null json makes putString remove the key, which is how the empty-state test gets an
        // absent entry.
        store(json);
        return widgets.getViewFor(widgets.createWidget(NextDoseWidgetProvider.class, R.layout.widget_next_dose));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** A dose due in the given whole minutes plus 30 s, so the figure can't flip while a test runs. */
    private static String dueIn(long minutes) {
        // Emits the ISO-8601 UTC form with a literal Z and no milliseconds, the shape the provider
        // parses.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Pads away from zero: minutes = -6 gives -360000 - 30000 = -390000 ms (6.5 min late), and
        // 60 gives 3630000 ms (60.5 min ahead); 0 would be exactly now.
        long offset = minutes * 60000 + Long.signum(minutes) * 30000;
        return "{\"medicationName\":\"Ibuprofeno\",\"scheduledAt\":\"" + utc.format(new Date(System.currentTimeMillis() + offset)) + "\"}";
    }

    @Test
    public void updateBroadcastDrawsTheNextDose() {
        int id = widgets.createWidget(NextDoseWidgetProvider.class, R.layout.widget_next_dose);
        store("{\"medicationName\":\"Ibuprofeno\"}");

        // Setting the package lets the broadcast reach the provider's receiver declared in the
        // manifest, and the ids extra tells it which widget to redraw.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Runs the queued receiver work on the main looper, so the view is updated before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ibuprofeno", text(widgets.getViewFor(id), R.id.widget_medication_name));
    }

    @Test
    public void showsNameDosageAndLocalTime() {
        TimeZone saved = TimeZone.getDefault();
        // A fixed offset makes 10:00:30Z render as 12:00 on any machine; the finally block
        // restores the default so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            View widget = place("{\"doseId\":\"d1\",\"medicationName\":\"Ibuprofeno\",\"dosage\":\"400 mg\",\"scheduledAt\":\"2030-01-01T10:00:30.000Z\"}");
            assertEquals("Ibuprofeno · 400 mg", text(widget, R.id.widget_medication_name));
            assertEquals("12:00", text(widget, R.id.widget_time));
            assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_actions).getVisibility());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void relativeTextFollowsTheBandsEdges() {
        // Each call places a fresh widget, so bands are read one at a time. With the half-minute
        // padding, 6.5 min late reads as overdue with 6 shown, while 5.5 min either side still
        // reads as due now.
        assertEquals("Atrasada hace 6 min", text(place(dueIn(-6)), R.id.widget_relative_time));
        assertEquals("Toca ahora", text(place(dueIn(-5)), R.id.widget_relative_time));
        assertEquals("Toca ahora", text(place(dueIn(5)), R.id.widget_relative_time));
        assertEquals("En 6 minutos", text(place(dueIn(6)), R.id.widget_relative_time));
        assertEquals("En 59 minutos", text(place(dueIn(59)), R.id.widget_relative_time));
        // 60.5 minutes ahead moves into the hour band, showing the whole-hour count.
        assertEquals("En 1 horas", text(place(dueIn(60)), R.id.widget_relative_time));
    }

    @Test
    public void missingNameOrDosageAndOffsetTimes() {
        // An empty object still counts as a pending dose; only the name falls back to a default.
        assertEquals("Medicamento", text(place("{}"), R.id.widget_medication_name));

        // A numeric offset instead of Z is not parsed. The name is still drawn, but the time falls
        // back to --:-- and the relative text is left blank.
        View widget = place("{\"medicationName\":\"Ibuprofeno\",\"scheduledAt\":\"2030-01-01T10:00:30+02:00\"}");
        assertEquals("Ibuprofeno", text(widget, R.id.widget_medication_name));
        assertEquals("--:--", text(widget, R.id.widget_time));
        assertEquals("", text(widget, R.id.widget_relative_time));
    }

    @Test
    public void nothingPendingShowsTheEmptyStateAndHidesTheActions() {
        // Both an absent key and whitespace-only text count as nothing pending.
        for (String json : new String[] {null, "  "}) {
            View widget = place(json);
            assertEquals("✓ Sin tomas pendientes", text(widget, R.id.widget_medication_name));
            assertEquals("--:--", text(widget, R.id.widget_time));
            assertEquals("Todo al día", text(widget, R.id.widget_relative_time));
            assertEquals(View.GONE, widget.findViewById(R.id.widget_actions).getVisibility());
        }
    }

    @Test
    public void tapOpensTheAppEvenWithMalformedJson() {
        // Even when the JSON cannot be parsed, the container is still wired to open the app;
        // getNextStartedActivity returns the intent the click fired.
        place("{not json").findViewById(R.id.widget_container).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void takeAndSkipSendDeepLinksThatTheManifestRoutesToTheApp() {
        View widget = place("{\"doseId\":\"d1\",\"medicationName\":\"Ibuprofeno\"}");
        String[] actions = {"take", "skip"};
        int[] buttons = {R.id.btn_take, R.id.btn_skip};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();

            Intent link = shadowOf(app).getNextStartedActivity();
            // The doseId from the stored JSON travels in the query, next to the action of the
            // button pressed.
            assertEquals("valdevio://today?action=" + actions[i] + "&doseId=d1", link.getDataString());
            assertEquals(app.getPackageName(), link.getPackage());
            assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        }
    }
}
