// Stand-in for the Finch SDK definition type (com.finchtechnologies.android.definition.NodeType).
package com.finchtechnologies.android.definition;

public enum NodeType {
    LeftUpperArm, RightUpperArm, LeftHand, RightHand
}
