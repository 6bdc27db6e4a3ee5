/*
 * Gson fills the fields by reflection, so their names must match the server's JSON keys. When the
 * reply has no data object, getData returns null.
 */
package com.taltavik.athome.avs.otg.googlepay;

import com.taltavik.athome.avs.otg.command.JsonSerializer;
import com.taltavik.athome.avs.otg.http.HttpResponse;

/**
 * Pay server's answer to CreateSuborderReq: code 1000 and the new order's trade_no.
 */
public class CreateSuborderResp implements HttpResponse {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public <T extends HttpResponse> T deSerialize(String source, Class<T> clazz) {
        return JsonSerializer.deSerialize(source, clazz);
    }

    public static class DataBean {
        private String trade_no;

        public String getTrade_no() {
            return trade_no;
        }
    }
}
