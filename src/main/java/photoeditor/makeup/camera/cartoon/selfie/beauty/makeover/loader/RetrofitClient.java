package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader;

import g.x;

import j.s;

public class RetrofitClient {

    private static s retrofit = null;

    /**
     * Builds the shared instance on first use and returns the same one afterwards. If adding the
     * logging interceptor throws, the client is still built without it.
     */
    public static s getClient() {
        if (retrofit == null) {
            x.b_2 okHttpClientBuilder = new x.b_2();
            try {
                g.i0.a_2 logging = new g.i0.a_2();
                logging.a(g.i0.a_2.a_3.BASIC);
                okHttpClientBuilder.a(logging);
            } catch (Exception e) {
                l.a.a_2.a(e);
            }
            s.b_2 builder = new s.b_2();
            builder.a("https://filters.backend.example");
            builder.a(j.x.a.a_2.a());
            builder.a(okHttpClientBuilder.a());
            retrofit = builder.a();
        }
        return retrofit;
    }

}
