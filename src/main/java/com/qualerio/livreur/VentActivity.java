package com.qualerio.livreur;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The new-sale screen: EditActivity's screen and rules for a client (extras "id" and "name"),
 * starting with no lines. Saving sends the sale to the server, which answers with the bon's code;
 * only then is the bon stored locally under that code.
 */
public class VentActivity extends EditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("client_id", getIntent().getStringExtra("id"));
        super.onCreate(savedInstanceState);
    }

    @Override
    void save(final DatabaseManager databaseManager, Client client) {
        SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        BonLivraison bon = new BonLivraison(articles, prefs.getString("_id", ""), client.getCode(), rm_value, rm, date, prefs.getString("entreprise", ""), somme);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://delivery.example").addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(RetrofitInterface.class).sendBon(bon).enqueue(new Callback<ResponseNode>() {
            @Override
            public void onResponse(Call<ResponseNode> call, Response<ResponseNode> response) {
                if (response.code() == 200) {
                    store(databaseManager, response.body().code);
                } else {
                    Toast.makeText(VentActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseNode> call, Throwable t) {
                Toast.makeText(VentActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
