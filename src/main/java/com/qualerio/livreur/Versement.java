package com.qualerio.livreur;

/**
 * A payment as the sync sends it to the server. position is where it was recorded
 * ("latitudeAlongitude").
 */
public class Versement {
    String livreur;
    String client;
    float total;
    String date;
    String entreprise;
    String position;

    public Versement(String livreur, String client, float total, String date, String entreprise) {
        this.livreur = livreur;
        this.client = client;
        this.total = total;
        this.date = date;
        this.entreprise = entreprise;
    }
}
