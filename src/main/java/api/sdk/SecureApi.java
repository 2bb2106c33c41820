/*
 * Marker interface that extends Api without declaring any members of its own.
 */
package api.sdk;

public interface SecureApi extends Api {
}
