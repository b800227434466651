/*
 * Builds one MainActivity only to read the server host and ports from its settings, starts a
 * Server from the stub CSV files there, then sets up a second MainActivity as the board. The main
 * looper is drained every 50 ms until the deadline, so work the client posts to the main thread
 * runs. Native graphics mode lets drawing the decor view into a bitmap give real pixels for the
 * PNG.
 */
package com.lorlelor.midadex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.github.mikephil.charting.data.CandleQuote;
import com.github.welvonor.androidasyncsocketexamples.tcp.Server;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * README's run command, not a test: starts the trading-server stand-in where the app's settings
 * point, runs the quote board for -Dseconds (10), prints its rows and writes target/board.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Server server = new Server(Paths.get("stubs", "symbols.csv"), Paths.get("stubs", "users.csv"), 250,
                System.currentTimeMillis());
        server.start(MainActivity.serverHost(activity), MainActivity.serverPort(activity, "quote_port", R.integer.quote_port),
                MainActivity.serverPort(activity, "order_port", R.integer.order_port));
        MainActivity board = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Integer.getInteger reads the system property and defaults to 10, so 10,000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10);
        while (System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper; the sleep gives the socket threads
            // time to deliver more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (CandleQuote quote : Global.client.quoteMap.values())
            System.out.printf("%-8s bid %-10s ask %-10s chart %d candles%n", quote.mSymbol, quote.mBid, quote.mAsk,
                    quote.mCandleQueue.size());
        View screen = board.getWindow().getDecorView();
        // The decor view must already have a non-zero width and height, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/board.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/board.png");
        server.stop();
    }
}
