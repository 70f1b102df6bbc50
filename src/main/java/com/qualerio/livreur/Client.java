package com.qualerio.livreur;

/**
 * A client of the tournee. The server's JSON uses the field names. position is latitude and
 * longitude joined by "A"; vanne is the 7-character visit-day string, Saturday first.
 */
public class Client {
    int id;
    String name;
    String code;
    String address;
    String phone;
    String ville;
    float solde;
    String position;
    String type_client;
    String vanne;
    boolean visit;
    boolean suspondu;
    float distance_v;

    public Client(int id, String name, String code, String address, String phone, String ville, float solde) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.address = address;
        this.phone = phone;
        this.ville = ville;
        this.solde = solde;
    }

    public Client(int id, String name, String code, String address, String phone, String ville, float solde, String position, String type_client) {
        this(id, name, code, address, phone, ville, solde);
        this.position = position;
        this.type_client = type_client;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getVille() {
        return ville;
    }

    public float getSolde() {
        return solde;
    }

    public void setSolde(float solde) {
        this.solde = solde;
    }
}
