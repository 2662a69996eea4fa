/*
 * Builds a copy of a classic request aimed at a new URI, keeping the original's method, protocol
 * version, headers and entity, and derives its request URI through ProtocolSupport.
 */
package org.apache.hc.client5.http.impl.classic;

import java.net.URI;
import java.util.Iterator;

import org.apache.hc.client5.http.impl.ProtocolSupport;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;

/**
 * The request to the proxy server.
 *
 */
class ClassicHttpProxyRequest extends BasicClassicHttpRequest {

    /**
     * Creates a request with the original's method and the given URI, then copies the remaining
     * message parts onto it.
     */
    static ClassicHttpProxyRequest rewrite(final ClassicHttpRequest request, final URI uri) {
        final ClassicHttpProxyRequest wrapped = new ClassicHttpProxyRequest(request.getMethod(), uri);
        wrapped.setVersion(request.getVersion());
        // Headers are added one at a time in iteration order, so repeated headers and their order
        // carry over.
        for (final Iterator<Header> it = request.headerIterator(); it.hasNext(); ) {
            wrapped.addHeader(it.next());
        }
        wrapped.setEntity(request.getEntity());
        return wrapped;
    }

    /**
     * Private, so instances come only from rewrite.
     */
    private ClassicHttpProxyRequest(final String method, final URI uri) {
        super(method, uri);
    }

    @Override
    public String getRequestUri() {
        // The request-target string is computed by ProtocolSupport from this request instead of
        // the inherited logic.
        return ProtocolSupport.getRequestUri(this);
    }

}
