/*
 * Declares one factory method that builds a PreparedRequest from a URL, headers and a model.
 */
package obfuscated;

public interface RequestFactory {
    PreparedRequest create(String url, HeaderSet headers, RequestModel model);
}
