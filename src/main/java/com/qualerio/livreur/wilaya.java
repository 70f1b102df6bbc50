/*
 * Keeps the given array of commune names as its communes field.
 */
package com.qualerio.livreur;

public class wilaya {
    public wilaya(String[] ad) {




            this.communes=ad;
    }

    String[] communes=new String[]{};
}
