/*
 * Displays a help, privacy or agreement document as HTML text, chosen by the "url" intent extra
 * matching one of three constants. Help is read from a language-specific asset. The other two are
 * downloaded on a worker thread from URLs in the server's legal config and cached in UserData.
 * When offline, the cached copy is shown instead. When the analytics resource flag is on, a
 * privacy page also shows a button that first turns analytics off and then opens an external
 * forgot-me page.
 */
package ru.garvovex.ap076.gui.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;

import ru.garvovex.ap076.R;
import ru.garvovex.ap076.ServerBD.ServerData;
import ru.garvovex.ap076.gui.BaseActivity;
import ru.garvovex.ap076.util.UserData;

public class WebHtmlActivity extends BaseActivity {

    /**
     * These values are expected in the "url" extra and are also the switch keys for URL lookup and
     * HTML caching.
     */
    public static final String HELP = "HELP_HTML";
    public static final String PRIVACY = "PRIVACY_HTML";
    public static final String AGREEMENT = "AGREEMENT_HTML";

    private String urlType, url;

    private TextView title, text;
    private Button optOut;
    private ImageView back;

    /**
     * The first tap disables analytics and swaps in forgotMeClick, so a second tap opens the
     * forgot-me page.
     */
    private View.OnClickListener optOutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserData.edit(WebHtmlActivity.this).setAnalytics(false);
            optOut.setText(getString(R.string.forgot_me));
            optOut.setOnClickListener(forgotMeClick);
        }
    };

    private View.OnClickListener forgotMeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forgot_me_page)));
            // The chooser lets the user pick which app opens the page; its title is left empty.
            startActivity(Intent.createChooser(browserIntent, ""));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_html);
        title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPreviouslyActivity();
            }
        });
        text = findViewById(R.id.text);

        // The "url" extra must be present, because the equals call below dereferences it.
        urlType = getIntent().getStringExtra("url");

        if (urlType.equals(HELP)) {
            AssetManager assetManager = getAssets();

            InputStream htmlInputStream = null;
            try {
                // Help comes from the assets folder named by the user's language, as
                // <language>/help.html. If the file cannot be opened, the screen is left.
                htmlInputStream = assetManager.open(UserData.getLanguage(this)+"/help.html");
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Не удалось загрузить", Toast.LENGTH_LONG).show();
                toPreviouslyActivity();
                return;
            }

            showText(readTextFile(htmlInputStream));
            // Returning here skips the opt-out setup, so on the help page the button keeps its
            // layout defaults.
            return;

        } else {
            url = getUrl();
            if (hasConnection()) {
                log("hasConnection()");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String html = Jsoup.connect(url).get().html();
                            // A freshly downloaded page replaces the cached copy before it is
                            // shown.
                            saveHtml(html);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showText(html);
                                }
                            });
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(WebHtmlActivity.this, "Не удалось загрузить", Toast.LENGTH_LONG).show();
                                    toPreviouslyActivity();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                log("!hasConnection()");
                final String html = getSavedHtml();
                // A missing or blank cache counts as nothing to show. The user gets a
                // no-connection toast and the screen is left.
                if(html != null && !html.trim().equals("")) {
                    showText(html);
                } else {
                    Toast.makeText(this, "Отсутствует интернет соединение", Toast.LENGTH_LONG).show();
                    toPreviouslyActivity();
                }
            }
        }

        // This also runs while the download is still in progress. The button is made visible only
        // for PRIVACY; other pages keep the layout's default visibility.
        optOut = findViewById(R.id.opt_out);
        if(!getResources().getBoolean(R.bool.analytics)) {
            optOut.setVisibility(View.GONE);
        } else {
            if (UserData.isAnalytics(this)) {
                optOut.setText(getString(R.string.opt_out));
                optOut.setOnClickListener(optOutClick);
            } else {
                optOut.setText(getString(R.string.forgot_me));
                optOut.setOnClickListener(forgotMeClick);
            }
            if (urlType.equals(PRIVACY))
                optOut.setVisibility(View.VISIBLE);

        }
    }

    private void showText(String html) {
        log("HTML: " + html);
        text.setText(Html.fromHtml(html));
        // ScrollingMovementMethod lets the TextView scroll long documents itself.
        text.setMovementMethod(new ScrollingMovementMethod());
    }

    private String getUrl() {
        // Only PRIVACY and AGREEMENT have remote URLs; any other type yields null.
        switch (urlType) {
            case PRIVACY:
                return ServerData.getInstance().getConfig().getLegal().getPolicy();
            case AGREEMENT:
                return ServerData.getInstance().getConfig().getLegal().getTerms();
                default: return null;
        }
    }

    private void saveHtml(String string) {
        // Only the onCreate download path calls this, and that path never runs for HELP.
        switch (urlType) {
            case HELP:
                UserData.edit(this).setHtmlHelp(string);
                break;
            case PRIVACY:
                UserData.edit(this).setHtmlPrivacy(string);
                break;
            case AGREEMENT:
                UserData.edit(this).setHtmlAgreement(string);
                break;
            default:
                break;
        }
    }

    private String getSavedHtml() {
        switch (urlType) {
            case HELP:
                return UserData.getHtmlHelp(this);
            case PRIVACY:
                return UserData.getHtmlPrivacy(this);
            case AGREEMENT:
                return UserData.getHtmlAgreement(this);
        }
        return null;
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default
     * charset. On an IOException it returns whatever was read before the error.
     */
    public String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();

        } catch (IOException e) {

        }

        return outputStream.toString();
    }
}
