package finch.integration.controller;

/**
 * The Finch controllers in use, as the remote settings name them. The type id is the SDK's ControllerType number.
 */
public enum ControllerMode {
	None(0),
	UniversalShift(1),
	FinchDash(2),
	VDash(3);

	private final int typeId;

	ControllerMode(int typeId) {
		this.typeId = typeId;
	}

	public int getTypeId() {
		return typeId;
	}
}
