package com.taltavik.athome.avs.otg.googlepay;

import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.http.HttpResponse;

/**
 * Pay server's answer to a purchase verification; code 1000 means the purchase was accepted.
 */
public class PaidOrderResp implements HttpResponse {
    private int code;

    public int getCode() {
        return code;
    }

    @Override
    public <T extends HttpResponse> T deSerialize(String source, Class<T> clazz) {
        return JsonSerializer.deSerialize(source, clazz);
    }
}
