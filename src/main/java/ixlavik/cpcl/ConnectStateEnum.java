/*
 * The three states a printer link reports through getConnectState.
 */
package ixlavik.cpcl;

public enum ConnectStateEnum {
    NoConnect,
    Connecting,
    Connected
}
