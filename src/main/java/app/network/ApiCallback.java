/*
 * Callback type that SDK callers extend; it adds nothing to HttpCallback's defaults.
 */
package app.network;

public class ApiCallback<T> extends HttpCallback<T> {
}
