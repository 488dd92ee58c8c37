/*
 * Shows the terms and conditions web page in a WebView. onCreate inflates the layout, attaches the
 * inner client, enables JavaScript and loads a fixed address. The client keeps every followed link
 * inside the same WebView and shows the progress bar from each page start until that page
 * finishes.
 */
package ixrotix.sos.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ixrotix.sos.R;

public class TermsConditionActivity extends AppCompatActivity {
    WebView mWebView;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);


        mWebView = findViewById(R.id.webView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The client is set before loadUrl so that the first page's start and finish callbacks
        // already reach the progress bar.
        mWebView.setWebViewClient(new myWebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        String fileURL="http://helpdesk.example/terms-and-conditions/";
        if (fileURL!=null&&!fileURL.isEmpty()&&!fileURL.equals("null")){

            mWebView.loadUrl(fileURL);
        }

    }
/**
 * This is an inner, non-static class so that its callbacks can reach the activity's progressBar
 * field.
 */
public class myWebClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The link is loaded in this same view, and returning true tells the WebView the app has
        // handled the navigation, so the link does not leave the screen.
        view.loadUrl(url);
        return true;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }}

}
