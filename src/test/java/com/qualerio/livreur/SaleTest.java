/*
 * Exercises the sale flow against the test server started by Server, under Robolectric. newSale
 * opens VentActivity from client C002's screen, and fill adds two articles and raises each line by
 * one colis. One test saves the sale and follows it through every place it should appear:
 * ViewActivity, the article stock, the client's solde, the client's operations, the journal, and
 * the data a later sync brings back. The other two check that an empty sale is refused, and that
 * with no server answer nothing is stored and no screen opens. Each step relies on Server.waitFor
 * running the main looper, because saving and syncing finish asynchronously.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SaleTest {
    /**
     * Builds the row view through the adapter and passes the position as both position and id, so
     * the list's item-click listener fires as it would for a real tap.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the new-sale screen from the client screen of C002 (Tarif [2]). */
    static VentActivity newSale(home h) throws Exception {
        ClientActivity screen = App.client(h, "C002");
        screen.findViewById(R.id.vent).performClick();
        return App.open(VentActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    /** Adds A001 and A003 (the 1st and 3rd articles of the tarif), one colis of each. */
    static void fill(VentActivity vent) {
        vent.findViewById(R.id.add).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView articles = picker.findViewById(R.id.list);
        // Positions 0 and 2 are the first and third rows in the order the picker lists them.
        click(articles, 0);
        click(articles, 2);
        picker.findViewById(R.id.save).performClick();
        // Each click on a line opens a quantity dialog, so getLatestDialog must be read after the
        // click, or it would return the article picker.
        for (int line = 0; line < 2; line++) {
            click(vent.findViewById(R.id.list), line);
            Dialog quantity = ShadowDialog.getLatestDialog();
            // One tap adds one colis; for A001 that is 6 units, as the stock check in the first
            // test shows.
            EditTest.tap(quantity, R.id.plus_colisage);
            quantity.findViewById(R.id.ok).performClick();
        }
    }

    @Test
    public void saleReachesTheServerAndShowsEverywhere() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        // Read before the sale so that the assertions after it can compare differences.
        float solde = db.getClient("C002").getSolde();
        int stock = db.getArticle("A001").getStock();
        VentActivity vent = newSale(h);
        fill(vent);
        // Tarif [2]: 6 x 42 + 12 x 92.5
        assertEquals("1362.00 ", ((TextView) vent.findViewById(R.id.total_bon)).getText().toString());
        vent.findViewById(R.id.save_).performClick();
        // Saving waits on the server; the activity finishes only once the save has gone through,
        // and waitFor gives up after 15 s.
        Server.waitFor(vent::isFinishing);

        // The bon id taken here is what later finds the sale in the client's operations, the
        // journal and the database.
        ViewActivity view = App.open(ViewActivity.class, shadowOf(vent).getNextStartedActivity());
        String code = view.bon_id;
        assertEquals("1362.00 ", ((TextView) view.findViewById(R.id.total_bon)).getText().toString());
        assertEquals(2, ((ListView) view.findViewById(R.id.list)).getAdapter().getCount());
        // One colis of A001 takes 6 units out of stock, and the solde rises by the whole total: 6
        // x 42 + 12 x 92.5 = 252 + 1110 = 1362.
        assertEquals(stock - 6, db.getArticle("A001").getStock());
        assertEquals(solde + 1362, db.getClient("C002").getSolde(), 0.01);

        ClientActivity screen = App.client(h, "C002");
        assertTrue(screen.operations.stream().anyMatch(o -> code.equals(o.bon)));
        ((BottomNavigationView) h.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.journal);
        // Selecting the journal tab starts a load, and h.still stays true until it ends.
        Server.waitFor(() -> !h.still);
        h.findViewById(R.id.vent).performClick();
        JournalFragment journal = (JournalFragment) h.getSupportFragmentManager().findFragmentById(R.id.pager);
        assertTrue(journal.ventes.stream().anyMatch(o -> code.equals(o.bon)));

        // The server has it: it comes back with the next sync, lines and all
        h.sync();
        Server.waitFor(() -> !h.still);
        assertEquals(1362f, db.getBon(code).total, 0.01);
        assertEquals(2, db.getBonArticles(code).size());
    }

    @Test
    public void emptySaleIsRefused() throws Exception {
        home h = App.signIn();
        VentActivity vent = newSale(h);
        vent.findViewById(R.id.save_).performClick();
        // An always-true condition just idles the looper once, which lets the refusal message
        // show.
        Server.waitFor(() -> true);
        assertTrue(App.texts(vent.findViewById(android.R.id.content)).contains(vent.getString(R.string.no_article)));
        assertNull(shadowOf(vent).getNextStartedActivity());
    }

    @Test
    public void withoutTheServerNothingIsStored() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        int bons = db.getAllBons().size();
        VentActivity vent = newSale(h);
        fill(vent);
        // withoutServer makes the save find no server answer, so only the connection toast should
        // follow, with the bon count unchanged.
        App.withoutServer(() -> vent.findViewById(R.id.save_).performClick());
        Server.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Vérifier votre connexion SVP", ShadowToast.getTextOfLatestToast());
        assertEquals(bons, db.getAllBons().size());
        assertNull(shadowOf(vent).getNextStartedActivity());
    }
}
