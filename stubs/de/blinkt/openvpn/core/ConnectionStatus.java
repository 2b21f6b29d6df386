package de.blinkt.openvpn.core;

/**
 * Replacement for the OpenVPN library's connection levels: those that the tunnel stand-in reports.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING,
    LEVEL_NOTCONNECTED
}
