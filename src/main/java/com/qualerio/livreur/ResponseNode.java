package com.qualerio.livreur;

import java.util.List;

/**
 * The server's answer body. A sign-in answer carries the driver's session, the tournee's day and
 * counters, the company and the catalog; a new sale's answer carries the bon's code.
 */
public class ResponseNode {
    String token;
    String _id;
    String entreprise;
    String name;
    String date;
    int tourne;
    int numberv;
    int numbers;
    String currency;
    String ent_name;
    String ent_type;
    String ent_add;
    String ent_phone;
    List<Article> articles;
    List<Remise> remises;
    List<RemiseArticle> remise_articles;
    List<Vanne> vannes;
    String code;

    /**
     * An article of a remise, bought in qte_min to qte_max colis (-1: no bound).
     */
    static class RemiseArticle {
        int id_remise;
        String code_article;
        int qte_min = -1;
        int qte_max = -1;
    }
}
