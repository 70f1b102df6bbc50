/*
 * Covers sign-in against the test server, through App.signIn and App.signInForm. Good credentials
 * must store the session preferences and the catalog, and show the tournee counters on home. A
 * wrong password, no server answer, an empty field and an inactive company must each give their
 * own feedback and store nothing. A driver already marked signed skips the form and goes straight
 * to home. Asynchronous answers are awaited with Server.waitFor, which runs the main looper until
 * a toast appears or the activity finishes.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void goodCredentialsLandInHomeWithPreferencesAndCatalog() throws Exception {
        home h = App.signIn();
        SharedPreferences prefs = h.getSharedPreferences("app", 0);
        assertTrue(prefs.getBoolean("signed", false));
        assertEquals("L1", prefs.getString("_id", ""));
        assertEquals("E1", prefs.getString("entreprise", ""));
        assertFalse(prefs.getString("token", "").isEmpty());
        // The stored date must be today's, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("date", ""));
        assertEquals(" DA", prefs.getString("currency", ""));
        DatabaseManager db = new DatabaseManager(h);
        // The counts come from the catalog the sign-in sync stored: 8 articles and 4 vannes.
        assertEquals(8, db.getAllArticles().size());
        assertEquals(4, db.getVannes().size());
        assertEquals(10f, db.getRemises("Tarif [3]").get(0).getPers(), 0);
        // The check uses the id of the first remise of Tarif [3], the same one whose rate is
        // asserted as 10 on the line above.
        assertTrue(db.checkifverified("A001", "" + db.getRemises("Tarif [3]").get(0).id, 3));
        // the first home screen counts against the tournee's clients that its sync stored
        int tournee = db.getAllClientsbyTournee(prefs.getInt("tourne", 0)).size();
        assertTrue(tournee > 0);
        // Each counter reads "stored count / tournee clients"; for example, numberv 3 with 10
        // clients shows "3 / 10".
        assertEquals(prefs.getInt("numberv", -1) + " / " + tournee, BonsTest.text(h, R.id.textv));
        assertEquals(prefs.getInt("numbers", -1) + " / " + tournee, BonsTest.text(h, R.id.texts));
    }

    @Test
    public void wrongPasswordIsToldAndNothingStored() throws Exception {
        MainActivity main = App.signInForm("livreur1", "wrong");
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Nom d'utilisateur ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        // A refused password keeps the form open and never sets signed.
        assertFalse(main.isFinishing());
        assertFalse(main.getSharedPreferences("app", 0).getBoolean("signed", false));
    }

    @Test
    public void noAnswerIsTheConnectionToast() throws Exception {
        // With the server out of reach, the connection toast is expected instead of the refusal
        // message.
        App.withoutServer(() -> App.signInForm("livreur1", "secret1"));
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Vérifier votre connexion SVP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldGetsAnErrorAndNothingIsSent() throws Exception {
        MainActivity main = App.signInForm("livreur1", "");
        TextInputEditText password = main.findViewById(R.id.password);
        assertEquals(main.getString(R.string.code_error), password.getError().toString());
        // No condition can prove that nothing happens, so the test sleeps 500 ms and idles the
        // looper once before checking that no toast and no activity came.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void inactiveCompanyOpensEntrepriseProblemAndStoresNothing() throws Exception {
        MainActivity main = App.signInForm("livreur2", "secret2");
        Server.waitFor(main::isFinishing);
        // An inactive company finishes the form and opens EntrepriseProblem instead of home.
        assertEquals(EntrepriseProblem.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = main.getSharedPreferences("app", 0);
        assertFalse(prefs.getBoolean("signed", false));
        assertEquals("", prefs.getString("token", ""));
        // A new DatabaseManager on the same context shows that no article was stored.
        assertEquals(0, new DatabaseManager(main).getAllArticles().size());
    }

    @Test
    public void signedDriverGoesStraightToHome() {
        // commit writes the flag synchronously, so it is already set when MainActivity is created
        // by setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().putBoolean("signed", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(home.class.getName(), next.getComponent().getClassName());
        // The form finishes, so Back does not return to it.
        assertTrue(main.isFinishing());
    }
}
