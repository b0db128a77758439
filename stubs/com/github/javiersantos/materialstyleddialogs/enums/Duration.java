// Replacement for the MaterialStyledDialogs library: dialog animation speeds (accepted, not used).
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Duration {
    NORMAL
}
