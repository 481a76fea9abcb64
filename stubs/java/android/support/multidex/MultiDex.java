// Stand-in for android.support.multidex (served only by Google's repository): a host that loads
// every class from one classpath has no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
