/*
 * Describes an HTTP POST whose body is this request object serialized to JSON; requestUrl returns
 * null here.
 */
package com.taltavik.athome.avs.otg.http;

import com.taltavik.athome.avs.otg.command.JsonSerializer;

public class HttpPostRequest implements HttpRequest {

  @Override
  public String requestBody() {
    return JsonSerializer.serialize(this);
  }

  @Override
  public String requestMethod() {
    return "POST";
  }

  @Override
  public String requestUrl() {
    return null;
  }

}
