package com.fenmevel.regence.healthdevice.fitbit;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Talks to the Fitbit Web API with OAuth 1.0a (scribe). The hosts and the app's Fitbit client
 * registration are settings (system properties), read where the URLs are built:
 * "regence.fitbit_url" (API host), "regence.fitbit_auth_url" (sign-in page host),
 * "regence.fitbit_consumer_key" and "regence.fitbit_consumer_secret".
 */
public class FitbitUtility {

    /** Where the sign-in redirects with the verifier; never opened, only read back. */
    static final String CALLBACK_URL = "regence://fitbit-callback";

    /**
     * Body weight logs of the signed-in user ("-") for the month up to today. No Accept-Language
     * header is sent, so Fitbit answers in metric units (kg).
     */
    private static final String WEIGHT_LOG_PATH = "/1/user/-/body/log/weight/date/today/1m.json";

    /**
     * Read on each call, so a changed property applies to the next URL built.
     */
    static String getApiUrl() {
        return System.getProperty("regence.fitbit_url", "https://api.fitbit.com");
    }

    static String getAuthUrl() {
        return System.getProperty("regence.fitbit_auth_url", "https://www.fitbit.com");
    }

    static String getConsumerKey() {
        return System.getProperty("regence.fitbit_consumer_key", "");
    }

    static String getConsumerSecret() {
        return System.getProperty("regence.fitbit_consumer_secret", "");
    }

    /**
     * The scribe service for the app's Fitbit client. The consumer key and secret must be set.
     */
    static OAuthService createService() {
        // A new service on each call. The callback is sent with the request token request, so the
        // authorisation page redirects to CALLBACK_URL.
        return new ServiceBuilder()
                .provider(new FitbitApi())
                .apiKey(getConsumerKey())
                .apiSecret(getConsumerSecret())
                .callback(CALLBACK_URL)
                .build();
    }

    /**
     * Fetches the recent weight logs, signed with the user's token and secret. Runs the request
     * on the calling thread, so call it off the main thread. The body is the JSON read by
     * {@link FitbitWeightBean}.
     */
    public Response fetchWeightData(String accessToken, String secretKey) {
        OAuthService service = createService();
        OAuthRequest request = new OAuthRequest(Verb.GET, getApiUrl() + WEIGHT_LOG_PATH);
        // Signing covers this exact verb and URL, so the request must not change between signing
        // and sending.
        service.signRequest(new Token(accessToken, secretKey), request);
        return request.send();
    }

    /**
     * Fitbit's OAuth 1.0a endpoints; scribe ships no Fitbit class.
     */
    private static class FitbitApi extends DefaultApi10a {

        @Override
        public String getRequestTokenEndpoint() {
            // Both token endpoints are on the API host; only the page the user sees is on the
            // sign-in host.
            return getApiUrl() + "/oauth/request_token";
        }

        @Override
        public String getAccessTokenEndpoint() {
            return getApiUrl() + "/oauth/access_token";
        }

        @Override
        public String getAuthorizationUrl(Token requestToken) {
            return getAuthUrl() + "/oauth/authorize?oauth_token=" + requestToken.getToken();
        }
    }
}
