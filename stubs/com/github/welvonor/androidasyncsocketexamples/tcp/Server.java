/*
 * Stand-in for the trading server, which cannot be had: a quote feed and an order server on
 * loopback, in plain Java, speaking what Client and TradeManager parse.
 *
 * Commands arrive framed as 0x01 ... 0x03; replies are lines. Prices follow a seeded random walk
 * per symbol (stubs/symbols.csv), kept as one-minute candles: five days of history are walked
 * at start, then the prices move in turn, one every tickMillis / number of symbols, so that each
 * moves once per tickMillis, and each move goes out as a level1 line (type 2).
 * Quote feed: login 001 gets "1,YYYYMMDD:HHMMSS"; 017 (symbol, interval in minutes, from, to)
 * gets the candles of that range, newest first, under opcode interval*100+17, ended by a line
 * with 0 in its fourth field. Order server: login 001 with a user and password from
 * stubs/users.csv gets the type-26 init sequence (0, A, P, T, O, #), a wrong one
 * "0,Login refused" and a close; 033 (see OrderInterface) places an order: market orders fill
 * at once at the ask (buy) or bid (sell), entry orders when the price reaches theirs. Fills net
 * into one position per symbol (side 1 long, 5 short; a fill that passes zero closes it and opens
 * a new one for the rest) and go out as type-33 lines (0 order, P position, T trade: the fill,
 * then the trades it closed); a close order that names a trade closes that trade; too large a close
 * is refused with 0x11, an unknown symbol or account with 0x17; a close order of quantity 0 is a
 * modify, giving the trade its stop loss and take profit.
 *
 * Run: java ...Server host quotePort orderPort [tickMillis] [seed]
 */
