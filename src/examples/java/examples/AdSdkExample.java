/*
 * Serves a fixed mediation config from a local JDK HttpServer and points the ad SDK at it through
 * a settings file written before init. It fetches slot S1's config with SlotConfigFetcher, waiting
 * on a latch, and prints what the engine's config store then holds. It then runs an
 * SspFetchAdExecutor for S1, which reads those stored mediations, and pumps the main looper until
 * the listener has recorded something. The order matters: the file before init, and the config
 * fetch before the ad fetch.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravo.api.AdError;
import com.elravo.api.RequestInfo;
import com.elravo.api.SdkConfig;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.SlotConfigFetcher;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.elravo.sdk.service.RemoteEngine;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the ad SDK with its config URL pointed at a local server, fetches a slot's config and
 * prints it, then fetches the slot's ads from the stand-in network and prints the winners.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void fetchASlotConfig() throws Exception {
        // There are two levels by priority. Level 1 holds one network on placement "fail-P0"
        // priced 500. Level 2 holds networks 2 and 8 on P1 and P2 priced 100 and 180. All entries
        // use adn_bid_type 4.
        byte[] config = ("{\"code\":0,\"data\":{\"api_ver\":\"2.0\",\"slot_configs\":[{\"slot_key\":\"S1\",\"ad_type\":1,"
                + "\"sdk_configs\":{\"fetch_ad_timeout\":\"10000\"},\"mediations\":[{\"adn_node_type\":1,\"level_node_type\":1,"
                + "\"priority\":1,\"adns\":[{\"adn_id\":2,\"placement_id\":\"fail-P0\",\"adn_bid_type\":4,\"price\":500}]},"
                + "{\"adn_node_type\":2,\"level_node_type\":1,\"priority\":2,\"adns\":[{\"adn_id\":2,\"placement_id\":\"P1\","
                + "\"adn_bid_type\":4,\"price\":100},{\"adn_id\":8,\"placement_id\":\"P2\",\"adn_bid_type\":4,\"price\":180}]}]}]}}")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port, which is read back with getAddress().getPort()
        // wherever the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mediations", ex -> {
            // Prints the request body the fetcher sends.
            System.out.println("server got: " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length is given up front, so the response is sent with a fixed length instead of
            // in chunks.
            ex.sendResponseHeaders(200, config.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(config);
            }
        });
        server.start();

        // The legacy config file carries the settings the engine reads at start: here the config URL.
        File settings = new File(RuntimeEnvironment.getApplication().getFilesDir(), "noah_ads/noah_config");
        // Creates the noah_ads directory so the write below has somewhere to go.
        settings.getParentFile().mkdirs();
        Files.writeString(settings.toPath(), "{\"global_config\":{\"config_url\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/mediations\"}}");
        RemoteNoahSdk.init(new SdkConfig(RuntimeEnvironment.getApplication(), "app1", null));
        AdEngine engine = RemoteEngine.getInstance();
        System.out.println("initialised: " + engine.isInitialized() + ", config store: "
                + engine.getConfig().getClass().getSimpleName());

        // Either callback releases the latch. await returns false after 10 s without a callback,
        // the result is ignored, and the printouts below then show whatever the store holds.
        CountDownLatch done = new CountDownLatch(1);
        new SlotConfigFetcher(new AdRequest(engine, "app1", "S1", new RequestInfo()), new SlotConfigFetcher.Callback() {
            @Override public void onConfigReady(AdRequest request) { done.countDown(); }
            @Override public void onConfigFailed(AdRequest request, String reason) {
                System.out.println("failed: " + reason);
                done.countDown();
            }
        }).fetch();
        done.await(10, TimeUnit.SECONDS);
        // The ad fetch below does not use this server, so it is stopped once the config is in.
        server.stop(0);
        System.out.println("stored mediations of S1: " + engine.getConfig().getMediations("S1"));
        // 60000 is the fallback returned when the key is absent; the served config supplies
        // "10000" as a string, so the printout shows whether that value was stored and read.
        System.out.println("fetch_ad_timeout of S1: " + engine.getConfig().getLong("S1", "fetch_ad_timeout", 60000L));

        // Level 1 (priority 1) has one network that fails; level 2 asks two at once: both fill.
        RequestInfo info = new RequestInfo();
        info.trafficType = 1;
        info.requestCount = 2;
        AdRequest request = new AdRequest(engine, "app1", "S1", info);
        request.setAdCallerType(1);
        List<String> result = new ArrayList<>();
        // Results are collected into the list, one line per ad or one error line.
        new SspFetchAdExecutor(request, new FetchAdListener() {
            @Override public void onAdLoaded(AdRequest r, List<AdAdapter> adapters) {
                for (AdAdapter adapter : adapters) {
                    result.add(adapter.getAdnConfig().getAdnName() + " " + adapter.getAdnConfig().getPlacementId()
                            + " price " + adapter.getPrice() + " second price " + adapter.getAdInfo().getParam(1088));
                }
            }
            @Override public void onAdError(AdRequest r, AdError error) {
                result.add("error " + error.getErrorCode() + "/" + error.getErrorSubCode());
            }
        }).fetchAd();
        // Robolectric runs posted main-thread work only when the looper is idled, so the loop
        // idles it up to 100 times and stops once either callback has added to result.
        for (int i = 0; i < 100 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("ads of S1, best first: " + result);
    }
}
