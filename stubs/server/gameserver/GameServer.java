/*
 * Stand-in for the game's server, not the real server: it holds accounts, deposits, warehouse
 * items, logs, factions, stocks and chat messages in memory, answers the client's requests from
 * that state over HTTPS on 127.0.0.1:443 and changes it as each request says. The game rules stay
 * in the client.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements HttpHandler {

    /** The same names as the client's Account.variables. */
    public static final String[] VARIABLES = {"credit", "cash", "bank", "job", "work_exp", "education", "readingTime", "readingDouble", "property",
            "energy", "health", "food", "protein", "strength", "stamina", "speed", "business1", "business2", "business3", "business4", "faction",
            "warehouse_level1", "warehouse_level2", "warehouse_level3", "warehouse_import", "merchant_exp", "smuggler_exp", "suspicious", "steroids",
            "weapons", "ammo"};

    private static final int PLAYERS_PER_PAGE = 20, MAX_FACTION_LEVEL = 10, POINT_PRICE = 1000, ROB_HEALTH = 10;

    public static class Account {
        public final int id;
        public final String username, email;
        public String password, key;
        public int admin;
        public long online;
        public final Map<String, String> variables = new LinkedHashMap<>();
        public final Map<Integer, Integer> stocks = new TreeMap<>();
        public final List<Deposit> deposits = new ArrayList<>();
        public final List<Item> items = new ArrayList<>();
        public final List<Log> logs = new ArrayList<>();
        public int robCount, robSuccess, robMoney;
        public int factionRank, depositToday, depositTotal;
        long depositDay;

        public Account(int id, String username, String email, String password) {
            this.id = id;
            this.username = username;
            this.email = email;
            this.password = password;
        }

        public int get(String name) {
            return number(variables.get(name));
        }

        public void add(String name, int amount) {
            variables.put(name, String.valueOf(get(name) + amount));
        }

        public void log(String content) {
            logs.add(new Log(now(), content));
        }
    }

    public static class Deposit {
        public final int id, investment;
        public final long created, period;

        public Deposit(int id, int investment, long created, long period) {
            this.id = id;
            this.investment = investment;
            this.created = created;
            this.period = period;
        }

        /** Computed as the client's Deposit.getFinalProfit and Calculations.depositInterestRate do. */
        public int finalProfit() {
            int hours = (int) (period / 3600);
            float rate = Float.parseFloat(String.format(Locale.ROOT, "%.5f", 0.002f + ((float) hours * (0.002f / 100f))));
            return (int) Math.floor(investment * rate * hours);
        }
    }

    public static class Item {
        public final int id, price;
        public final String name;
        public final float space;
        public final boolean buyer;

        public Item(int id, String name, float space, int price, boolean buyer) {
            this.id = id;
            this.name = name;
            this.space = space;
            this.price = price;
            this.buyer = buyer;
        }
    }

    public static class Log {
        public final long time;
        public final String content;
        public boolean seen;

        public Log(long time, String content) {
            this.time = time;
            this.content = content;
        }
    }

    public static class Faction {
        public final int id;
        public String name, description = "";
        public int money, tax, level, securityPoints, offensivePoints;
        public final List<Account> applicants = new ArrayList<>();

        public Faction(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class Stock {
        public final String name;
        /** Index 0 is the current price. */
        public final float[] prices;
        public int total;

        public Stock(String name, float[] prices, int total) {
            this.name = name;
            this.prices = prices;
            this.total = total;
        }
    }

    private static GameServer running;

    public final List<Account> accounts = new ArrayList<>();
    public final List<Faction> factions = new ArrayList<>();
    public final List<Stock> stocks = new ArrayList<>();
    public final List<String> chat = new ArrayList<>();
    /** Rolls the robberies; a test may replace it. */
    public Random random = new Random();
    /** Paths, alone or with their query, that a test makes fail: each answers its status with an empty body, as a server in trouble does. */
    public final Map<String, Integer> failing = new java.util.concurrent.ConcurrentHashMap<>();
    private int nextId = 1;
    private final SecureRandom keys = new SecureRandom();

    public GameServer() {
        String[] names = {"Põhjala Pank", "Saare Kalatööstus", "Metsavara", "Kiir Teleside", "Kivi Kaevandus"};
        Random walk = new Random(names.length);
        for (String name : names) {
            float[] prices = new float[10];
            float price = 5 + walk.nextInt(95);
            for (int i = prices.length - 1; i >= 0; i--) {
                price = Math.max(1, price * (0.95f + walk.nextFloat() / 10));
                prices[i] = Math.round(price * 100) / 100f;
            }
            stocks.add(new Stock(name, prices, 10000));
        }
    }

    /**
     * Starts the stand-in once and returns it. The JVM then trusts its certificate, loaded from the
     * PKCS12 file named by the system property stub.keystore.
     */
    public static synchronized GameServer start() {
        if (running == null) {
            try {
                char[] password = "changeit".toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keyStore, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keyStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                SSLContext.setDefault(context);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

                GameServer server = new GameServer();
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(context));
                https.createContext("/", server);
                https.setExecutor(Executors.newFixedThreadPool(4));
                https.start();
                running = server;
            } catch (Exception e) {
                throw new IllegalStateException("The game server stand-in did not start", e);
            }
        }
        return running;
    }

    /** Returns null when the username or the email is taken. */
    public synchronized Account createAccount(String username, String email, String password) {
        for (Account account : accounts) {
            if (account.username.equalsIgnoreCase(username) || account.email.equalsIgnoreCase(email)) {
                return null;
            }
        }
        Account account = new Account(nextId++, username, email, password);
        for (String name : VARIABLES) {
            account.variables.put(name, "0");
        }
        account.variables.put("job", "-1");
        account.variables.put("property", "-1");
        account.variables.put("energy", "100");
        account.variables.put("health", "100");
        for (int i = 1; i <= stocks.size(); i++) {
            account.stocks.put(i, 0);
        }
        accounts.add(account);
        return account;
    }

    public synchronized Account account(String username) {
        for (Account account : accounts) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account account(int id) {
        for (Account account : accounts) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    public synchronized Faction faction(int id) {
        for (Faction faction : factions) {
            if (faction.id == id) {
                return faction;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        String uri = exchange.getRequestURI().toString();
        Integer failure = failing.containsKey(uri) ? failing.get(uri) : failing.get(exchange.getRequestURI().getPath());
        if (failure != null) {
            exchange.sendResponseHeaders(failure, -1);
            exchange.close();
            return;
        }
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String action = query.isEmpty() ? "" : query.keySet().iterator().next();
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), action, query, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        byte[] body = answer == null ? "Not found".getBytes(StandardCharsets.UTF_8) : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (answer == null ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, String action, Map<String, String> query, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/hl/app/login.php":
                return login(params);
            case "/hl/app/register.php":
                return register(params);
            case "/hl/app/forgot_password.php":
                return forgotPassword(params.get("email"));
            case "/hl/app/server_info.php":
                return new JSONObject().put("time", now()).toString();
            case "/hl/app/sync.php":
                return sync(action, params);
            case "/hl/app/save_settings.php":
                return saveSettings(params);
            case "/hl/app/chat.php":
                return action.equals("say") ? say(params) : null;
            case "/hl/app/deposits.php":
                return deposits(action, params);
            case "/hl/app/warehouse.php":
                return warehouse(action, params);
            case "/hl/app/stocks.php":
                return stocks();
            case "/hl/app/logs.php":
                return logs(checked(account(number(params.get("ID"))), params.get("token")));
            case "/hl/app/robbing.php":
                return robbing(action, params);
            case "/hl/hiscores.php":
                return query.containsKey("find") ? hiscores(number(query.get("find")), number(query.get("sort"))) : null;
            case "/hl/app/factions.php":
                return factions(action, params);
            default:
                return null;
        }
    }

    private String login(Map<String, String> params) throws JSONException {
        Account account = account(params.get("username"));
        if (account == null || !account.password.equals(params.get("password"))) {
            return refuse("Vale kasutajanimi või parool");
        }
        byte[] bytes = new byte[16];
        keys.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        account.key = key.toString();
        account.online = now();
        return new JSONObject().put("success", true).put("userid", account.id).put("username", account.username)
                .put("key", account.key).put("admin", account.admin).toString();
    }

    private String register(Map<String, String> params) throws JSONException {
        String username = params.getOrDefault("username", ""), email = params.getOrDefault("email", ""), password = params.getOrDefault("password", "");
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return refuse("Kõik väljad peavad olema täidetud");
        }
        if (createAccount(username, email, password) == null) {
            return refuse("Kasutajanimi või e-posti aadress on juba kasutusel");
        }
        return success();
    }

    private String forgotPassword(String email) throws JSONException {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email)) {
                return new JSONObject().put("success", true).put("message", "Parooli taastamise juhend saadeti aadressile " + account.email).toString();
            }
        }
        return refuse("Selle e-posti aadressiga kasutajat ei leitud");
    }

    /** A load answers every variable and the stocks, whatever to_load lists. */
    private String sync(String action, Map<String, String> params) throws JSONException {
        if (action.equals("load")) {
            Account account = checked(account(params.get("username")), params.get("key"));
            if (account == null) {
                return refuse("Sessioon on aegunud");
            }
            JSONObject answer = new JSONObject().put("success", true);
            for (String name : VARIABLES) {
                answer.put(name, account.variables.getOrDefault(name, "0"));
            }
            JSONObject owned = new JSONObject();
            for (int i = 1; i <= stocks.size(); i++) {
                owned.put(String.valueOf(i), account.stocks.getOrDefault(i, 0));
            }
            return answer.put("stocks", owned).toString();
        }
        if (action.equals("save")) {
            Account account = checked(account(number(params.get("id"))), params.get("key"));
            if (account == null) {
                return refuse("Sessioon on aegunud");
            }
            for (String name : VARIABLES) {
                if (params.containsKey(name)) {
                    account.variables.put(name, params.get(name));
                }
            }
            // Map.toString form, such as "{1=5, 2=0}"
            String owned = params.getOrDefault("stocks", "{}").replaceAll("[{} ]", "");
            for (String entry : owned.split(",")) {
                if (entry.contains("=")) {
                    account.stocks.put(number(entry.split("=")[0]), number(entry.split("=")[1]));
                }
            }
            return success();
        }
        return null;
    }

    private String saveSettings(Map<String, String> params) throws JSONException {
        Account account = checked(account(number(params.get("id"))), params.get("key"));
        if (account == null || !account.password.equals(params.get("currentPassword"))) {
            return refuse("Vale parool");
        }
        String newPassword = params.getOrDefault("newPassword", "");
        if (!newPassword.isEmpty()) {
            account.password = newPassword;
        }
        return success();
    }

    private String say(Map<String, String> params) throws JSONException {
        Account account = account(number(params.get("userid")));
        String text = params.getOrDefault("text", "");
        if (account == null || text.isEmpty()) {
            return refuse("Sõnumit ei saadetud");
        }
        chat.add(account.username + ": " + text);
        return success();
    }

    private String deposits(String action, Map<String, String> params) throws JSONException {
        Account account = checked(account(number(params.get("id"))), params.get("token"));
        if (account == null) {
            return refuse("Sessioon on aegunud");
        }
        if (action.equals("add")) {
            int investment = number(params.get("investment"));
            long period = number(params.get("period"));
            if (investment <= 0 || period <= 0) {
                return refuse("Vigane hoius");
            }
            if (account.get("bank") < investment) {
                return refuse("Pangas pole piisavalt raha");
            }
            account.add("bank", -investment);
            account.deposits.add(new Deposit(nextId++, investment, now(), period));
            return success();
        }
        if (action.equals("remove")) {
            int id = number(params.get("depositId"));
            for (Deposit deposit : account.deposits) {
                if (deposit.id == id) {
                    if (now() < deposit.created + deposit.period) {
                        return refuse("Hoiust ei saa praegu lõpetada");
                    }
                    account.deposits.remove(deposit);
                    account.add("bank", deposit.investment + deposit.finalProfit());
                    return success();
                }
            }
            return refuse("Hoiust ei leitud");
        }
        JSONObject answer = new JSONObject().put("success", true).put("count", account.deposits.size());
        for (int i = 0; i < account.deposits.size(); i++) {
            Deposit deposit = account.deposits.get(i);
            answer.put("depositId_" + i, deposit.id).put("depositInvestment_" + i, deposit.investment)
                    .put("depositCreated_" + i, deposit.created).put("depositPeriod_" + i, deposit.period);
        }
        return answer.toString();
    }

    private String warehouse(String action, Map<String, String> params) throws JSONException {
        Account account = checked(account(number(params.get("id"))), params.get("token"));
        if (account == null) {
            return refuse("Sessioon on aegunud");
        }
        if (action.equals("sell") || action.equals("destroy")) {
            List<String> ids = List.of(params.getOrDefault("items", "").split(","));
            int count = 0, money = 0;
            for (Iterator<Item> iterator = account.items.iterator(); iterator.hasNext(); ) {
                Item item = iterator.next();
                if (ids.contains(String.valueOf(item.id)) && (item.buyer || action.equals("destroy"))) {
                    iterator.remove();
                    count++;
                    if (action.equals("sell")) {
                        money += item.price;
                        account.add("merchant_exp", (int) Math.ceil((float) item.price / 10));
                    }
                }
            }
            account.add("cash", money);
            String message = action.equals("sell") ? "Müüsid " + count + " eset " + money + " raha eest" : "Hävitasid " + count + " eset";
            return new JSONObject().put("success", true).put("message", message).toString();
        }
        if (action.equals("info")) {
            StringBuilder items = new StringBuilder();
            for (Item item : account.items) {
                items.append(items.length() == 0 ? "" : "\n").append(item.id).append(',').append(item.name).append(',')
                        .append(item.space).append(',').append(item.price).append(',').append(item.buyer ? 1 : 0);
            }
            return new JSONObject().put("success", true).put("items", items.toString()).put("space", account.get("warehouse_level1")).toString();
        }
        return null;
    }

    /** Available shares are the total less what all players hold. */
    private String stocks() throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < stocks.size(); i++) {
            Stock stock = stocks.get(i);
            int available = stock.total;
            for (Account account : accounts) {
                available -= account.stocks.getOrDefault(i + 1, 0);
            }
            StringBuilder prices = new StringBuilder();
            for (float price : stock.prices) {
                prices.append(prices.length() == 0 ? "" : ",").append(price);
            }
            answer.put(new JSONObject().put("name", stock.name).put("prices", prices.toString()).put("available", available));
        }
        return answer.toString();
    }

    /** Newest first; each log counts as seen once it has been answered. */
    private String logs(Account account) throws JSONException {
        if (account == null) {
            return refuse("Sessioon on aegunud");
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        JSONArray answer = new JSONArray();
        for (int i = account.logs.size() - 1; i >= 0; i--) {
            Log log = account.logs.get(i);
            answer.put(new JSONObject().put("time", format.format(new Date(log.time * 1000))).put("content", log.content).put("seen", log.seen ? 1 : 0));
            log.seen = true;
        }
        return answer.toString();
    }

    private String robbing(String action, Map<String, String> params) throws JSONException {
        Account account = checked(account(number(params.get("id"))), params.get("token"));
        if (account == null) {
            return refuse("Sessioon on aegunud");
        }
        if (action.equals("rob")) {
            Account target = account(number(params.get("target_id")));
            if (target == null) {
                return refuse("Mängijat ei leitud");
            }
            if (target == account) {
                return refuse("Iseennast ei saa röövida");
            }
            if (account.get("faction") > 0 && account.get("faction") == target.get("faction")) {
                return refuse("Oma fraktsiooni liiget ei saa röövida");
            }
            if (account.get("health") < ROB_HEALTH) {
                return refuse("Sul pole röövimiseks piisavalt tervist");
            }
            int offence = offensivePoints(account), security = securityPoints(target);
            account.add("health", -ROB_HEALTH);
            account.robCount++;
            if (random.nextInt(offence + security) < offence) {
                int money = target.get("cash") / 10;
                target.add("cash", -money);
                account.add("cash", money);
                account.robSuccess++;
                account.robMoney += money;
                target.log(account.username + " röövis sinult " + money + " raha");
                return new JSONObject().put("success", true).put("message", "Röövimine õnnestus, said " + money + " raha").toString();
            }
            target.log(account.username + " üritas sind röövida, kuid ebaõnnestus");
            return new JSONObject().put("success", false).put("message", "Röövimine ebaõnnestus").toString();
        }
        return new JSONObject().put("security_points", securityPoints(account)).put("offensive_points", offensivePoints(account))
                .put("stat_count", account.robCount).put("stat_success", account.robSuccess).put("stat_money", account.robMoney).toString();
    }

    /** Personal points as the client's Calculations gives them, plus the faction's. */
    private int securityPoints(Account account) {
        int property = account.get("property");
        Faction faction = faction(account.get("faction"));
        return Math.round((int) Math.round(100 * Math.pow(property + 1, 1.5)) + 20 + 50 * (property + 1)
                + account.get("strength") / 30f + account.get("stamina") / 20f + account.get("speed") / 15f)
                + (faction == null ? 0 : faction.securityPoints);
    }

    private int offensivePoints(Account account) {
        Faction faction = faction(account.get("faction"));
        return Math.round(account.get("strength") / 3f + account.get("stamina") / 8f + account.get("speed") / 12f)
                + (faction == null ? 0 : faction.offensivePoints);
    }

    /** The client's Calculations.calculateScore. */
    private static int score(Account account) {
        return (int) (Math.round(100 * Math.pow(account.get("property") + 1, 2) + Math.ceil(account.get("education") / 5f)) +
                (account.get("business1") * 500 + account.get("business2") * 1250 + account.get("business3") * 3000 + account.get("business4") * 8000) +
                Math.pow(account.get("warehouse_level1"), 1.5) * 100 + Math.pow(account.get("warehouse_level2"), 2) * 50 + Math.pow(account.get("warehouse_level3"), 1.25) * 50);
    }

    /** Sort 0 is score, 1 last online; the client shows no score for a negative one. */
    private static long category(Account account, int sort) {
        return sort == 1 ? account.online : score(account);
    }

    private String hiscores(int find, int sort) throws JSONException {
        List<Account> ranking = new ArrayList<>(accounts);
        ranking.sort(Comparator.comparingLong((Account account) -> -category(account, sort)).thenComparingInt(account -> account.id));
        JSONArray answer = new JSONArray();
        for (int i = Math.max(find, 0); i < Math.min(find + PLAYERS_PER_PAGE, ranking.size()); i++) {
            Account account = ranking.get(i);
            answer.put(new JSONObject().put("id", account.id).put("username", account.username).put("score", sort == 1 ? -1 : score(account))
                    .put("faction", account.get("faction")).put("online", account.online));
        }
        return answer.put(ranking.size()).toString();
    }

    private List<Account> members(Faction faction) {
        List<Account> members = new ArrayList<>();
        for (Account account : accounts) {
            if (account.get("faction") == faction.id) {
                if (LocalDate.now().toEpochDay() != account.depositDay) {
                    account.depositDay = LocalDate.now().toEpochDay();
                    account.depositToday = 0;
                }
                members.add(account);
            }
        }
        members.sort(Comparator.comparingInt(account -> -account.factionRank));
        return members;
    }

    private void join(Account account, Faction faction, int rank) {
        account.variables.put("faction", String.valueOf(faction == null ? 0 : faction.id));
        account.factionRank = rank;
        account.depositToday = 0;
        account.depositTotal = 0;
        for (Faction other : factions) {
            other.applicants.remove(account);
        }
    }

    private String factions(String action, Map<String, String> params) throws JSONException {
        Account account = checked(account(number(params.get("userid"))), params.get("token"));
        if (account == null) {
            return refuse("Sessioon on aegunud");
        }
        Faction faction = faction(account.get("faction"));
        String name = params.getOrDefault("name", "").trim();
        if (action.equals("create") || action.equals("join")) {
            if (faction != null) {
                return refuse("Sa juba kuulud fraktsiooni");
            }
            Faction named = null;
            for (Faction other : factions) {
                if (other.name.equalsIgnoreCase(name)) {
                    named = other;
                }
            }
            if (action.equals("create")) {
                if (name.isEmpty()) {
                    return refuse("Fraktsiooni nimi puudub");
                }
                if (named != null) {
                    return refuse("Selle nimega fraktsioon on juba olemas");
                }
                Faction created = new Faction(nextId++, name);
                factions.add(created);
                join(account, created, 2);
                return success();
            }
            if (named == null) {
                return refuse("Sellise nimega fraktsiooni pole");
            }
            if (named.applicants.contains(account)) {
                return refuse("Oled juba liitumistaotluse esitanud");
            }
            named.applicants.add(account);
            return success();
        }
        if (faction == null) {
            return refuse("Sa ei kuulu fraktsiooni");
        }
        List<Account> members = members(faction);
        Account other = account(params.get("username"));
        int amount = number(params.get("amount"));
        switch (action) {
            case "load":
                return load(account, faction, members);
            case "deposit":
                if (amount <= 0 || account.get("cash") < amount) {
                    return refuse("Sul pole piisavalt raha");
                }
                account.add("cash", -amount);
                faction.money += amount;
                account.depositToday += amount;
                account.depositTotal += amount;
                return success();
            case "leave":
                if (account.factionRank == 2) {
                    if (members.size() > 1 || !faction.applicants.isEmpty()) {
                        return refuse("Liider saab lahkuda alles siis, kui fraktsioonis pole teisi");
                    }
                    factions.remove(faction);
                }
                join(account, null, 0);
                return success();
            case "accept":
            case "decline":
                if (account.factionRank < 1 || !faction.applicants.contains(other)) {
                    return refuse("Sellist taotlust pole");
                }
                faction.applicants.remove(other);
                if (action.equals("decline")) {
                    return success();
                }
                if (other.get("faction") > 0) {
                    return refuse("Mängija kuulub juba fraktsiooni");
                }
                if (members.size() >= 5 + 5 * faction.level) {
                    faction.applicants.add(other);
                    return refuse("Fraktsioon on täis");
                }
                join(other, faction, 0);
                return success();
            case "kick":
            case "promote":
            case "demote":
                if (other == null || other == account || !members.contains(other) || other.factionRank == 2) {
                    return refuse("Seda liiget ei saa muuta");
                }
                if (action.equals("kick")) {
                    if (account.factionRank < 1 || (other.factionRank == 1 && account.factionRank < 2)) {
                        return refuse("Sul pole selleks õigust");
                    }
                    join(other, null, 0);
                    return success();
                }
                if (account.factionRank < 2) {
                    return refuse("Sul pole selleks õigust");
                }
                other.factionRank = action.equals("promote") ? 1 : 0;
                return success();
            case "save":
                int tax = number(params.get("tax"));
                if (account.factionRank < 2) {
                    return refuse("Sul pole selleks õigust");
                }
                if (tax < 0 || tax > 100 || !String.valueOf(tax).equals(params.getOrDefault("tax", "").trim())) {
                    return refuse("Maks peab olema 0 kuni 100");
                }
                faction.description = params.getOrDefault("description", "");
                faction.tax = tax;
                return success();
            case "upgrade":
                return upgrade(account, faction, number(params.get("upgrade")), amount);
            default:
                return null;
        }
    }

    private String load(Account account, Faction faction, List<Account> members) throws JSONException {
        JSONArray memberArray = new JSONArray(), applicantArray = new JSONArray();
        for (Account member : members) {
            memberArray.put(new JSONObject().put("username", member.username).put("deposit_today", member.depositToday)
                    .put("deposit_total", member.depositTotal).put("rank", member.factionRank));
        }
        for (Account applicant : faction.applicants) {
            applicantArray.put(new JSONObject().put("username", applicant.username));
        }
        String info = (faction.description.isEmpty() ? "" : faction.description + "\n\n") + "Liikmeid " + members.size() + " / "
                + (5 + 5 * faction.level) + "\nMaks " + faction.tax + "%";
        return new JSONObject().put("success", true).put("name", faction.name).put("info", info)
                .put("money", String.valueOf(faction.money)).put("rank_faction", account.factionRank)
                .put("description", faction.description).put("tax", String.valueOf(faction.tax))
                .put("security_points", faction.securityPoints).put("offensive_points", faction.offensivePoints)
                .put("members", memberArray).put("applicants", applicantArray)
                .put("upgrades", "Tase\nIga tase lubab 5 liiget rohkem,Kaitsepunktid\nRaskendavad liikmete röövimist,Ründepunktid\nAitavad liikmetel röövida")
                .put("progress", faction.level + " / " + MAX_FACTION_LEVEL + "," + faction.securityPoints + "," + faction.offensivePoints)
                .put("prices", (faction.level < MAX_FACTION_LEVEL ? levelPrice(faction.level) : 0) + "," + POINT_PRICE + "," + POINT_PRICE).toString();
    }

    private static long levelPrice(int level) {
        return 100000L * (level + 1);
    }

    /** Upgrade 1 raises the level, 2 buys security points, 3 offensive points. */
    private String upgrade(Account account, Faction faction, int upgrade, int amount) throws JSONException {
        if (account.factionRank < 1) {
            return refuse("Sul pole selleks õigust");
        }
        if (amount <= 0 || upgrade < 1 || upgrade > 3) {
            return refuse("Vigane kogus");
        }
        if (upgrade == 1 && faction.level + amount > MAX_FACTION_LEVEL) {
            return refuse("Fraktsioon on juba kõrgeimal tasemel");
        }
        long cost = (long) amount * POINT_PRICE;
        if (upgrade == 1) {
            cost = 0;
            for (int level = faction.level; level < faction.level + amount; level++) {
                cost += levelPrice(level);
            }
        }
        if (cost > faction.money) {
            return refuse("Fraktsioonil pole piisavalt raha");
        }
        faction.money -= (int) cost;
        if (upgrade == 1) {
            faction.level += amount;
        } else if (upgrade == 2) {
            faction.securityPoints += amount;
        } else {
            faction.offensivePoints += amount;
        }
        return success();
    }

    /** The account when the key is the one its last login gave, else null. */
    private static Account checked(Account account, String key) {
        if (account == null || account.key == null || !account.key.equals(key)) {
            return null;
        }
        account.online = now();
        return account;
    }

    private static String success() throws JSONException {
        return new JSONObject().put("success", true).toString();
    }

    private static String refuse(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message).toString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> result = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