package com.github.welvonor.androidasyncsocketexamples.tcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class Server {
    static final ZoneId MARKET_ZONE = ZoneId.of("America/New_York");
    static final int HISTORY_MINUTES = 5 * 24 * 60;

    static class Candle {
        LocalDateTime minute;
        double open, high, low, close;
        long volume;

        Candle(LocalDateTime minute, double price) {
            this.minute = minute;
            open = high = low = close = price;
        }

        void move(double price) {
            close = price;
            high = Math.max(high, price);
            low = Math.min(low, price);
            volume++;
        }
    }

    static class Instrument {
        String symbol;
        double price, spread, volatility;
        List<Candle> minutes = new ArrayList<>();
        Candle current;

        double bid() { return price; }
        double ask() { return price + spread; }
    }

    static class Order {
        int orderID, clOrderID, accountID, qty, closeOrderID;
        String symbol;
        int side;
        char type, status;
        double price, stopLoss, takeProfit;
        boolean fromAbove;
        LocalDateTime received;
    }

    static class Trade {
        int tradeID, orderID, positionID, side, openQty, closeOrderID;
        String symbol;
        double price, stopLoss, takeProfit;
        LocalDateTime time;
    }

    static class Position {
        int positionID, side, openQty, closedQty, status;
        String symbol;
        double avgCost, avgClosed;
        LocalDateTime opened, closed;
    }

    static class Account {
        int id;
        String user, password;
        double cash;
        Map<String, Position> positions = new LinkedHashMap<>();
        Map<Integer, Trade> trades = new LinkedHashMap<>();
        List<Order> orders = new ArrayList<>();
    }

    /** A connected client: lines go out, framed commands come in. */
    class Connection {
        final Socket socket;
        final OutputStream out;
        Account account;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            quoteClients.remove(this);
            orderClients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final Map<String, Instrument> instruments = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Connection> quoteClients = new CopyOnWriteArrayList<>();
    private final List<Connection> orderClients = new CopyOnWriteArrayList<>();
    private final Random random;
    private final long tickMillis;
    private ServerSocket quoteSocket, orderSocket;
    private volatile boolean running;
    private int nextOrderID = 1, nextTradeID = 1, nextPositionID = 1, nextInstrument;

    public Server(Path symbols, Path users, long tickMillis, long seed) throws IOException {
        this.tickMillis = tickMillis;
        this.random = new Random(seed);
        for (String[] f : readCsv(symbols)) {
            Instrument in = new Instrument();
            in.symbol = f[0];
            in.price = Double.parseDouble(f[1]);
            in.spread = Double.parseDouble(f[2]);
            in.volatility = Double.parseDouble(f[3]);
            instruments.put(in.symbol, in);
        }
        for (String[] f : readCsv(users)) {
            Account a = new Account();
            a.user = f[0];
            a.password = f[1];
            a.id = Integer.parseInt(f[2]);
            a.cash = Double.parseDouble(f[3]);
            accounts.put(a.user, a);
        }
        LocalDateTime now = now();
        for (Instrument in : instruments.values()) {
            for (int m = HISTORY_MINUTES; m > 0; m--) {
                Candle c = new Candle(now.minusMinutes(m), in.price);
                for (int step = 0; step < 4; step++) {
                    walk(in, in.volatility / 2);
                    c.move(in.price);
                }
                c.volume += random.nextInt(90);
                in.minutes.add(c);
            }
            in.current = new Candle(now, in.price);
        }
    }

    private static List<String[]> readCsv(Path path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(path)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split(","));
        }
        return rows;
    }

    static LocalDateTime now() {
        return LocalDateTime.now(MARKET_ZONE).truncatedTo(ChronoUnit.MINUTES);
    }

    private void walk(Instrument in, double volatility) {
        in.price = in.price * Math.exp(volatility * random.nextGaussian());
    }

    public void start(String host, int quotePort, int orderPort) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        quoteSocket = new ServerSocket(quotePort, 50, address);
        orderSocket = new ServerSocket(orderPort, 50, address);
        running = true;
        thread(() -> accept(quoteSocket, false), "quote-accept");
        thread(() -> accept(orderSocket, true), "order-accept");
        thread(this::tickLoop, "ticker");
    }

    public int getQuotePort() { return quoteSocket.getLocalPort(); }
    public int getOrderPort() { return orderSocket.getLocalPort(); }

    public void stop() throws IOException {
        running = false;
        quoteSocket.close();
        orderSocket.close();
        for (Connection c : quoteClients) c.close();
        for (Connection c : orderClients) c.close();
    }

    private static void thread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket server, boolean orders) {
        while (running) {
            try {
                Connection c = new Connection(server.accept());
                thread(() -> read(c, orders), orders ? "order-client" : "quote-client");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Connection c, boolean orders) {
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        try (InputStream in = c.socket.getInputStream()) {
            int b;
            while ((b = in.read()) >= 0) {
                if (b == 0x01) command.reset();
                else if (b == 0x03) {
                    String[] f = command.toString(StandardCharsets.US_ASCII.name()).split(",", -1);
                    command.reset();
                    synchronized (this) {
                        if (orders) onOrderCommand(c, f);
                        else onQuoteCommand(c, f);
                    }
                } else command.write(b);
            }
        } catch (IOException ignored) {
        }
        c.close();
    }

    private void tickLoop() {
        while (running) {
            try {
                Thread.sleep(Math.max(1, tickMillis / instruments.size()));
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                tick();
            }
        }
    }

    /** Moves the next price in turn one step, sends its level1 line and fills the entry orders it reaches. */
    synchronized void tick() {
        LocalDateTime now = now();
        double stepsPerMinute = Math.max(1, 60000.0 / tickMillis);
        Instrument in = new ArrayList<>(instruments.values()).get(nextInstrument++ % instruments.size());
        walk(in, in.volatility / Math.sqrt(stepsPerMinute));
        if (!in.current.minute.equals(now)) {
            in.minutes.add(in.current);
            in.current = new Candle(now, in.price);
        }
        in.current.move(in.price);
        String line = level1(in, now);
        for (Connection c : quoteClients) c.send(line);
        for (Account a : accounts.values())
            for (Order o : new ArrayList<>(a.orders))
                if (o.status == 'F' && reached(o)) fill(a, o);
    }

    private String level1(Instrument in, LocalDateTime now) {
        // Client.newLevel1 reads: 1 symbol, 3 currency, 12 bid, 15 ask, 22 time (HHMMSS)
        String[] f = new String[23];
        java.util.Arrays.fill(f, "0");
        f[0] = "2";
        f[1] = in.symbol;
        f[12] = fmt(in.bid());
        f[15] = fmt(in.ask());
        f[22] = String.format(Locale.US, "%02d%02d%02d", now.getHour(), now.getMinute(), LocalDateTime.now(MARKET_ZONE).getSecond());
        return String.join(",", f);
    }

    static String fmt(double price) {
        return String.format(Locale.US, price < 10 ? "%.5f" : "%.3f", price);
    }

    static int date(LocalDateTime t) {
        return t.getYear() * 10000 + t.getMonthValue() * 100 + t.getDayOfMonth();
    }

    static int time(LocalDateTime t) {
        return t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
    }

    /** The Client's candle date: years since 1990, then MMDDhhmm. */
    static long candleDate(LocalDateTime t) {
        return (t.getYear() - 1990) * 100000000L + t.getMonthValue() * 1000000L + t.getDayOfMonth() * 10000L
                + t.getHour() * 100L + t.getMinute();
    }

    private void onQuoteCommand(Connection c, String[] f) {
        switch (f[0]) {
            case "001":
                LocalDateTime now = LocalDateTime.now(MARKET_ZONE);
                c.send("1," + date(now) + ":" + time(now));
                quoteClients.add(c);
                break;
            case "017":
                sendHistory(c, f);
                break;
            default:
                break;
        }
    }

    /** 017,symbol,interval,fromYYYYMMDDhhmm,toYYYYMMDDhhmm: candles of that range, newest first. */
    private void sendHistory(Connection c, String[] f) {
        Instrument in = instruments.get(f[1]);
        int intraTime = Integer.parseInt(f[2].trim());
        int opcode = intraTime * 100 + 17;
        int interval = intraTime <= 0 ? 1 : intraTime;
        LocalDateTime from = parseStamp(f[3]), to = parseStamp(f[4]);
        List<Candle> out = new ArrayList<>();
        if (in != null) {
            List<Candle> all = new ArrayList<>(in.minutes);
            all.add(in.current);
            Candle bucket = null;
            for (Candle m : all) {
                if (m.minute.isBefore(from) || m.minute.isAfter(to)) continue;
                int minuteOfDay = m.minute.getHour() * 60 + m.minute.getMinute();
                LocalDateTime start = m.minute.truncatedTo(ChronoUnit.DAYS).plusMinutes(minuteOfDay / interval * interval);
                if (bucket == null || !bucket.minute.equals(start)) {
                    bucket = new Candle(start, m.open);
                    bucket.volume = 0;
                    out.add(bucket);
                }
                bucket.high = Math.max(bucket.high, m.high);
                bucket.low = Math.min(bucket.low, m.low);
                bucket.close = m.close;
                bucket.volume += m.volume;
            }
        }
        for (int i = out.size() - 1; i >= 0; i--) {
            Candle k = out.get(i);
            c.send(String.format(Locale.US, "%d,%s,%d,%d,%s,%s,%s,%s,%d", opcode, f[1], interval, candleDate(k.minute),
                    fmt(k.open), fmt(k.high), fmt(k.low), fmt(k.close), k.volume));
        }
        c.send(opcode + "," + f[1] + "," + interval + ",0");
    }

    private static LocalDateTime parseStamp(String s) {
        s = s.trim();
        return LocalDateTime.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)),
                Integer.parseInt(s.substring(6, 8)), Integer.parseInt(s.substring(8, 10)), Integer.parseInt(s.substring(10, 12)));
    }

    private void onOrderCommand(Connection c, String[] f) {
        if (f[0].equals("001")) {
            Account a = f.length > 2 ? accounts.get(f[1]) : null;
            if (a == null || !a.password.equals(f[2])) {
                c.send("0,Login refused");
                c.close();
                return;
            }
            c.account = a;
            orderClients.add(c);
            sendInit(c, a);
        } else if (f[0].equals("033") && c.account != null) {
            placeOrder(c.account, f);
        }
    }

    private void sendInit(Connection c, Account a) {
        LocalDateTime now = LocalDateTime.now(MARKET_ZONE);
        c.send("26,0," + date(now) + "," + time(now) + ",0," + a.id + "," + a.user);
        c.send(String.format(Locale.US, "26,A,%d,%s,0,1,%.2f,%.2f,0,%d,2,0,0,%d,1", a.id, a.user, a.cash, a.cash,
                nextOrderID, a.trades.size()));
        for (Position p : a.positions.values()) c.send(positionLine(26, a, p));
        for (Trade t : a.trades.values()) c.send(tradeLine(26, a, t, 0));
        for (Order o : a.orders) c.send(orderLine(26, a, o));
        c.send("26,#");
    }

    private void broadcast(Account a, String line) {
        for (Connection c : orderClients) if (c.account == a) c.send(line);
    }

    /** 033,cmd,accountID,symbol,side,type,qty,price,stopLoss,takeProfit,closeOrderID,tif,clOrderID */
    private void placeOrder(Account a, String[] f) {
        Instrument in = instruments.get(f[3]);
        if (in == null || Integer.parseInt(f[2]) != a.id) {
            broadcast(a, "33,23");
            return;
        }
        Order o = new Order();
        o.accountID = a.id;
        o.symbol = f[3];
        o.side = Integer.parseInt(f[4]);
        o.type = f[5].charAt(0);
        o.qty = Integer.parseInt(f[6]);
        o.price = Double.parseDouble(f[7]);
        o.stopLoss = Double.parseDouble(f[8]);
        o.takeProfit = Double.parseDouble(f[9]);
        o.closeOrderID = Integer.parseInt(f[10]);
        o.clOrderID = Integer.parseInt(f[12]);
        o.received = LocalDateTime.now(MARKET_ZONE);
        if (o.closeOrderID != 0) {
            Trade closed = tradeOfOrder(a, o.closeOrderID);
            if (closed == null || closed.openQty < o.qty) {
                broadcast(a, "33,17");
                return;
            }
            if (o.qty == 0) { // a modify: the trade takes the new stop loss and take profit
                closed.stopLoss = o.stopLoss;
                closed.takeProfit = o.takeProfit;
                for (Order placed : a.orders)
                    if (placed.orderID == closed.orderID) {
                        placed.stopLoss = o.stopLoss;
                        placed.takeProfit = o.takeProfit;
                        broadcast(a, orderLine(33, a, placed));
                    }
                broadcast(a, tradeLine(33, a, closed, 0));
                return;
            }
        }
        o.orderID = nextOrderID++;
        a.orders.add(o);
        if (o.type == '1') {
            o.status = '0';
            broadcast(a, orderLine(33, a, o));
            fill(a, o);
        } else {
            o.status = 'F';
            o.fromAbove = marketFor(o) > o.price;
            broadcast(a, orderLine(33, a, o));
        }
    }

    private Trade tradeOfOrder(Account a, int orderID) {
        for (Trade t : a.trades.values()) if (t.orderID == orderID) return t;
        return null;
    }

    private double marketFor(Order o) {
        Instrument in = instruments.get(o.symbol);
        return o.side == 1 ? in.ask() : in.bid();
    }

    private boolean reached(Order o) {
        double market = marketFor(o);
        return o.fromAbove ? market <= o.price : market >= o.price;
    }

    /**
     * Fills the whole order at the market: the position first (a fill that passes zero opens a new
     * position for the rest, sent before the old one closes), then the fill, then the trades it closed.
     */
    private void fill(Account a, Order o) {
        double price = marketFor(o);
        o.status = '2';
        Instrument in = instruments.get(o.symbol);
        LocalDateTime now = LocalDateTime.now(MARKET_ZONE);
        int signed = o.side == 1 ? o.qty : -o.qty;
        Position p = a.positions.get(o.symbol);
        int held = p == null ? 0 : (p.side == 1 ? p.openQty : -p.openQty);
        int closing = held != 0 && Integer.signum(held) != Integer.signum(signed) ? Math.min(Math.abs(held), o.qty) : 0;
        if (p == null) {
            p = new Position();
            p.positionID = nextPositionID++;
            p.symbol = o.symbol;
            p.opened = now;
            a.positions.put(o.symbol, p);
        }
        if (closing > 0) {
            a.cash += closing * (price - p.avgCost) * Integer.signum(held);
            p.avgClosed = price;
            p.closedQty += closing;
        }
        int after = held + signed;
        Position open = p;
        if (after != 0) {
            if (held != 0 && Integer.signum(after) != Integer.signum(held)) {
                open = new Position();
                open.positionID = nextPositionID++;
                open.symbol = o.symbol;
                open.opened = now;
                a.positions.put(o.symbol, open);
            }
            if (Integer.signum(after) != Integer.signum(held)) open.avgCost = price;
            else if (closing == 0) open.avgCost = (p.avgCost * Math.abs(held) + price * o.qty) / Math.abs(after);
            open.side = after > 0 ? 1 : 5;
            open.openQty = Math.abs(after);
            broadcast(a, positionLine(33, a, open));
        }
        if (after == 0 || open != p) {
            p.openQty = 0;
            p.status = 1;
            p.closed = now;
            if (after == 0) a.positions.remove(o.symbol);
            broadcast(a, positionLine(33, a, p));
        }

        // closing reduces the named trade, then the oldest trades of the position
        List<Trade> reduced = new ArrayList<>();
        int left = closing;
        Trade named = o.closeOrderID != 0 ? tradeOfOrder(a, o.closeOrderID) : null;
        if (named != null) left = reduce(named, left, reduced);
        for (Iterator<Trade> it = new ArrayList<>(a.trades.values()).iterator(); left > 0 && it.hasNext(); ) {
            Trade t = it.next();
            if (t.symbol.equals(o.symbol) && t.openQty > 0) left = reduce(t, left, reduced);
        }

        Trade t = new Trade();
        t.tradeID = nextTradeID++;
        t.orderID = o.orderID;
        t.symbol = o.symbol;
        t.side = o.side;
        t.price = price;
        t.openQty = o.qty - closing;
        t.stopLoss = o.stopLoss;
        t.takeProfit = o.takeProfit;
        t.time = now;
        t.closeOrderID = named != null ? named.orderID : (reduced.isEmpty() ? 0 : reduced.get(0).orderID);
        t.positionID = t.openQty > 0 ? open.positionID : 0;
        if (t.openQty > 0) a.trades.put(t.tradeID, t);
        broadcast(a, tradeLine(33, a, t, o.qty));
        for (Trade r : reduced) {
            if (r.openQty == 0) {
                a.trades.remove(r.tradeID);
                r.positionID = 0;
            }
            broadcast(a, tradeLine(33, a, r, 0));
        }
        in.current.volume += o.qty;
    }

    private static int reduce(Trade t, int left, List<Trade> reduced) {
        int take = Math.min(t.openQty, left);
        if (take <= 0) return left;
        t.openQty -= take;
        if (!reduced.contains(t)) reduced.add(t);
        return left - take;
    }

    private String orderLine(int type, Account a, Order o) {
        return String.format(Locale.US,
                "%d,%s,%d,%d,%d,0,2,%s,%d,3,%s,0,0,%d,%d,0,%d,0,%c,SIM,SIM,%d,%d,%c,0,0,%s,0,0,%s,1,0,%d,0",
                type, type == 26 ? "O" : "0", a.id, o.orderID, o.clOrderID, o.symbol, o.side, fmt(o.price), o.qty, o.qty,
                o.status == '2' ? o.qty : 0, o.status, date(o.received), time(o.received), o.type, fmt(o.stopLoss), fmt(o.takeProfit), o.closeOrderID);
    }

    private String positionLine(int type, Account a, Position p) {
        LocalDateTime closed = p.closed == null ? p.opened : p.closed;
        return String.format(Locale.US, "%d,P,%d,%d,%s,%d,3,0,%s,%d,%s,%d,%d,%d,%d,%d,SIM,0,%d,%s,1,0",
                type, a.id, p.positionID, p.symbol, p.side, fmt(p.avgCost), p.openQty, fmt(p.avgClosed), p.closedQty,
                date(p.opened), time(p.opened), date(closed), time(closed), p.status, fmt(p.avgCost));
    }

    /**
     * A trade line; lastShares is what this line fills (0 for an update of an earlier trade). Its
     * quantity is what stays open, or for a fill that only closes, what it filled.
     */
    private String tradeLine(int type, Account a, Trade t, int lastShares) {
        int quantity = t.openQty == 0 && lastShares > 0 ? lastShares : t.openQty;
        String head = String.format(Locale.US,
                "%d,T,%d,%d,%d,%d,%d,2,2,%s,%d,3,0,%s,%d,0,%d,%s,0,%d,%s,0,0,0,1,%d,%d,SIM,0,0,0,0,0,1",
                type, a.id, t.tradeID, t.orderID, t.positionID, lastShares > 0 ? 0 : 1, t.symbol, t.side, fmt(t.price),
                quantity, lastShares, fmt(t.price), quantity, fmt(t.price), date(t.time), time(t.time));
        return type == 26 ? head + "," + fmt(t.stopLoss) + "," + fmt(t.takeProfit) : head + "," + t.closeOrderID;
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int quotePort = args.length > 1 ? Integer.parseInt(args[1]) : 7001;
        int orderPort = args.length > 2 ? Integer.parseInt(args[2]) : 7002;
        long tick = args.length > 3 ? Long.parseLong(args[3]) : 500;
        long seed = args.length > 4 ? Long.parseLong(args[4]) : 42;
        Server server = new Server(Paths.get("stubs", "symbols.csv"), Paths.get("stubs", "users.csv"), tick, seed);
        server.start(host, quotePort, orderPort);
        System.out.println("Trading server stand-in: quotes on " + host + ":" + server.getQuotePort()
                + ", orders on " + host + ":" + server.getOrderPort());
        Thread.currentThread().join();
    }
}
