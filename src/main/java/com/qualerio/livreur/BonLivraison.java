/*
 * Groups a list of articles with the seller, client, discount values, date, company and total into
 * one Serializable object. Its @SerializedName annotations fix the Gson field names.
 */
package com.qualerio.livreur;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BonLivraison implements Serializable {

    @SerializedName("articles")
    ArrayList<Article> articles;
    @SerializedName("vendeur")
    String vendeur;
    @SerializedName("client")
    String client;
    /**
     * remise_v is written as "remise_value", next to the separate "remise" field.
     */
    @SerializedName("remise_value")
    float remise_v;
    @SerializedName("remise")
    float remise;
    @SerializedName("date")
    String date;
    @SerializedName("entreprise")
    String entreprise;

    @SerializedName("total")
    float total;

    /**
     * The article list is stored by reference, so later changes to that list show up in this
     * object.
     */
    public BonLivraison(ArrayList<Article> articles, String vendeur, String client, float remise_v, float remise , String date , String entreprise , float total) {
        this.articles = articles;
        this.vendeur = vendeur;
        this.client = client;
        this.remise_v = remise_v;
        this.remise = remise;
        this.date=date;
        this.entreprise = entreprise;
        this.total = total;
    }
}
