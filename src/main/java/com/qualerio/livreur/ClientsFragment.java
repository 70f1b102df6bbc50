/*
 * Shows a list of clients from a local DatabaseManager and lets the user narrow it by a tournee
 * number kept in shared preferences, by a checkbox that widens it to every client, by two spinners
 * for wilaya and vanne, and by a search box. Each change goes through one of the update methods.
 * Each of them replaces the shared clients field and attaches a fresh ClientAdapter to the list.
 * When a location permission is granted and the GPS provider is on, the adapter also gets the last
 * known device location, which arrives in an asynchronous callback. A dialog builds a client from
 * a form, stores it, rewrites its code to "new" plus the row id and opens ClientActivity for it,
 * while a long press deletes such a client if it has no operations. The click handlers index
 * clients by list position, so clients must stay the list that the shown adapter was built from.
 */
package com.qualerio.livreur;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

/**
 * All fields below are set while the view is built, and the update methods use list,
 * databaseManager, all and getActivity(). None of them may run before onCreateView has assigned
 * these, or once the fragment is detached and getActivity() returns null.
 */
public class ClientsFragment extends Fragment {

    /**
     * Backs the adapter currently on the list: tap, long press and delete all read
     * clients.get(position), so any code that attaches a new adapter must assign this field from
     * the same list first.
     */
    ArrayList<Client> clients;
    ArrayList<Operation> operations;
    /**
     * Assigned only by the wilaya and vanne filter branches. The location-aware paths attach local
     * adapters instead, so code that needs the adapter actually shown reads list.getAdapter()
     * rather than this field.
     */
    ClientAdapter clientAdapter;
    /**
     * Its watcher re-runs the search on every text change and passes the two spinners' current
     * labels along with the typed text.
     */
    TextInputEditText search;
    /**
     * Created in onCreateView before the first list update, which queries it at once.
     */
    DatabaseManager databaseManager;
    /**
     * When checked, both the unfiltered list and the unfiltered search draw from every client
     * instead of the stored tournee.
     */
    CheckBox all;
    /**
     * Target of every setAdapter call in this class; it must be looked up before the first update
     * runs.
     */
    ListView list;

