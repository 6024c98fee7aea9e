/*
 * Turns the result of an InfoNumberPhone lookup into HTML in the web view of the FloatService it
 * was given. When the lookup fails it falls back to a Google search instead.
 */
package ru.alroro.calldetector.services;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import ru.alroro.calldetector.R;
import ru.alroro.calldetector.services.api.info.InfoModel;
import ru.alroro.calldetector.services.api.info.InfoNumberPhone;

class NamesListener implements InfoNumberPhone.Listener {
    final FloatService service;

    NamesListener(FloatService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(List<InfoModel> infoModels) {

        StringBuilder str = new StringBuilder();


        // Entries without a name are skipped. Type 1 shows the name alone, and any other type adds
        // a grey line with the VIP-only notice. Names are HTML-escaped so they cannot change the
        // markup, and an empty list gives an empty page.
        for (InfoModel im : infoModels) {
            if (im.getName() != null) {
                if (im.getType() == 1) {
                    str.append(String.format("<font color=\"#4da1c9\">%s</font><br><hr>", TextUtils.htmlEncode(im.getName())));
                } else {
                    str.append(String.format("<font color=\"#4da1c9\">%s</font><br><font color=\"#CFCFCF\">%s</font><br><hr>", TextUtils.htmlEncode(im.getName()), service.getString(R.string.available_only_vip)));
                }
            }
        }

        // Loaded with a base URL so the markup is not read as a data: URL, where "#" of the colours
        // would end it.
        service.webView.loadDataWithBaseURL(null, str.toString(), "text/html; charset=UTF-8", "UTF-8", null);
    }

    @Override
    public void onFailed() {
        Toast.makeText(service.getContext(), service.getString(R.string.no_results), Toast.LENGTH_SHORT).show();
        // performClick runs FloatService's Google handler, which cancels the lookup and loads the
        // search; the names option is then hidden.
        service.google.performClick();
        service.names.setVisibility(View.GONE);
    }
}
