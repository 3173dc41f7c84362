package ch.a.a.webclient;

/**
 * Tag parameter of the package-private PageWebClient constructor.
 */
final class BridgeAccessTag {
}
