/*
 * Robolectric tests of a bon's screen, ViewActivity, each starting from a fresh sign-in against
 * the test Server. They cover the lines, total and remise it shows, including after recreation,
 * and validation with its already-validated, unanswered and refused cases. They also cover
 * printing to a paired Bluetooth device and the two cases where printing is refused. The helpers
 * open a bon by tapping it on its client's screen, read texts from views and adapter rows, find
 * the latest Snackbar, confirm the validation dialog and set up shadow Bluetooth devices.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BonsTest {
    /** Taps the bon on its client's screen and opens the ViewActivity it starts. */
    static ViewActivity view(home h, String client, String code) throws Exception {
        ClientActivity screen = App.client(h, client);
        // With a null view and the bon's index in the client's operations, the item click starts
        // ViewActivity, whose intent is then taken from the screen's shadow.
        screen.list.performItemClick(null, position(screen.operations, code), 0);
        return App.open(ViewActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    static int position(List<Operation> operations, String code) {
        // Matches on the bon code, not on the id, and fails the test when the client has no such
        // bon.
        for (int i = 0; i < operations.size(); i++) if (code.equals(operations.get(i).bon)) return i;
        throw new AssertionError("no bon " + code);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int i, int id) {
        // Asks the adapter for a new row each time, so a row can be read whether or not the list
        // has laid it out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** The text of the Snackbar last shown in the activity, or null. */
    static String snackbar(Activity a) {
        // Idling runs the posted work that shows a Snackbar before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            // Children are searched last to first, so the view added most recently, the latest
            // Snackbar, is found first.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void validate(ViewActivity v) {
        // Tapping valider opens a confirmation dialog; clicking the positive button of the latest
        // dialog confirms it.
        v.findViewById(R.id.valider).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void bonShowsItsLinesTotalAndRemise() throws Exception {
        home h = App.signIn();
        ViewActivity v = view(h, "C004", "1003");
        ListView list = v.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The two lines can come in either order, so the lait row's index is found by its
        // designation.
        int lait = "Lait UHT 1 L".equals(row(list, 0, R.id.designation)) ? 0 : 1;
        assertEquals("Lait UHT 1 L", row(list, lait, R.id.designation));
        assertEquals(" 24", row(list, lait, R.id.quantity));
        assertEquals("95.00 ", row(list, lait, R.id.price));
        assertEquals("2280.00 ", row(list, lait, R.id.amount));
        // gross 24 x 95 + 12 x 210, 5 % off the articles of the remise (A003), net as stored
        assertEquals("4800.00 ", text(v, R.id.total_bon));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rm_section).getVisibility());
        // 114 is 5 % of the remise line's 2280 only, and 4800 - 114 gives the 4686 net.
        assertEquals("  5 % - 114.0 DA", text(v, R.id.rm_value));
        assertEquals("4686.00 ", text(v, R.id.rm));
        assertEquals(View.VISIBLE, v.findViewById(R.id.valider).getVisibility());

        // turned: the screen comes back on the same bon
        ClientActivity screen = App.client(h, "C002");
        screen.list.performItemClick(null, position(screen.operations, "1004"), 0);
        // recreate rebuilds the activity as a rotation does, and it must still show bon 1004,
        // which has no remise, so its section is hidden.
        v = Robolectric.buildActivity(ViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().recreate().get();
        assertEquals("5852.00 ", text(v, R.id.total_bon));
        assertEquals(View.GONE, v.findViewById(R.id.rm_section).getVisibility());
    }

    @Test
    public void validatedBonClosesAndCanNoLongerBeEdited() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        ViewActivity v = view(h, "C004", "1003");
        validate(v);
        // Waits until the activity finishes, once the server has accepted the validation.
        Server.waitFor(v::isFinishing);
        assertEquals(1, db.getBon("1003").valide);

        v = view(h, "C004", "1003");
        v.findViewById(R.id.edit).performClick();
        // A validated bon can't be edited: a toast shows and no activity is started.
        assertEquals("Vous pouver pas modifier ce bon est déja valider", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(v).getNextStartedActivity());

        // the server now reports it validated: the next sync keeps it so
        h.sync();
        Server.waitFor(() -> !h.still);
        assertEquals(1, db.getBon("1003").valide);
    }

    @Test
    public void alreadyValidatedOrUnansweredValidationSaysSo() throws Exception {
        home h = App.signIn();
        ViewActivity v = view(h, "C001", "1001");
        validate(v);
        // The server reports bon 1001 as already validated: the message shows and the screen stays
        // open.
        Server.waitFor(() -> "Ce bon est déja validé ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(v.isFinishing());

        // No answer
        ViewActivity unanswered = view(h, "C009", "1005");
        // Every connection goes to a closed local port, so the request fails, the connection toast
        // shows and valide stays 0.
        App.withoutServer(() -> validate(unanswered));
        Server.waitFor(() -> "Vérifier votre connexion SVP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unanswered.isFinishing());
        assertEquals(0, new DatabaseManager(h).getBon("1005").valide);

        // Refused (401): said too, and the wait ends
        h.getSharedPreferences("app", 0).edit().putString("token", "stale").commit();
        ViewActivity refused = view(h, "C004", "1003");
        // Counting the toasts first proves that the 401 gives exactly one message.
        int toasts = ShadowToast.shownToastCount();
        validate(refused);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the latest dialog is the wait dialog shown while the request runs; its
        // closing marks the end of the call.
        Dialog wait = ShadowDialog.getLatestDialog();
        Server.waitFor(() -> !wait.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Vérifier votre connexion SVP", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
    }

    static BluetoothDevice printer(String address, String name) {
        // A shadow device is made from an address, with its name set on the shadow, since the app
        // picks the printer by name.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    static void pair(BluetoothDevice... devices) {
        // The adapter is enabled and given exactly these paired devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new java.util.HashSet<>(Arrays.asList(devices)));
    }

    /** Taps print and returns what reaches the printer once the print task has sent it all. */
    static String print(ViewActivity v) throws Exception {
        // The socket held before the tap lets the wait tell when print has opened a new
        // connection.
        BluetoothSocket before = v.bluetoothSocket;
        v.findViewById(R.id.print).performClick();
        Server.waitFor(() -> v.bluetoothSocket != before);
        // Reads until the footer that the print ends with has arrived.
        return App.printed(v.bluetoothSocket, "https://backend.example \n \n \n \n ");
    }

    @Test
    public void printSendsTheBonToTheChosenPrinter() throws Exception {
        home h = App.signIn();
        h.getSharedPreferences("app", 0).edit().putString("printer", "Imprimante").commit();
        pair(printer("00:11:22:33:44:66", "Casque"), printer("00:11:22:33:44:55", "Imprimante"));
        // The solde is formatted as the print formats it, so its line can be matched exactly.
        String solde = ProductAdapterVent.format(new DatabaseManager(h).getClient("C004").getSolde());

        ViewActivity v = view(h, "C004", "1003");
        String bytes = print(v);
        // Of the two paired devices, the one whose name matches the stored "printer" is used.
        assertEquals("Imprimante", v.bluetoothDevice.getName());
        for (String s : new String[] {"Sarl Atlas Distribution", "Livreur : Karim Benali", "Client : Superette Nour", "Bon : #1003",
                "Lait UHT 1 L         | 24  | 95.00   | 2280.00 \n", " moulu 250 g     | 12  | 210.00  | 2520.00 \n",
                "TOTAL BON : 4800.00  DA", "REMISE : 5 %  =  114.00  DA", "Net a payer : 4686.00  DA", "Solde actuel : " + solde}) {
            assertTrue(s + " in\n" + bytes, bytes.contains(s));
        }

        // printed again: the first connection and its reader end
        BluetoothSocket first = v.bluetoothSocket;
        Thread reader = v.thread;
        // Robolectric hands out one socket for every connection, where a phone makes a new one
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        // Printing again must close the first socket and end its reader thread.
        assertTrue(print(v).contains("Bon : #1003"));
        assertFalse(first.isConnected());
        assertFalse(reader.isAlive());
        // Setting stopWorker lets the reader thread stop once the test is done.
        v.stopWorker = true;

        ViewActivity other = view(h, "C002", "1004");
        bytes = print(other);
        other.stopWorker = true;
        assertTrue(bytes, bytes.contains("TOTAL BON : 5852.00  DA"));
        // Bon 1004 has no remise, so the print has neither the remise line nor the net line.
        assertFalse(bytes, bytes.contains("REMISE") || bytes.contains("Net a payer"));
    }

    @Test
    public void printIsRefusedDuringSyncAndWithoutItsPrinter() throws Exception {
        home h = App.signIn();
        pair(printer("00:11:22:33:44:66", "Casque"));
        // With "sync" set true, print refuses before any connection is made.
        h.getSharedPreferences("app", 0).edit().putString("printer", "Imprimante").putBoolean("sync", true).commit();
        ViewActivity v = view(h, "C004", "1003");
        v.findViewById(R.id.print).performClick();
        assertEquals("Synchronization en cours, Veuillez patienter SVP! ", ShadowToast.getTextOfLatestToast());
        assertNull(v.bluetoothSocket);

        h.getSharedPreferences("app", 0).edit().putBoolean("sync", false).commit();
        v.findViewById(R.id.print).performClick();
        // Only "Casque" is paired, so the stored printer is not found and a Snackbar says so; it
        // is polled because it shows after the click.
        Server.waitFor(() -> "Imprimante non configurée".equals(snackbar(v)));
        assertNull(v.bluetoothSocket);
    }
}
