// Stand-in for the Flurry mediation error codes (an ad service, not rebuilt).
package com.google.ads.mediation.flurry.a.a;

enum d {
    INTERNAL_ERROR, NO_FILL
}
