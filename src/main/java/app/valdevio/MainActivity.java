package app.valdevio;

import android.os.Bundle;
import android.view.WindowManager;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 🔐 BLOQUEO DE CAPTURAS DE PANTALLA Y GRABACIÓN
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The secure flag is applied to the window before super.onCreate builds the bridge view.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The widget is refreshed on both resume and pause so it shows the current state.
        super.onResume();
        // Cuando la app vuelve al frente, refrescamos los widgets
        NextDoseWidgetProvider.updateAllWidgets(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refrescamos también al salir
        NextDoseWidgetProvider.updateAllWidgets(this);
    }
}
