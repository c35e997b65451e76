// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.Chirality).
package com.finchtechnologies.android.definition;

public enum Chirality {
    Left, Right
}
