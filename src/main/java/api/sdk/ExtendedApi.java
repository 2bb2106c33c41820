/*
 * Marker interface that adds no members to BaseApi and only narrows its type.
 */
package api.sdk;

public interface ExtendedApi extends BaseApi {
}
