/*
 * Opens a WebView, with JavaScript enabled, on a change page chosen by two saved preferences:
 * "_id" and "client_change" from the "app" preferences.
 */
package com.qualerio.livreur;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Changer  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changer);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        SharedPreferences sharedPreferences = getSharedPreferences("app" , Context.MODE_PRIVATE);
        // Both preferences default to "". If either one is missing, its path segment is left
        // empty.
        webView.loadUrl("https://delivery-app.example/api/changement/"+sharedPreferences.getString("_id" , "")+"/"+sharedPreferences.getString("client_change" , ""));
    }
}
