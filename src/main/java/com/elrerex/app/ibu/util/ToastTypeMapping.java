/*
 * Fills two arrays indexed by Resource.ResultType ordinal and sized to the enum's constant count,
 * mapping SUCCESS to 1 and ERROR to 2.
 */
package com.elrerex.app.ibu.util;

import com.elrerex.app.ibu.base.resource.Resource;

// Maps result types to the case numbers used by the toast switches.
public final class ToastTypeMapping {
  public static final int[] $EnumSwitchMapping$0 = new int[Resource.ResultType.values().length];
  public static final int[] $EnumSwitchMapping$1;

  static {
    $EnumSwitchMapping$0[Resource.ResultType.SUCCESS.ordinal()] = 1;
    $EnumSwitchMapping$0[Resource.ResultType.ERROR.ordinal()] = 2;
    // The second array gets the same values. Any other constant keeps 0, which matches no case.
    $EnumSwitchMapping$1 = new int[Resource.ResultType.values().length];
    $EnumSwitchMapping$1[Resource.ResultType.SUCCESS.ordinal()] = 1;
    $EnumSwitchMapping$1[Resource.ResultType.ERROR.ordinal()] = 2;
  }
}
