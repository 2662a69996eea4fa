/*
 * Builds the request URI as a string. With no authority it is the path alone; otherwise it is an
 * absolute URI from scheme, host, optional port and path, with the scheme defaulting to http.
 */
package org.apache.hc.client5.http.impl;

import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.URIScheme;
import org.apache.hc.core5.net.URIAuthority;

public final class ProtocolSupport {
    public static String getRequestUri(HttpRequest request) {
        String uri;
        URIAuthority authority = request.getAuthority();
        if (authority == null) {
            uri = request.getPath();
        } else {
            StringBuilder buf = new StringBuilder();
            String scheme = request.getScheme();
            if (scheme != null) {
                buf.append(scheme);
            } else {
                buf.append(URIScheme.HTTP.id);
            }
            buf.append("://");
            // no user info: a request target carries none (RFC 9110, 4.2.4)
            buf.append(authority.getHostName());
            if (authority.getPort() != -1) {
                buf.append(":");
                buf.append(authority.getPort());
            }
            String path = request.getPath();
            // Puts a slash between authority and path; a null path yields just the trailing "/".
            if (path == null || !path.startsWith("/")) {
                buf.append("/");
            }
            if (path != null) {
                buf.append(path);
            }
            uri = buf.toString();
        }
        return uri;
    }
}
