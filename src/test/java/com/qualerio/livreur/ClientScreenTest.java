/*
 * Drives the single-client screen under Robolectric and checks what it shows and records, using
 * the helpers at the top. Each test signs in through App, seeds or reads the local
 * DatabaseManager, opens ClientActivity for a client code, then acts through its buttons, dialogs
 * and long-press menus. Server.waitFor and ShadowDialog.getLatestDialog let background work and
 * the latest dialog be observed before asserting. Results are checked in three places: the
 * screen's views, the database, and the "app" preferences, where a per-day flag keyed by client
 * code plus the stored date marks a visited client.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClientScreenTest {
    /**
     * Builds the activity with the client code as the "client_id" extra and runs setup, so the
     * returned controller has gone through create, start and resume and can still be paused,
     * resumed or recreated.
     */
    static ActivityController<ClientActivity> screen(home h, String code) {
        return Robolectric.buildActivity(ClientActivity.class, new Intent(h, ClientActivity.class).putExtra("client_id", code)).setup();
    }

    /**
     * Reads a view's text as a String so it can be compared with expected literals.
     */
    static String text(ClientActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The solde as the app shows it, for soldes with at most two decimals. */
    static String solde(float solde) {
        // Locale.ROOT keeps the decimal point a dot whatever the machine's default locale, e.g.
        // 87.5f gives "87.50".
        return String.format(Locale.ROOT, "%.2f", solde);
    }

    /**
     * The app's shared preferences file "app" in private mode (0), where the token, date, printer
     * and visit flags are read.
     */
    static SharedPreferences prefs(home h) {
        return h.getSharedPreferences("app", 0);
    }

    /**
     * Builds a fresh row view from the adapter rather than taking a laid-out child, so rows below
     * the visible area can be read too.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The row of the operation list whose title starts so. */
    static int rowOf(ClientActivity a, String title) {
        // Returns the first matching position, so a prefix shared by two rows resolves to the
        // earlier one; no match fails the test with an AssertionError.
        for (int i = 0; i < a.list.getCount(); i++) {
            if (((TextView) row(a.list, i).findViewById(R.id.title)).getText().toString().startsWith(title)) return i;
        }
        throw new AssertionError(title + " not listed");
    }

    /** Records a versement of that amount through the client screen's form. */
    static void versement(ClientActivity a, String amount) {
        // The form is taken as the latest dialog, so this relies on the click opening it
        // synchronously.
        a.findViewById(R.id.versement).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextInputEditText) form.findViewById(R.id.valeur)).setText(amount);
        form.findViewById(R.id.confirm).performClick();
    }

    /**
     * Calls the long-click listener directly with the position as both position and id, bypassing
     * touch handling.
     */
    static void longPress(ListView list, int i) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
    }

    /**
     * Cause index 0 is the no-cause entry the screen refuses; the dialog is returned so callers
     * can check whether it stayed open.
     */
    static Dialog visitWith(ClientActivity a, int cause) {
        a.findViewById(R.id.visite).performClick();
        Dialog visit = ShadowDialog.getLatestDialog();
        ((Spinner) visit.findViewById(R.id.causes)).setSelection(cause);
        visit.findViewById(R.id.save).performClick();
        return visit;
    }

    @Test
    public void showsTheClientItsSoldeAndItsBonsAndVersements() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        // Inserting a versement gives C003 both a bon and a versement row, so the empty-list
        // message must be hidden.
        db.insertVersement(new Operation(0, 100f, "C003", 0, "2026-01-01 10:00:00", "Épicerie du Marché"));
        ClientActivity a = App.client(h, "C003");
        assertEquals("Épicerie du Marché", text(a, R.id.name));
        assertEquals("#C003", text(a, R.id.code));
        assertEquals("0770 34 56 78", text(a, R.id.phone));
        assertEquals("Place du 1er Novembre", text(a, R.id.address));
        // The solde text ends with a space after the two-decimal amount.
        assertEquals(solde(db.getClient("C003").getSolde()) + " ", text(a, R.id.solde));
        assertEquals(View.GONE, a.findViewById(R.id.no_tranasction).getVisibility());
        rowOf(a, "Bon #1002 - Épicerie du Marché");
        rowOf(a, "Versement - Épicerie du Marché");
        // turned: the screen comes back on the same client
        assertEquals("Épicerie du Marché", text(screen(h, "C003").recreate().get(), R.id.name));
    }

    @Test
    public void visitCauseIsRequiredAndA200RecordsTheVisitAndHidesTheOperations() throws Exception {
        home h = App.signIn();
        ClientActivity a = App.client(h, "C010");
        Dialog visit = visitWith(a, 0);
        // Saving with cause 0 only raises a toast and records nothing.
        assertEquals("Selectionnner une cause pour continue", ShadowToast.getTextOfLatestToast());
        ((Spinner) visit.findViewById(R.id.causes)).setSelection(1);
        visit.findViewById(R.id.save).performClick();
        Server.waitFor(() -> "La visite a été enregistrer avec succées".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save sets the flag keyed by client code plus the stored date, e.g. "C010"
        // followed by that day's date string.
        assertTrue(prefs(h).getBoolean("C010" + prefs(h).getString("date", ""), false));
        // After the visit the operation panel is replaced by the no-operation message and the
        // dialog closes.
        assertEquals(View.GONE, a.findViewById(R.id.op).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_op).getVisibility());
        assertFalse(visit.isShowing());
    }

    @Test
    public void visitOfAClientUnknownToTheServerOrWithoutAnswerShowsTheConnectionToast() throws Exception {
        home h = App.signIn();
        // X77 exists only in the local database, so the server has no such client to record a
        // visit for.
        new DatabaseManager(h).insertClient(new Client(0, "Inconnu", "X77", "", "", "16 - Alger", 0f, null, "Tarif [3]"), "1111111", true);
        // The toast count is a baseline; each failure below must add exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        Dialog visit = visitWith(App.client(h, "X77"), 2);
        Server.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("Vérifier votre connexion SVP", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the visit dialog open so the user can retry.
        assertTrue(visit.isShowing());

        ClientActivity a = App.client(h, "C012");
        App.withoutServer(() -> visitWith(a, 2));
        Server.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("Vérifier votre connexion SVP", ShadowToast.getTextOfLatestToast());
        // Without a server answer the visit flag must stay unset.
        assertFalse(prefs(h).getBoolean("C012" + prefs(h).getString("date", ""), false));

        // refused (401): the wait ends too
        prefs(h).edit().putString("token", "stale").commit();
        visitWith(a, 2);
        // The latest dialog after save is the waiting dialog, not the visit form.
        Dialog wait = ShadowDialog.getLatestDialog();
        Server.waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
        assertFalse(wait.isShowing());
    }

    @Test
    public void versementNeedsAnAmountLowersTheSoldeAndKeepsItsPosition() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        float before = db.getClient("C011").getSolde();
        ClientActivity a = App.client(h, "C011");
        a.findViewById(R.id.versement).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        TextInputEditText amount = form.findViewById(R.id.valeur);
        form.findViewById(R.id.confirm).performClick();
        // An empty amount sets the field error and records nothing.
        assertEquals("Ce champ est obligatoire", amount.getError().toString());

        amount.setText("12.5");
        form.findViewById(R.id.confirm).performClick();
        // The solde drops by the amount, e.g. 0 - 12.5 = -12.5, within 0.001 for float rounding.
        assertEquals(before - 12.5f, db.getClient("C011").getSolde(), 0.001);
        // C011 starts at 0 and only ever goes down: this solde is negative
        assertEquals(solde(before - 12.5f) + " ", text(a, R.id.solde));
        List<Operation> operations = db.getClientOperations("C011");
        // The newest operation is taken as the last in the returned list.
        Operation versement = operations.get(operations.size() - 1);
        assertEquals(12.5f, versement.getTotal(), 0);
        // The position taken after saving is stored under "versement_" plus the operation id as
        // latitude, "A", longitude.
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(ClientsTest.fix(36.75, 3.5));
        Server.waitFor(() -> true);
        assertEquals("36.75A3.5", prefs(h).getString("versement_" + versement.id, null));

        // no fix indoors: Back ends the wait and its listener
        LocationManager lm = a.getSystemService(LocationManager.class);
        // Counts the registered location listeners so the versement below can be shown to add
        // exactly one and Back to remove it.
        int listening = shadowOf(lm).getLocationUpdateListeners().size();
        versement(a, "1");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(listening + 1, shadowOf(lm).getLocationUpdateListeners().size());
        // Pressing Back on the wait dialog must both close it and unregister its listener, leaving
        // the count as before.
        wait.onBackPressed();
        Server.waitFor(() -> true);
        assertFalse(wait.isShowing());
        assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void deletingAVersementOrABonGivesBackTheSoldeAndTheBonsStock() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        db.insertVersement(new Operation(0, 100f, "C003", 0, "2026-01-01 10:00:00", "Épicerie du Marché"));
        float solde = db.getClient("C003").getSolde();
        int a001 = db.getArticle("A001").stock, a002 = db.getArticle("A002").stock;
        ClientActivity a = App.client(h, "C003");

        // Deleting the 100 versement adds 100 back to the solde.
        longPress(a.list, rowOf(a, "Versement"));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        EditTest.answer(true);
        assertEquals(solde + 100, db.getClient("C003").getSolde(), 0.001);
        assertEquals(solde(solde + 100) + " ", text(a, R.id.solde));

        // The bon's total is read before deletion because getBon returns null afterwards.
        float bon = db.getBon("1002").getTotal();
        longPress(a.list, rowOf(a, "Bon #1002"));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        EditTest.answer(true);
        assertNull(db.getBon("1002"));
        assertEquals(solde + 100 - bon, db.getClient("C003").getSolde(), 0.001);
        assertEquals(solde(solde + 100 - bon) + " ", text(a, R.id.solde));
        // Deleting the bon returns its articles to stock, A001 by 30 and A002 by 36, and subtracts
        // its total from the solde.
        assertEquals(a001 + 30, db.getArticle("A001").stock);
        assertEquals(a002 + 36, db.getArticle("A002").stock);
        // The list must be refreshed to match the remaining operations.
        assertEquals(db.getClientOperations("C003").size(), a.list.getCount());
    }

    @Test
    public void tapOnABonOrItsLongPressViewOpensTheBon() throws Exception {
        home h = App.signIn();
        new DatabaseManager(h).insertVersement(new Operation(0, 100f, "C003", 0, "2026-01-01 10:00:00", "Épicerie du Marché"));
        ClientActivity a = App.client(h, "C003");
        int versement = rowOf(a, "Versement"), bon = rowOf(a, "Bon #1002");
        // A tap on a versement opens nothing; only bons open ViewActivity.
        a.list.performItemClick(row(a.list, versement), versement, versement);
        assertNull(shadowOf(a).getNextStartedActivity());

        a.list.performItemClick(row(a.list, bon), bon, bon);
        Intent tap = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1002", tap.getStringExtra("bon_id"));

        longPress(a.list, bon);
        ShadowDialog.getLatestDialog().findViewById(R.id.view).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("1002", view.getStringExtra("bon_id"));
    }

    @Test
    public void mapOpensTheClientsPositionOrSaysItHasNone() throws Exception {
        home h = App.signIn();
        ClientActivity a = App.client(h, "C001");
        a.findViewById(R.id.map).performClick();
        Intent geo = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // C001's stored position is passed both as the geo point and as the query.
        assertEquals("geo:36.7538,3.0588?q=36.7538,3.0588", geo.getData().toString());

        ClientActivity none = App.client(h, "C005");
        none.findViewById(R.id.map).performClick();
        Server.waitFor(() -> true);
        // C005 has no position, so no activity starts and a Snackbar explains why.
        assertNull(shadowOf(none).getNextStartedActivity());
        assertTrue(ClientsTest.shows(none, "Ce client n'a pas de position"));
    }

    /** Prints the versement's receipt and returns it once it has reached the printer whole. */
    static String receipt(ClientActivity a) throws Exception {
        // The socket before printing is kept so the wait can end only once a new connection
        // replaces it.
        BluetoothSocket before = a.bluetoothSocket;
        longPress(a.list, rowOf(a, "Versement"));
        ShadowDialog.getLatestDialog().findViewById(R.id.print).performClick();
        Server.waitFor(() -> a.bluetoothSocket != before);
        // App.printed reads what was written to the socket and returns the text once the receipt
        // is complete.
        return App.printed(a.bluetoothSocket, "www.vendor.example");
    }

    /** The receipt's old balance is the solde before this versement. */
    @Test
    public void receiptIsPrintedOnlyOnThePrinterNamedInThePreferences() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        // A solde of 5000 makes the receipt's old and new balances checkable: 5000 - 100 = 4900.
        db.updateClientSolde("C003", 5000f);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Imprimante");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        // The bonded device is named "Imprimante", so the preference "Autre" matches no printer.
        prefs(h).edit().putString("printer", "Autre").commit();
        ClientActivity a = App.client(h, "C003");
        versement(a, "100");

        longPress(a.list, rowOf(a, "Versement"));
        ShadowDialog.getLatestDialog().findViewById(R.id.print).performClick();
        Server.waitFor(() -> true);
        assertTrue(ClientsTest.shows(a, "Imprimante non configurée"));
        // With no matching printer no connection is opened at all.
        assertNull(a.bluetoothSocket);

        prefs(h).edit().putString("printer", "Imprimante").commit();
        String receipt = receipt(a);
        assertTrue(receipt, receipt.contains("Client : Épicerie du Marché"));
        assertTrue(receipt, receipt.contains("Montant : 100.00 DA"));
        assertTrue(receipt, receipt.contains("Ancien solde : 5000.00 DA"));
        assertTrue(receipt, receipt.contains("Solde actuel : 4900.00 DA"));

        // printed again: the first connection and its reader end
        BluetoothSocket first = a.bluetoothSocket;
        Thread reader = a.thread;
        // Robolectric hands out one socket for every connection, where a phone makes a new one
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        try {
            // Printing again still shows 5000 as the old solde, since it is the solde before this
            // versement, not the current one.
            assertTrue(receipt(a).contains("Ancien solde : 5000.00 DA"));
            // A second print must close the first connection and let its reader thread end.
            assertFalse(first.isConnected());
            assertFalse(reader.isAlive());
        } finally {
            // Runs in finally so the reader loop is told to stop even when an assertion fails.
            a.stopWorker = true;
        }
    }

    @Test
    public void panelOnResumeForASuspendedClientAVisitDoneAndABonToday() throws Exception {
        home h = App.signIn();
        String date = prefs(h).getString("date", "");
        ClientActivity suspended = App.client(h, "C008");
        assertEquals(View.VISIBLE, suspended.findViewById(R.id.op).getVisibility());
        assertEquals(View.GONE, suspended.findViewById(R.id.vent).getVisibility());
        assertEquals(View.GONE, suspended.findViewById(R.id.versement).getVisibility());
        // A suspended client keeps the panel but hides the sale and versement buttons and shows
        // the suspension message.
        assertTrue(text(suspended, R.id.no_op).startsWith("Ce client est suspendu"));

        // Both flags are cleared first so the panel state below depends only on what this test
        // sets.
        prefs(h).edit().putBoolean("C007" + date, false).putBoolean("C003" + date, false).commit();
        ActivityController<ClientActivity> visited = screen(h, "C007");
        assertEquals(View.VISIBLE, visited.get().findViewById(R.id.op).getVisibility());
        prefs(h).edit().putBoolean("C007" + date, true).commit();
        // Pausing and resuming rereads the visit flag, so the panel hides without reopening the
        // screen.
        visited.pause().resume();
        assertEquals(View.GONE, visited.get().findViewById(R.id.op).getVisibility());
        assertEquals(View.VISIBLE, visited.get().findViewById(R.id.no_op).getVisibility());
        assertTrue(text(visited.get(), R.id.no_op).startsWith("La visite de client a été déja affecter"));

        ClientActivity sold = App.client(h, "C003");
        assertEquals(View.VISIBLE, sold.findViewById(R.id.op).getVisibility());
        // A client with a bon today loses the sale card and gets the already-sold message.
        assertEquals(View.GONE, sold.findViewById(R.id.vcard).getVisibility());
        assertEquals(View.VISIBLE, sold.findViewById(R.id.no_op).getVisibility());
        assertTrue(text(sold, R.id.no_op).startsWith("Vous avez déja éffectuer un vente"));
    }
}
