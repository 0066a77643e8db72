// Stand-in for androidx.fragment's FragmentActivity (the AAR and its androidx tree are not on the class
// path): play-services-basement checks activity-scoped Task listeners' activities against it.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
