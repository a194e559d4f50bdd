package ado.com.nax.models;

/**
 * The ways of reaching a Zebra printer: Bluetooth or TCP.
 */
public enum ZebraConnectionTypes {
    BLUETOOTH,
    TCP
}
