// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.NodesState): which nodes
// (armbands and hand controllers) were connected when it was taken.
package com.finchtechnologies.android.definition;

import java.util.EnumSet;
import java.util.Set;

public class NodesState {
    private final Set<NodeType> connected;

    public NodesState(Set<NodeType> connected) {
        this.connected = connected.isEmpty() ? EnumSet.noneOf(NodeType.class) : EnumSet.copyOf(connected);
    }

    public boolean GetState(NodeType node, NodesStateType type) {
        return type == NodesStateType.Connected && connected.contains(node);
    }
}
