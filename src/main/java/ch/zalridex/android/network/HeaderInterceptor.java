package ch.zalridex.android.network;

import d.aa;
import d.ac;
import d.u;

import java.io.IOException;
import java.util.Locale;

class HeaderInterceptor implements u {

    public HeaderInterceptor() {}

    @Override public
    ac a(u.a_2 chain) throws IOException {
        // The locale value is read on every request, so a changed default Locale applies to the
        // next call.
        aa request = chain.a().e()
                .b(Credentials.headerName, Credentials.headerValue)
                .b("app-version", "1.39")
                .b("locale", Locale.getDefault().toString())
                .a();
        return chain.a(request);
    }
}
