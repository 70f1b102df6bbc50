/*
 * Activity that only shows the activity_entreprise_problem layout when created, holding no state
 * or logic.
 */
package com.qualerio.livreur;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EntrepriseProblem extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entreprise_problem);
    }
}
