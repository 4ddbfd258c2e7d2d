// Stand-in for androidx.appcompat.app.AppCompatActivity (its AAR cannot run here without its own compiled resources): a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
