/*
 * Exercises the clients tab and its adapter under Robolectric: listing, distance display and
 * colours, sorting by distance, wilaya, vanne and search filters, the today-only tournee versus
 * "all", adding, deleting and opening clients. Tests go through tab or all, which sign in, set the
 * phone's last known location and switch the bottom navigation to the clients fragment, then read
 * rows straight from its adapter. Snackbar messages are found by polling the window's view tree
 * through the shows helpers. Expected codes come from the seeded database and the tourne index
 * kept in preferences.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {
    // C001's position is 36.7538A3.0588
    static Location fix(double lat, double lng) {
        // Positions are stored as latitude, "A", longitude, so the fix above reads as latitude
        // 36.7538, longitude 3.0588.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** Signs in, gives the phone a last known location (or none) and opens the clients tab. */
    static ClientsFragment tab(Location at) throws Exception {
        home h = App.signIn();
        // A null location leaves the phone with no last known fix, so rows show no distance.
        shadowOf(h.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
        ((BottomNavigationView) h.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.clients);
        Server.waitFor(() -> true);
        return h.clientsFragment;
    }

    /** The clients tab with "all" ticked: every client, with the distance when a location is known. */
    static ClientsFragment all(Location at) throws Exception {
        ClientsFragment f = tab(at);
        // Clicking rather than setChecked fires the box's click handler, which reloads the list.
        f.all.performClick();
        Server.waitFor(() -> true);
        return f;
    }

    static int position(ClientsFragment f, String code) {
        for (int i = 0; i < f.list.getCount(); i++) {
            // The match is by exact code; a missing code fails the test.
            if (((Client) f.list.getItemAtPosition(i)).getCode().equals(code)) return i;
        }
        throw new AssertionError(code + " not listed");
    }

    static View row(ClientsFragment f, String code) {
        return f.list.getAdapter().getView(position(f, code), null, f.list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int colour(View row) {
        // No background counts as colour 0; any background is expected to be a ColorDrawable.
        return row.getBackground() == null ? 0 : ((ColorDrawable) row.getBackground()).getColor();
    }

    static List<String> codes(ClientsFragment f) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < f.list.getCount(); i++) codes.add(((Client) f.list.getItemAtPosition(i)).getCode());
        // Sorted so filter results compare regardless of display order.
        codes.sort(null);
        return codes;
    }

    /**
     * Keeps the input order, which the sort test relies on.
     */
    static List<String> codes(List<Client> clients) {
        List<String> codes = new ArrayList<>();
        for (Client c : clients) codes.add(c.getCode());
        return codes;
    }

    static void select(Spinner spinner, String label) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching entry is selected, so with duplicate labels the last wins; the wait
            // lets the filter apply.
            if (spinner.getItemAtPosition(i).toString().equals(label)) spinner.setSelection(i);
        }
        Server.waitFor(() -> true);
    }

    /** Whether a text comes up in the activity's window (where Snackbars go) within 5 s. */
    static boolean shows(Activity a, String text) {
        // Up to 50 checks with 100 ms of main-looper time between them gives the 5 s limit; the
        // final check covers the last idle.
        for (int i = 0; i < 50 && !shows(a.getWindow().getDecorView(), text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shows(a.getWindow().getDecorView(), text);
    }

    static boolean shows(View v, String text) {
        // Depth-first search for a TextView whose whole text equals the given text.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void listShowsSoldeAndDistanceWithItsColourWhenALocationIsKnown() throws Exception {
        ClientsFragment f = all(fix(36.75385, 3.0588));
        View c001 = row(f, "C001");
        // Five metres north gives a one-digit metre reading in the green colour.
        assertTrue(text(c001, R.id.code), text(c001, R.id.code).matches("\\d\\.\\d\\d m"));
        assertEquals(0xFF00B300, colour(c001));
        assertEquals(String.format(Locale.ROOT, "%.2f ", new DatabaseManager(f.getContext()).getClient("C001").getSolde()), text(c001, R.id.solde));
        // C005 has no stored position, so its row shows the not-initialised message instead of a
        // distance.
        assertEquals("La position est non initialiser", text(row(f, "C005"), R.id.code));
        assertTrue(text(row(f, "C007"), R.id.code).matches("\\d\\.\\d\\d km"));
    }

    @Test
    public void triSortsTheListByDistance() throws Exception {
        Location at = fix(36.7538, 3.0588);
        ClientsFragment f = all(at);
        f.getView().findViewById(R.id.tri).performClick();
        Server.waitFor(() -> true);
        List<Client> shown = new ArrayList<>();
        for (int i = 0; i < f.list.getCount(); i++) {
            Client c = (Client) f.list.getItemAtPosition(i);
            // Clients without a position are stored as the string "null" and are left out of the
            // order check.
            if (!"null".equals(c.position)) shown.add(c);
        }
        List<Client> nearestFirst = new ArrayList<>(shown);
        // The expected order is computed independently with Location.distanceBetween from the same
        // point.
        nearestFirst.sort(Comparator.comparingDouble(c -> {
            float[] d = new float[1];
            String[] p = c.position.split("A");
            Location.distanceBetween(at.getLatitude(), at.getLongitude(), Double.parseDouble(p[0]), Double.parseDouble(p[1]), d);
            return d[0];
        }));
        // At least seven placed clients and a list longer than its visible rows, so the check
        // covers rows beyond the screen.
        assertTrue(shown.size() >= 7 && f.list.getLastVisiblePosition() < f.list.getCount() - 1);
        assertEquals("C001", shown.get(0).getCode());
        assertEquals(codes(nearestFirst), codes(shown));
    }

    @Test
    public void wilayaAndVanneFiltersAndTheSearchUnderEachFilter() throws Exception {
        ClientsFragment f = tab(null);
        Spinner wilaya = f.getView().findViewById(R.id.wilaya), vanne = f.getView().findViewById(R.id.vanne);
        // The tourne index selects which character of a client's vanne is tested for today.
        int tourne = f.getActivity().getSharedPreferences("app", 0).getInt("tourne", -1);

        select(wilaya, "35 - Boumerdès");
        assertEquals(Arrays.asList("C005", "C006", "C011"), codes(f));
        f.search.setText("Alim");
        assertEquals(Arrays.asList("C006", "C011"), codes(f));
        f.search.setText("");

        // The vanne filter combines with the wilaya filter: in wilaya 35 only C005 and C006 have
        // vanne "1111111".
        select(vanne, "1111111");
        assertEquals(Arrays.asList("C005", "C006"), codes(f));
        select(wilaya, "16 - Alger");
        assertEquals(Arrays.asList("C001", "C002", "C007", "C008"), codes(f));
        f.search.setText("Épicerie");
        assertEquals(Arrays.asList("C008"), codes(f));
        f.search.setText("");

        select(wilaya, "Tous les wilaya");
        assertEquals(Arrays.asList("C001", "C002", "C003", "C004", "C005", "C006", "C007", "C008"), codes(f));
        f.search.setText("Épicerie");
        assertEquals(Arrays.asList("C003", "C008"), codes(f));
        f.search.setText("");

        select(vanne, "Tous les vannes");
        f.search.setText("Sup");
        Server.waitFor(() -> true);
        // without "all", the search keeps to today's tournee: C010 comes on Sunday and Thursday only
        assertEquals(tourne == 1 || tourne == 5 ? Arrays.asList("C001", "C004", "C007", "C010") : Arrays.asList("C001", "C004", "C007"), codes(f));
        f.all.setChecked(true);
        f.search.setText("Sup");
        Server.waitFor(() -> true);
        assertEquals(Arrays.asList("C001", "C004", "C007", "C010"), codes(f));
    }

    @Test
    public void withoutAllTheTabListsTodaysTourneeWithDistancesAndAllClearsTheSearchAndListsEveryClient() throws Exception {
        ClientsFragment f = tab(fix(36.7538, 3.0588));
        int tourne = f.getActivity().getSharedPreferences("app", 0).getInt("tourne", -1);
        List<String> tournee = new ArrayList<>(), every = new ArrayList<>();
        for (Client c : new DatabaseManager(f.getContext()).getAllClients()) {
            every.add(c.getCode());
            // A client belongs to today's tournee when its vanne has '1' at the tourne index.
            if (c.vanne.charAt(tourne) == '1') tournee.add(c.getCode());
        }
        tournee.sort(null);
        every.sort(null);
        assertTrue(tournee.size() < every.size());
        assertEquals(tournee, codes(f));
        assertTrue(text(row(f, "C007"), R.id.code).endsWith(" km"));

        f.search.setText("Sup");
        f.all.performClick();
        Server.waitFor(() -> true);
        // Ticking "all" empties the search field before listing every client; unticking returns to
        // the tournee.
        assertEquals("", f.search.getText().toString());
        assertEquals(every, codes(f));
        f.all.performClick();
        Server.waitFor(() -> true);
        assertEquals(tournee, codes(f));
    }

    @Test
    public void addClientDialogChecksTheNameSavesTheClientAndOpensIt() throws Exception {
        ClientsFragment f = tab(null);
        f.getView().findViewById(R.id.add_client).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        TextInputEditText name = add.findViewById(R.id.name);
        add.findViewById(R.id.save).performClick();
        assertEquals("Ce champ est obligatoire", name.getError().toString());

        name.setText("Chez l'Ami");
        add.findViewById(R.id.save).performClick();
        // A name with an apostrophe is refused with a toast and the dialog stays open.
        assertEquals("insérer des champs valides", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());

        name.setText("Chez Ami");
        ((TextInputEditText) add.findViewById(R.id.phone)).setText("0550 00 00 00");
        ((CheckBox) add.findViewById(R.id.day0)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.day3)).setChecked(true);
        // Ticking day0 and day3 should give vanne "1001000", with '1' at indexes 0 and 3.
        select(add.findViewById(R.id.wilaya), "58 - El Menia");
        add.findViewById(R.id.save).performClick();
        assertTrue(!add.isShowing());
        Intent opened = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(ClientActivity.class.getName(), opened.getComponent().getClassName());
        Client saved = new DatabaseManager(f.getContext()).getClient(opened.getStringExtra("client_id"));
        // A new client's code is "new" followed by its database id.
        assertEquals("new" + saved.id, saved.getCode());
        assertEquals("Chez Ami", saved.getName());
        assertEquals("1001000", saved.vanne);
        assertEquals("0550 00 00 00", saved.getPhone());
        assertEquals("58 - El Menia", saved.getVille());
        // The address is filled from the chosen wilaya.
        assertEquals("El Meniaa", saved.getAddress());
    }

    @Test
    public void longPressDeletesOnlyANewClientWithoutOperations() throws Exception {
        ClientsFragment f = tab(null);
        DatabaseManager db = new DatabaseManager(f.getContext());
        db.insertClient(new Client(0, "Neuf", "new90", "", "", "16 - Alger", 0f, null, "Tarif [3]"), "1111111", true);
        db.insertClient(new Client(0, "Payeur", "new91", "", "", "16 - Alger", 0f, null, "Tarif [3]"), "1111111", true);
        // new91 gets an operation, so only new90 can be deleted.
        db.insertVersement(new Operation(0, 50f, "new91", 0, "", "Payeur"));
        f.all.performClick();
        Server.waitFor(() -> true);

        longPress(f, "new91");
        assertTrue(shows(f.getActivity(), "Le client n'a pas pu être supprimé"));
        assertNotNull(db.getClient("new91"));

        longPress(f, "new90");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.waitFor(() -> true);
        assertNull(db.getClient("new90"));
        assertTrue(shows(f.getActivity(), "Client supprimé"));
    }

    static void longPress(ClientsFragment f, String code) {
        // Passes id 0; the listener is expected to use the position.
        f.list.getOnItemLongClickListener().onItemLongClick(f.list, row(f, code), position(f, code), 0);
    }

    @Test
    public void tapOpensTheClient() throws Exception {
        ClientsFragment f = tab(null);
        f.list.performItemClick(row(f, "C007"), position(f, "C007"), 0);
        Intent opened = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(ClientActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("C007", opened.getStringExtra("client_id"));
    }

    /** Distance text and colour, and the solde's two decimals, as ClientAdapter draws them. */
    @Test
    public void distanceTextColoursAndSoldeFormat() throws Exception {
        Context h = RuntimeEnvironment.getApplication();
        // metres north of 36.0, 3.0 (one degree of latitude is 111195 m on the app's sphere)
        double[] metres = {14, 16, 95, 105, 780, 820};
        ArrayList<Client> clients = new ArrayList<>();
        for (double m : metres) clients.add(new Client(0, m + "", "X", "", "", "", 0f, (36.0 + m / 111195) + "A3.0", ""));
        ClientAdapter adapter = new ClientAdapter(clients, h, fix(36.0, 3.0));
        // Patterns allow slack in the last digits for the library's distance, e.g. 820 m may show
        // as 0.81 or 0.82 km.
        String[] texts = {"14\\.\\d\\d m", "16\\.\\d\\d m", "95\\.\\d\\d m", "10[45]\\.\\d\\d m", "7[78]\\d\\.\\d\\d m", "0\\.8[12] km"};
        // 14 m is green, 16 and 95 m blue, 105 m and beyond get no background.
        int[] colours = {0xFF00B300, 0xFF1E90FF, 0xFF1E90FF, 0, 0, 0};
        for (int i = 0; i < metres.length; i++) {
            View row = adapter.getView(i, null, null);
            assertTrue(text(row, R.id.code), text(row, R.id.code).matches(texts[i]));
            assertEquals(metres[i] + " m", colours[i], colour(row));
        }
        // Without a location the adapter shows the unavailable text instead of a distance.
        assertEquals("Non disponible", text(new ClientAdapter(clients, h).getView(0, null, null), R.id.code));

        float[] soldes = {12.345f, 12.5f, 12f, 999.99f, 0f, -12.5f, -7f};
        // Each solde shows two decimals and a trailing space, e.g. -7 as "-7.00 ".
        String[] shown = {"12.34 ", "12.50 ", "12.00 ", "999.99 ", "0.00 ", "-12.50 ", "-7.00 "};
        clients.clear();
        for (float s : soldes) clients.add(new Client(0, "S", "X", "", "", "", s));
        adapter = new ClientAdapter(clients, h);
        for (int i = 0; i < soldes.length; i++) assertEquals(shown[i], text(adapter.getView(i, null, null), R.id.solde));
    }
}
