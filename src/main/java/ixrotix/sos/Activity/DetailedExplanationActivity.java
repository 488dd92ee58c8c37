/*
 * Shows a guide page in a WebView with JavaScript enabled, choosing one of two fixed pages by the
 * device's display language. A progress bar is visible while each page loads. Links open inside
 * the same WebView through myWebClient.
 */
package ixrotix.sos.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Locale;

import ixrotix.sos.R;

public class DetailedExplanationActivity extends AppCompatActivity{
    WebView mWebView;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_explanation);
        mWebView = (WebView) findViewById(R.id.webView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mWebView.setWebViewClient(new myWebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        String url = "http://app-guide.example/2018/11/17/140/";
        // getDisplayLanguage names the language in the default locale's own language, so only an
        // English default locale gives "English"; every other language keeps the first page.
        String mCurrentLanguage = Locale.getDefault().getDisplayLanguage(); //To get Current Language

        if (mCurrentLanguage.equals("English")) {
            url = "http://app-guide.example/2018/12/30/operation-guide/";
        }

        if (url != null && !url.isEmpty() && !url.equals("null")) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Shows the progress bar at the start of each load, hides it when the load ends, and keeps
     * navigation inside this WebView.
     */
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url,  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the link here and returning true stops the system from handing it to an
            // external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
