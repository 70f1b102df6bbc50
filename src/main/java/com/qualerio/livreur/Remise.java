package com.qualerio.livreur;

/**
 * A remise of pers percent on the articles linked to it, for colisage to colisage_max colis, for
 * clients of one tarif.
 */
public class Remise {
    int id;
    float pers;
    int colisage;
    int colisage_max;
    String tarif;

    public Remise(float pers, int colisage, String tarif) {
        this.pers = pers;
        this.colisage = colisage;
        this.tarif = tarif;
    }

    public float getPers() {
        return pers;
    }

    public int getColisage() {
        return colisage;
    }

    public int getColisage_max() {
        return colisage_max;
    }

    public String getTarif() {
        return tarif;
    }
}
