// Stand-in for the persistent-cookie-jar library (not served by any registry here): the cookie
// jar type that RaiffRepository keeps.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
}
