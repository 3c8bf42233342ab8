// Stand-in for OK SDK OkRequestMode: how an OK request is sent; getDEFAULT gives the usual set.
package ru.ok.android.sdk;

import java.util.EnumSet;
import java.util.Set;

public enum OkRequestMode {
    SIGNED;

    public static Set<OkRequestMode> getDEFAULT() {
        return EnumSet.of(SIGNED);
    }
}
