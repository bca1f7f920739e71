// Stand-in for the Flurry mediation ad space listener (an ad service, not rebuilt).
package com.google.ads.mediation.flurry.a.a;

interface e {
    void a(String adSpace);

    void a(String adSpace, d error);

    void b(String adSpace);

    void c(String adSpace);

    void d(String adSpace);

    void e(String adSpace);
}
