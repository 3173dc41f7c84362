package ch.zalridex.android.network;

import d.aa;
import d.ab;
import d.ac;
import d.u;
import d.v;

import java.io.IOException;

class EmptyBodyInterceptor implements u {
    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();
        // Make sure PUT calls always have a body
        return request.b().equalsIgnoreCase("PUT")
                && (request.d().b() == 0 || request.d().b() == -1)
            ? chain.a(request.e().a(ab.a(v.a("application/json"), "{}")).a())
            : chain.a(chain.a());
    }
}
