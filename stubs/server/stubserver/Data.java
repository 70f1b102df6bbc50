/*
 * A stand-in for the company's server, for tests and tries: the data it keeps in memory, as laid
 * out in data.json (companies, drivers, clients, catalog, remises, vannes and the day's bons).
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Data {
    List<Company> companies = new ArrayList<>();
    List<Driver> drivers = new ArrayList<>();
    List<Client> clients = new ArrayList<>();
    List<Article> articles = new ArrayList<>();
    List<Remise> remises = new ArrayList<>();
    List<Vanne> vannes = new ArrayList<>();
    List<Bon> bons = new ArrayList<>();

    static final class Company {
        String id, name, type, address, phone, currency;
        boolean active;
    }

    static final class Driver {
        String id, username, password, name, company;
    }

    static final class Client {
        int id;
        String code, driver, name, phone, address, ville, position, type_client, vanne;
        double solde;
        boolean suspondu;
    }

    static final class Article {
        String code, designation, reference, codeBares, tarif;
        int nuc;
        double stock, price, price2, price3;
    }

    static final class Remise {
        int id, colisage, colisage_max;
        double pers;
        String tarif;
        List<RemiseArticle> articles = new ArrayList<>();
    }

    static final class RemiseArticle {
        String code_article;
        int qte_min = -1, qte_max = -1;
    }

    static final class Vanne {
        String code, desg;
    }

    static final class Bon {
        int code;
        String client;
        /** In the file: the time of day only; the date is today's. */
        String time;
        /** Set when loaded or created: "yyyy-MM-dd HH:mm:ss". */
        String date;
        int valide;
        /** The day it was validated (yyyy-MM-dd), null while not validated. */
        String validated;
        double remise, remise_v, total;
        List<Line> lines = new ArrayList<>();
    }

    static final class Line {
        String code, designation, reference;
        int nuc;
        double qav, price;
    }

    /** Reads the file, dates its bons today and computes their totals. */
    static Data load(Path file, String today) throws IOException {
        Data d;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(in, Data.class);
        }
        for (Bon b : d.bons) {
            b.date = today + " " + b.time;
            b.validated = b.valide == 1 ? today : null;
            double sum = 0;
            for (Line l : b.lines) {
                Article a = d.article(l.code);
                if (a == null || d.client(b.client) == null) {
                    throw new IllegalArgumentException("bon " + b.code + ": unknown client or article");
                }
                l.designation = a.designation;
                l.reference = a.reference;
                l.nuc = a.nuc;
                sum += l.qav * l.price;
            }
            b.total = round2(sum - b.remise_v);
        }
        return d;
    }

    Company company(String id) {
        for (Company c : companies) if (c.id.equals(id)) return c;
        return null;
    }

    Driver driver(String id) {
        for (Driver x : drivers) if (x.id.equals(id)) return x;
        return null;
    }

    Client client(String code) {
        for (Client c : clients) if (c.code.equals(code)) return c;
        return null;
    }

    Article article(String code) {
        for (Article a : articles) if (a.code.equals(code)) return a;
        return null;
    }

    Bon bon(int code) {
        for (Bon b : bons) if (b.code == code) return b;
        return null;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
