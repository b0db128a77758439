// Stand-in for the Fabric SDK: with() accepts the kits and starts nothing; no service is contacted.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
