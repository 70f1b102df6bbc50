/*
 * Tests three screens reached from home: the map of clients still to serve, the printer choice in
 * settings, and the article list with its search and barcode scan. tab picks a bottom navigation
 * item and returns whatever fragment then sits in the pager, cast to what the caller expects. The
 * scan tests drive the scan dialog's camera surface by calling its holder callbacks by hand.
 * Before that they set up either the image to read or the denied camera permission.
 */
package com.qualerio.livreur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MapSettingsArticlesTest {
    static <T> T tab(home h, int item) throws Exception {
        ((BottomNavigationView) h.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        Server.waitFor(() -> true);
        // This is an unchecked cast, so a wrong type fails only where the caller uses the result.
        return (T) h.getSupportFragmentManager().findFragmentById(R.id.pager);
    }

    @Test
    public void mapShowsTheTourneeClientsStillToServe() throws Exception {
        home h = App.signIn();
        h.findViewById(R.id.map).performClick();
        MapsActivity maps = App.open(MapsActivity.class, shadowOf(h).getNextStartedActivity());
        // A one-element array holds the map so the callback can hand it out, since the anonymous
        // class may capture only effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // The map arrives through the callback, so the test waits until it has been set.
        Server.waitFor(() -> map[0] != null);
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : map[0].getMarkers()) {
            titles.add(marker.getTitle());
            // Every marker must lie inside the visible bounds, so the camera frames all of them.
            assertTrue(map[0].getVisibleBounds().contains(marker.getPosition()));
        }
        // Every day's tournee: C006 has neither a bon today nor a visit; C001..C004 have a bon
        // today; C005 has no position
        assertTrue(titles.contains("Alimentation Générale Saïdi"));
        // None of the five clients that are already served or have no position may have a marker.
        for (String served : new String[]{"Supérette El Amel", "Alimentation Benmoussa", "Épicerie du Marché", "Superette Nour", "Magasin Rahmani"}) {
            assertFalse(served, titles.contains(served));
        }
    }

    @Test
    public void settingsStoresTheChosenPrinter() throws Exception {
        Set<BluetoothDevice> paired = new HashSet<>();
        for (String name : new String[]{"Imprimante A", "Imprimante B"}) {
            // The addresses end with the set's size, 0 and then 1, so the two devices stay
            // distinct in the set.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + paired.size());
            shadowOf(device).setName(name);
            paired.add(device);
        }
        // The paired devices are set before sign-in so the settings list is built from them.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        home h = App.signIn();
        SettingsFragment settings = tab(h, R.id.setting);
        ListView printers = settings.getView().findViewById(R.id.printers);
        assertEquals(2, printers.getAdapter().getCount());
        // Picking the second entry shows that the stored value follows the click rather than the
        // list's first item.
        String chosen = (String) printers.getAdapter().getItem(1);
        SaleTest.click(printers, 1);
        // The choice is stored under printer in the app preferences and shown in the printer
        // field.
        assertEquals(chosen, h.getSharedPreferences("app", 0).getString("printer", ""));
        assertEquals(chosen, ((TextView) settings.getView().findViewById(R.id.printer)).getText().toString());
    }

    @Test
    public void articlesShowPricesAndStockAndFilterBySearchAndScan() throws Exception {
        home h = App.signIn();
        ArticlesFragment articles = tab(h, R.id.articles);
        ListView list = articles.getView().findViewById(R.id.list_clients);
        // All eight articles are listed while the search is empty.
        assertEquals(8, list.getAdapter().getCount());
        String row = App.texts(list.getAdapter().getView(3, null, list));
        // Row 3 shows its three prices and its stock.
        assertTrue(row, row.contains("850.00 DA") && row.contains("830.00 DA") && row.contains("800.00 DA") && row.contains(" 50"));

        TextInputEditText search = articles.getView().findViewById(R.id.search);
        search.setText("lait");
        // A name search for "lait" puts A003 first.
        assertEquals("A003", ((Article) list.getAdapter().getItem(0)).getCode());
        search.setText("REF-005");
        // A reference narrows the list to its one article, and clearing the search brings all
        // eight back.
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        assertEquals(8, list.getAdapter().getCount());

        // The camera sees an article's EAN-13 barcode, A002's
        BitMatrix bits = new MultiFormatWriter().encode("6130123000022", BarcodeFormat.EAN_13, 400, 120);
        BufferedImage image = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
        // Set modules are drawn black and the rest white, pixel by pixel.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
        File file = File.createTempFile("barcode", ".png");
        ImageIO.write(image, "png", file);
        // The image's path is handed over through the camera.image system property.
        System.setProperty("camera.image", file.getPath());
        articles.getView().findViewById(R.id.scan).performClick();
        Dialog camera = ShadowDialog.getLatestDialog();
        SurfaceView surface = camera.findViewById(R.id.surface);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callback list is copied first, so a callback that removes itself during the call
        // does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) callback.surfaceCreated(holder);
        // The dialog closes by itself once a code is read.
        Server.waitFor(() -> !camera.isShowing());
        // The surface goes with the dialog
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) callback.surfaceDestroyed(holder);
        // The decoded code lands in the search field and filters the list down to A002.
        assertEquals("6130123000022", search.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A002", ((Article) list.getAdapter().getItem(0)).getCode());
    }

    @Test
    public void scanWithoutCameraPermissionAsksForItAndCloses() throws Exception {
        home h = App.signIn();
        // Camera permission is denied before the scan dialog opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ArticlesFragment articles = tab(h, R.id.articles);
        articles.getView().findViewById(R.id.scan).performClick();
        Dialog camera = ShadowDialog.getLatestDialog();
        SurfaceView surface = camera.findViewById(R.id.surface);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) callback.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
        // Without the permission, the dialog closes as soon as the surface exists, and home
        // requests the camera permission.
        assertFalse(camera.isShowing());
        assertEquals(Manifest.permission.CAMERA, shadowOf(h).getLastRequestedPermission().requestedPermissions[0]);
    }
}
