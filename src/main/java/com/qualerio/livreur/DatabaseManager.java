/*
 * Keeps a delivery app's local data in one SQLite database: clients, articles with three tarif
 * prices, remise rules and the articles they cover, vannes, and the bons and versements recorded
 * for each client. Every data method gets the database through getWritableDatabase, runs its
 * query, insert, update or delete, and maps the cursor to Client, Article, Operation or Remise
 * objects by column position, so the column order in onCreate is a contract all readers depend on.
 * Bons reach their lines in articles_bons through code_bon and reach clients through code_client,
 * as versements do. Versements start with valide 0 and bons take o.valide; setValideBon and
 * setValideVersement set 1, and the NotValidated query returns only rows still at 0. Two client
 * and article reads also use the SharedPreferences file "app" for the working date, visited flags
 * and suspended articles.
 */
package com.qualerio.livreur;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One helper owns all eight tables. SQLiteOpenHelper returns the same cached database on each
 * getWritableDatabase call until it is closed, so the methods here close only their cursors and
 * never the database.
 */
public class DatabaseManager extends SQLiteOpenHelper{

    /**
     * Used only to open the SharedPreferences file "app" in getClientsbyTournee and
     * getAllArticlesTarif.
     */
    private Context context;
    /**
     * File name of the database on the device; a different name would open a separate, empty
     * database.
     */
    private static final String Database_name="qualerio_livreur2";
    DatabaseManager(Context context){
        // Schema version 1. Raising it runs onUpgrade, which drops every table and creates them
        // again empty, so all local clients, bons and versements on the device are lost.
        super(context,Database_name,null,1);
        this.context=context;
    }

    /**
     * Runs once, when the database file is first created. Readers take columns by index, so
     * inserting or reordering a column here shifts every getInt or getString position below.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // clients by position: 0 id, 1 code, 2 name, 3 phone, 4 address, 5 solde, 6 ville, 7 type,
        // 8 position, 9 type_client, 10 vanne. type is 1 or 0 from insertClient's existence flag,
        // and vanne holds one character per tournee.
        String query="Create table clients ( id Integer Primary key Autoincrement" +
                " , code TEXT , name TEXT ,phone TEXT , address TEXT , solde REAL, ville TEXT " +
                ",type Integer ,position TEXT ,type_client TEXT , vanne TEXT)";
        db.execSQL(query);
        // versement by position: 0 id, 1 code_client, 2 name, 3 value, 4 date, 5 valide; valide
        // starts at 0 unless set.
        query="Create table versement ( id Integer Primary key Autoincrement , code_client TEXT," +
                "name TEXT , value REAL,  date TEXT , valide INTEGER DEFAULT 0)";
        db.execSQL(query);
        // bons by position: 0 id, 1 code_client, 2 name, 3 valeur, 4 date, 5 imi, 6 remise, 7
        // remise_v, 8 valide, 9 code_bon. id is given by insertBon, not left to autoincrement.
        query="Create table bons ( id Integer Primary key Autoincrement , code_client TEXT ,name TEXT, valeur REAL  " +
                ",date TEXT, imi TEXT , remise Integer, remise_v REAL , valide INTEGER DEFAULT 0, code_bon TEXT)";
        db.execSQL(query);
        // articles by position: 0 id, 1 code_article, 2 designation, 3 nuc, 4 stock, 5 price, 6
        // reference, 7 code_bares, 8 price2, 9 price3, 10 tarif. An empty tarif makes the article
        // appear for every tarif in getAllArticlesTarif.
        query="Create table articles ( id Integer Primary key Autoincrement , code_article TEXT, designation TEXT ," +
                "nuc Integer , stock  REAL , price REAL  ,reference TEXT  ,code_bares TEXT , price2 REAL , price3 REAL , tarif TEXT) ";
        db.execSQL(query);
        query="Create table articles_bons ( id Integer Primary key Autoincrement , code_article TEXT , code_bon TEXT ," +
                " designation TEXT ,quantity Integer , o_price REAL , price REAL ,reference TEXT , ra Integer, " +
                "nuc Integer, datep TEXT DEFAULT '' ) ";
        db.execSQL(query);
        // remise by position: 0 id, 1 valeur, 2 remise_p, 3 tarif, 4 id_remise, 5 valeur2.
        // id_remise, not the row id, is the key that remise_article rows use.
        query="Create table remise ( id Integer Primary key Autoincrement , valeur Integer , remise_p REAL , tarif TEXT ,id_remise INTEGER, valeur2 Integer)";
        db.execSQL(query);
        // qte_min and qte_max default to -1, which checkifverified treats as an open bound on that
        // side.
        query="Create table remise_article ( id Integer Primary key Autoincrement ,id_remise INTEGER ,code_article TEXT, qte_min INTEGER DEFAULT -1, qte_max INTEGER DEFAULT -1)";
        db.execSQL(query);
        // vanne by position: 0 id, 1 code, 2 desg; getVannes reads column 1 and getDesg column 2.
        query="Create table vanne ( id Integer Primary key Autoincrement ,code TEXT,desg TEXT)";
        db.execSQL(query);

    }

    /**
     * The drop list names the same eight tables onCreate creates; a table added to onCreate
     * without a drop here would make the rebuild fail because the table already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String query="Drop table if exists clients";
        db.execSQL(query);
        query="Drop table if exists versement";
        db.execSQL(query);
        query="Drop table if exists bons";
        db.execSQL(query);
        query="Drop table if exists articles";
        db.execSQL(query);
        query="Drop table if exists articles_bons";
        db.execSQL(query);
        query="Drop table if exists remise";
        db.execSQL(query);
        query="Drop table if exists remise_article";
        db.execSQL(query);
        query="Drop table if exists vanne";
        db.execSQL(query);
        onCreate(db);
    }


    /**
     * Replaces the whole vanne string, so every tournee flag of the client changes at once.
     * Matching is by code, and the result is the number of rows changed, 0 when no client has that
     * code.
     */
    long updateVanne(String code,String v)
    {
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("vanne",v);
        return db.update("clients",values,"code=?",new String[]{code});
    }


