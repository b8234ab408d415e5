/*
 * Stand-in for the OpenVPN library's payment types, which no registry serves.
 */
package de.blinkt.openvpn;

public class a {
    public static final String OFFERWALL = "offerwall";
}
