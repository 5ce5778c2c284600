// Stand-in for an outside library (the wearable support library) that no registry serves.
// Only the members the watch code calls. Ambient mode is entered by a watch host when the
// screen dims; this host never dims, so the ambient callbacks are only reached from subclasses.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    public final void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
    }
}
