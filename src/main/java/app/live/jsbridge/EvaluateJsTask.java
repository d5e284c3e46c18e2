package app.live.jsbridge;

/**
 * Runs a script in the host's WebView; posted to the UI thread.
 */
public class EvaluateJsTask implements Runnable {
    public final WebViewHost host;
    public final String script;

    public EvaluateJsTask(WebViewHost host, String script) {
        this.host = host;
        this.script = script;
    }

    @Override
    public void run() {
        if (host.webView != null) {
            host.webView.evaluateJavascript(script, null);
        }
    }
}
