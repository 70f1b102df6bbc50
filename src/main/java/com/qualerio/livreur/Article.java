/*
 * Holds one article's prices, stock and display flags, built from whichever fields a given screen
 * needs. ArticleAdapter reads price, price2 or price3 to format the price column. It divides stock
 * by nuc to split the quantity into the colisage count and the remainder, and it dims a row whose
 * choice flag is set. BonLivraison carries a list of these articles in a Gson-annotated object.
 * The three constructors fill different subsets of the fields and leave the rest at their declared
 * defaults.
 */
package com.qualerio.livreur;

public class Article {
    boolean remise = false;

    String tarif = "";
    boolean bg =false;
    boolean suspondu= false;
    /**
     * These are three price tiers. ArticleAdapter shows all three, or picks one from the client's
     * tariff label. Only new_price is given an explicit 0, but every float field starts at 0
     * anyway.
     */
    float price,price2,price3 , new_price = 0 ;
    boolean price_change;
    int id;
    String reference;
    /**
     * When true, ArticleAdapter draws the row at alpha 0.1.
     */
    boolean choice = false;
    String code;
    String designation;
    /**
     * nuc defaults to 1, so stock / nuc gives the full stock as the colisage count with a
     * remainder of 0. stock defaults to 0, and ArticleAdapter colours a zero stock red.
     */
    int nuc = 1, stock;
    int qav = 0;
    int ra=0;
    String datep;
    String bon = "";
    String codeBares = "";

    /**
     * Sets the price-change fields (new_price, price_change, qav) and no stock. nuc stays 1 and
     * stock stays 0, so the adapter would show this article as out of stock.
     */
    public Article(float price, float new_price, boolean price_change, int id, String reference, String code, String designation, int qav, float price2, float price3) {
        this.price = price;
        this.new_price = new_price;
        this.price_change = price_change;
        this.id = id;
        this.reference = reference;
        this.code = code;
        this.designation = designation;
        this.qav = qav;
        this.price2 = price2;
        this.price3 = price3;
    }

    /**
     * Same as the next constructor except that codeBares keeps its empty default. Note that the
     * parameter order differs from the field order: reference comes after stock.
     */
    public Article(float price, int id, String code, String designation, int nuc, int stock, String reference, float price2, float price3) {
        this.price = price;
        this.id = id;
        this.reference = reference;
        this.code = code;
        this.designation = designation;
        this.nuc = nuc;
        this.stock = stock;
        this.price2 = price2;
        this.price3 = price3;
    }
    /**
     * This is the only constructor that sets codeBares.
     */
    public Article(float price, int id, String code, String designation, int nuc, int stock, String reference, String codeBares , float price2, float price3) {
        this.price = price;
        this.id = id;
        this.reference = reference;
        this.code = code;
        this.designation = designation;
        this.nuc = nuc;
        this.stock = stock;
        this.codeBares = codeBares;
        this.price2 = price2;
        this.price3 = price3;
    }

    @Override
    public String toString() {
        // Lists every field except datep.
        return "Article{" +
                "remise=" + remise +
                ", tarif='" + tarif + '\'' +
                ", bg=" + bg +
                ", suspondu=" + suspondu +
                ", price=" + price +
                ", price2=" + price2 +
                ", price3=" + price3 +
                ", new_price=" + new_price +
                ", price_change=" + price_change +
                ", id=" + id +
                ", reference='" + reference + '\'' +
                ", choice=" + choice +
                ", code='" + code + '\'' +
                ", designation='" + designation + '\'' +
                ", nuc=" + nuc +
                ", stock=" + stock +
                ", qav=" + qav +
                ", ra=" + ra +
                ", bon='" + bon + '\'' +
                ", codeBares='" + codeBares + '\'' +
                '}';
    }

    public String getTarif() {
        return tarif;
    }

    public void setTarif(String tarif) {
        this.tarif = tarif;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public int getNuc() {
        return nuc;
    }

    /**
     * A value of 0 makes ArticleAdapter hide the colisage columns rather than divide by it.
     */
    public void setNuc(int nuc) {
        this.nuc = nuc;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
