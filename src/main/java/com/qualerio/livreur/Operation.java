package com.qualerio.livreur;

/**
 * A versement (type 0) or a bon (type 1) of a client. A bon's code (bon) is numeric and is also
 * its local id. The server's JSON uses the field names.
 */
public class Operation {
    int type;
    float total;
    String code_client;
    String bon;
    String date;
    String name;
    String emi;
    int id;
    int valide;
    float remise;
    float remise_v;

    public Operation(int type, float total, String code_client, int id, String date, String name) {
        this.type = type;
        this.total = total;
        this.code_client = code_client;
        this.id = id;
        this.date = date;
        this.name = name;
    }

    public Operation(int type, float total, String code_client, String bon, String date, String name, String emi) {
        this.type = type;
        this.total = total;
        this.code_client = code_client;
        this.bon = bon;
        this.id = Integer.parseInt(bon);
        this.date = date;
        this.name = name;
        this.emi = emi;
    }

    public String getName() {
        return name;
    }

    public String getCode_client() {
        return code_client;
    }

    public float getTotal() {
        return total;
    }

    public String getEmi() {
        return emi;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return String.valueOf(id);
    }
}