    /**
     * Writes type_client, column 9, which the fuller Client readers pass to the constructor.
     */
    long updateTarif(String code,String v)
    {
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("type_client",v);
        return db.update("clients",values,"code=?",new String[]{code});
    }


    long updatePhone(String code,String v)
    {
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("phone",v);
        return db.update("clients",values,"code=?",new String[]{code});
    }


    long updateAddress(String code,String v)
    {
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("address",v);
        return db.update("clients",values,"code=?",new String[]{code});
    }

    /**
     * Returns desg of the first vanne row with this code, or "" when there is none.
     */
    String getDesg(String code)
    {
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("vanne",null,"code=?",new String[]{code},null,null,null);
        while (cursor.moveToNext()){
            String v=cursor.getString(2);
            cursor.close();
            return v;
        }
        cursor.close();
        return "";
    }
    /****************************************** Remises ***********************************/

    long insertRemise(Remise r){
        // valeur and valeur2 hold the colisage bounds and id_remise holds r.id, which getRemises
        // reads back into r.id.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("valeur",r.getColisage());
        values.put("valeur2",r.getColisage_max());
        values.put("remise_p",r.getPers());
        values.put("tarif",r.getTarif());
        values.put("id_remise",r.id);
        return db.insert("remise",null,values);
    }


    /**
     * True as soon as any remise_article row linking this article to the remise accepts qte; -1 on
     * a side means no bound there. Example: qte_min 10 and qte_max 20 accept 12; qte_min -1 and
     * qte_max 5 reject 7 and the loop goes on to the next row.
     */
    boolean checkifverified(String code_article,String id_remise,Integer qte)
    {
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("remise_article",null,"id_remise=? and code_article=?",new String[]{id_remise,code_article},null,null,null);
        while (cursor.moveToNext()){
            System.out.println(cursor.getString(3)+"  "+cursor.getString(4));
            // Both bounds open: the link applies at any quantity.
            if(cursor.getInt(3)==-1 && cursor.getInt(4)==-1) {
                cursor.close();
                return true;
            }
            // Both bounds set: the range is inclusive at each end, so qte_min 10 and qte_max 20
            // accept 10 and 20.
            if(cursor.getInt(3)!=-1 && cursor.getInt(4)!=-1)
            {
                if(cursor.getInt(3)<=qte && cursor.getInt(4)>=qte) {
                    cursor.close();
                    return true;
                }
            }
            else if (cursor.getInt(3)==-1)
            {
                // Only the upper bound is set: qte_max 5 accepts 5 and below.
                if(cursor.getInt(4)>=qte) {
                    cursor.close();
                    return true;
                }
            }
            else
            {
                // Only the lower bound is set: qte_min 10 accepts 10 and above.
                if(cursor.getInt(4)==-1)
                {
                    if(cursor.getInt(3)<=qte) {
                        cursor.close();
                        return true;
                    }
                }
            }
        }
        // Reached when no row accepts qte, including when the article has no link to this remise.
        cursor.close();
        return false;
    }

