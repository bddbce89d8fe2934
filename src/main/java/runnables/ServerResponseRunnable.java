package runnables;

import android.widget.Toast;

import app.listeners.AutomodeRunnable;

/**
 * Shows a server's answer to automode's HTTP GET (kind 2) or POST (kind 3) action, posted to the
 * main looper when the action asks for the response.
 */
public final class ServerResponseRunnable implements Runnable {
    public final AutomodeRunnable outer;
    public final int responseCode;
    public final String response;
    public final int kind;

    public ServerResponseRunnable(AutomodeRunnable outer, int responseCode, String response, int kind) {
        this.outer = outer;
        this.responseCode = responseCode;
        this.response = response;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String method = kind == 2 ? "HTTP GET" : "HTTP POST";
        Toast.makeText(outer.owner.context, method + " (" + responseCode + "): " + response, Toast.LENGTH_LONG).show();
    }
}
