/*
 * Shows a server-rendered archive page inside a WebView, with JavaScript enabled. The page is
 * chosen by the "_id" value saved in the "app" preferences.
 */
package com.qualerio.livreur;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Archive  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webSettings.setJavaScriptEnabled(true);
        SharedPreferences sharedPreferences = getSharedPreferences("app" , Context.MODE_PRIVATE);
        // If "_id" has never been saved, the URL ends at "archive/" with no id segment.
        webView.loadUrl("https://delivery-app.example/main/api/archive/"+sharedPreferences.getString("_id" , ""));
    }
}
