/*
 * Decides at launch between the home screen and the sign-in form, using the "signed" flag in the
 * "app" preferences. A tap on login checks that both fields are filled, then posts them as a JSON
 * map to the login call and waits asynchronously. A 200 answer goes to signIn, which rebuilds the
 * local catalog from the answer's four lists, writes the session and company values with "signed"
 * set, and opens home. A 401 or a network failure shows a toast, and a 403 opens
 * EntrepriseProblem.
 */
package com.qualerio.livreur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The launcher screen. A signed-in driver goes straight to home; otherwise the driver signs in,
 * and the answer fills the "app" preferences and the local catalog that the other screens read.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "signed" defaults to false, so a first launch shows the form.
        SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
        if (prefs.getBoolean("signed", false)) {
            startActivity(new Intent(this, home.class));
            // Finishing drops this screen from the back stack, and the return skips
            // setContentView, so no layout is inflated on this path.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        final TextInputEditText username = findViewById(R.id.username);
        final TextInputEditText password = findViewById(R.id.password);
        Button login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Username is checked first, so when both are empty only it gets the error; either
                // error returns before any request is made.
                if (TextUtils.isEmpty(username.getText().toString())) {
                    username.setError(getResources().getString(R.string.code_error));
                    return;
                }
                if (TextUtils.isEmpty(password.getText().toString())) {
                    password.setError(getResources().getString(R.string.code_error));
                    return;
                }
                // A new Retrofit client is built on each tap; Gson writes the map as a JSON object
                // and reads the body into ResponseNode.
                Retrofit retrofit = new Retrofit.Builder().baseUrl("https://delivery.example").addConverterFactory(GsonConverterFactory.create()).build();
                RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("username", username.getText().toString());
                map.put("password", password.getText().toString());
                retrofitInterface.login(map).enqueue(new Callback<ResponseNode>() {
                    @Override
                    public void onResponse(Call<ResponseNode> call, Response<ResponseNode> response) {
                        // Only 200, 401 and 403 are handled; any other status leaves the form as
                        // it is, with no message.
                        if (response.code() == 200) {
                            // signIn walks all four lists of the body, so a 200 answer needs each
                            // of them to be present.
                            signIn(response.body());
                        } else if (response.code() == 401) {
                            Toast.makeText(MainActivity.this, "Nom d'utilisateur ou mot de passe incorrect", Toast.LENGTH_LONG).show();
                        } else if (response.code() == 403) {
                            // The company's account can't be used: nothing is stored.
                            startActivity(new Intent(MainActivity.this, EntrepriseProblem.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseNode> call, Throwable t) {
                        // Nothing is stored on failure, so the form stays open for another try.
                        Toast.makeText(MainActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    void signIn(ResponseNode r) {
        DatabaseManager databaseManager = new DatabaseManager(this);
        // The catalog that came with the answer replaces the local one.
        databaseManager.deleteAllArticles();
        databaseManager.deleteAllRemises();
        databaseManager.deleteAllRemisesArticles();
        databaseManager.deleteAllVannes();
        for (Article a : r.articles) {
            databaseManager.insertArticle(a);
        }
        for (Remise remise : r.remises) {
            databaseManager.insertRemise(remise);
        }
        for (ResponseNode.RemiseArticle ra : r.remise_articles) {
            databaseManager.insertRemiseArticle(ra.id_remise, ra.code_article, ra.qte_min, ra.qte_max);
        }
        for (Vanne v : r.vannes) {
            databaseManager.insertVanne(v);
        }
        // The preferences are written after every insert, so if one insert throws, "signed" stays
        // false and the next launch shows the form again.
        SharedPreferences.Editor editor = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
        editor.putString("token", r.token);
        editor.putString("_id", r._id);
        editor.putString("entreprise", r.entreprise);
        editor.putString("name", r.name);
        editor.putString("date", r.date);
        editor.putInt("tourne", r.tourne);
        editor.putInt("numberv", r.numberv);
        editor.putInt("numbers", r.numbers);
        editor.putString("currency", r.currency);
        editor.putString("ent_name", r.ent_name);
        editor.putString("ent_type", r.ent_type);
        editor.putString("ent_add", r.ent_add);
        editor.putString("ent_phone", r.ent_phone);
        editor.putBoolean("signed", true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // home reads the new values immediately.
        editor.apply();
        startActivity(new Intent(this, home.class));
        finish();
    }
}
