/*
 * Contract for an outgoing HTTP call: its URL, method and body text.
 */
package com.taltavik.athome.avs.otg.http;

public interface HttpRequest {

  public String requestUrl();

  public String requestMethod();

  public String requestBody();
}
