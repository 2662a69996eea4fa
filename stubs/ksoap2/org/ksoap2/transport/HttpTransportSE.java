/*
 * Stand-in for the ksoap2 library (not served by any registry): a small replacement written from
 * the app's calls, with only the members it uses. It posts a SOAP 1.2 request over HTTP and reads
 * a .NET string-array answer (<XxxResult><string>..</string>..</XxxResult>). See README.md.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    private final String url;
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        SoapObject request = (SoapObject) envelope.bodyOut;
        String body = buildRequest(request);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type",
                "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(bytes);
        }
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        byte[] answer;
        try (InputStream in = conn.getInputStream()) {
            answer = readAll(in);
        } finally {
            conn.disconnect();
        }
        envelope.bodyIn = parseResult(answer, request.getName());
    }

    private static String buildRequest(SoapObject request) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV12).append("\"><v:Header/><v:Body>")
                .append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            sb.append('<').append(name).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        sb.append("</").append(request.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /** The answer's XxxResult element as a SoapObject, each child's text a property; null when absent (.NET's null). */
    private static SoapObject parseResult(byte[] xml, String method) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        NodeList fault = doc.getElementsByTagNameNS(SoapEnvelope.ENV12, "Fault");
        if (fault.getLength() > 0) {
            throw new IOException("SOAP fault: " + fault.item(0).getTextContent().trim());
        }
        NodeList found = doc.getElementsByTagNameNS("*", method + "Result");
        if (found.getLength() == 0) return null;
        SoapObject result = new SoapObject("http://tempuri.org/", method + "Result");
        for (Node n = found.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.addProperty(n.getLocalName(), new SoapPrimitive(n.getTextContent()));
            }
        }
        return result;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
