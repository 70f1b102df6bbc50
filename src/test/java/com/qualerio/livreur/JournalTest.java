/*
 * Tests the journal tab: its versement and vente lists, their totals, opening and deleting bons
 * from it, and what deleting a bon gives back to stock and solde. journal selects the tab and
 * idles the main looper before it takes the fragment from the pager. daysSales recomputes the
 * expected sales total from the database, using the date stored in the app preferences as today's
 * prefix. oldVersement writes a past-dated versement directly into its table so that it falls
 * outside today.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {
    static JournalFragment journal(home h) {
        ((BottomNavigationView) h.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.journal);
        shadowOf(Looper.getMainLooper()).idle();
        return (JournalFragment) h.getSupportFragmentManager().findFragmentById(R.id.pager);
    }

    static String text(JournalFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Today's bons as stored, and the text of their total. */
    static String daysSales(home h, ArrayList<Operation> bons) {
        String today = h.getSharedPreferences("app", 0).getString("date", "");
        float sum = 0;
        for (Operation o : new DatabaseManager(h).getAllBons()) {
            if (o.date.startsWith(today)) {
                bons.add(o);
                sum += o.total;
            }
        }
        // Formatted the same way as the journal's own total text, so the two strings can be
        // compared.
        return ProductAdapterVent.format(sum);
    }

    static void oldVersement(DatabaseManager db) {
        ContentValues v = new ContentValues();
        v.put("code_client", "C006");
        v.put("name", "Alimentation Générale Saïdi");
        v.put("value", 40f);
        v.put("date", "2020-01-01 10:00:00");
        // Inserted raw rather than through insertVersement, so it keeps its own old date.
        db.getWritableDatabase().insert("versement", null, v);
    }

    @Test
    public void journalListsVersementsAndTheDaysSalesWithTheirTotals() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        db.insertVersement(new Operation(0, 100f, "C006", 0, "", "Alimentation Générale Saïdi"));
        db.insertVersement(new Operation(0, 250.5f, "C006", 0, "", "Alimentation Générale Saïdi"));
        oldVersement(db);
        // A bon dated in the past, which must not count in today's sales.
        db.insertBon(new Operation(1, 999f, "C001", "9001", "2020-01-01 10:00:00", "Supérette El Amel", ""), 0, 0);
        ArrayList<Operation> sales = new ArrayList<>();
        String salesTotal = daysSales(h, sales);

        JournalFragment f = journal(h);
        // Before a tab is chosen, all three versements are listed and totalled: 100 + 250.5 + 40 =
        // 390.50.
        assertEquals(3, f.list.getAdapter().getCount());
        assertEquals("390.50 ", text(f, R.id.t_versement));
        assertEquals(salesTotal, text(f, R.id.t_vent));

        f.getView().findViewById(R.id.versement).performClick();
        // The versement tab keeps only today's two: 100 + 250.5 = 350.50.
        assertEquals(2, f.list.getAdapter().getCount());
        assertEquals("350.50 ", text(f, R.id.t_versement));
        f.list.performItemClick(null, 0, 0);
        // Tapping a versement row opens no screen.
        assertNull(shadowOf(h).getNextStartedActivity());

        f.getView().findViewById(R.id.vent).performClick();
        // The ventes tab shows exactly today's stored bons.
        assertEquals(sales.size(), f.list.getAdapter().getCount());
        int i = BonsTest.position(f.ventes, "1003");
        assertEquals("Bon #1003 - Superette Nour", ((TextView) f.list.getAdapter().getView(i, null, f.list).findViewById(R.id.title)).getText().toString());
        f.list.performItemClick(null, i, 0);
        ViewActivity v = App.open(ViewActivity.class, shadowOf(h).getNextStartedActivity());
        assertEquals("4800.00 ", BonsTest.text(v, R.id.total_bon));
        // back on the journal, the ventes tab keeps its list
        f.onResume();
        assertSame(f.ventesAdapter, f.list.getAdapter());

        ClientScreenTest.longPress(f.list, i);
        ShadowDialog.getLatestDialog().findViewById(R.id.view).performClick();
        Intent view = shadowOf(h).getNextStartedActivity();
        assertEquals("1003", view.getStringExtra("bon_id"));
        // The view option carries the bon code and its client code.
        assertEquals("C004", view.getStringExtra("client_id"));
    }

    @Test
    public void deletingABonGivesBackStockAndSoldeAndAVersementLeavesTheJournal() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        int stock1 = db.getArticle("A001").stock, stock2 = db.getArticle("A002").stock, stock4 = db.getArticle("A004").stock;
        float solde1 = db.getClient("C001").getSolde(), solde9 = db.getClient("C009").getSolde();

        // from the client screen: bon 1001, 12 x A001 and 24 x A002, 3426
        ClientActivity screen = App.client(h, "C001");
        ClientScreenTest.longPress(screen.list, BonsTest.position(screen.operations, "1001"));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        EditTest.answer(true);
        // The bon and its lines are gone, and the client screen's list is left empty.
        assertNull(db.getBon("1001"));
        assertTrue(db.getBonArticles("1001").isEmpty());
        assertEquals(0, screen.list.getAdapter().getCount());
        // Each line's quantity goes back to stock, and the bon total comes off the solde.
        assertEquals(stock1 + 12, db.getArticle("A001").stock);
        assertEquals(stock2 + 24, db.getArticle("A002").stock);
        assertEquals(solde1 - 3426, db.getClient("C001").getSolde(), 0.01);

        // from the journal: bon 1005, 3 x A004 and 6 x A001, 2640
        db.insertVersement(new Operation(0, 100f, "C006", 0, "", "Alimentation Générale Saïdi"));
        db.insertVersement(new Operation(0, 250.5f, "C006", 0, "", "Alimentation Générale Saïdi"));
        JournalFragment f = journal(h);
        f.getView().findViewById(R.id.vent).performClick();
        // The rows are counted first so the deletion can be checked as exactly one row fewer.
        int before = f.list.getAdapter().getCount();
        ClientScreenTest.longPress(f.list, BonsTest.position(f.ventes, "1005"));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        EditTest.answer(true);
        assertNull(db.getBon("1005"));
        assertEquals(before - 1, f.list.getAdapter().getCount());
        assertEquals(stock4 + 3, db.getArticle("A004").stock);
        // A001 now has both bons' units back: 12 + 6.
        assertEquals(stock1 + 12 + 6, db.getArticle("A001").stock);
        assertEquals(solde9 - 2640, db.getClient("C009").getSolde(), 0.01);
        // The sales total shown is recomputed from the bons that are left.
        assertEquals(daysSales(h, new ArrayList<>()), text(f, R.id.t_vent));

        f.getView().findViewById(R.id.versement).performClick();
        // Long pressing a versement asks for confirmation straight away, with no options dialog.
        ClientScreenTest.longPress(f.list, 0);
        EditTest.answer(true);
        assertEquals(1, db.getAllVersement().size());
        assertEquals(1, f.list.getAdapter().getCount());
        // Of today's two versements one remains, and the total shows its amount.
        assertEquals(ProductAdapterVent.format(db.getAllVersement().get(0).total), text(f, R.id.t_versement));
    }
}
