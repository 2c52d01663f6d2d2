// Stand-in: Glide 3.7.0 links against the old support library's FragmentActivity; the app uses
// androidx, so Glide takes its plain-Activity path and this class is never instantiated.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
