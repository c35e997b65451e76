// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.IOPlatform).
package com.finchtechnologies.android.definition;

public enum IOPlatform {
    Internal
}
