package ch.a.a.webclient;

/**
 * Tag parameter of the package-private DelegatingWebClient constructor.
 */
final class ViewAccessTag {
}
