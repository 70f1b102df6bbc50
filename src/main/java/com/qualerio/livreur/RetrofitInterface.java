package com.qualerio.livreur;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The company server's calls. Each map carries the driver's token and id besides its own values.
 */
public interface RetrofitInterface {
    @POST("/api/login")
    Call<ResponseNode> login(@Body HashMap<String, String> map);

    @POST("/api/versement")
    Call<ResponseNode> sendVersement(@Body Versement versement);

    /** The day's bon lines, each naming its bon. */
    @POST("/api/articles")
    Call<List<Article>> getArticles(@Body HashMap<String, String> map);

    @POST("/api/bons")
    Call<List<Operation>> getBons(@Body HashMap<String, String> map);

    @POST("/api/clients")
    Call<List<Client>> getClients(@Body HashMap<String, String> map);

    @POST("/api/position")
    Call<ResponseNode> setPosition(@Body HashMap<String, String> map);

    @POST("/api/visite")
    Call<ResponseNode> setVisite(@Body HashMap<String, String> map);

    @POST("/api/valide")
    Call<ResponseNode> setValide(@Body HashMap<String, String> map);

    @POST("/api/vente")
    Call<ResponseNode> sendBon(@Body BonLivraison bon);
}
