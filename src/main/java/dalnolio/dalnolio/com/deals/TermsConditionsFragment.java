/*
 * Shows a deal's terms and conditions as HTML in a WebView. onCreateView must run before
 * loadTerms, because loadTerms writes into the WebView found there. loadTerms wraps the trimmed
 * terms in a page that uses an asset font, with the asset folder as the base URL so that the
 * font's file URL resolves.
 */
package dalnolio.dalnolio.com.deals;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import dalnolio.dalnolio.com.R;
import dalnolio.dalnolio.com.utils.AppHelper;

public class TermsConditionsFragment extends Fragment{

    private WebView webViewTerms;
    private Context context;

    public TermsConditionsFragment() {
    }

    public void loadTerms(String terms){

        try{
            // Empty terms leave the WebView unchanged. Any exception, such as null terms, is
            // printed and ignored.
            if(!terms.equals("")){
               webViewTerms.loadDataWithBaseURL("file:///android_asset/", "<html>\n"
                                + "   <head>\n"
                                + "      <style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/OpenSans-Regular_0.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;}</style>\n"
                                + "   </head>\n"
                                + "   <body>" + terms.trim() + "</body></html>", "text/html", null, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewTerms = inflater.inflate(R.layout.deals_termsconditions, container, false);
        webViewTerms = (WebView) viewTerms.findViewById(R.id.terms);
        WebSettings webSettings = webViewTerms.getSettings();
        // On any screen size other than "large", the WebView's default font size is set from 5
        // scaled to the screen.
        if(!AppHelper.getScreenSize(getActivity()).equals("large")) {
            webSettings.setDefaultFontSize(AppHelper.scaleToScreen(getActivity(),5));
        }

        return viewTerms;

    }
}
