package unnamed;

/**
 * Posted on the app's EventBus each time the firewall VPN is switched on or off.
 */
public class VpnStateEvent {
}
