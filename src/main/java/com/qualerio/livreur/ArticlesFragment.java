/*
 * Lists every stored article and filters the list as the search box changes. Typed text and
 * camera-scanned barcodes take the same route. Each change of the text watcher rebuilds the
 * adapter: it reloads all articles when the box is empty, and otherwise runs a search with a
 * barcode fallback. The scan button opens a dialog with a camera preview. The detector's processor
 * stores the first code it reads in the code field and closes the dialog, and closing the dialog
 * ends in setSearch, so the result lands in the search box. Each adapter is switched to its
 * three-price layout before it is attached.
 */
package com.qualerio.livreur;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.ArrayList;

public class ArticlesFragment extends Fragment {

    DatabaseManager databaseManager ;
    ArrayList<Article> articles;
    ArticleAdapter articleAdapter;
    TextInputEditText search;
    ListView list;
    String code ;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent, so the fragment's layout parameters come from the
        // host.
        View view = inflater.inflate(R.layout.fragment_articles, null);
        list = view.findViewById(R.id.list_clients);

        databaseManager = new DatabaseManager(getContext());
        search = view.findViewById(R.id.search);
        ImageView scan = view.findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog, detector and camera source are created again on every tap, and they
                // are released when the dialog's surface is destroyed.
                final Dialog camera = new Dialog(getActivity());
                camera.setContentView(R.layout.barcode_camera);
                camera.setCancelable(true);
                SurfaceView surfaceView = camera.findViewById(R.id.surface);

                // The detector accepts all barcode formats. The camera asks for a 1280x720 preview
                // with autofocus.
                final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext())
                        .setBarcodeFormats(Barcode.ALL_FORMATS)
                        .build();
                final CameraSource cameraSource = new CameraSource.Builder(getContext(), barcodeDetector)
                        .setRequestedPreviewSize(1280, 720)
                        .setAutoFocusEnabled(true)
                        .build();

                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        // Without camera permission, the permission is requested (request code 1)
                        // and the dialog closes at once. The user has to tap scan again once
                        // permission is granted.
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                            camera.dismiss();
                            return;
                        }
                        try {
                            cameraSource.start(surfaceHolder);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // No preview to scan from: the dialog closes as without permission.
                            camera.dismiss();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        // This runs when the dialog closes. The camera and the detector are
                        // released, since each scan builds its own. Writing code into the search
                        // box triggers the text watcher, which filters the list. If nothing was
                        // read, code still holds the last scan, or null before any scan.
                        cameraSource.stop();
                        cameraSource.release();
                        barcodeDetector.release();
                        setSearch(code);

                    }
                });
                barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {

                    }

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> detections) {
                        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                        if (barcodes.size() > 0) {
                            System.out.println(barcodes.valueAt(0).displayValue);
                            code = barcodes.valueAt(0).displayValue;
                            camera.dismiss();
                        }

                    }
                });
                camera.show();
                // The window size is set after show, so that the dialog spans the full width.
                camera.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box reloads the full list. Any other text runs the search on every
                // keystroke.
                if (s.toString().equals("")){
                    updateArticlesList();
                }else {
                    updateArticlesSearchList(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Newlines are stripped, for example an Enter sent at the end of an input. setText
                // fires this watcher again with the cleaned text. That pass finds no newline, so
                // it stops there.
                if (s.toString().contains("\n")) {
                    search.setText(s.toString().replace("\n", ""));
                }
            }
        });

        updateArticlesList();
        return view;
    }

    void  updateArticlesList (){
        articles = databaseManager.getAllArticles();
        articleAdapter = new ArticleAdapter(articles, getContext());
        // Setting show to true switches the adapter to all three prices with the currency suffix.
        articleAdapter.show=true;
        list.setAdapter(articleAdapter);
    }
    void  updateArticlesSearchList (String key){
        articles = databaseManager.getSearchArticles(key);
        // A scanned barcode matches neither designation nor reference: look it up as a barcode.
        Article scanned = articles.isEmpty() ? databaseManager.getArticleByCodeBarre(key) : null;
        // getArticleByCodeBarre can return null. In that case nothing is added and the list stays
        // empty.
        if (scanned != null)
            articles.add(scanned);
        articleAdapter = new ArticleAdapter(articles, getContext());
        articleAdapter.show=true;
        list.setAdapter(articleAdapter);
    }
    void  setSearch (String st){
        search.setText(st);
    }
}
