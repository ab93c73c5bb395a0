/*
 * Builds the home-screen widget that shows the next pending dose, read as JSON from the Capacitor
 * SharedPreferences key "widget_next_dose". The system's onUpdate and updateAllWidgets (called by
 * MainActivity on resume and pause) both route each widget id to updateAppWidget. That method
 * fills one fresh RemoteViews with the name, local time and a relative label, and wires the
 * take/skip deep-link buttons. Failures are only logged, so the widget still gets pushed with
 * whatever was filled.
 */
package app.valdevio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class NextDoseWidgetProvider extends AppWidgetProvider {

    /**
     * The system passes the ids due for refresh, and each one is rebuilt on its own.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Helper para refrescar todos los widgets activos desde cualquier parte
     */
    public static void updateAllWidgets(Context context) {
        // Catches everything so a failure here cannot break the calling activity's lifecycle.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, NextDoseWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            
            // With no widgets placed there is nothing to update.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                for (int appWidgetId : appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always ends by pushing the views, even when a step in between throws.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_next_dose);

        try {
            // Intent PRINCIPAL (Clic en el widget)
            Intent appIntent = new Intent(context, MainActivity.class);
            // Request code 200 differs from 10 and 11 below, so the open, take and skip
            // PendingIntents don't replace one another.
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 200, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_container, appPendingIntent);

            // Leer la próxima toma desde SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
            // Null when the key was never written.
            String nextDoseJson = prefs.getString("widget_next_dose", null);

            // These defaults are the "nothing pending" state shown when no JSON is stored.
            String medName = "✓ Sin tomas pendientes";
            String scheduledTimeFormatted = "--:--";
            String relativeTimeStr = "Todo al día";
            String doseId = "";
            // A whitespace-only value counts as no dose.
            boolean hasNextDose = nextDoseJson != null && !nextDoseJson.trim().isEmpty();

            if (hasNextDose) {
                // Malformed JSON throws into the outer catch, which skips the text setters below,
                // so the layout's own text stays visible.
                JSONObject json = new JSONObject(nextDoseJson);
                relativeTimeStr = "";
                
                doseId = json.optString("doseId", "");
                String medicationName = json.optString("medicationName", "Medicamento");
                String dosage = json.optString("dosage", "");
                String scheduledAt = json.optString("scheduledAt", "");

                // For example, "Ibuprofeno" and "400 mg" become "Ibuprofeno · 400 mg".
                medName = dosage.isEmpty() ? medicationName : medicationName + " · " + dosage;

                if (!scheduledAt.isEmpty()) {
                    // Intentar parsear con milisegundos y, si falla, sin ellos
                    String[] formats = {
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        "yyyy-MM-dd'T'HH:mm:ss'Z'"
                    };
                    
                    Date targetDate = null;
                    Exception parseError = null;
                    // Patterns are tried in order. A value without milliseconds fails the first
                    // and matches the second, which clears parseError.
                    for (String fmt : formats) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
                            // The 'Z' in the patterns is a literal, so UTC must be set here for
                            // the instant to be read correctly.
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            targetDate = sdf.parse(scheduledAt);
                            parseError = null;
                            break;
                        } catch (Exception e) {
                            parseError = e;
                        }
                    }
                    // Only logged when both patterns failed.
                    if (parseError != null) {
                        parseError.printStackTrace();
                    }
                    
                    if (targetDate != null) {
                        // Shows the instant in the device's own time zone.
                        SimpleDateFormat localTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        scheduledTimeFormatted = localTimeFormat.format(targetDate);
                        
                        // Calcular diferencia en minutos
                        long diffMs = targetDate.getTime() - System.currentTimeMillis();
                        // Integer division truncates toward zero, so -5.9 minutes becomes -5 and
                        // counts as "Toca ahora".
                        long diffMin = diffMs / 60000;
                        
                        // Example: 12 minutes late gives diffMin -12 and "Atrasada hace 12 min",
                        // and 30 minutes ahead gives "En 30 minutos".
                        if (diffMin < -5) {
                            relativeTimeStr = "Atrasada hace " + Math.abs(diffMin) + " min";
                        } else if (diffMin >= -5 && diffMin <= 5) {
                            relativeTimeStr = "Toca ahora";
                        } else if (diffMin > 5 && diffMin < 60) {
                            relativeTimeStr = "En " + diffMin + " minutos";
                        } else {
                            // Hours are truncated as well, so 119 minutes shows "En 1 horas".
                            if (diffMin >= 60) relativeTimeStr = "En " + (diffMin / 60) + " horas";
                        }
                    }
                }
            }

            views.setTextViewText(R.id.widget_medication_name, medName);
            views.setTextViewText(R.id.widget_time, scheduledTimeFormatted);
            views.setTextViewText(R.id.widget_relative_time, relativeTimeStr);

            // Mostrar los botones interactivos incrustados
            if (hasNextDose) {
                views.setViewVisibility(R.id.widget_actions, View.VISIBLE);

                // setPackage keeps the deep link inside this app rather than letting another app
                // claim the scheme.
                Intent takeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("valdevio://today?action=take&doseId=" + doseId));
                takeIntent.setPackage(context.getPackageName());
                // Codes 10 and 11 keep the take and skip intents apart from each other and from
                // the main tap.
                PendingIntent takePendingIntent = PendingIntent.getActivity(context, 10, takeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.btn_take, takePendingIntent);
                
                Intent skipIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("valdevio://today?action=skip&doseId=" + doseId));
                skipIntent.setPackage(context.getPackageName());
                PendingIntent skipPendingIntent = PendingIntent.getActivity(context, 11, skipIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.btn_skip, skipPendingIntent);
            } else {
                // Ocultar botones si no hay tomas pendientes
                views.setViewVisibility(R.id.widget_actions, View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on every path, so the widget is refreshed even after an error.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
