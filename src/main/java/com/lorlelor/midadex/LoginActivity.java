/*
 * Logs a user in on a second connection, the order connection, and keeps that connection's
 * messages flowing to the shared trade manager afterwards. login builds the login line and, on the
 * async server's thread, opens a Client with it and sets a callback that forwards each message
 * through orderCallback while it watches loginOK. When loginOK turns true, that callback sets
 * Global.login, hands the connection to the plain message callback and signals the activity to
 * finish with RESULT_OK. A refusal reaches the activity as message 12 while Global.login is still
 * false.
 */
package com.lorlelor.midadex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.github.welvonor.androidasyncsocketexamples.tcp.Client;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;

/**
 * Logs in to the order server: the user name and password go out as the order connection's
 * login line, and the init messages that answer it fill the TradeManager.
 */
public class LoginActivity extends Activity {

    /**
     * The order connection's messages from login on: each goes to the TradeManager, and what it
     * has to say shows as a toast.
     */
    public static DataCallback orderCallback(Context context) {
        // The application context and a main-looper handler let the callback toast from the
        // connection's thread, and the toasts don't depend on the activity that made the callback.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        return new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                // The trade manager parses the current message itself; a non-empty message field
                // it leaves is shown.
                Global.tradeManager.handleMesssage(MainActivity.global);
                final String message = Global.tradeManager.message;
                if (message != null && !message.isEmpty())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        };
    }

    /**
     * Runs on the UI thread: 12 comes from the client, and 26 comes from the login callback below.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 12 && !Global.login) // the server closed the connection instead
                Toast.makeText(getApplicationContext(), R.string.login_refused, Toast.LENGTH_SHORT).show();
            else if (msg.what == 26) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(((EditText) findViewById(R.id.user_name)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.password)).getText().toString());
            }
        });
    }

    private void login(String user, String password) {
        // Empty fields are refused on the device and nothing is sent.
        if (user.isEmpty() || password.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.empty_login, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reset so that a true value left from an earlier session isn't taken as this login.
        Global.tradeManager.loginOK = false;
        // The trade manager shares the quote client's price map, so the quote client must exist
        // already; MainActivity creates it.
        Global.tradeManager.quoteMap = Global.client.quoteMap;
        final String host = MainActivity.serverHost(this);
        final int port = MainActivity.serverPort(this, "order_port", R.integer.order_port);
        // For user u and password p this gives 001,u,p,1, between the characters with codes 1 and
        // 3.
        final String command = String.format("%c001,%s,%s,%d,%c", 1, user, password, 1, 3);
        final DataCallback messages = orderCallback(this);
        // made on the connection's own thread, so that its callbacks are set before any reply
        AsyncServer.getDefault().post(new Runnable() {
            @Override
            public void run() {
                final Client client = new Client(host, port, command);
                Global.clientOrder = client;
                client.mHandler = mHandler;
                client.setDataCallback(new DataCallback() {
                    @Override
                    public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                        messages.onDataAvailable(emitter, bb);
                        // Global.login makes this hand-over run once; later messages go straight
                        // to the plain callback.
                        if (Global.tradeManager.loginOK && !Global.login) {
                            Global.login = true;
                            // The client stops sending this activity's handler messages once login
                            // has succeeded.
                            client.mHandler = null;
                            client.setDataCallback(messages);
                            mHandler.sendEmptyMessage(26);
                        }
                    }
                });
            }
        });
    }
}
