package com.obravio.vridge.settings;

/**
 * The per-controller settings the PC sends, handed to each ControllerButtonState. The PC sends none yet.
 */
public class ControllerSettings {
}
