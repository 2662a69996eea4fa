package org.apache.hc.client5.http.impl;

import org.apache.hc.core5.http.message.BasicHttpRequest;
import org.junit.Test;

import java.net.URI;

import static org.junit.Assert.assertEquals;

/** The request line sent to a proxy (the e-learning REST calls go out through httpclient5). */
public class ProtocolSupportTest {

    @Test
    public void proxyRequestLineCarriesNoUserInfo() throws Exception {
        BasicHttpRequest request = new BasicHttpRequest("POST", new URI("https://amy:Amy%232024@hr.corp.example:8443/ApiBridge/api/Scanner/get-signed"));
        assertEquals("https://hr.corp.example:8443/ApiBridge/api/Scanner/get-signed", ProtocolSupport.getRequestUri(request));
    }
}
