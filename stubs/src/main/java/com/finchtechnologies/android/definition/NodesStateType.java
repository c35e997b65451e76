// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.NodesStateType).
package com.finchtechnologies.android.definition;

public enum NodesStateType {
    Connected
}
