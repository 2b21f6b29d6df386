package de.blinkt.openvpn.core;

/**
 * Replacement for the OpenVPN library's log listener; the app only declares fields of this type.
 */
public class StatusListener {
}
