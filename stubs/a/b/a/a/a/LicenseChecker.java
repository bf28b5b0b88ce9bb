/*
 * Stand-in for the licensing library's checker and the licence server behind it (see README).
 * It always refuses: every check answers f.b with the not-licensed code.
 */
package a.b.a.a.a;

import android.content.Context;

public class LicenseChecker {
    /** The reason code of a not-licensed answer. */
    public static final int NOT_LICENSED = 561;

    public LicenseChecker(Context context) {
    }

    public void checkAccess(f callback) {
        callback.b(NOT_LICENSED);
    }
}