    /**
     * True when any link row exists for this article and remise, without looking at quantity
     * bounds.
     */
    boolean checkifverified2(String code_article,String id_remise)
    {
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("remise_article",null,"id_remise=? and code_article=? ",new String[]{id_remise,code_article},null,null,null);
        System.out.println(id_remise);
        while (cursor.moveToNext()){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * Pass -1 for qte_min or qte_max to leave that side open in checkifverified.
     */
    long insertRemiseArticle(int id_remise,String code_article,int qte_min,int qte_max)
    {
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("id_remise",id_remise);
        values.put("code_article",code_article);
        values.put("qte_min",qte_min);
        values.put("qte_max",qte_max);
        return db.insert("remise_article",null,values);
    }

    long insertVanne(Vanne v){
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("code",v.getCode());
        values.put("desg",v.getDesg());
        return db.insert("vanne",null,values);
    }


    /**
     * Returns only the code column of every vanne row, in whatever order the table returns them.
     */
    ArrayList<String> getVannes(){
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("vanne",null,null,null,null,null,null);
        ArrayList<String> vannes = new ArrayList<>();
        while (cursor.moveToNext()){
            vannes.add(cursor.getString(1));
        }
        cursor.close();
        return vannes;
    }

    /**
     * Only remises whose tarif equals type exactly; ordering by valeur ascending puts the smallest
     * colisage threshold first.
     */
    ArrayList<Remise> getRemises(String type){
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("remise",null,"tarif=?",new String[]{type},null,null,"valeur ASC");
        System.out.println("type from database : "+type);
        ArrayList<Remise> remises = new ArrayList<>();
        while (cursor.moveToNext()){
            // The constructor takes remise_p, valeur and tarif in that order. r.id is id_remise
            // in column 4, where insertRemise writes it and remise_article rows name it.
            Remise r = new Remise(cursor.getFloat(2),cursor.getInt(1),cursor.getString(3));
            // colisage_max comes from valeur2 (column 5), the value insertRemise wrote from
            // getColisage_max.
            r.colisage_max=cursor.getInt(5);
            r.id=cursor.getInt(4);
            remises.add(r);
        }
        cursor.close();
        return remises;
    }

    /****************************************** Clients ***********************************/

    // Ajouter un nouveau client
    long insertClient(Client c, String vanne , boolean existence){
        // existence true stores type 1 and false stores type 0. The vanne argument is written as
        // given, so it must have one character per tournee for the tournee filters to index it.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("name",c.getName());
        values.put("code",c.getCode());
        values.put("phone",c.getPhone());
        values.put("address",c.getAddress());
        values.put("ville",c.getVille());
        values.put("solde",c.getSolde());
        values.put("vanne",vanne);
        values.put("position",c.position);
        values.put("type_client",c.type_client);
        if(existence) {
            values.put("type", 1);
        }
        else{values.put("type", 0);}
        return db.insert("clients",null,values);
    }

    // Ajouter un nouveau article
    long insertArticle(Article a){
        // code_bares is stored as one text; getArticleByCodeBarre matches it by substring, so it
        // can hold several codes in one value.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("code_article",a.getCode());
        values.put("designation",a.getDesignation());
        values.put("nuc",a.getNuc());
        values.put("reference",a.getReference());
        values.put("stock",a.getStock());
        values.put("price",a.getPrice());
        values.put("price2",a.price2);
        values.put("tarif",a.tarif);
        values.put("price3",a.price3);
        values.put("code_bares",a.codeBares);


        return db.insert("articles",null,values);
    }

    // Ajoute dun article dans un bon
    long insertArticleBon(Article a,String code_bon,String client_type,int free){
        // free goes to the ra column and the article's qav becomes the line quantity. Lines are
        // linked to their bon only through code_bon.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("code_article",a.getCode());
        values.put("designation",a.getDesignation());
        values.put("code_bon",code_bon);
        values.put("reference",a.getReference());
        // qav becomes the line quantity. The stored price is the unit price charged: new_price
        // when price_change is set, else the client's tarif price. o_price is not written here.
        values.put("quantity",a.qav);
        values.put("datep",a.datep);
        values.put("ra",free);
        values.put("nuc",a.nuc);
        System.out.println("client type from database = "+client_type);
        // client_type must equal "Tarif [1]" or "Tarif [2]" exactly to pick price or price2; any
        // other text, such as "Tarif [3]", falls through to price3.
        if(a.price_change)
            values.put("price",a.new_price);
        else if(client_type.equals("Tarif [1]"))
            values.put("price",a.price);
        else if(client_type.equals("Tarif [2]"))
            values.put("price",a.price2);
        else
            values.put("price",a.price3);

        return db.insert("articles_bons",null,values);
    }

    // Ajouter Versemment
    long insertVersement(Operation v){
        // The date is the device clock at insert time, not a date taken from the Operation; valide
        // is left to its default 0.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("name",v.getName());
        values.put("code_client",v.getCode_client());
        Calendar calendar = Calendar.getInstance();
        Date time = calendar.getTime();
        // Day queries match this text by substring, so a day string in yyyy-MM-dd layout finds
        // every versement made on that day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("date",format.format(time));
        values.put("value",v.getTotal());
        return db.insert("versement",null,values);
    }


    // Ajouter Un nouveau bon
    long insertBon(Operation o,float remise,float remise_v){
        // Unlike insertVersement, the date is o.date as given, so checkBonToday and getAllBonsDay
        // find the bon only if o.date shares the layout of the date string they receive.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("name",o.getName());
        values.put("code_client",o.getCode_client());
        // The bon's numeric code is also its row id, so deleteBon, getBon and getBonArticles
        // name the same bon. The column is Integer, so the cast drops the fraction (12.7 is
        // stored as 12). remise_v keeps its decimals.
        values.put("id",o.id);
        values.put("valide",o.valide);
        values.put("remise",(int)remise);
        values.put("remise_v",remise_v);
        values.put("code_bon",o.bon);
        values.put("date",o.date);
        values.put("valeur",o.getTotal());
        values.put("imi",o.getEmi());
        return db.insert("bons",null,values);
    }


    // Get All Clients
    ArrayList<Client> getAllClients(){
        // Reads every client with position, type_client and vanne set.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,null,null,null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while (cursor.moveToNext()){
            // Arguments in order are id, name, code, address, phone, ville, solde, position,
            // type_client, taken from columns 0, 2, 1, 4, 3, 6, 5, 8, 9.
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),cursor.getString(8),cursor.getString(9));
            c.vanne=cursor.getString(10);
            clients.add(c);
        }
        cursor.close();
        return clients;
    }

    // Get the clients of a tournee not yet visited and without a bon today
    ArrayList<Client> getClientsbyTournee(int tournee){
        // Returns the clients of one tournee that are neither marked visited nor have a bon on the
        // working date held in the "app" preferences.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,null,null,null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("app",Context.MODE_PRIVATE);

        // A negative tournee skips the loop and gives an empty list.
        if (!(tournee<0)){
            while (cursor.moveToNext()){
                Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
                c.vanne=cursor.getString(10);
                c.position=cursor.getString(8);
                // The working date is read from preferences as text, "DD-MM-YYYY" when none is
                // stored.
                String date = sharedPreferences.getString("date","DD-MM-YYYY");
                // The visited flag key is the client code followed by the date text, so code "C12"
                // and date text D use the key "C12" followed by D.
                boolean visited = sharedPreferences.getBoolean(c.getCode()+date,false);
                // Runs one bons query per client, using the same preference date.
                Boolean ifbonexists = checkBonToday(sharedPreferences.getString("date","DD-MM-YYYY"),c.getCode());
                // tournee indexes the vanne string: with vanne "0110", tournee 1 or 2 selects the
                // client and tournee 0 or 3 does not.
                if (c.vanne.charAt(tournee)=='1' && !visited  && !ifbonexists )
                    clients.add(c);
            }
        }
        cursor.close();

        return clients;
    }

    /**
     * Same tournee test as getClientsbyTournee, without the visited and bon-today filters.
     */
    ArrayList<Client> getAllClientsbyTournee(int tournee){
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,null,null,null,null,null);
        ArrayList<Client> clients = new ArrayList<>();

        if (!(tournee<0)){
            while (cursor.moveToNext()){
                Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
                c.vanne=cursor.getString(10);
                c.position=cursor.getString(8);

                if (c.vanne.charAt(tournee)=='1' )
                    clients.add(c);
            }
        }
        cursor.close();

        return clients;
    }


    // Get All Clients
    ArrayList<Client> getAllClientsWV(String ville,String vanne){
        // Exact matches on both vanne and ville; position is passed as null, so these clients
        // carry no position.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"vanne=? and ville=?",new String[]{vanne,ville},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while (cursor.moveToNext()){
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
            c.vanne=cursor.getString(10);
            clients.add(c);
        }
        cursor.close();

        return clients;
    }
    /**
     * Exact ville match only; position is passed as null.
     */
    ArrayList<Client> getAllClientsW(String ville){
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"ville=?",new String[]{ville},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while (cursor.moveToNext()){
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
            c.vanne=cursor.getString(10);
            clients.add(c);
        }
        cursor.close();

        return clients;
    }

    /**
     * Exact vanne match only; position is passed as null.
     */
    ArrayList<Client> getAllClientsV(String vanne){
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"vanne=?",new String[]{vanne},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while (cursor.moveToNext()){
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),null,cursor.getString(9));
            c.vanne=cursor.getString(10);
            clients.add(c);
        }
        cursor.close();

        return clients;
    }





    // Search All Clients
    ArrayList<Client> getSearchClients(String text){
        // Substring match on name; SQLite LIKE ignores case for ASCII letters, and an empty text
        // matches every client with a non-null name. The shorter constructor leaves vanne,
        // position and type_client unset.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"name LIKE ?",new String[]{"%"+text+"%"},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while (cursor.moveToNext()){
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            clients.add(c);
        }
        cursor.close();

        return clients;
    }

    // Search All Clients
    ArrayList<Client> getSearchClientsTournee(String text,int tournee){
        // Name search, then the same vanne character test as getClientsbyTournee; a negative
        // tournee gives an empty list.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"name LIKE ?",new String[]{"%"+text+"%"},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        if (!(tournee<0)){
            while (cursor.moveToNext()){
                Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
                c.vanne=cursor.getString(10);
                if (c.vanne.charAt(tournee)=='1')
                    clients.add(c);
            }
        }
        cursor.close();

        return clients;
    }


    // Search All Clients
    ArrayList<Client> getSearchClientsWV(String text, String ville ,String vanne){
        // Name substring plus exact vanne and ville; vanne, position and type_client stay unset.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"name LIKE ? and vanne=? and ville=?",new String[]{"%"+text+"%",vanne,ville},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while (cursor.moveToNext()){
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            clients.add(c);
        }
        cursor.close();

        return clients;
    }
    /**
     * Name substring plus exact ville.
     */
    ArrayList<Client> getSearchClientsW(String text,String ville){
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"name LIKE ? and ville=?",new String[]{"%"+text+"%",ville},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while (cursor.moveToNext()){
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            clients.add(c);
        }
        cursor.close();

        return clients;
    }

    /**
     * Name substring plus exact vanne.
     */
    ArrayList<Client> getSearchClientsV(String text,String vanne){
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"name LIKE ? and vanne=?",new String[]{"%"+text+"%",vanne},null,null,null);
        ArrayList<Client> clients = new ArrayList<>();
        while (cursor.moveToNext()){
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            clients.add(c);
        }
        cursor.close();

        return clients;
    }

    // Get All Articles
    ArrayList<Article> getAllArticles(){
        // Arguments are price, 0, code, designation, nuc, stock, reference, price2, price3. stock
        // is a REAL column read with getInt, so 3.6 becomes 3. tarif is not set on these articles.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("articles",null,null,null,null,null,null);
        ArrayList<Article> articles = new ArrayList<>();
        while (cursor.moveToNext()){
            Article a = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            articles.add(a);
        }
        cursor.close();
        return articles;
    }


    // Get All Articles of a tarif that are not suspended
    ArrayList<Article> getAllArticlesTarif(String type){
        // Takes articles of this tarif plus those with an empty tarif, then drops every article
        // flagged as suspended in preferences.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("articles",null,"tarif=? or tarif='' ",new String[]{type},null,null,null);
        ArrayList<Article> articles = new ArrayList<>();
        while (cursor.moveToNext()){
            Article a = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            a.tarif=cursor.getString(10);
            SharedPreferences sharedPreferences = context.getSharedPreferences("app",Context.MODE_PRIVATE);
            // The flag key is "suspondu" followed by the article code; a missing key counts as not
            // suspended.
            Boolean suspondu = sharedPreferences.getBoolean("suspondu"+a.getCode(),false);
            if(!suspondu)
                articles.add(a);
        }
        cursor.close();
        return articles;
    }


    // Search All Articles
    ArrayList<Article> getSearchArticles(String text){
        // Matches a designation containing text or a reference equal to text exactly.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("articles",null,"designation LIKE ? or reference=?",new String[]{"%"+text+"%",text},null,null,null);
        ArrayList<Article> articles = new ArrayList<>();
        while (cursor.moveToNext()){
            Article a = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            articles.add(a);
        }
        cursor.close();

        return articles;
    }


    // Get All Articels Bons
    ArrayList<Article> getBonArticles(String code_bon){
        // code_bon is compared as text; deleteBon passes the bon id as its string, which is how
        // lines and bons stay paired.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("articles_bons",null,"code_bon=?",new String[]{code_bon},null,null,null);
        ArrayList<Article> articles = new ArrayList<>();
        while (cursor.moveToNext()){
            // articles_bons columns by position: 0 id, 1 code_article, 2 code_bon, 3 designation,
            // 4 quantity, 5 o_price, 6 price, 7 reference, 8 ra, 9 nuc, 10 datep. price is the unit
            // price charged, so it comes back as the line's set price.
            Article a = new Article(cursor.getFloat(5),cursor.getFloat(6),true,cursor.getInt(0),cursor.getString(7),cursor.getString(1),cursor.getString(3),cursor.getInt(4),0,0);
            // datep and nuc are restored from columns 10 and 9, since the constructor does not
            // take them.
            a.datep=cursor.getString(10);
            a.setNuc(cursor.getInt(9));
            articles.add(a);
        }
        cursor.close();

        return articles;
    }


    // Get All Day Versements
    ArrayList<Operation> getAllVersementDay(String date){
        SQLiteDatabase db=getWritableDatabase();
        // date is matched anywhere in the date text, as in the bon queries.
        Cursor cursor=db.query("versement",null,"date like ?",new String[]{"%"+date+"%"},null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while (cursor.moveToNext()){
            // Type 0 operation built from value, code_client, id, date and name (columns 3, 1, 0,
            // 4, 2).
            Operation operation = new Operation(0,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2));
            operations.add(operation);
        }
        cursor.close();

        return operations;
    }

    // Get All Versement
    ArrayList<Operation> getAllVersement(){
        // Every versement, validated or not, in the same mapping as getAllVersementDay.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("versement",null,null,null,null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while (cursor.moveToNext()){
            Operation operation = new Operation(0,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2));
            operations.add(operation);
        }
        cursor.close();

        return operations;
    }

    // Get All Bons
    ArrayList<Operation> getAllBons(){
        // Type 1 operations. The fourth argument is column 0, the row id, where the other bon
        // readers pass column 9, code_bon.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("bons",null,null,null,null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while (cursor.moveToNext()){
            Operation operation = new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getString(0),cursor.getString(4),cursor.getString(2),cursor.getString(5));
            operations.add(operation);
        }
        cursor.close();

        return operations;
    }


    // Get All Day Bons
    ArrayList<Operation> getAllBonsDay(String date){
        // Substring match on date; the fourth argument is code_bon (column 9).
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("bons",null,"date like ?",new String[]{"%"+date+"%"},null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while (cursor.moveToNext()){
            Operation operation = new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getString(9),cursor.getString(4),cursor.getString(2),cursor.getString(5));
            operations.add(operation);
        }
        cursor.close();

        return operations;
    }

    // Get one Bon
    Operation getBon(String codeBon){
        // Returns the first bon with this code_bon, or null when there is none.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("bons",null," code_bon = ? ",new String[]{codeBon},null,null,null);
        Operation operation = null;
        while (cursor.moveToNext()){
            operation = new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getString(9),cursor.getString(4),cursor.getString(2),cursor.getString(5));
            // valide, remise_v and remise are filled only here and in the client operation lists;
            // remise is read as an int because the column is Integer.
            operation.valide=cursor.getInt(8);
            operation.remise_v=cursor.getFloat(7);
            operation.remise=cursor.getInt(6);
            cursor.close();
            return operation;
        }
        cursor.close();
        return null;
    }


    // Get if Bon Today
    boolean checkBonToday(String date,String code_client){
        SQLiteDatabase db=getWritableDatabase();
        // The match is a substring match on the stored date, so date must have the same layout as
        // the text saved in bons.date. A client with at least one matching bon returns true.
        Cursor cursor=db.query("bons",null,"date like ? and code_client = ? ",new String[]{"%"+date+"%",code_client},null,null,null);
        while (cursor.moveToNext()){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    // Get Client Operation Or Of One Client
    ArrayList<Operation> getClientOperations(String code_client){
        // Builds the client's history: every bon with its remise and remise_v, then every
        // versement, with no date ordering across the two.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("bons",null,"code_client=?",new String[]{code_client},null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while (cursor.moveToNext()){
            Operation operation = new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getString(9),cursor.getString(4),cursor.getString(2),cursor.getString(5));
            // remise is read as a float here, though insertBon stored it as a whole number.
            operation.remise=cursor.getFloat(6);
            operation.remise_v=cursor.getFloat(7);
            operations.add(operation);
        }
        cursor.close();
        // Bons come first, followed by the client's versements (type 0).
        cursor=db.query("versement",null,"code_client=?",new String[]{code_client},null,null,null);
        while (cursor.moveToNext()){
            operations.add(new Operation(0,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2)));
        }
        cursor.close();

        return operations;
    }
    // Get Client Operation Or Of One Client Not Valid Only
    ArrayList<Operation> getClientOperationsNotValidated(String code_client){
        // Same mapping as getClientOperations, restricted to rows whose valide is still 0 in both
        // tables.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("bons",null,"code_client = ? and valide = 0",new String[]{code_client},null,null,null);
        ArrayList<Operation> operations = new ArrayList<>();
        while (cursor.moveToNext()){
            Operation o = new Operation(1,cursor.getFloat(3),cursor.getString(1),cursor.getString(9),cursor.getString(4),cursor.getString(2),cursor.getString(5));
            o.remise=cursor.getFloat(6);
            o.remise_v=cursor.getFloat(7);
            operations.add(o);
        }
        cursor.close();
         cursor=db.query("versement",null,"code_client=? and valide = 0",new String[]{code_client},null,null,null);
        while (cursor.moveToNext()){
            Operation o = new Operation(0,cursor.getFloat(3),cursor.getString(1),cursor.getInt(0),cursor.getString(4),cursor.getString(2));
            operations.add(o);
        }
        cursor.close();

        return operations;
    }


    // Get Only One Client
    Client getClient(String code){
        // First client with this code, or null when the code is unknown.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"code=?",new String[]{code},null,null,null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5),cursor.getString(8),cursor.getString(9));
            c.vanne=cursor.getString(10);
            cursor.close();
            return c;
        }
        cursor.close();
        return null;
    }

    Client getClientByID(String id){
        // id is compared as text against the integer primary key; the shorter constructor leaves
        // position, type_client and vanne unset.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("clients",null,"id=?",new String[]{id},null,null,null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            Client c = new Client(cursor.getInt(0),cursor.getString(2),cursor.getString(1),cursor.getString(4),cursor.getString(3),cursor.getString(6),cursor.getFloat(5));
            cursor.close();
            return c;
        }
        cursor.close();
        return null;
    }

    // Update Client Solde
    long updateClientSolde(String code,float solde)
    {
        // Stores solde as the new value; it is not added to the old one.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("solde",solde);
        return db.update("clients",values,"code=?",new String[]{code});
    }


    // Update Client Position
    long updateClientPosition(String code,String position)
    {
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("position",position);
        return db.update("clients",values,"code=?",new String[]{code});
    }

    // Update Client code by id
    long updateClientID(String id,String newCode)
    {
        // Changes only the client row, so bons and versements filed under the old code keep that
        // code, unlike updateClientCode.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("code",newCode);
        return db.update("clients",values,"id=?",new String[]{id});
    }


    // Update Client Code in clients, versements and bons
    long updateClientCode(String code,String newCode)
    {
        // Moves versements and bons to newCode before renaming the client, so getClientOperations
        // still finds them under the new code. articles_bons rows are keyed by code_bon and need
        // no change.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("code",newCode);
        ContentValues values1=new ContentValues();
        values1.put("code_client",newCode);
        db.update("versement",values1,"code_client=?",new String[]{code});
        db.update("bons",values1,"code_client=?",new String[]{code});
        db.update("clients",values,"code=?",new String[]{code});
        // Returns 1 whatever the three updates changed, so the result does not show whether any
        // row matched.
        return 1;
    }

    // Update Article Quantity
    long updateArticleQuantity(String code,Integer q)
    {
        // Sets stock to q as an absolute value; callers compute any decrease themselves.
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("stock",q);
        return db.update("articles",values,"code_article=?",new String[]{code});
    }

    // Get Only One Article
    Article getArticle(String code){
        // First article with this code, or null when none matches; tarif is not set.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("articles",null,"code_article=?",new String[]{code},null,null,null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            Article a = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            cursor.close();
            return a;
        }
        cursor.close();
        return null;
    }


    // Get Article By Code Bares
    Article getArticleByCodeBarre(String code){
        // Matches an exact reference or a code_bares containing code, so "123" finds an article
        // whose code_bares is "A1234". With several matches, only the first returned row is used.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("articles",null,"reference=? or code_bares LIKE ?",new String[]{code,"%"+code+"%"},null,null,null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            Article a = new Article(cursor.getFloat(5),0,cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getInt(4),cursor.getString(6),cursor.getFloat(8),cursor.getFloat(9));
            a.tarif=cursor.getString(10);
            cursor.close();
            return a;
        }
        cursor.close();
        return null;
    }


    // Delete Client
    long deleteClient(Integer id){
        // Deletes by row id; returns the number of rows removed.
        SQLiteDatabase db=getWritableDatabase();
        return db.delete("clients","id=?",new String[]{id.toString()});
    }
    long deleteAllClientsNotNew(){
        SQLiteDatabase db=getWritableDatabase();
        // Removes every client whose code does not begin with "new"; with SQLite's ASCII case
        // folding, "NEW5" is kept as well.
        return db.delete("clients","code NOT LIKE ?",new String[]{"new%"});
    }


    // Delete Article
    long deleteArticle(Integer id){
        SQLiteDatabase db=getWritableDatabase();
        return db.delete("articles","id=?",new String[]{id.toString()});
    }


    // Delete Bon
    long deleteBon(Integer id){
        // Removes the bon's lines, whose code_bon equals the id text, then the bon row; always
        // returns 0.
        SQLiteDatabase db=getWritableDatabase();
        db.delete("articles_bons","code_bon=?",new String[]{id.toString()});
        db.delete("bons","id=?",new String[]{id.toString()});
        return 0;
    }

    // Delete all Operations of a client
    long deleteClientOperations(String code_client){
        // Removes all bons and versements filed under this client code; always returns 0.
        SQLiteDatabase db=getWritableDatabase();
        db.delete("bons","code_client=?",new String[]{code_client});
        db.delete("versement","code_client=?",new String[]{code_client});
        return 0;
    }


    // Delete Versement
    long deleteVersement(Integer id){
        SQLiteDatabase db=getWritableDatabase();
        return db.delete("versement","id=?",new String[]{id.toString()});
    }


    // Delete All Clients
    void deleteAllClients(){
        // The delete-all methods empty a table and keep its structure; AUTOINCREMENT ids are not
        // reset, so new rows continue after the highest id used.
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from clients");
    }


    // Delete All Articles
    void deleteAllArticles(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from articles");
    }


    // Delete All Versements
    void deleteAllVersements(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from versement");
    }


    // Delete All Bons
    void deleteAllBons(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from bons");
    }


    void deleteAllRemises(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from remise");
    }

    void deleteAllVannes(){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from vanne");
    }

    // Verify Data
    boolean verifyData(){
        // True when anything is stored in bons or versement, or when a client code starts with
        // "new"; each check stops as soon as one table has rows.
        SQLiteDatabase db=getWritableDatabase();
        Cursor cursor=db.query("bons",null,null,null,null,null,null);
        System.out.println(cursor.toString());
        int count=cursor.getCount();
        cursor.close();
        if(count>0)
            return true;
         cursor=db.query("versement",null,null,null,null,null,null);
        System.out.println(cursor.toString());
        count=cursor.getCount();
        cursor.close();
        if(count>0)
            return true;
         // Only clients whose code starts with "new" count here; other clients do not make
         // verifyData true.
         cursor=db.query("clients",null,"code LIKE ?",new String[]{"new%"},null,null,null);
        System.out.println(cursor.moveToFirst());
        count=cursor.getCount();
        cursor.close();
        if(count>0)
            return true;
        return false;
    }

    public void deleteAllRemisesArticles() {
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from remise_article");
    }

    /**
     * Empties every bon line, including lines of bons still stored in bons.
     */
    public void deleteAllArticlesBon() {
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("delete from articles_bons");
    }

    /**
     * Sets valide to 1 so the bon no longer appears in getClientOperationsNotValidated; returns
     * the rows changed, 0 for an unknown id.
     */
    long setValideBon(Integer id){
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("valide",1);
        System.out.println("Updating bon to valide");
        return db.update("bons",values,"id=?",new String[]{id.toString()});
    }


    /**
     * Same as setValideBon, for one versement row by id.
     */
    long setValideVersement(Integer id){
        SQLiteDatabase db =getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("valide",1);
        System.out.println("Updating versement to valide");
        return db.update("versement",values,"id=?",new String[]{id.toString()});
    }
}
