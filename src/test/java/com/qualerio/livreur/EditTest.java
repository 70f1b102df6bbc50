/*
 * Drives the bon edit screen of a signed-in app through Robolectric and checks what edits do to
 * the list, the totals, the remise, and the stored bon, stock and solde. The static helpers open
 * an existing bon from its client's screen, find a line by article code, and work the quantity,
 * price, add and confirm dialogs by taking the latest dialog shown. The Journal tests also use
 * answer. The touch helpers send raw down and up events, and idle advances the paused main looper
 * clock, so held buttons can be timed to the millisecond. Every test signs in and edits bon 1004
 * of client C002.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /** Opens the bon from its client's screen and taps edit. */
    static EditActivity edit(home h, String client, String code) throws Exception {
        ViewActivity v = BonsTest.view(h, client, code);
        v.findViewById(R.id.edit).performClick();
        // The view screen finishes when it hands the bon over, and the editor is then built from
        // the intent it started.
        assertTrue(v.isFinishing());
        return App.open(EditActivity.class, shadowOf(v).getNextStartedActivity());
    }

    static int line(ArrayList<Article> articles, String code) {
        // This is a linear search by article code that returns the first matching index, so with
        // duplicate codes only the first line is found. When nothing matches it fails the test
        // instead of returning -1.
        for (int i = 0; i < articles.size(); i++) if (articles.get(i).getCode().equals(code)) return i;
        throw new AssertionError("no line " + code);
    }

    /** Taps a line of the bon and returns its quantity dialog. */
    static Dialog quantity(EditActivity e, String code) {
        // A null view is enough because only the position picks the line; the dialog it opens is
        // then the most recently shown one.
        e.list.performItemClick(null, line(e.articles, code), 0);
        return ShadowDialog.getLatestDialog();
    }

    static void touch(Dialog d, int id, int action) {
        // The event has down time 0, position (0, 0) and no meta state; only the action and the
        // current uptime change between calls.
        d.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, 0f, 0));
    }

    static void tap(Dialog d, int id) {
        // Down then up with no looper time in between, so a button that repeats while held counts
        // exactly once.
        touch(d, id, MotionEvent.ACTION_DOWN);
        touch(d, id, MotionEvent.ACTION_UP);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever falls due. This is how
        // the repeat delays of held buttons are measured: 399 ms leaves the count alone and the
        // 400th ms adds a step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Confirms the AlertDialog just shown with its positive (true) or negative button. */
    static void answer(boolean yes) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the button's click so its effect is in place before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void deleteLine(EditActivity e, String code) {
        // The long click listener is called directly with a null view, so only the position picks
        // the line; the confirmation is then accepted.
        e.list.getOnItemLongClickListener().onItemLongClick(e.list, null, line(e.articles, code), 0);
        answer(true);
    }

    /** Picks the first article the add dialog offers for the search text, then closes it. */
    static void add(EditActivity e, String search) {
        e.findViewById(R.id.add).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.search)).setText(search);
        ListView choices = picker.findViewById(R.id.list);
        // The row view is built from the adapter at position 0, so the first article left after
        // the search filter is the one picked.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        picker.findViewById(R.id.save).performClick();
    }

    /** Sets a line's manual price ("" drops it) and returns the amount its dialog showed. */
    static String price(EditActivity e, String code, String price) {
        Dialog q = quantity(e, code);
        q.findViewById(R.id.price).performClick();
        Dialog p = ShadowDialog.getLatestDialog();
        ((TextView) p.findViewById(R.id.valeur)).setText(price);
        p.findViewById(R.id.change).performClick();
        // The cost is read from the quantity dialog after the price dialog's change button and
        // before ok closes it, so it shows the line amount at the new price.
        String cost = text(q, R.id.cost);
        q.findViewById(R.id.ok).performClick();
        return cost;
    }

    @Test
    public void editedBonIsSavedUnderItsCodeWithStockAndSolde() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        // Solde and stock are read before editing so the assertions below compare against them
        // rather than against fixed numbers.
        float solde = db.getClient("C002").getSolde();
        int stock3 = db.getArticle("A003").stock, stock5 = db.getArticle("A005").stock;
        EditActivity e = edit(h, "C002", "1004");

        e.findViewById(R.id.add).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView choices = picker.findViewById(R.id.list);
        // the articles of Tarif [2] and of every tarif, less the bon's A005 and A007
        assertEquals(4, choices.getAdapter().getCount());
        ((TextView) picker.findViewById(R.id.search)).setText("lait");
        assertEquals(1, choices.getAdapter().getCount());
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        picker.findViewById(R.id.save).performClick();
        // The bon held A005 and A007, and the article found for "lait" makes three; it is A003, as
        // the quantity step below shows.
        assertEquals(3, e.list.getAdapter().getCount());

        Dialog q = quantity(e, "A003");
        // Two colis taps give A003 24 units, so one of its colis holds 12.
        tap(q, R.id.plus_colisage);
        tap(q, R.id.plus_colisage);
        q.findViewById(R.id.ok).performClick();
        e.findViewById(R.id.save_).performClick();

        ViewActivity shown = App.open(ViewActivity.class, shadowOf(e).getNextStartedActivity());
        // Saving opens the view screen on the same code, not on a new bon.
        assertEquals("1004", shown.bon_id);
        // 24 x 92.5 (Tarif [2]) + 48 x 24 + 2 x 2350, less 3 % on A005's 2 colis
        assertEquals(8072f, shown.somme2, 0.01);
        Operation bon = db.getBon("1004");
        // The stored total is the sum less the remise: 3 % of 48 x 24 = 1152 is 34.56, so 8072 -
        // 34.56.
        assertEquals(8072 - 34.56, bon.total, 0.01);
        assertEquals(3, (int) bon.remise);
        assertTrue(bon.date, bon.date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        ArrayList<Article> lines = db.getBonArticles("1004");
        assertEquals(3, lines.size());
        assertEquals(24, lines.get(line(lines, "A003")).qav);
        assertEquals(92.5f, lines.get(line(lines, "A003")).new_price, 0.001);
        // Only the new A003 units leave stock; A005's 48 were already out and stay out.
        assertEquals(stock3 - 24, db.getArticle("A003").stock);
        assertEquals(stock5, db.getArticle("A005").stock);
        // The solde drops the old bon total of 5852 and takes the new one, so the client is
        // charged only the difference.
        assertEquals(solde - 5852 + bon.total, db.getClient("C002").getSolde(), 0.01);
    }

    @Test
    public void quantityButtonsCountColisAndUnitsAndRepeatWhileHeld() throws Exception {
        home h = App.signIn();
        int stock7 = new DatabaseManager(h).getArticle("A007").stock;
        ContentValues byTheUnit = new ContentValues();
        byTheUnit.put("nuc", 0);
        // This is written straight to the database before the editor opens, so the editor loads
        // the changed article.
        new DatabaseManager(h).getWritableDatabase().update("articles", byTheUnit, "code_article = ?", new String[] {"A007"});
        EditActivity e = edit(h, "C002", "1004");

        Dialog q = quantity(e, "A005"); // 48, 24 a colis
        // 48 units at 24 a colis show as 2 colis, and these texts carry a leading space.
        assertEquals(" 2", text(q, R.id.nb_colisage));
        tap(q, R.id.plus_unity);
        assertEquals(" 2", text(q, R.id.nb_colisage));
        assertEquals(" 1", text(q, R.id.nb_unity));
        // Pressing adds one colis at once: 49 + 24 = 73.
        touch(q, R.id.plus_colisage, MotionEvent.ACTION_DOWN);
        assertEquals(" 73 ", text(q, R.id.quantity_total));
        idle(399);
        assertEquals(" 73 ", text(q, R.id.quantity_total));
        // The repeat starts once the button has been held for 400 ms, adding a colis: 97.
        idle(1);
        assertEquals(" 97 ", text(q, R.id.quantity_total));
        // After that each further 100 ms adds one more colis: 121.
        idle(100);
        assertEquals(" 121 ", text(q, R.id.quantity_total));
        touch(q, R.id.plus_colisage, MotionEvent.ACTION_UP);
        // Once released nothing repeats, even a second later.
        idle(1000);
        assertEquals(" 121 ", text(q, R.id.quantity_total));
        // 121 - 24 = 97, then 97 - 1 = 96, which is exactly 4 colis and no unit, costing 96 x 24 =
        // 2304.
        tap(q, R.id.moin_colisage);
        tap(q, R.id.moin_unity);
        assertEquals(" 4", text(q, R.id.nb_colisage));
        assertEquals(" 0", text(q, R.id.nb_unity));
        assertEquals("2304.00 ", text(q, R.id.cost));
        q.findViewById(R.id.ok).performClick();
        // Ok writes the dialog's quantity back to the editor's line.
        assertEquals(96, e.articles.get(line(e.articles, "A005")).qav);

        q = quantity(e, "A007"); // 2, sold by the unit (nuc 0 here): no colis row
        assertEquals(View.GONE, q.findViewById(R.id.nb_colisage_layout).getVisibility());
        // Held minus stops at 0 instead of going negative.
        touch(q, R.id.moin_unity, MotionEvent.ACTION_DOWN);
        idle(1000);
        touch(q, R.id.moin_unity, MotionEvent.ACTION_UP);
        assertEquals(" 0 ", text(q, R.id.quantity_total));
        // held, plus stops at the stock (with the 2 the bon held)
        touch(q, R.id.plus_unity, MotionEvent.ACTION_DOWN);
        // Holding this long allows ten more steps than the stock could take, which shows the cap.
        idle(400 + 100L * (stock7 + 10));
        touch(q, R.id.plus_unity, MotionEvent.ACTION_UP);
        assertEquals(" " + (stock7 + 2) + " ", text(q, R.id.quantity_total));
        // At the cap the dialog's quantity field reads 0.
        assertEquals(" 0", text(q, R.id.quantity));
        q.findViewById(R.id.ok).performClick();
        // The total uses the new quantities: 96 at 24 and the capped A007 at 2350.
        assertEquals(96 * 24 + (stock7 + 2) * 2350f, e.somme2, 0.01);
    }

    @Test
    public void manualPriceIsChargedAndItsRemovalFallsBackToTheTarif() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        EditActivity e = edit(h, "C002", "1004");
        // A manual price replaces the tarif price in the line's amount.
        price(e, "A007", "2000");
        price(e, "A005", "30");
        assertEquals(48 * 30 + 2 * 2000f, e.somme2, 0.01);
        // 48 x 24, C002's Tarif [2] price
        assertEquals("1152.00 ", price(e, "A005", ""));
        assertEquals(48 * 24 + 2 * 2000f, e.somme2, 0.01);

        e.findViewById(R.id.save_).performClick();
        ArrayList<Article> lines = db.getBonArticles("1004");
        // The manual price is saved as the line's new_price, and the dropped one is saved as the
        // tarif price of 24.
        assertEquals(2000f, lines.get(line(lines, "A007")).new_price, 0.001);
        assertEquals(24f, lines.get(line(lines, "A005")).new_price, 0.001);
    }

    @Test
    public void remiseFollowsTheRemiseTablesAndBackLeavesTheBonAsItWas() throws Exception {
        // signed out and in again (as the next morning): the remise rows get new row ids
        App.signIn().getSharedPreferences("app", 0).edit().putBoolean("signed", false).commit();
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        EditActivity e = edit(h, "C002", "1004");
        // Tarif [2]: 3 % on A005 for 1 to 5 of its colis, 1 to 10 colis in all
        assertEquals(View.VISIBLE, e.findViewById(R.id.rm_section).getVisibility());
        // 3 % of A005's 48 x 24 = 1152 is 34.56, which comes off 5852 to give 5817.44.
        assertEquals("  3 % - 34.56 DA", BonsTest.text(e, R.id.rm_value));
        assertEquals("5852.00 ", BonsTest.text(e, R.id.total_bon));
        assertEquals("5817.44 ", BonsTest.text(e, R.id.rm));

        Dialog q = quantity(e, "A005");
        // Four more colis make 6, past the 5 the remise allows, so it no longer applies.
        for (int i = 0; i < 4; i++) tap(q, R.id.plus_colisage);
        q.findViewById(R.id.ok).performClick();
        assertEquals(View.GONE, e.findViewById(R.id.rm_section).getVisibility());
        assertEquals(0f, e.rm, 0);
        // 5852 + 4 x 24 x 24 = 8156, with no remise taken off.
        assertEquals("8156.00 ", BonsTest.text(e, R.id.total_bon));

        e.onBackPressed();
        // Refusing to leave keeps the screen and its edits.
        answer(false);
        assertFalse(e.isFinishing());
        e.onBackPressed();
        answer(true);
        assertTrue(e.isFinishing());
        // Leaving without saving discards the edits: the stored total and A005's 48 are unchanged.
        assertEquals(5852f, db.getBon("1004").total, 0.01);
        assertEquals(48, db.getBonArticles("1004").get(line(db.getBonArticles("1004"), "A005")).qav);
    }

    @Test
    public void onlyTheLinesOfTheRemiseFoundAreSavedWithIt() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        // a second Tarif [2] remise, tried first: 2 % from 3 colis of A007
        Remise r = new Remise(2, 3, "Tarif [2]");
        r.colisage_max = 50;
        // Id 4 ties this remise to the A007 row inserted next.
        r.id = 4;
        db.insertRemise(r);
        db.insertRemiseArticle(4, "A007", -1, -1);
        EditActivity e = edit(h, "C002", "1004");
        // A007 holds 2 units, under the new remise's 3 colis, so only A005's 3 % matches.
        assertEquals(3f, e.rm, 0); // A005's
        Dialog q = quantity(e, "A007");
        tap(q, R.id.plus_unity);
        q.findViewById(R.id.ok).performClick();
        // A third unit reaches the threshold of the new remise, which takes the place of the 3 %.
        assertEquals(2f, e.rm, 0);
        e.findViewById(R.id.save_).performClick();
        // ra is read straight from articles_bons; A007, the line of the remise found, is marked 1
        // and A005 is marked 0.
        Cursor lines = db.getReadableDatabase().rawQuery("select code_article, ra from articles_bons where code_bon = ? order by code_article", new String[] {"1004"});
        String saved = "";
        while (lines.moveToNext()) saved += lines.getString(0) + "=" + lines.getInt(1) + " ";
        lines.close();
        assertEquals("A005=0 A007=1 ", saved);
    }

    @Test
    public void emptyBonOrLineWithoutQuantityIsNotSaved() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        EditActivity e = edit(h, "C002", "1004");
        // An empty search leaves the full list, so the first article offered is added, with no
        // quantity yet.
        add(e, "");
        String added = e.articles.get(2).getCode();
        e.findViewById(R.id.save_).performClick();
        assertEquals("Des articles n'ont pas de quantité", BonsTest.snackbar(e));
        // The line without a quantity is flagged through bg, and the screen stays open.
        assertTrue(e.articles.get(2).bg);
        assertFalse(e.isFinishing());

        deleteLine(e, "A005");
        // the lines left keep C002's Tarif [2] price
        int i = line(e.articles, added);
        assertEquals(ProductAdapterVent.format(e.articles.get(i).price2), BonsTest.row(e.list, i, R.id.price));
        deleteLine(e, added);
        // Only A007's 2 x 2350 remain.
        assertEquals("4700.00 ", BonsTest.text(e, R.id.total_bon));
        deleteLine(e, "A007");
        e.findViewById(R.id.save_).performClick();
        assertEquals("Ajoutez au moins un article", BonsTest.snackbar(e));
        assertFalse(e.isFinishing());
        // Neither refused save touched the stored bon, which keeps its two lines.
        assertEquals(2, db.getBonArticles("1004").size());
    }

    @Test
    public void lineDeletedThenAddedAgainTakesOnlyItsNewQuantityFromStock() throws Exception {
        home h = App.signIn();
        DatabaseManager db = new DatabaseManager(h);
        int stock7 = db.getArticle("A007").stock;
        // turned first: the screen comes back on the same bon
        ViewActivity v = BonsTest.view(h, "C002", "1004");
        v.findViewById(R.id.edit).performClick();
        // recreate() rebuilds the activity as a rotation would, and the editor must stay on the
        // same bon across it.
        EditActivity e = Robolectric.buildActivity(EditActivity.class, shadowOf(v).getNextStartedActivity()).setup().recreate().get();
        deleteLine(e, "A007");
        // Searching "semoule" brings A007 back as a new line.
        add(e, "semoule");
        Dialog q = quantity(e, "A007");
        tap(q, R.id.plus_unity);
        q.findViewById(R.id.ok).performClick();
        e.findViewById(R.id.save_).performClick();
        // the bon's 2 come back, the 1 now sold goes out
        assertEquals(stock7 + 2 - 1, db.getArticle("A007").stock);
    }
}
