/*
 * Keeps a TCP connection to a quote server on the AsyncServer event loop and sends it
 * comma-separated commands framed by character 1 and character 3. Each newline-ended reply line
 * becomes per-symbol quotes or candle lists. Connecting starts in the constructor. Once connected,
 * a login line or the given command is sent, and every incoming chunk is appended to message and
 * parsed line by line, with the first field choosing how the line is handled. Quote lines update
 * shared CandleQuote objects in quoteMap under the write lock and push them onto queue. History
 * rows collect in listDataEntry until an end row, when the registered DataCallback is invoked with
 * nulls as a signal and the list is cleared. reconnect blocks until a new socket arrives and then
 * asks again for history of every known symbol.
 */
package com.github.welvonor.androidasyncsocketexamples.tcp;

import android.os.Handler;
import android.os.Message;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Client {


    private String host;
    private int port;
    private String sCommand = new String();
    /**
     * Written by the connect callback and polled by reconnect on another thread, hence volatile;
     * null means no connection yet, and sendData then does nothing.
     */
    private volatile AsyncSocket socket = null;
    /**
     * Set when a connect attempt fails; reconnect clears it and starts a new attempt.
     */
    private volatile boolean connectFailed = false;
    /**
     * Invoked with a null emitter and null data, only as a signal that quotes or a history reply
     * were updated; it carries no data itself.
     */
    private DataCallback handler;
    /**
     * The quote touched by the most recent level-1, trade or market line; updateChart works on it.
     */
    public CandleQuote candleQuote;
    /**
     * The quote touched by the most recent level-1 line only.
     */
    public CandleQuote candleQuoteL;

    /**
     * One CandleQuote per symbol, created on first sight and then updated in place; the quote
     * parsers write to it under lock.
     */
    public Map<String, CandleQuote> quoteMap;
    //for chart

    public int command;
    public String[] tokens;
    public CandleEntry candleEntry;
    /**
     * Candle rows of the history reply in progress; cleared right after each end-row signal, so a
     * handler must read them during its callback.
     */
    public ArrayList<CandleEntry> listDataEntry = new ArrayList<>();


    /**
     * Text received but not yet ended by a newline; after each parse only that tail is left here.
     */
    public String message = "";
    /**
     * Becomes true on a reply whose first field is 1 and false again once the socket closes.
     */
    public boolean isConnected = false;
    public ArrayList<CandleQuote> quoteArray;
    public ArrayList<String> listChartMsg;
    public ByteBuffer byteLeft = ByteBuffer.allocate(64);

    /**
     * Guards the writes that the parsers make to quote objects and their candle queues.
     */
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Market date as YYYYMMDD from the reply with first field 1; newLevel1 dates every level-1
     * quote with it.
     */
    public int marketDate = 0;
    public int marketTime = 0;
    /**
     * Each updated quote is pushed at the head, so the newest update is first and the same object
     * can appear many times.
     */
    public ArrayDeque<CandleQuote> queue = new ArrayDeque<>();

    //for sockets

    public Handler mHandler;

    /**
     * Connecting starts at once, so the connect callback may run before the caller attaches a
     * handler; the default login line is sent.
     */
    public Client(String host, int port) {
        quoteMap = new HashMap<>();
        this.host = host;
        this.port = port;
        setup();
    }
    /**
     * Like the other constructor, but command replaces the default login line that is sent after
     * connecting.
     */
    public Client(String host, int port, String command) {
        quoteMap = new HashMap<>();
        this.host = host;
        this.port = port;
        this.sCommand = command;
        setup();
    }

    /**
     * Returns the live list, not a copy, and that list is cleared right after each handler signal.
     */
    public ArrayList<CandleEntry> getListDataEntry() {
        return listDataEntry;
    }

    /**
     * Writes the raw bytes of the command. With no socket yet it returns silently, and a failed
     * write surfaces as a RuntimeException thrown from the completion callback.
     */
    public void sendData(String command) {
        if(socket == null) return;
        Util.writeAll(socket, command.getBytes(), new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                if (ex != null) throw new RuntimeException(ex);
            }
        });
        System.out.println("[Send to Server:]" + command);
    }

    public void setDataCallback(DataCallback handler) {
        this.handler = handler;
    }


    /**
     * Starts a non-blocking connect; the result arrives later in handleConnectCompleted.
     */
    private void setup() {

        AsyncServer.getDefault().connectSocket(new InetSocketAddress(host, port), new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception e, final AsyncSocket socket) {
                handleConnectCompleted(e, socket);
            }
        });
    }

    // shifts each byte by a position-dependent offset; the last byte becomes 0x03
    private byte[] ResetStr(String s) {
        byte prev, orig;
        byte[] bytes = s.getBytes();
        int i, prev_i;
        prev = bytes[0];
        for (i = 1, prev_i = 1; i < s.length() - 1; ++i, ++prev_i) {
            orig = bytes[i];
            orig += (byte) ((prev_i << 1) & 27);
            bytes[i] = orig;
            prev = (byte) (orig ^ prev);
        }
        bytes[i] = 0x03;
        return bytes;
    }

    // reverses the position-dependent offset on the first len bytes
    private String UnResetStr(byte[] bytes, int len) {
        int i;
        for (i = 0; i < len; ++i) {
            bytes[i] -= (byte) ((i << 1) & 27);
        }
        bytes[i] = 0;
        return new String(bytes).substring(0, len);
    }

    private void handleConnectCompleted(Exception e, final AsyncSocket socket) {
        // A failed connect is noted for reconnect, not thrown, since throwing would end the
        // thread that carries every connection.
        if(e != null) {
            connectFailed = true;
            return;
        }

        // Storing the socket is what ends the polling loop in reconnect.
        this.socket = socket;

        // send data to connected socket
        // connected listener

        if(sCommand.isEmpty()) {
            sCommand = String.format("%c001,%s,%s,%d,%c", 1, "sample_user", "YOUR_PASSWORD", 1, 3);
        }
        // create data callback for parsing data read from the server
        DataCallback dcb = new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                message += new String(bb.getAllByteArray());
                parseMessage(message);
            }
        };
        // The data callback is attached before the first write so the server's reply cannot arrive
        // unhandled.
        socket.setDataCallback(dcb);
        sendData(sCommand);

        // notify attachers when the socket closes
        socket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                // Dropping the partial line keeps stale bytes from being joined to the first line
                // of a later connection.
                message = "";
                isConnected = false;
                if(mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 12;
                    msg.obj = socket;
                    mHandler.sendMessage(msg);
                }
            }
        });
        socket.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                System.out.println("[Client] connection endd!");
            }
        });
    }

    /**
     * Blocks the calling thread, checking every 100 ms, until handleConnectCompleted stores a
     * socket; a failed attempt is started again with no limit. After that, history is requested
     * again for each symbol already in quoteMap.
     */
    public void reconnect() {
        socket = null;
        System.out.println("[Client] Reconnect to the server begin");
        setup();
        while(socket == null) {
            try {
                Thread.sleep(100);
            } catch(Exception e) {
                e.getLocalizedMessage();
            }
            // a server that is not there yet is tried again
            if(connectFailed) {
                connectFailed = false;
                setup();
            }
        }
        getQuotes();
    }

    private void parseMessage_enc(byte[] bytesP) {
        byte[] bytes;
        // previous msg

        int i, len;
        if (byteLeft.position() > 0) {
            byteLeft.put(bytesP);
            bytes = byteLeft.array();
        } else bytes = bytesP;

        len = bytes.length;
        for (i = 0; i < len; ++i) {
            if (bytes[i] != 0x0A) {
                byteLeft.put(bytes[i]);
                continue;
            }

            String src = UnResetStr(byteLeft.array(), byteLeft.position());
            String[] tokens = src.split("[,]");
            try {
                command = Integer.parseInt(tokens[0]);
                switch (command) {
                    case 1:
                        isConnected = true;
                        break;
                    case 17: // reply for quotes
                        if (tokens.length > 3) {
                            if (tokens[3].equals("0")) {
                                // end for quotes reply;
                                if (handler != null)
                                    handler.onDataAvailable(null, null);
                                listDataEntry.clear();
                                break;
                            }
                        }
                        addDataEntry(tokens);
                        break;
                    case 18: // reply for streaming
                        newDataEntry(tokens);
                        if (handler != null)
                            handler.onDataAvailable(null, null);
                        listDataEntry.clear();
                        break;
                    case 3:
                        addDataEntry(tokens);
                        break;
                    case 4: //tick entry
                        addDataEntry(tokens);
                        break;
                }
            } catch (NumberFormatException e) {
                System.out.println("NumberFormatException is handled");
            }
            byteLeft.clear();
        }
        return;
    }

    /**
     * Walks the whole accumulated text and splits it at each newline. Every complete line is split
     * on commas and dispatched on its first field, and the text after the last newline is kept in
     * message. For example 2,A,1 then a newline then 3,B handles the first line and leaves 3,B to
     * be completed by the next chunk.
     */
    private void parseMessage(String msg) {
        System.out.println("[Server :]" + msg);
        int len = msg.length();

        String buf_parse = "";
        for (int i = 0; i < len; i++) {
            if (msg.charAt(i) != '\n') {
                buf_parse += msg.charAt(i);
            } else {
                // Kept in the shared tokens field, so after parsing it holds the last complete
                // line.
                tokens = buf_parse.split("[,]");

                // Only a number that fails to parse is caught; that line is then dropped and the
                // loop goes on with the next one.
                try {
                    command = Integer.parseInt(tokens[0]);
                    switch (command) {
                        case 1:
                            isConnected = true;
                            // The second field has the form date:time with an integer on each
                            // side; the date is read later as YYYYMMDD by newLevel1.
                            String[] tokenx = tokens[1].split("[:]");
                            marketDate = Integer.parseInt(tokenx[0]);
                            marketTime = Integer.parseInt(tokenx[1]);
                            break;
                        case 26:
                            if(handler != null)
                                handler.onDataAvailable(null, null);
                            break;
                        case 2: // level1 quote
                            newLevel1(tokens);
                            if(handler != null)
                                handler.onDataAvailable(null, null);
                            else System.out.println("[Client:]" + buf_parse);
                            break;
                        case 3: // trade quote
                            newTradeQuote(tokens);
                            if (handler != null)
                                handler.onDataAvailable(null, null);
                            // Runs after newTradeQuote has made candleQuote this line's quote.
                            updateChart();
                            break;
                        case 4: // market quote
                            newMarketQuote(tokens);
                            if (handler != null)
                                handler.onDataAvailable(null, null);
                            break;
                        case 33:
                            if(handler != null)
                                handler.onDataAvailable(null, null);
                            break;
                        // All these reply codes share one rule: a row whose fourth field is 0 ends
                        // the reply, and any other row is a candle added to listDataEntry.
                        case 17: // reply for quotes
                        case 517:
                        case 1517:
                        case 3017:
                        case 1017:
                        case 6017:
                            if (tokens.length > 3) {
                                if (tokens[3].equals("0")) {
                                    // end for quotes reply;
                                    if(handler != null)
                                        handler.onDataAvailable(null, null);
                                    // Only replies coded 6017 copy the collected candles into the
                                    // symbol's chart queue, which must happen before the list is
                                    // cleared.
                                    if(Integer.parseInt(tokens[0]) == 6017) {
                                        updateQuoteChart(tokens[1]);
                                    }
                                    listDataEntry.clear();
                                    break;
                                }
                            }
                            addDataEntry(tokens);
                            break;
                        case 0:
                        default:
                            break;
                    }
                } catch (NumberFormatException e) {
                    System.out.println("NumberFormatException is handled");
                }
                buf_parse = "";
            }
        }
        message = buf_parse;
    }

    private void newDataEntry(String[] tokens) {
        if(candleEntry == null) candleEntry = new CandleEntry();
        candleEntry.setOpen(Float.parseFloat(tokens[4]));
        candleEntry.setHigh(Float.parseFloat(tokens[5]));
        candleEntry.setLow(Float.parseFloat(tokens[6]));
        candleEntry.setClose(Float.parseFloat(tokens[7]));
        candleEntry.setVolume(Float.parseFloat(tokens[8]));
        candleEntry.setY((candleEntry.getHigh() + candleEntry.getLow()) / 2);
        candleEntry.setName(tokens[1]);

        long dateTime = Long.parseLong(tokens[3]);
        int min = (int)(dateTime %10000);
        int hour = min / 100;
        min = min % 100;
        int day = (int)(dateTime % 1000000) / 10000;
        int month = (int)(dateTime % 100000000) / 1000000;
        int year = (int)(dateTime /100000000) + 90;
        candleEntry.setDate(new Date(year, month - 1, day, hour, min, 0));

    }

    /**
     * Reads symbol, bid, ask and time from fields 1, 3, 6 and 9; the old bid and ask are saved as
     * the last values before being overwritten.
     */
    private void newMarketQuote(String[] token) {
        String symbol = token[1];
        CandleQuote quote = null;
        lock.writeLock().lock();
        try {
            quote = quoteMap.get(symbol);
            if (quote == null) {
                quote = new CandleQuote();
                quoteMap.put(symbol, quote);
            }
            quote.mSymbol = symbol;
            quote.mLastAsk = quote.mAsk;
            quote.mLastBid = quote.mBid;
            quote.mBid = Float.parseFloat(token[3]);
            quote.mAsk = Float.parseFloat(token[6]);
            quote.mTime = Long.parseLong(token[9]);
            candleQuote = quote;
            queue.push(quote);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Moves the newest candle of candleQuote to the current bid, and does nothing if the bid
     * equals its close. When the hour of that candle differs from the hour in mTime (HHMMSS, so
     * 143005 / 10000 = 14), the oldest candle is dropped and a new one is appended. The new candle
     * opens at the last close, closes at the bid and is dated one hour after the last one;
     * otherwise only the last candle's close moves to the bid.
     */
    private void updateChart() {
        CandleEntry last = candleQuote.mCandleQueue.peekLast();
        if(last == null) return;
        if(last.getClose() == candleQuote.mBid) return;
        if(candleQuote.mPriceHigh < candleQuote.mBid) candleQuote.mPriceHigh = candleQuote.mBid;
        else if(candleQuote.mPriceLow > candleQuote.mBid) candleQuote.mPriceLow = candleQuote.mBid;
        Date datex = last.getDate();

        if(last.getDate().getHours() != candleQuote.mTime / 10000) {
            // Dropping before appending keeps the number of candles in the queue unchanged.
            candleQuote.mCandleQueue.removeFirst();
            CandleEntry x = new CandleEntry(last);
            x.setOpen(last.getClose());
            x.setClose(candleQuote.mBid);
            // High and low of the new candle are simply the larger and smaller of its open and
            // close.
            if(x.getClose() > x.getOpen()) {
                x.setHigh(x.getClose());
                x.setLow(x.getOpen());
            }
            else {
                x.setLow(x.getClose());
                x.setHigh(x.getOpen());
            }
            Calendar c = Calendar.getInstance();
            c.setTime(datex);
            c.add(Calendar.HOUR, 1);
            datex = c.getTime();
            x.setDate(datex);
            candleQuote.mCandleQueue.offer(x);
        }
        else last.setClose(candleQuote.mBid);
    }

    /**
     * Needs at least 23 fields; shorter lines are ignored. Currency comes from field 3, bid from
     * 12, ask from 15 and time (HHMMSS) from 22.
     */
    private void newLevel1(String[] token) {
        int pos = 1;
        int mCount = token.length;
        if(mCount < pos + 22) return;

        String symbol = token[pos];
        CandleQuote quote = null;
        lock.writeLock().lock();
        try {
            quote = quoteMap.get(symbol);
            if (quote == null) {
                quote = new CandleQuote();
                quoteMap.put(symbol, quote);
            }
            quote.mSymbol = symbol;
            quote.mLastAsk = quote.mAsk;
            quote.mLastBid = quote.mBid;
            quote.mCurrency = (char)Integer.parseInt(token[pos + 2]);
            pos+=11;
            quote.mBid = Float.parseFloat(token[pos]);
            pos+=3;
            quote.mAsk = Float.parseFloat(token[pos]);
            quote.mTime = Long.parseLong(token[pos+7]);
            // The date comes from marketDate, not from the line: year is /10000, month is the
            // remainder /100 and day the remainder %100. Hour and minute come from mTime, so 93015
            // gives 9:30.
            long datex = marketDate;
            int year = (int)(datex / 10000);
            int month = (int)((datex %= 10000) / 100);
            int day = (int)(datex %= 100);
            int hour = (int)quote.mTime /10000;
            int min = (int)((quote.mTime % 10000) / 100);
            // This Date constructor takes years since 1900 and zero-based months, hence the two
            // subtractions.
            quote.mDate = new Date(year - 1900, month - 1, day, hour, min, 0);
            candleQuoteL = quote;
            candleQuote = quote;
            queue.push(quote);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Fields used: symbol 1, currency 2, bid 3, ask 6, time HHMMSS 8 and date YYYYMMDD 9.
     */
    private void newTradeQuote(String[] token) {
        int pos = 0;
        // The lock is taken before the map lookup, so finding and inserting the symbol happen
        // under the same write lock.
        this.lock.writeLock().lock();
        String symbol = token[1];
        CandleQuote quote = quoteMap.get(symbol);
        try {
            if (quote == null) {
                quote = new CandleQuote();
                quoteMap.put(symbol, quote);
            }
            quote.mSymbol = symbol;
            quote.mCurrency = (char) Integer.parseInt(token[pos + 2]);
            quote.mLastAsk = quote.mAsk;
            quote.mLastBid = quote.mBid;
            quote.mBid = Float.parseFloat(token[3]);
            quote.mAsk = Float.parseFloat(token[6]);
            int date = Integer.parseInt(token[9]); //YYYYMMDD
            quote.mTime = Long.parseLong(token[8]);
            quote.mDate = new Date(date / 10000 - 1900, date % 10000 / 100 - 1, date % 100, (int)quote.mTime / 10000, (int)(quote.mTime%10000) / 100, 0);
            candleQuote = quote;
            queue.push(quote);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Rebuilds the symbol's candle queue from listDataEntry, and does nothing for an unknown
     * symbol or an empty list. High and low follow close prices only. The loop stops after the
     * 26th entry, because i++ > 24 first holds when i is 25, after that entry was pushed.
     */
    private void updateQuoteChart(String symbol) {
        CandleQuote quote = quoteMap.get(symbol);
        if (quote == null)
            return;

        if(listDataEntry.size()==0)
            return;

        lock.writeLock().lock();
        try {
            quote.mCandleQueue.clear();
            quote.mPriceHigh = Float.MIN_VALUE;
            quote.mPriceLow = Float.MAX_VALUE;
            int i = 0;
            for(CandleEntry temp : listDataEntry) {
                quote.mCandleQueue.push(temp);
                if (quote.mPriceHigh < temp.getClose()) quote.mPriceHigh = temp.getClose();
                if (quote.mPriceLow > temp.getClose()) quote.mPriceLow = temp.getClose();
                if(i++ > 24) break;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Parses one history row: fields 4 to 8 are open, high, low, close and volume, and field 3 is
     * a date-time number. Its last four digits give hour and minute (0930 gives 9:30), the next
     * two pairs give day and month, and the digits above those plus 90 give the years-since-1900
     * value that Date expects.
     */
    private void addDataEntry(String[] tokens) {
        float open = Float.parseFloat(tokens[4]);
        float high = Float.parseFloat(tokens[5]);
        float low = Float.parseFloat(tokens[6]);
        float close = Float.parseFloat(tokens[7]);
        float volume = Float.parseFloat(tokens[8]);
        long dateTime = Long.parseLong(tokens[3]);
        int min = (int)(dateTime %10000);
        int hour = min / 100;
        min = min % 100;
        int day = (int)(dateTime % 1000000) / 10000;
        int month = (int)(dateTime % 100000000) / 1000000;
        int year = (int)(dateTime /100000000) + 90;
        Date date = new Date(year, month - 1, day, hour, min, 0);

        if(listDataEntry == null) listDataEntry = new ArrayList<>();
        listDataEntry.add(new CandleEntry(0f, high, low, open, close, volume, date));
    }

    /**
     * Requests history for symbol that ends at its last quote time, or at now when it has none.
     * dayCount is subtracted in hours (24 is one day) to get the start, and intraTime is capped at
     * 60, with 1 sent as 0. Two commands go out: a 002 line with the symbol, then a 017 line with
     * the interval, the start as YYYYMMDDHHMM and the end as the end date at 2359.
     */
    public void getServerData(String symbol, int dayCount, int intraTime){
        Date dateNY;

        CandleQuote quote = quoteMap.get(symbol);
        if(quote != null && quote.mDate != null) dateNY = quote.mDate;
        else {
            // TimeZone.setDefault changes the default for the whole process, so every later Date
            // and Calendar here uses New York time.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            dateNY = new Date();
        }

        // These two symbols keep weekend end times. Any other symbol has its end moved back to
        // Friday: Saturday by 24 hours, Sunday up to 16:59 by 48 hours and later Sunday by 60
        // hours, so Sunday 17:00 becomes Friday 05:00.
        if(!symbol.equals("BTCUSD") && !symbol.equals("ETHUSD")) {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Calendar c = Calendar.getInstance();

            if(dateNY.getDay() == 6) {
                c.setTime(dateNY);
                c.add(Calendar.HOUR, -24);
                dateNY = c.getTime();
            }
            else if(dateNY.getDay() == 0) {
                if(dateNY.getHours() <= 16) {
                    c.setTime(dateNY);
                    c.add(Calendar.HOUR, -24 - 24);
                    dateNY = c.getTime();
                }
                else
                {
                    c.setTime(dateNY);
                    c.add(Calendar.HOUR, -24 - 24 - 12);
                    dateNY = c.getTime();
                }
            }
        }

        Calendar c = Calendar.getInstance();
        c.setTime(dateNY);
        c.add(Calendar.HOUR, -dayCount); // 24hours : 1 day
        Date utc = c.getTime();
        // HHMM of the start, so 9:05 gives 905, which %04d writes as 0905.
        int startTime = utc.getHours() * 100 + utc.getMinutes();
        if(intraTime > 60) intraTime = 60;
        else if(intraTime == 1) intraTime = 0;
        sendData(String.format("%c002,%s,%c", 1, symbol, 3));
        String command = String.format("%c017,%s,%d,%4d%02d%02d%04d,%4d%02d%02d%04d,%c", 1, symbol, intraTime,
                utc.getYear() + 1900, utc.getMonth()+1, utc.getDate(), startTime,
                dateNY.getYear() + 1900, dateNY.getMonth()+1, dateNY.getDate(), 2359, 3);
        sendData(command);
        System.out.println("[Command to Server:]" + command);
    }


    /**
     * Asks for the last 24 hours of history at interval 60 for every symbol already in quoteMap;
     * reconnect calls this once a new socket is in place.
     */
    void getQuotes () {
        Iterator it = quoteMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            getServerData((String)pair.getKey(), 24, 60);
        }
    }

}
