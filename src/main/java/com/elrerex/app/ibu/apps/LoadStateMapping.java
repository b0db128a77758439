/*
 * A lookup table indexed by ordinal. LOADING, CONTENT and NO_ITEMS map to 1, 2 and 3, and every
 * other constant keeps 0, which a switch on this table handles as its default case.
 */
package com.elrerex.app.ibu.apps;

import com.elrerex.app.ibu.base.BaseViewModel.ContentState;

// Maps each ContentState.Status constant to its switch case index.
public final class LoadStateMapping {
    public static final int[] $SwitchMap$com$elrerex$app$ibu$base$ContentState$Status = new int[ContentState.values().length];

    static {
        $SwitchMap$com$elrerex$app$ibu$base$ContentState$Status[ContentState.LOADING.ordinal()] = 1;
        $SwitchMap$com$elrerex$app$ibu$base$ContentState$Status[ContentState.CONTENT.ordinal()] = 2;
        $SwitchMap$com$elrerex$app$ibu$base$ContentState$Status[ContentState.NO_ITEMS.ordinal()] = 3;
    }
}
