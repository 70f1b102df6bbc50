package com.qualerio.livreur;

/**
 * A visit-day pattern: code is the 7-character visit-day string, desg its label.
 */
public class Vanne {
    String code;
    String desg;

    public String getCode() {
        return code;
    }

    public String getDesg() {
        return desg;
    }
}