    /**
     * Builds the view and wires it in a fixed order: list and databaseManager first, because the
     * initial updateClientsList call needs both, then the spinners, then the add dialog, search,
     * click and checkbox listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the inflated view is not attached here; the fragment machinery adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_clients, null);
        list = view.findViewById(R.id.list_clients);
        // The request is answered asynchronously with request code 1, so on a first launch the
        // check inside the update on the next lines still fails and the first list is built
        // without a location.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        // Looked up before any filter or search call, since those read all.isChecked().
        all = view.findViewById(R.id.all);
        databaseManager = new DatabaseManager(getContext());
        // Fills the list with the stored tournee before the spinners exist; the spinners' own
        // first selection runs another update shortly after.
        updateClientsList();
        search = view.findViewById(R.id.search);
        // The text is cleared before the TextWatcher is attached below, so this reset does not
        // trigger a search.
        search.setText("");
        // Opens the new-client dialog built in the click handler below.
        ImageView add_client = view.findViewById(R.id.add_client);





        LinearLayout filtre = view.findViewById(R.id.filtre);


        // Both filter spinners hold plain labels, and their selected text is what gets compared
        // against the "Tous" labels in the update methods.
        Spinner vanne = view.findViewById(R.id.vanne);
        Spinner wilaya = view.findViewById(R.id.wilaya);

        // Vanne names come from the database, so this spinner's entries depend on the stored data,
        // while the wilaya entries are fixed in code.
        ArrayList<String> vannes = databaseManager.getVannes();
        String[] vannes_ = new String[vannes.size()];
        // Entry 0 is the no-filter label and must equal the "Tous les wilaya" text tested in
        // updateClientsListFiltre and updateClientsSearchList. The other entries are passed to the
        // database as whole labels, in the same "NN - Name" form that the add dialog stores on new
        // clients.
        String[] wilayaS = new String[]{"Tous les wilaya","01 - Adrar", "02 - Chlef", "03 - Laghouat", "04 - Oum El Bouaghi", "05 - Batna", "06 - Béjaïa", "07 - Biskra", "08 - Béchar", "09 - Blida", "10 - Bouira", "11 - Tamanrasset", "12 - Tébessa", "13 - Tlemcen", "14 - Tiaret", "15 - Tizi Ouzou", "16 - Alger", "17 - Djelfa", "18 - Jijel", "19 - Sétif", "20 - Saïda", "21 - Skikda", "22 - Sidi Bel Abbès", "23 - Annaba", "24 - Guelma", "25 - Constantine", "26 - Médéa", "27 - Mostaganem", "28 - M'Sila", "29 - Mascara", "30 - Ouargla", "31 - Oran", "32 - El Bayadh", "33 - Illizi", "34 - Bordj Bou Arreridj", "35 - Boumerdès", "36 - El Tarf", "37 - Tindouf", "38 - Tissemsilt", "39 - El Oued", "40 - Khenchela", "41 - Souk Ahras", "42 - Tipaza", "43 - Mila", "44 - Aïn Defla", "45 - Naâma", "46 - Aïn Témouchent", "47 - Ghardaïa", "48 - Relizane", "49 - Timimoun", "50 - Bordj Badji Mokhtar", "51 - Ouled Djellal", "52 - Béni Abbès", "53 - In Salah", "54 - In Guezzam", "55 - Touggourt", "56 - Djanet", "57 - El Meghaier", "58 - El Menia"};


        // The array was sized to the list, so toArray fills it in place and returns that same
        // array.
        vannes_= vannes.toArray(vannes_);

        // Puts the no-filter label at position 0, so both spinners start on "Tous". With vannes A
        // and B the spinner shows "Tous les vannes", A, B.
        Object[] vannes_2 = add2BeginningOfArray(vannes_, "Tous les vannes");

        // A stock spinner item layout and a dropdown layout; toString() of the selected entry
        // gives back the label text.
        ArrayAdapter<String> wilayaAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, wilayaS);
        wilayaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wilaya.setAdapter(wilayaAdapter);
        // Typed as Object because add2BeginningOfArray returns Object[]; selections are still read
        // through toString().
        ArrayAdapter<Object> vanneAdapter = new ArrayAdapter<Object>(getActivity(),
                android.R.layout.simple_spinner_item, vannes_2);
        vanneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vanne.setAdapter(vanneAdapter);


        // Spinner reports its first selection after layout, so this listener and the wilaya one
        // each run once at start with both "Tous" labels, which reloads the unfiltered list.
        vanne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads both spinners, not just the one that changed, so either change reapplies
                // the combined filter. The search text is not passed, so a spinner change shows
                // filter results that ignore what is typed in the search box.
                updateClientsListFiltre(wilaya.getSelectedItem().toString(), vanne.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Mirror of the vanne listener; either spinner triggers the same two-label filter.
        wilaya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateClientsListFiltre(wilaya.getSelectedItem().toString(), vanne.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Everything in this handler is local to one dialog, and a new dialog with fresh lists is
        // built on each tap.
        add_client.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The views are looked up on the dialog after setContentView, because findViewById
                // on a Dialog searches only its own content.
                Dialog add = new Dialog(getActivity());
                add.setContentView(R.layout.add_client);
                add.show();
                // Widens the dialog to the full screen width while its height follows the content.
                add.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Button cancel = add.findViewById(R.id.cancel);
                Button save = add.findViewById(R.id.save);
                TextInputEditText name = add.findViewById(R.id.name);
                TextInputEditText phone = add.findViewById(R.id.phone);
                Spinner spinner = add.findViewById(R.id.spinner);
                // This local spinner shadows the filter spinner of the same name inside this
                // handler, so the save code below reads the dialog's wilaya, not the filter's.
                Spinner wilaya = add.findViewById(R.id.wilaya);
                Spinner s_commune = add.findViewById(R.id.communes);
                // The selected label is stored on the client as text. "Tarif [3]" comes first and
                // is therefore the default.
                String[] items = new String[]{"Tarif [3]", "Tarif [2]","Tarif [1]"};


                // Same labels as the filter list above but without the leading "Tous les wilaya"
                // entry, so that position 0 is a real wilaya with communes.
                String[] wilayaS = new String[]{"01 - Adrar", "02 - Chlef", "03 - Laghouat", "04 - Oum El Bouaghi", "05 - Batna", "06 - Béjaïa", "07 - Biskra", "08 - Béchar", "09 - Blida", "10 - Bouira", "11 - Tamanrasset", "12 - Tébessa", "13 - Tlemcen", "14 - Tiaret", "15 - Tizi Ouzou", "16 - Alger", "17 - Djelfa", "18 - Jijel", "19 - Sétif", "20 - Saïda", "21 - Skikda", "22 - Sidi Bel Abbès", "23 - Annaba", "24 - Guelma", "25 - Constantine", "26 - Médéa", "27 - Mostaganem", "28 - M'Sila", "29 - Mascara", "30 - Ouargla", "31 - Oran", "32 - El Bayadh", "33 - Illizi", "34 - Bordj Bou Arreridj", "35 - Boumerdès", "36 - El Tarf", "37 - Tindouf", "38 - Tissemsilt", "39 - El Oued", "40 - Khenchela", "41 - Souk Ahras", "42 - Tipaza", "43 - Mila", "44 - Aïn Defla", "45 - Naâma", "46 - Aïn Témouchent", "47 - Ghardaïa", "48 - Relizane", "49 - Timimoun", "50 - Bordj Badji Mokhtar", "51 - Ouled Djellal", "52 - Béni Abbès", "53 - In Salah", "54 - In Guezzam", "55 - Touggourt", "56 - Djanet", "57 - El Meghaier", "58 - El Menia"};

                // communes of each wilaya, in the order of wilayaS
                ArrayList<wilaya> wilaya_ = new ArrayList<>();
                // Entry i must hold the communes of wilayaS[i], because the selection listener
                // uses the wilaya position to index this list. Both hold 58 entries, and any
                // insertion or reordering must be made in both lists at once.
                wilaya_.add(new wilaya(new String[]{"Timekten", "Bouda", "Ouled Ahmed Timmi", "Adrar", "Fenoughil", "In Zghmir", "Reggane", "Sali", "Sebaa", "Tsabit", "Tamest", "Tamantit", "Tit", "Zaouiet Kounta", "Akabli", "Aoulef"}));

                wilaya_.add(new wilaya(new String[]{"Talassa", "Zeboudja", "El Hadjadj", "Ouled Ben Abdelkader", "Ain Merane", "Breira", "Ouled Abbes", "Oued Fodda", "Beni Rached", "Herenfa", "Tadjena", "El Marsa", "Chlef", "Oum Drou", "Sendjas", "Sidi Abderrahmane", "Sidi Akkacha", "Tenes", "Beni  Bouattab", "El Karimia", "Harchoun", "Bouzeghaia", "Taougrit", "Beni Haoua", "Abou El Hassane", "Oued Goussine", "Chettia", "Moussadek", "Ouled Fares", "Boukadir", "Oued Sly", "Sobha", "Benairia", "Labiod Medjadja", "Dahra"}));

                wilaya_.add(new wilaya(new String[]{"El Beidha", "Gueltat Sidi Saad", "Brida", "Ain Sidi Ali", "Tadjemout", "Hadj Mechri", "Taouiala", "El Ghicha", "Tadjrouna", "Sebgag", "Sidi Bouzid", "Oued Morra", "Laghouat", "Oued M'zi", "Ksar El Hirane", "El Assafia", "Sidi Makhlouf", "Hassi Delaa", "Hassi R'mel", "Ain Madhi", "El Haouaita", "Kheneg", "Benacer Benchohra", "Aflou"}));

                wilaya_.add(new wilaya(new String[]{"Fkirina", "El Fedjoudj Boughrara Sa", "Ain Fekroun", "Rahia", "Meskiana", "El Belala", "Behir Chergui", "Ksar Sbahi", "Souk Naamane", "Ouled Zouai", "Oum El Bouaghi", "Ain Babouche", "Ain Zitoun", "Bir Chouhada", "Ain Beida", "Berriche", "Zorg", "Ain M'lila", "Ouled Gacem", "Ouled Hamla", "El Amiria", "Sigus", "Oued Nini", "Ain Diss", "Dhalaa", "El Djazia", "Ain Kercha", "El Harmilia", "Hanchir Toumghani"}));

                wilaya_.add(new wilaya(new String[]{"Maafa", "Gosbat", "Timgad", "Taxlent", "Ouled Si Slimane", "Lemcene", "Talkhamt", "Ras El Aioun", "Rahbat", "Ouled Sellem", "Guigba", "Teniet El Abed", "Batna", "Fesdis", "Oued Chaaba", "Hidoussa", "Ksar Bellezma", "Merouana", "Oued El Ma", "Lazrou", "Seriana", "Zanet El Beida", "Menaa", "Tigharghar", "Ain Yagout", "Boumia", "Djerma", "El Madher", "Ouyoun El Assafir", "Tazoult", "Boumagueur", "N Gaous", "Sefiane", "Arris", "Tighanimine", "Ain Djasser", "El Hassi", "Seggana", "Tilatou", "Foum Toub", "Ichemoul", "Inoughissen", "Bouzina", "Larbaa", "Boulhilat", "Chemora", "Barika", "Bitam", "M Doukal", "Azil Abedelkader", "Djezzar", "Ouled Ammar", "Ghassira", "Kimmel", "T Kout", "Ain Touta", "Beni Foudhala El Hakania", "Ouled Fadel", "Ouled Aouf", "Chir", "Oued Taga"}));

                wilaya_.add(new wilaya(new String[]{"Sidi Ayad", "Barbacha", "Leflaye", "Kendira", "Sidi-Aich", "Tifra", "Tinebdar", "El Kseur", "Fenaia Il Maten", "Toudja", "Dra El Caid", "Kherrata", "Bejaia", "Oued Ghir", "Benimaouche", "Beni Djellil", "Feraoun", "Smaoun", "Timezrit", "Melbou", "Souk El Tenine", "Tamridjet", "Boukhelifa", "Tala Hamza", "Tichy", "Ait R'zine", "Ighil-Ali", "Ait-Smail", "Darguina", "Taskriout", "Aokas", "Tizi-N'berber", "Adekar", "Beni K'sila", "Taourit Ighil", "Akbou", "Chellata", "Ighram", "Tamokra", "Amalou", "Bouhamza", "M'cisna", "Seddouk", "Beni-Mallikeche", "Boudjellil", "Tazmalt", "Akfadou", "Chemini", "Souk Oufella", "Tibane", "Ouzellaguen", "Amizour"}));

                wilaya_.add(new wilaya(new String[]{"El Feidh", "Lichana", "Bouchakroun", "Mekhadma", "Djemorah", "Branis", "El Outaya", "El Kantara", "Khenguet Sidi Nadji", "Ain Zaatout", "Zeribet El Oued", "Meziraa", "Biskra", "El Hadjab", "M'lili", "Foughala", "El Ghrous", "Bordj Ben Azzouz", "Ourlal", "Oumache", "Ain Naga", "Chetma", "El Haouch", "Sidi Okba", "M'chouneche", "Lioua", "Tolga"}));

                wilaya_.add(new wilaya(new String[]{"Bechar", "Boukais", "Lahmar", "Mogheul", "Meridja", "Taghit", "Abadla", "Erg-Ferradj", "Machraa-Houari-Boumediene", "Beni-Ounif", "Tabelbala", "Kenadsa"}));

                wilaya_.add(new wilaya(new String[]{"Beni Mered", "Ouled Slama", "Mouzaia", "Hammam Elouane", "Bougara", "Souhane", "Larbaa", "Soumaa", "Guerrouaou", "Boufarik", "Meftah", "Chiffa", "Ain Romana", "Oued  Djer", "El-Affroun", "Ouled Yaich", "Chrea", "Djebabra", "Oued El Alleug", "Benkhelil", "Beni-Tamou", "Chebli", "Bouinan", "Bouarfa", "Blida"}));

                wilaya_.add(new wilaya(new String[]{"Ain Laloui", "Hadjera Zerga", "Mezdour", "Taguedite", "Ridane", "Maamora", "El-Hakimia", "Ahl El Ksar", "Dirah", "Dechmia", "Bechloul", "Ath Mansour", "Saharidj", "El Adjiba", "El Asnam", "M Chedallah", "Bordj Okhriss", "Sour El Ghozlane", "Hanif", "Chorfa", "Ouled Rached", "Ain El Hadjar", "Aghbalou", "Raouraoua", "El Khabouzia", "Bir Ghbalou", "Bouira", "Ain Turk", "Ait Laaziz", "Ain-Bessem", "El-Mokrani", "Souk El Khemis", "Aomar", "Djebahia", "El Hachimia", "Haizer", "Taghzout", "Bouderbala", "Boukram", "Guerrouma", "Lakhdaria", "Maala", "Kadiria", "Z'barbar (El Isseri )", "Oued El Berdi"}));

                wilaya_.add(new wilaya(new String[]{"Tazrouk", "Abelsa", "Tamanrasset", "Ain Amguel", "Idles"}));

                wilaya_.add(new wilaya(new String[]{"El-Houidjbet", "El-Aouinet", "Ferkane", "Negrine", "Bir Mokkadem", "Bir Dheheb", "Saf Saf El Ouesra", "Guorriguer", "Bekkaria", "Boulhaf Dyr", "Oum Ali", "Boukhadra", "El Malabiod", "Ouenza", "El Meridj", "Ain Zerga", "Stah Guentis", "El Ogla", "El Mezeraa", "Bedjene", "Morsott", "Telidjen", "Cheria", "El Ogla El Malha", "Bir-El-Ater", "Tebessa", "Hammamet", "El Kouif"}));

                wilaya_.add(new wilaya(new String[]{"Bab El Assa", "Terny Beni Hediel", "Mansourah", "Beni Mester", "Ain Ghoraba", "Chetouane", "Amieur", "Ain Fezza", "Honnaine", "Beni Khellad", "Sidi Djillali", "Bouihi", "Nedroma", "M'sirda Fouaga", "Marsa Ben M'hidi", "Sidi Medjahed", "Beni Boussaid", "Sebdou", "El Gor", "El Aricha", "Bouhlou", "Maghnia", "Hammam Boughrara", "Zenata", "Ouled Riyah", "Hennaya", "Sidi Abdelli", "Souk Tleta", "Bensekrane", "Fellaoucene", "Ain Kebira", "Ain Fetah", "Tlemcen", "Ain Nehala", "Ain Tellout", "Ain Youcef", "Beni Ouarsous", "El Fehoul", "Remchi", "Sebbaa Chioukh", "Souani", "Sabra", "Dar Yaghmoracen", "Ghazaouet", "Souahlia", "Tianet", "Beni Smiel", "Oued Lakhdar", "Ouled Mimoun", "Beni Bahdel", "Beni Snous", "Azail", "Djebala"}));

                wilaya_.add(new wilaya(new String[]{"Mahdia", "Ain Dzarit", "Sebaine", "Faidja", "Si Abdelghani", "Sougueur", "Tousnina", "Meghila", "Sebt", "Sidi Hosni", "Ain El Hadid", "Frenda", "Takhemaret", "Ain Kermes", "Djebilet Rosfa", "Madna", "Medrissa", "Sidi Abderrahmane", "Ksar Chellala", "Guertoufa", "Serghine", "Zmalet El Emir Abdelkade", "Oued Lilli", "Sidi Ali Mellal", "Djillali Ben Amar", "Mechraa Safa", "Tagdempt", "Bougara", "Hamadia", "Rechaiga", "Tidda", "Nadorah", "Tiaret", "Medroussa", "Mellakou", "Sidi Bakhti", "Ain Deheb", "Chehaima", "Naima", "Ain Bouchekif", "Dahmouni", "Rahouia"}));

                wilaya_.add(new wilaya(new String[]{"Mizrana", "Idjeur", "Beni-Douala", "Beni-Zikki", "Illoula Oumalou", "Agouni-Gueghrane", "Ait Bouaddou", "Ouadhias", "Tizi N'tleta", "Aghribs", "Ait-Chafaa", "Akerrou", "Azeffoun", "Iflissen", "Tigzirt", "Assi-Youcef", "Boghni", "Bounouh", "Mechtras", "Draa-Ben-Khedda", "Sidi Namane", "Tadmait", "Tirmitine", "Ait Boumahdi", "Ait-Toudert", "Beni-Aissi", "Ouacif", "Ait Khellili", "Mekla", "Souama", "Beni-Yenni", "Iboudrarene", "Tizi-Ouzou", "Abi-Youcef", "Ain-El-Hammam", "Ait-Yahia", "Akbil", "Boudjima", "Makouda", "Ain-Zaouia", "Ait Yahia Moussa", "Draa-El-Mizan", "Frikat", "M'kira", "Tizi-Gheniff", "Yatafene", "Illilten", "Imsouhal", "Azazga", "Freha", "Ifigha", "Yakourene", "Zekri", "Ait Aggouacha", "Irdjen", "Larbaa Nath Irathen", "Ait-Oumalou", "Tizi-Rached", "Ait-Aissa-Mimoun", "Ouaguenoun", "Timizart", "Maatkas", "Souk-El-Tenine", "Ait-Mahmoud", "Beni Zmenzer", "Iferhounene", "Bouzeguene"}));

                wilaya_.add(new wilaya(new String[]{"Hussein Dey", "Les Eucalyptus", "Sidi Moussa", "Kouba", "Mohamed Belouzdad", "Ain Taya", "Bab Ezzouar", "Bordj El Kiffan", "Dar El Beida", "El Marsa", "Mohammadia", "Bir Touta", "Ouled Chebel", "Tessala El Merdja", "Herraoua", "Reghaia", "Rouiba", "Maalma", "Rahmania", "Souidania", "Staoueli", "Zeralda", "Baba Hassen", "Douira", "Draria", "El Achour", "Khraissia", "Ain Benian", "Cheraga", "Dely Ibrahim", "Hammamet", "Ouled Fayet", "Alger Centre", "El Madania", "El Mouradia", "Sidi M'hamed", "Sehaoula", "Bologhine Ibnou Ziri", "Casbah", "Oued Koriche", "Rais Hamidou", "Bir Mourad Rais", "Birkhadem", "Djasr Kasentina", "Hydra", "El Magharia", "Ben Aknoun", "Beni Messous", "Bouzareah", "El Biar", "Bachedjerah", "Bourouba", "El Harrach", "Oued Smar", "Baraki", "Bordj El Bahri", "Bab El Oued"}));

                wilaya_.add(new wilaya(new String[]{"Hassi El Euch", "Ain El Ibel", "El Guedid", "Charef", "Benyagoub", "Sidi Baizid", "M'liliha", "Dar Chioukh", "Taadmit", "Had Sahary", "Bouira Lahdab", "Ain Fekka", "Sidi Laadjel", "Hassi Fedoul", "El Khemis", "Selmana", "Sed Rahal", "Messaad", "Guettara", "Deldoul", "Zaccar", "Douis", "El Idrissia", "Ain Chouhada", "Djelfa", "Birine", "Oum Laadham", "Faidh El Botma", "Amourah", "Zaafrane", "Guernini", "Ain Oussera", "Benhar", "Ain Maabed", "Hassi Bahbah", "Moudjebara"}));

                wilaya_.add(new wilaya(new String[]{"Jijel", "El Aouana", "Selma Benziada", "Erraguene Souissi", "Boussif Ouled Askeur", "Ziama Mansouriah", "Chahna", "Emir Abdelkader", "Oudjana", "Taher", "Chekfa", "El Kennar Nouchfi", "Sidi Abdelaziz", "El Milia", "Ouled Yahia Khadrouch", "Ouled Rabah", "Sidi Marouf", "Ghebala", "Settara", "Bouraoui Belhadef", "El Ancer", "Khiri Oued Adjoul", "Djimla", "Kaous", "Texenna", "Bordj T'har", "Boudria Beniyadjis", "Djemaa Beni Habibi"}));

                wilaya_.add(new wilaya(new String[]{"Rosfa", "Oued El Bared", "Tizi N'bechar", "Mezloug", "Guellal", "Kasr El Abtal", "Ouled Si Ahmed", "Ait Naoual Mezada", "Ait-Tizi", "Bouandas", "Bousselam", "Hamam Soukhna", "Taya", "Tella", "Ain Oulmene", "Boutaleb", "Hamma", "Ouled Tebben", "Amoucha", "Salah Bey", "Ain Azel", "Ain Lahdjar", "Beidha Bordj", "Bir Haddada", "Guenzet", "Harbil", "Ain-Roua", "Beni Oussine", "El Ouricia", "Bougaa", "Draa-Kebila", "Hammam Guergour", "Setif", "Ain El Kebira", "Dehamcha", "Ouled Addouane", "Ain-Sebt", "Beni-Aziz", "Maaouia", "Bellaa", "Bir-El-Arch", "El-Ouldja", "Tachouda", "Tala-Ifacene", "Serdj-El-Ghoul", "Guidjel", "Ouled Sabor", "Bazer-Sakra", "El Eulma", "Guelta Zerka", "Beni Fouda", "Djemila", "Ain-Legradj", "Beni Chebana", "Beni Ourtilane", "Beni-Mouhli", "Ain Abessa", "Ain Arnat", "Babor", "Maouaklane"}));

                wilaya_.add(new wilaya(new String[]{"Saida", "Tircine", "Ouled Brahim", "Ain Soltane", "Maamora", "El Hassasna", "Ain Sekhouna", "Sidi Boubekeur", "Ouled Khaled", "Hounet", "Youb", "Doui Thabet", "Sidi Ahmed", "Moulay Larbi", "Ain El Hadjar", "Sidi Amar"}));

                wilaya_.add(new wilaya(new String[]{"Ain Bouziane", "Salah Bouchaour", "El Hadaiek", "Zerdezas", "Ouled Habbaba", "Beni Oulbane", "Sidi Mezghiche", "Beni Bechir", "Ramdane Djamel", "Bin El Ouiden", "Emjez Edchich", "Tamalous", "Ain Kechra", "Ouldja Boulbalout", "Oum Toub", "El Ghedir", "Kerkara", "El Arrouch", "Zitouna", "Ouled Attia", "Oued Zhour", "Collo", "Cheraia", "Beni Zid", "Khenag Maoune", "El Marsa", "Ben Azzouz", "Bekkouche Lakhdar", "Es Sebt", "Ain Charchar", "Azzaba", "Bouchetata", "Filfila", "Hammadi Krouma", "Skikda", "Ain Zouit", "Djendel Saadi Mohamed", "Kanoua"}));

                wilaya_.add(new wilaya(new String[]{"Sidi Ali Benyoub", "Moulay Slissen", "El Hacaiba", "Ain Tindamine", "Tenira", "Oued Sefioun", "Hassi Dahou", "Oued Taourira", "Benachiba Chelia", "Sidi Yacoub", "Sidi Lahcene", "Sidi Khaled", "Tabia", "Sidi Brahim", "Amarnas", "Boukhanefis", "Hassi Zahana", "Chetouane Belaila", "Ben Badis", "Bedrabine El Mokrani", "Sfisef", "M'cid", "Boudjebaa El Bordj", "Ain- Adden", "Sidi Hamadouche", "Sidi Chaib", "Makedra", "Ain El Berd", "Redjem Demouche", "Ras El Ma", "Oued Sebaa", "Marhoum", "Sidi Bel-Abbes", "Ain Thrid", "Sehala Thaoura", "Tessala", "Belarbi", "Mostefa  Ben Brahim", "Tilmouni", "Zerouala", "Dhaya", "Mezaourou", "Teghalimet", "Telagh", "Ain Kada", "Lamtar", "Sidi Ali Boussidi", "Sidi Dahou Zairs", "Bir El Hammam", "Merine", "Tefessour", "Taoudmout"}));

                wilaya_.add(new wilaya(new String[]{"Annaba", "Seraidi", "Berrahal", "Oued El Aneb", "El Hadjar", "Sidi Amar", "El Bouni", "Ain El Berda", "Cheurfa", "El Eulma", "Treat", "Chetaibi"}));

                wilaya_.add(new wilaya(new String[]{"Nechmaya", "Bou Hamdane", "Hammam Debagh", "Roknia", "Dahouara", "Hammam N'bail", "Guelma", "Boumahra Ahmed", "Ain Ben Beida", "Bouchegouf", "Medjez Sfa", "Oued Ferragha", "Bouati Mahmoud", "El Fedjoudj", "Heliopolis", "Medjez Amar", "Houari Boumedienne", "Ras El Agba", "Sellaoua Announa", "Djeballah Khemissi", "Bordj Sabath", "Oued Zenati", "Ain Regada", "Ain Larbi", "Ain Makhlouf", "Tamlouka", "Ain Sandel", "Bou Hachana", "Khezaras", "Belkheir", "Beni Mezline", "Guelaat Bou Sbaa", "Oued Cheham", "Bendjarah"}));

                wilaya_.add(new wilaya(new String[]{"Didouche Mourad", "Hamma Bouziane", "Beni Hamidane", "Zighoud Youcef", "Ain Smara", "El Khroub", "Ouled Rahmoun", "Ain Abid", "Ben Badis", "Ibn Ziad", "Messaoud Boudjeriou", "Constantine"}));

                wilaya_.add(new wilaya(new String[]{"Ouled Hellal", "Souagui", "Ksar El Boukhari", "M'fatha", "Saneg", "El Azizia", "Maghraoua", "Mihoub", "Bouaiche", "Boughzoul", "Chabounia", "Hannacha", "Ouamri", "Oued Harbil", "Beni Slimane", "Bouaichoune", "Ouled Bouachra", "Si Mahdjoub", "Bouskene", "Sidi Rabie", "Berrouaghia", "Ouled Deid", "Rebaia", "Medjebar", "Tletat Ed Douair", "Zoubiria", "Aissaouia", "El Haoudane", "Mezerana", "Tablat", "Boghar", "Seghouane", "Draa Esmar", "Medea", "Tamesguida", "Ben Chicao", "El Hamdania", "Ouzera", "Tizi Mahdi", "Ain Boucif", "El Ouinet", "Kef Lakhdar", "Ouled Emaaraf", "Sidi Demed", "Baata", "El Omaria", "Ouled Brahim", "Bir Ben Laabed", "El Guelbelkebir", "Sedraya", "Ain Ouksir", "Chelalet El Adhaoura", "Cheniguel", "Tafraout", "Bouchrahil", "Khams Djouamaa", "Sidi Naamane", "Aziz", "Derrag", "Oum El Djellil", "Djouab", "Sidi Zahar", "Sidi Ziane", "Ouled Antar"}));

                wilaya_.add(new wilaya(new String[]{"Fornaka", "Oued El Kheir", "Hassiane", "Hassi Mameche", "Mazagran", "Stidia", "Ain-Tedles", "Sidi Belaattar", "Sour", "Ain-Boudinar", "Kheir-Eddine", "Sayada", "Sidi Ali", "Tazgait", "Benabdelmalek Ramdane", "Mostaganem", "Hadjadj", "Sidi-Lakhdar", "Achaacha", "Khadra", "Nekmaria", "Ouled Boughalem", "Bouguirat", "Safsaf", "Sirat", "Souaflia", "Ain-Sidi Cherif", "Mansourah", "Mesra", "Touahria", "Ain-Nouissy", "Ouled-Maalah"}));

                wilaya_.add(new wilaya(new String[]{"Chellal", "Ouled Madhi", "Khettouti Sed-El-Jir", "Belaiba", "Berhoum", "Dehahna", "Magra", "Beni Ilmane", "Bouti Sayeh", "Sidi Aissa", "Ain El Hadjel", "Sidi Hadjeres", "Bou Saada", "El Hamel", "Oulteme", "Benzouh", "Ouled Sidi Brahim", "Sidi Ameur", "Tamsa", "Ben Srour", "Mohamed Boudiaf", "Ouled Slimane", "Zarzour", "Ain El Melh", "Ain Fares", "Ain Rich", "Bir Foda", "Sidi M'hamed", "Medjedel", "Menaa", "Djebel Messaad", "Slim", "M'sila", "Hammam Dalaa", "Ouanougha", "Ouled Mansour", "Tarmount", "Maadid", "M'tarfa", "Maarif", "Ouled Derradj", "Souamaa", "El Houamed", "Khoubana", "M'cif", "Ain Khadra", "Ouled Addi Guebala"}));

                wilaya_.add(new wilaya(new String[]{"Oued El Abtal", "Sidi Abdelmoumene", "Sedjerara", "Mohammadia", "Tighennif", "Mocta-Douz", "Ferraguig", "El Ghomri", "Zahana", "El Gaada", "Ras El Ain Amirouche", "Oggaz", "Alaimia", "Sig", "Chorfa", "Bou Henni", "El Mamounia", "El Gueitena", "Ain Fares", "Gharrous", "Benian", "Aouf", "Guerdjoum", "Ain Frass", "Ain Fekan", "Khalouia", "El Menaouer", "El Bordj", "Sidi Boussaid", "Matemore", "Sidi Kada", "Makhda", "Mascara", "Bouhanifia", "Ghriss", "Hacine", "El Keurt", "Froha", "Tizi", "Sehailia", "Maoussa", "Sidi Abdeldjebar", "El Hachem", "Nesmot", "Zelamta", "Ain Ferah", "Oued Taria"}));

                wilaya_.add(new wilaya(new String[]{"Ouargla", "Hassi Messaoud", "Ain Beida", "Hassi Ben Abdellah", "Sidi Khouiled", "El Borma", "Rouissat", "N'goussa"}));

                wilaya_.add(new wilaya(new String[]{"Sidi Chami", "Hassi Mefsoukh", "Bir El Djir", "Hassi Ben Okba", "Gdyel", "Hassi Bounif", "El Kerma", "Es Senia", "Ben Freha", "Arzew", "Sidi Ben Yebka", "Ain Biya", "Bethioua", "Marsat El Hadjadj", "Ain Turk", "Oran", "El Ancor", "Mers El Kebir", "Boufatis", "El Braya", "Oued Tlelat", "Ain Kerma", "Boutlelis", "Messerghin", "Bousfer", "Tafraoui"}));

                wilaya_.add(new wilaya(new String[]{"Ain El Orak", "Krakda", "Sidi Slimane", "Sidi Ameur", "Boualem", "El Bnoud", "Bougtoub", "El Kheiter", "Tousmouline", "Sidi Tiffour", "Stitten", "El Bayadh", "Rogassa", "El Mehara", "Kef El Ahmar", "Brezina", "Ghassoul", "Labiodh Sidi Cheikh", "Boussemghoun", "Cheguig", "Chellala", "Arbaouat"}));

                wilaya_.add(new wilaya(new String[]{"Bordj Omar Driss", "Debdeb", "In Amenas", "Illizi"}));

                wilaya_.add(new wilaya(new String[]{"Elhammadia", "Ouled Sidi-Brahim", "Ain Taghrout", "Tixter", "Belimour", "El Annasseur", "Ghailasa", "Taglait", "Bordj Ghedir", "El Euch", "Sidi-Embarek", "Khelil", "Bir Kasdali", "Tefreg", "El Main", "Djaafra", "Colla", "Teniet En Nasr", "El M'hir", "Ksour", "Mansoura", "Haraza", "Rabta", "El Achir", "Hasnaoua", "Medjana", "Ain Tesra", "Ouled Brahem", "Ras El Oued", "Bordj Zemmoura", "Ouled Dahmane", "Tassamert", "B. B. Arreridj", "Ben Daoud"}));

                wilaya_.add(new wilaya(new String[]{"El Kharrouba", "Dellys", "Ben Choud", "Afir", "Thenia", "Beni Amrane", "Khemis El Khechna", "Ammal", "Timezrit", "Zemmouri", "Larbatache", "Isser", "Chabet El Ameur", "Ouled Aissa", "Naciria", "Bouzegza Keddara", "Souk El Had", "Sidi Daoud", "Baghlia", "Leghata", "Djinet", "Tidjelabine", "Si Mustapha", "Ouled Hedadj", "Ouled Moussa", "Boumerdes", "Corso", "Bordj Menaiel", "Boudouaou", "Boudouaou El Bahri", "Taourga", "Hammedi"}));

                wilaya_.add(new wilaya(new String[]{"Ain El Assel", "Bougous", "El Tarf", "Zitouna", "Besbes", "Ain Kerma", "Bouhadjar", "Hammam Beni Salah", "Oued Zitoun", "Ben M Hidi", "Berrihane", "Chebaita Mokhtar", "Echatt", "El Aioun", "El Kala", "Souarekh", "Zerizer", "Bouteldja", "Chefia", "Lac Des Oiseaux", "Chihani", "Raml Souk", "Asfour", "Drean"}));

                wilaya_.add(new wilaya(new String[]{"Tindouf", "Oum El Assel"}));


                wilaya_.add(new wilaya(new String[]{"Khemisti", "Theniet El Had", "Ouled Bessam", "Sidi Boutouchent", "Tissemsilt", "Sidi Lantri", "Beni Chaib", "Beni Lahcene", "Sidi Abed", "Sidi Slimane", "Boucaid", "Larbaa", "Lazharia", "Lardjem", "Melaab", "Layoune", "Tamellahet", "Youssoufia", "Bordj El Emir Abdelkader", "Ammari", "Maacem", "Bordj Bounaama"}));

                wilaya_.add(new wilaya(new String[]{"Douar El Maa", "El Ogla", "Magrane", "Sidi Aoun", "Mih Ouansa", "Kouinine", "Bayadha", "Nakhla", "Robbah", "Guemar", "Ben Guecha", "Ourmes", "Taghzout", "Hamraia", "Reguiba", "Debila", "Hassani Abdelkrim", "Hassi Khalifa", "Trifaoui", "Taleb Larbi", "Oued El Alenda", "El-Oued"}));

                wilaya_.add(new wilaya(new String[]{"Khirane", "Babar", "El Mahmal", "Ouled Rechache", "Djellal", "Yabous", "Khenchela", "Kais", "Chelia", "Remila", "Taouzianat", "Baghai", "El Hamma", "Ensigha", "Tamza", "Ain Touila", "M'toussa", "Bouhmama", "El Oueldja", "M'sara", "Chechar"}));

                wilaya_.add(new wilaya(new String[]{"Souk Ahras", "Ain Soltane", "Sedrata", "Hanencha", "Machroha", "Ain Zana", "Ouled Driss", "Terraguelt", "Oum El Adhaim", "Oued Kebrit", "Tiffech", "Ragouba", "Drea", "Taoura", "Zaarouria", "Haddada", "Khedara", "Ouled Moumen", "Merahna", "Ouillen", "Sidi Fredj", "Bir Bouhouche", "Safel El Ouiden", "Khemissa", "M'daourouche", "Zouabi",}));

                wilaya_.add(new wilaya(new String[]{"Hadjout", "Merad", "Menaceur", "Aghbal", "Nador", "Sidi-Amar", "Gouraya", "Messelmoun", "Cherchell", "Hadjret Ennous", "Sidi Ghiles", "Damous", "Larhat", "Fouka", "Ain Tagourait", "Bou Haroun", "Bou Ismail", "Khemisti", "Ahmer El Ain", "Bourkika", "Douaouda", "Sidi Rached", "Attatba", "Chaiba", "Kolea", "Sidi Semiane", "Tipaza", "Beni Mileuk"}));

                wilaya_.add(new wilaya(new String[]{"El Mechira", "El Ayadi Barbes", "Ain Beida Harriche", "Tassala Lematai", "Terrai Bainen", "Amira Arres", "Tassadane Haddada", "Minar Zarza", "Sidi Merouane", "Chigara", "Hamala", "Grarem Gouga", "Tiberguent", "Rouached", "Derrahi Bousselah", "Zeghaia", "Oued Endja", "Ahmed Rachedi", "Tadjenanet", "Ain Mellouk", "Ouled Khalouf", "Benyahia Abderrahmane", "Teleghma", "Oued Seguen", "Oued Athmenia", "Ain Tine", "Chelghoum Laid", "Yahia Beniguecha", "Ferdjioua", "Sidi Khelifa", "Mila", "Bouhatem"}));

                wilaya_.add(new wilaya(new String[]{"Khemis-Miliana", "Sidi-Lakhdar", "Ain-Benian", "Ain-Torki", "Hammam-Righa", "Bourached", "Hoceinia", "Djelida", "Arib", "Djemaa Ouled Cheikh", "El-Amra", "El-Attaf", "Tiberkanine", "Ain-Bouyahia", "El-Abadia", "Tacheta Zegagha", "Birbouche", "Djendel", "Ben Allal", "Oued Chorfa", "Boumedfaa", "Ain-Lechiakh", "Ain-Soltane", "Oued Djemaa", "El-Maine", "Rouina", "Zeddine", "Bir-Ould-Khelifa", "Bordj-Emir-Khaled", "Tarik-Ibn-Ziad", "Bathia", "Belaas", "Hassania", "Ain-Defla", "Miliana", "Mekhatria"}));

                wilaya_.add(new wilaya(new String[]{"Tiout", "Moghrar", "Asla", "Kasdir", "Makmen Ben Amar", "Ain Sefra", "Mecheria", "El Biodh", "Ain Ben Khelil", "Naama", "Djenienne Bourezg", "Sfissifa"}));

                wilaya_.add(new wilaya(new String[]{"Sidi Boumediene", "Tamzoura", "Chaabat El Ham", "El Maleh", "Ouled Kihal", "Chentouf", "Terga", "Oued Sebbah", "El Amria", "Hassi El Ghella", "Ouled Boudjemaa", "Aghlal", "Ain Kihal", "Ain Tolba", "Aoubellil", "Beni Saf", "Hassasna", "Emir Abdelkader", "Sidi Safi", "Oulhaca El Gheraba", "Sidi Ouriache", "Ain El Arbaa", "El Messaid", "Oued Berkeche", "Sidi Ben Adda", "Ain Temouchent", "Bouzedjar", "Hammam Bou Hadjar"}));

                wilaya_.add(new wilaya(new String[]{"Dhayet Bendhahoua", "Mansoura", "El Atteuf", "Bounoura", "Zelfana", "El Guerrara", "Sebseb", "Metlili", "Berriane", "Ghardaia"}));

                wilaya_.add(new wilaya(new String[]{"El-Guettar", "Ouled Aiche", "Beni Dergoun", "Dar Ben Abdelah", "Zemmoura", "Djidiouia", "Hamri", "Belaassel Bouzagza", "El-Matmar", "Sidi Khettab", "Sidi M'hamed Benaouda", "Ain-Tarek", "Had Echkalla", "El Ouldja", "Mazouna", "Ain Rahma", "Kalaa", "Sidi Saada", "Yellel", "Souk El Had", "Mendes", "Oued Essalem", "Sidi Lazreg", "Ammi Moussa", "Ouarizane", "Merdja Sidi Abed", "Ouled Sidi Mihoub", "Bendaoud", "Oued-Rhiou", "El Hassi", "Sidi M'hamed Benali", "Mediouna", "Beni Zentis", "Oued El Djemaa", "Lahlef", "Relizane", "El H'madna", "Ramka"}));

                wilaya_.add(new wilaya(new String[]{"Tinerkouk", "Timimoun", "Ouled Said", "Metarfa", "Talmine", "Ouled Aissa", "Charouine", "Aougrout", "Deldoul", "Ksar Kaddour"}));

                wilaya_.add(new wilaya(new String[]{"Timiaouine", "Bordj Badji Mokhtar"}));

                wilaya_.add(new wilaya(new String[]{"Ras El Miad", "Besbes", "Sidi Khaled", "Doucen", "Chaiba", "Ouled Djellal"}));

                wilaya_.add(new wilaya(new String[]{"Beni-Abbes", "Tamtert", "Igli", "El Ouata", "Ouled-Khodeir", "Kerzaz", "Timoudi", "Ksabi", "Beni-Ikhlef"}));

                wilaya_.add(new wilaya(new String[]{"Inghar", "Ain Salah", "Foggaret Ezzoua"}));

                wilaya_.add(new wilaya(new String[]{"Tin Zouatine", "Ain Guezzam"}));

                wilaya_.add(new wilaya(new String[]{"Temacine", "Sidi Slimane", "Megarine", "Nezla", "Blidet Amor", "Tebesbest", "Touggourt", "Taibet", "El Alia", "El-Hadjira", "Benaceur", "M'naguer", "Zaouia El Abidia"}));

                wilaya_.add(new wilaya(new String[]{"Djanet", "Bordj El Haouass"}));

                wilaya_.add(new wilaya(new String[]{"Oum Touyour", "Sidi Amrane", "M'rara", "Djamaa", "Tenedla", "El-M'ghaier", "Still", "Sidi Khelil"}));

                wilaya_.add(new wilaya(new String[]{"El Meniaa", "Hassi Gara", "Hassi Fehal"}));


                // Pre-fills the communes for position 0, which is the wilaya spinner's default, so
                // a commune can be read even before any selection callback has run.
                ArrayAdapter<String> s_communes = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, wilaya_.get(0).communes);
                s_communes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                s_commune.setAdapter(s_communes);
                ArrayAdapter<String> wilayaAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, wilayaS);
                wilayaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                wilaya.setAdapter(wilayaAdapter);
                // Called with the initial position 0 as well, which rebuilds the same commune list
                // once after layout.
                wilaya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A new adapter per selection resets the commune choice to its first
                        // entry. For example, picking position 15, "16 - Alger", lists that
                        // wilaya's communes, starting with "Hussein Dey".
                        ArrayAdapter<String> s_communes1 = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_spinner_item, wilaya_.get(position).communes);
                        s_communes1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        s_commune.setAdapter(s_communes1);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                // Fills the tarif spinner in the order of items.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The name field is the only required input; phone may be empty.
                        String code = name.getText().toString();
                        // An empty name puts an error on the field and returns, so nothing is
                        // stored and the dialog stays open.
                        if (TextUtils.isEmpty(code)) {
                            name.setError(getResources().getString(R.string.code_error));
                            return;
                        }
                        // Rejects an apostrophe in either the phone or the name with a toast,
                        // again without closing the dialog.
                        if (phone.getText().toString().contains("'") || name.getText().toString().contains("'")) {
                            Toast.makeText(getActivity(), "insérer des champs valides", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The seven boxes are read in id order, from day0 to day6, and that order
                        // fixes each digit's place in the string below.
                        CheckBox sd = add.findViewById(R.id.day0);
                        CheckBox sl = add.findViewById(R.id.day1);
                        CheckBox td = add.findViewById(R.id.day2);
                        CheckBox ar = add.findViewById(R.id.day3);
                        CheckBox kh = add.findViewById(R.id.day4);
                        CheckBox ja = add.findViewById(R.id.day5);
                        CheckBox fl = add.findViewById(R.id.day6);
                        // one digit per weekday: "1" if checked, "0" otherwise
                        String all_week_days = "";
                        // With only day0 and day3 checked the result is "1001000"; with none
                        // checked it is "0000000".
                        all_week_days += sd.isChecked() ? "1" : "0";
                        all_week_days += sl.isChecked() ? "1" : "0";
                        all_week_days += td.isChecked() ? "1" : "0";
                        all_week_days += ar.isChecked() ? "1" : "0";
                        all_week_days += kh.isChecked() ? "1" : "0";
                        all_week_days += ja.isChecked() ? "1" : "0";
                        all_week_days += fl.isChecked() ? "1" : "0";


                        // Only the form values vary: the name, the selected commune, the phone,
                        // the dialog's wilaya label and the tarif label. The id 0, the empty
                        // string, 0.0F and null are fixed values for every new client.
                        Client client = new Client(0, code, "", s_commune.getSelectedItem().toString(), phone.getText().toString(), wilaya.getSelectedItem().toString(), 0.0F, null, spinner.getSelectedItem().toString());

                        // The result is used as a row id; on -1 nothing more happens and the
                        // dialog stays open for another try.
                        long s = databaseManager.insertClient(client, all_week_days, true);
                        if (s != -1) {
                            // The new row's code becomes "new" plus its row id; for row id 42 the
                            // code is "new42". The long-press handler relies on this prefix to
                            // tell locally created clients apart, so this format and its check
                            // there must change together.
                            databaseManager.updateClientID(s + "", "new" + s);
                            // Dismissed only after the code has been rewritten, so the activity
                            // started next is given the same "new" plus row-id string that is now
                            // stored.
                            add.dismiss();
                            Intent intent = new Intent(getActivity(), ClientActivity.class);
                            intent.putExtra("client_id", "new" + s);
                            startActivity(intent);
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes without reading the form, so nothing is stored.
                        add.dismiss();
                    }
                });


            }
        });

        // Added after the initial setText(""), so only later edits, including the clears made by
        // the checkbox handler, reach it.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs a database query and builds a new adapter on every keystroke. An empty
                // string is passed through as well, for example after a clear.
                updateClientsSearchList(s.toString(), wilaya.getSelectedItem().toString(), vanne.getSelectedItem().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The long press acts only on clients created through the add dialog; any other row is
        // consumed silently.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The test is a substring match on the code, so "new42" qualifies, and so does any
                // other code that contains "new".
                if (clients.get(position).getCode().contains("new")) {
                    // A client with at least one operation is refused with a snackbar rather than
                    // deleted.
                    if (databaseManager.getClientOperations(clients.get(position).getCode()).size()==0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.sure));
                        builder.setMessage(getResources().getString(R.string.delete_c))
                                .setCancelable(false)
                                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The delete is keyed by the row's id field, not by its
                                        // code, and a result of -1 leaves the list as it was
                                        // without any message.
                                        long d = databaseManager.deleteClient(Integer.valueOf(clients.get(position).id));
                                        if (d != -1) {
                                            Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.client_deleted), Snackbar.LENGTH_LONG).show();
                                            // The row leaves the list shown, which keeps its location.
                                            clients.remove(position);
                                            // The cast holds because every path that fills list
                                            // attaches a ClientAdapter. The new adapter wraps the
                                            // same clients list the row was just removed from, so
                                            // positions line up again.
                                            list.setAdapter(new ClientAdapter(clients, getContext(), ((ClientAdapter) list.getAdapter()).location));

                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        // The dialog cannot be dismissed by back or an outside touch, so one of
                        // the two buttons must be pressed.
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // AlertDialog creates its buttons only once it is shown, so these lookups
                        // must stay after show().
                        Button yesBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button noBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        yesBtn.setTextColor(Color.parseColor("#ed1800"));
                        noBtn.setTextColor(Color.parseColor("#ed1800"));
                    } else {
                        // Shown both for a client with operations and, after the outer test, never
                        // for codes without "new".
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.client_not_deleted), Snackbar.LENGTH_LONG).show();
                    }




                }
                // Returning true consumes the long press, so the item click below does not also
                // fire for the same gesture.
                return true;
            }
        });
        // A tap opens ClientActivity with the row's code as client_id, but only if getClient finds
        // that code; otherwise a toast is shown and nothing opens.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ClientActivity.class);
                // Position indexes clients, which must match the adapter the row came from.
                intent.putExtra("client_id", clients.get(position).getCode());
                if (databaseManager.getClient(clients.get(position).getCode()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Vous n'avez aucun bon avec ce client", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Toggling clears the search and then reloads either every client or the current tournee;
        // the spinner selections are left as they are and are not applied.
        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the box directly, which gives the same value as the isChecked argument.
                if (all.isChecked()) {
                    // Clearing the text first fires the search watcher, and the call on the next
                    // line then replaces that result. Any location callbacks that arrive later
                    // read the clients field, so they still build the list just loaded.
                    search.setText("");
                    updateClientsListAll();
                    System.out.println("rani hna checked");
                } else {
                    search.setText("");
                    updateClientsList();
                    System.out.println("rani hna manich checked");
                }
            }
        });


        // Acts only on the adapter already attached and never reloads data from the database.
        Button tri = view.findViewById(R.id.tri);
        tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sorts the adapter now shown on "list", whichever update method attached it; there
                // is none until the first update has run.
                if (list.getAdapter() != null) {
                    ((ClientAdapter) list.getAdapter()).notifyDataSetChanged();

                }


            }
        });


        return view;
    }


    /**
     * With both "Tous" labels the list follows "all", as the search does. Each other branch
     * replaces "clients" and attaches a new adapter without a location.
     */
    void updateClientsListFiltre(String wilaya, String vanne) {
        // Prints both labels, for example "16 - Alger ------ Tous les vannes".
        System.out.println(wilaya + " ------ " + vanne);
        // These label comparisons must match the spinner labels exactly. If either side is
        // renamed, the "all" branches are never taken.
        if (wilaya.equals("Tous les wilaya") && vanne.equals("Tous les vannes")) {
            // For example, going back to "Tous les vannes" while wilaya is still "Tous les wilaya"
            // lands here and, with the box unchecked, reloads the tournee together with the
            // location lookup.
            if (all.isChecked()) updateClientsListAll(); else updateClientsList();
        } else if (wilaya.equals("Tous les wilaya")) {
            // Only the vanne is passed; neither the tournee nor the all box reaches this query,
            // and this adapter gets no location.
            clients = databaseManager.getAllClientsV(vanne);
            clientAdapter = new ClientAdapter(clients, getContext());
            list.setAdapter(clientAdapter);
        } else if (vanne.equals("Tous les vannes")) {
            // Only the wilaya label, such as "16 - Alger", is passed to the query.
            clients = databaseManager.getAllClientsW(wilaya);
            clientAdapter = new ClientAdapter(clients, getContext());
            list.setAdapter(clientAdapter);
        } else {
            // Both labels are passed together; like the two branches above, this one builds no
            // location-aware adapter.
            clients = databaseManager.getAllClientsWV(wilaya, vanne);
            clientAdapter= new ClientAdapter(clients,getContext());
            list.setAdapter(clientAdapter);
        }
    }

