package com.talrafen.mojian.utils.network;

/**
 * A server reply that carries no data, or a status other than "1001".
 */
public class ErrorBean {
    private String status;
    private String message;

    public ErrorBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
