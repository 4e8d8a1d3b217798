/* Stand-in for the host app's IM core (jimcore): the signed-in IM user, read from the seed data's "doctor". */
package jd.cdyjy.jimcore.core.ipc_global;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class MyInfo {
    public static class My {
        public String pin;
        public String app;
    }

    public static class Config {
        /** 1 earpiece, 2 speaker. */
        public int listenMode = 2;
        /** History is kept on the server and can be pulled. */
        public boolean msg_roaming = true;
    }

    public static volatile My mMy = loadSeedDoctor();
    public static Config mConfig = new Config();

    private static My loadSeedDoctor() {
        try (InputStream in = MyInfo.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                return null;
            }
            JsonObject doctor = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("doctor");
            if (doctor == null || !doctor.has("pin")) {
                return null;
            }
            My my = new My();
            my.pin = doctor.get("pin").getAsString();
            my.app = doctor.has("imAppId") ? doctor.get("imAppId").getAsString() : null;
            return my;
        } catch (Exception e) {
            return null;
        }
    }
}