    /**
     * Loads the stored tournee's clients and then attaches an adapter in one of three ways: with
     * no location when neither permission is granted, with no location when GPS is off, or with
     * the last known location once it arrives.
     */
    void updateClientsList() {
        // The tournee lives under "tourne" in the private "app" preferences; when unset, tournee 0
        // is loaded.
        int tourne = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE).getInt("tourne", 0);

        clients = databaseManager.getAllClientsbyTournee(tourne);


        // Either permission is enough to reach the location path; only when both are missing is
        // the plain adapter used.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ClientAdapter adapter = new ClientAdapter(clients, getContext());
            list.setAdapter(adapter);

        } else {
            // The location path is taken only when the GPS provider is on, even if another
            // location provider is available.
            if (gps()) {
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                // Scoped to the activity, so the listener is dropped when the activity stops. The
                // callback reads the clients field at the moment it runs, so a newer list loaded
                // in the meantime is the one shown.
                fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The last location is null when the device has none cached, and that case
                        // falls back to the plain adapter.
                        if (location != null) {
                            ClientAdapter adapter = new ClientAdapter(clients, getContext(), location);
                            list.setAdapter(adapter);
                        } else {
                            // The adapter is replaced only when the task succeeds; until then the
                            // list keeps its previous adapter.
                            ClientAdapter adapter = new ClientAdapter(clients, getContext());
                            list.setAdapter(adapter);
                        }
                    }
                });
            } else {
                ClientAdapter adapter = new ClientAdapter(clients, getContext());
                list.setAdapter(adapter);
            }
        }
    }

    /**
     * Same three-way choice of adapter as updateClientsList, but over every client, with no
     * tournee read.
     */
    void updateClientsListAll() {
        // Loaded synchronously, so clients is already current before any location callback runs.
        clients = databaseManager.getAllClients();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ClientAdapter adapter = new ClientAdapter(clients, getContext());
            list.setAdapter(adapter);

        } else {
            if (gps()) {
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {

                            ClientAdapter adapter = new ClientAdapter(clients, getContext(), location);
                            list.setAdapter(adapter);
                        } else {
                            ClientAdapter adapter = new ClientAdapter(clients, getContext());
                            list.setAdapter(adapter);
                        }
                    }
                });
            } else {
                ClientAdapter adapter = new ClientAdapter(clients, getContext());
                list.setAdapter(adapter);
            }
        }
    }

    /**
     * Filters by the typed text s. With both "Tous" labels the all box chooses between every
     * client and the tournee, with the location lookup; any other label combination queries by
     * text plus wilaya and/or vanne and attaches an adapter without a location.
     */
    void updateClientsSearchList(String s, String wilaya, String vanne) {
        // Read on every call, but used only when both labels are "Tous" and the all box is
        // unchecked.
        int tournee = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE).getInt("tourne", 0);
        // These label texts must equal the entries at position 0 of both spinners, just as in
        // updateClientsListFiltre.
        if (wilaya.equals("Tous les wilaya") && vanne.equals("Tous les vannes")) {

            if (all.isChecked()) {
                // Searches every client because the all box is checked.
                clients = databaseManager.getSearchClients(s);

                // Same permission and GPS choice as in updateClientsList, applied to the search
                // result.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ClientAdapter adapter = new ClientAdapter(clients, getContext());
                    list.setAdapter(adapter);

                } else {
                    if (gps()) {
                        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                        // Reads clients when it runs, so fast typing that starts several lookups
                        // still ends on the latest search result.
                        fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    ClientAdapter adapter = new ClientAdapter(clients, getContext(), location);
                                    list.setAdapter(adapter);
                                } else {
                                    ClientAdapter adapter = new ClientAdapter(clients, getContext());
                                    list.setAdapter(adapter);
                                }
                            }
                        });
                    } else {
                        // GPS is off here, so the search result is shown without a location.
                        ClientAdapter adapter = new ClientAdapter(clients, getContext());
                        list.setAdapter(adapter);
                    }
                }

            } else {
                // Restricts the search to the tournee read above.
                clients = databaseManager.getSearchClientsTournee(s, tournee);

                // Same permission and GPS choice as the branch above, now on the tournee search
                // result.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ClientAdapter adapter = new ClientAdapter(clients, getContext());
                    list.setAdapter(adapter);

                } else {
                    if (gps()) {
                        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                        fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    ClientAdapter adapter = new ClientAdapter(clients, getContext(), location);
                                    list.setAdapter(adapter);
                                } else {
                                    ClientAdapter adapter = new ClientAdapter(clients, getContext());
                                    list.setAdapter(adapter);
                                }
                            }
                        });
                    } else {
                        ClientAdapter adapter = new ClientAdapter(clients, getContext());
                        list.setAdapter(adapter);
                    }
                }


            }


        } else if (wilaya.equals("Tous les wilaya")) {
            // For example, typing "ab" with vanne V selected and wilaya on "Tous" queries
            // getSearchClientsV("ab", "V").
            clients = databaseManager.getSearchClientsV(s, vanne);
            clientAdapter = new ClientAdapter(clients, getContext());
            list.setAdapter(clientAdapter);
        } else if (vanne.equals("Tous les vannes")) {
            // The wilaya label is passed whole, as in getSearchClientsW("ab", "16 - Alger").
            clients = databaseManager.getSearchClientsW(s, wilaya);
            clientAdapter = new ClientAdapter(clients, getContext());
            list.setAdapter(clientAdapter);
        } else {
            // Both filters and the text are passed at once; this result, like the two before it,
            // gets no location.
            clients = databaseManager.getSearchClientsWV(s, wilaya, vanne);
            clientAdapter = new ClientAdapter(clients, getContext());
            list.setAdapter(clientAdapter);
        }
    }


    /**
     * Adds nothing to the base behaviour, so coming back from ClientActivity does not reload the
     * list by itself.
     */
    @Override
    public void onResume() {

        super.onResume();
    }


    /**
     * Prints a float with exactly two decimals, cutting extra digits rather than rounding. It
     * relies on Float.toString giving plain decimal notation, which holds for magnitudes from
     * 10^-3 up to below 10^7.
     */
    void set(float x) {
        String s = x + "";
        // The digits after the point: for 3.14159f the string is "3.14159", so f is "14159".
        String f = s.substring(s.indexOf('.') + 1);

        if (f.length() > 2) {
            // Keeps the point plus two digits: "3.14159" prints as "3.14" and "2.999" as "2.99".
            System.out.println(s.substring(0, s.indexOf('.') + 3));
        } else if (f.length() == 2) {
            System.out.println(s);
        } else {
            // A single decimal digit is padded with a trailing zero: 2.5f prints as "2.50 " and
            // 7.0f as "7.00 ", each with a trailing space.
            System.out.println(s + "0 ");
        }

    }

    /**
     * Returns a new array one longer than elements, with element in front and the rest in their
     * old order; for an empty input the result holds only element.
     */
    Object[] add2BeginningOfArray(Object[] elements, Object element) {
        Object[] newArray = new Object[elements.length + 1];
        newArray[0] = element;
        // Copies the whole input starting at index 1, so index 0 keeps the value just written.
        System.arraycopy(elements, 0, newArray, 1, elements.length);
        return newArray;
    }

    /**
     * True only when the GPS provider is enabled; a device that has only network location still
     * counts as off, and its lists are built without a location.
     */
    boolean gps() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);


    }

}
