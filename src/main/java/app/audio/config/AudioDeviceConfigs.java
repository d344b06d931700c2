/*
 * Builds a static table at class load that maps a device model and Android release to audio
 * overrides, then picks the entry for the running device. The static block adds entries through
 * register and through registerWithInit chains. Each call in a chain stores the current key with
 * its value and returns a model-only key for the next model. getCurrent looks up the exact model
 * and release first, then the model with platform "any", then falls back to DEFAULT, and caches
 * the result in current. DeviceConfig turns its fields into an audio mode, using reflection for
 * constants that may not exist.
 */
package app.audio.config;

import android.media.AudioManager;
import android.os.Build;

import java.util.HashMap;

import app.logging.AppLogger;
import app.util3.AppConfig;

/**
 * Device specific audio configuration overrides, looked up by model and platform version.
 */
public class AudioDeviceConfigs {
    /**
     * Cached result of getCurrent; null until the first call, after which getCurrent returns it
     * without looking at configs again.
     */
    public static DeviceConfig current;
    /**
     * Returned when neither lookup in getCurrent matches; its hacks value is fixed at class load,
     * 4 on a Nexus device and 0 otherwise.
     */
    public static final DeviceConfig DEFAULT = new DeviceConfig();
    /**
     * Static initialisers run in textual order, so this map exists before the static block below
     * calls register.
     */
    public static HashMap<DeviceKey, DeviceConfig> configs = new HashMap<DeviceKey, DeviceConfig>();
    /**
     * The arguments are the suppression level, dereverb level and dereverb decay, in the order the
     * constructor names them.
     */
    public static NoiseSuppressionConfig noiseSuppression = new NoiseSuppressionConfig(
            40, // noise suppression level
            0.8f,
            0.6f);

    static {
        // Model-only key, so platform is "any" and it matches any release of this model that has
        // no exact entry of its own.
        DeviceKey key = new DeviceKey("gt-i9000");
        // addHacks ORs the bits into the starting value, so hacks becomes 3 on most devices and 7
        // where isNexusDevice gives 4.
        DeviceConfig value = new DeviceConfig().addHacks(3);
        value.openSl = 0;
        register(key,value);

        // android 2.2
        key = new DeviceKey("gt-i9000", "2.2");
        value = new DeviceConfig().addHacks(2);
        value.openSl = 0;
        value.forcedMode = 0;
        register(key, value);

        // android 2.2.1
        key = new DeviceKey("gt-i9000", "2.2.1");
        value = new DeviceConfig().addHacks(3);
        value.openSl = 0;
        value.forcedMode = AudioManager.MODE_IN_CALL;
        value.micGain = 0.8f;
        register(key, value);

        // android 2.3.3
        key = new DeviceKey("gt-i9000", "2.3.3");
        value = new DeviceConfig().addHacks(1);
        value.openSl = 0;
        value.forcedMode = AudioManager.MODE_IN_CALL;
        value.micGain = 0.2f;
        register(key, value);

        // android 2.3.4
        key = new DeviceKey("gt-i9000", "2.3.4");
        value = new DeviceConfig().addHacks(3);
        value.openSl = 0;
        value.forcedMode = AudioManager.MODE_IN_CALL;
        value.micGain = 0.8f;
        register(key, value);

        // android 2.3.6
        key = new DeviceKey("gt-i9000", "2.3.6");
        // Clears bit 1 and then sets bit 2, so a start of 0 gives hacks 2 and a start of 4 gives
        // 6.
        value = new DeviceConfig().removeHacks(1)
                .addHacks(2);
        value.openSl = 0;
        value.forcedMode = 0;
        value.micGain = 0.8f;
        // Stores the gt-i9000 2.3.6 entry built above and returns the shv-e110 key with platform
        // "any"; the trailing comment names the model whose key comes back, and the value built
        // next belongs to that key.
        key = registerWithInit(key, value, "shv-e110"); // SHV-E110S
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "shv-e160"); // SHV-E160S
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "gt-i9001"); // GT-I9001
        value = new DeviceConfig().addHacks(1);
        value.forcedMode = 0;
        // A chain ends with register, which stores the last returned key and its value without
        // making another key.
        register(key, value);

        // gt-i9001
        key = new DeviceKey("gt-i9001", "2.3.3");
        value = new DeviceConfig().addHacks(1);
        value.openSl = 0;
        value.forcedMode = 0;
        // The returned gt-i9003 key pairs with the value built after the next comment and is
        // stored by the register call that follows it.
        key = registerWithInit(key, value, "gt-i9003"); // GT-I9003

        // gt-i9003
        value = new DeviceConfig().addHacks(1);
        register(key, value);

        // Samsung Galaxy S Advance GT-i9070
        key = new DeviceKey("gt-i9070");
        value = new DeviceConfig();
        value.sampleRate = 16000;
        // gt-i9070 on any release gets a sample rate of 16000, the same as the field's default,
        // and the returned shv-e110s key gets openSl 0 at the register call below.
        key = registerWithInit(key, value, "shv-e110s"); // SHV-E110S
        value = new DeviceConfig();
        value.openSl = 0;
        register(key, value);

        // i9100 2.3.3
        key = new DeviceKey("gt-i9100", "2.3.3");
        value = new DeviceConfig();
        value.openSl = 2;
        register(key, value);

        // i9100 4.0.3
        key = new DeviceKey("gt-i9100", "4.0.3");
        value = new DeviceConfig();
        value.openSl = 0;
        value.micGain = 2.0f;
        // Each key returned in this chain pairs with the DeviceConfig built on the lines after it,
        // so gt-s5300 gets forcedMode MODE_IN_CALL and sampleRate 44100, and desire gets openSl 0
        // at the closing register.
        key = registerWithInit(key, value, "gt-s5300"); // GT-S5300
        value = new DeviceConfig();
        value.forcedMode = AudioManager.MODE_IN_CALL;
        value.sampleRate = 44100;
        key = registerWithInit(key, value, "gt-s5360"); // GT-S5360
        value = new DeviceConfig();
        value.forcedMode = AudioManager.MODE_IN_CALL;
        value.sampleRate = 44100;
        key = registerWithInit(key, value, "gt-s5361"); // GT-S5361
        value = new DeviceConfig();
        value.forcedMode = 0;
        key = registerWithInit(key, value, "gt-s5362"); // GT-s5362
        value = new DeviceConfig();
        value.forcedMode = 0;
        key = registerWithInit(key, value, "gt-s5363"); // GT-s5363
        value = new DeviceConfig();
        value.forcedMode = AudioManager.MODE_IN_CALL;
        key = registerWithInit(key, value, "gt-s6102"); // GT-S6102
        value = new DeviceConfig();
        value.forcedMode = AudioManager.MODE_IN_CALL;
        key = registerWithInit(key, value, "gt-p1000"); // Tab
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "gt-p1010"); // Tab
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "nexus s"); // Nexus S
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "nexus s 4g"); // Nexus S 4g
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "desire"); // HTC Desire
        value = new DeviceConfig();
        value.openSl = 0;
        register(key, value);


        // desire hd 2.3.3
        key = new DeviceKey("desire hd", "2.3.3");
        value = new DeviceConfig();
        value.openSl = 0;
        value.micGain = 0.4f;
        key = registerWithInit(key, value, "mb525"); // MB525
        // This value pairs with the mb525 key returned above; its forcedMode of 0 makes
        // getAudioMode return 0 without any reflection.
        value = new DeviceConfig().removeHacks(2);
        value.forcedMode = 0;
        key = registerWithInit(key, value, "mb860"); // MB860
        value = new DeviceConfig().removeHacks(2);
        value.forcedMode = 0;
        key = registerWithInit(key, value, "me860"); // Moto ME860
        value = new DeviceConfig().removeHacks(2);
        value.forcedMode = 0;
        key = registerWithInit(key, value, "lt26i"); // LT26i
        value = new DeviceConfig();
        value.forcedMode = 0;
        key = registerWithInit(key, value, "gt-i5800"); // gt-i5800
        value = new DeviceConfig();
        value.forcedMode = AudioManager.MODE_IN_CALL;
        key = registerWithInit(key, value, "m18a"); // M18A
        value = new DeviceConfig();
        value.openSl = 0;
        // The returned sch-i510 key pairs with the openSl 0 value built after the next comment;
        // the comments in this chain name the model whose value follows.
        key = registerWithInit(key, value, "sch-i510");

        // sch-i510
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "sch-i520");
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "adr6400l");

        // adr6400l
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "thunderbolt"); // for Thunderbolt
        value = new DeviceConfig();
        value.openSl = 0;
        key = registerWithInit(key, value, "gt-p7510");

        // gt-p7510
        value = new DeviceConfig();
        value.openSl = 0;
        register(key, value);

        // Exact-release key for htc one x 4.0.4 with forcedMode 0; the chain then gives each
        // following model a 32000 sample rate on any release.
        key = new DeviceKey("htc one x", "4.0.4");
        value = new DeviceConfig();
        value.forcedMode = 0;
        key = registerWithInit(key, value, "huawei y300-0100"); // Huawei Ascend Y300-0100
        value = new DeviceConfig();
        value.sampleRate = 32000;
        key = registerWithInit(key, value, "huawei g510-0200"); // Huawei Ascend G510-0200
        value = new DeviceConfig();
        value.sampleRate = 32000;
        key = registerWithInit(key, value, "combo");
        value = new DeviceConfig();
        value.sampleRate = 32000;
        key = registerWithInit(key, value, "lg-e610"); // LG Optimus L5
        value = new DeviceConfig();
        value.sampleRate = 32000;
        // This model-only gt-i9100 key does not replace the 2.3.3 and 4.0.3 entries, because
        // equals also compares platform, so those releases still match exactly first in
        // getCurrent.
        key = registerWithInit(key, value, "gt-i9100"); // Samsung Galaxy S II
        value = new DeviceConfig();
        value.sampleRate = 32000;
        key = registerWithInit(key, value, "st26i"); // ST26i
        value = new DeviceConfig();
        value.sampleRate = 32000;
        key = registerWithInit(key, value, "mt500");
        value = new DeviceConfig();
        value.sampleRate = 32000;
        key = registerWithInit(key, value, "n818"); // ZTE n818
        value = new DeviceConfig();
        value.sampleRate = 32000;
        key = registerWithInit(key, value, "swipe sonic");
        value = new DeviceConfig();
        value.sampleRate = 32000;
        register(key, value);
    }

    /**
     * Adds or replaces the value for key; a key that is already present is logged as a warning and
     * then overwritten, so the later registration wins.
     */
    public static void register(DeviceKey key, DeviceConfig value)
    {
        if (configs.containsKey(key)) {
            AppLogger.log.warn("PJSIPAudioDevices duplicate configuration detected for " + key);
        }
        configs.put(key, value);
    }

    /**
     * Resolves the running device's config once. Example: model "GT-I9000" on release "2.3.5"
     * misses the exact key, then matches ("gt-i9000", "any"), the entry with hacks 3 (7 on Nexus)
     * and openSl 0.
     */
    public static DeviceConfig getCurrent() {
        if (current == null) {
            String androidVersion = Build.VERSION.RELEASE;
            // Lower-cased because every registered model is lower case; a null model becomes "" so
            // that DeviceKey equals and hashCode do not meet a null.
            String model = (Build.MODEL == null ? "" : Build.MODEL).toLowerCase();
            DeviceKey key = new DeviceKey(model, androidVersion);
            AppLogger.log.info("AudioDeviceConfiguration Current device:" + key);
            DeviceConfig dev = configs.get(key);

            // Releases are compared as whole strings, so "2.3.6" does not match a "2.3" entry;
            // only this model-only retry covers other releases.
            if (dev == null) {
                // fallback to model only search
                key = new DeviceKey(model, "any");
                dev = configs.get(key);
            }

            current = (dev == null ? DEFAULT : dev);
        }
        return current;
    }

    // registers the pair and returns a model-only key for the next entry
    private static DeviceKey registerWithInit(DeviceKey key, DeviceConfig value, String initModel)
    {
        DeviceKey newKey = new DeviceKey(initModel);
        register(key, value);
        return newKey;
    }

    /**
     * Lookup key for configs. equals and hashCode call methods on model and platform, so neither
     * may be null.
     */
    public static class DeviceKey {
        public String model;
        public String platform;

        public DeviceKey(String model, String platform) {
            this.model = model;
            this.platform = platform;
        }

        public DeviceKey(String model) {
            this.model = model;
            this.platform = "any";
        }


        @Override
        public boolean equals(Object o) {
            if (!(o instanceof DeviceKey)) {
                return false;
            }

            if (o == this)
                return true;

            DeviceKey key = (DeviceKey) o;
            return model.equals(key.model) && platform.equals(key.platform);
        }

        @Override
        public int hashCode() {
            // Hashes the model only, which keeps equal keys in the same bucket; entries for one
            // model across several releases share a hash.
            return model.hashCode();
        }

        @Override
        public String toString() {
            return String.format("Model:%s Platform:%s", model, platform);
        }
    }

    /**
     * Holder describing device specific audio config.
     */
    public static class DeviceConfig {
        /**
         * Starting values for any field an entry leaves unset; DEFAULT keeps all of them.
         */
        public int sampleRate = 16000;
        /**
         * -1 means no forced mode, so getAudioMode detects one; 0 and 2 are returned directly as
         * modes.
         */
        public int forcedMode = -1;
        /**
         * Compared with 1 and 2 in the Nexus branch of detectAudioMode; table entries set it to 0
         * or 2.
         */
        public int openSl = 1;
        /**
         * Bit flags combined by addHacks and removeHacks; evaluated for each instance, so every
         * new DeviceConfig starts at 4 on a Nexus device and at 0 elsewhere.
         */
        public int hacks = AppConfig.isNexusDevice() ? 4 : 0;
        public float micGain = 1.0f;

        // the constant is read reflectively as it may be missing on the platform
        public static int getModeInCommunication() {
            try {
                // The field is static, so getInt ignores its object argument; a missing field
                // throws NoSuchFieldException, which is logged and rethrown as a RuntimeException.
                return android.media.AudioManager.class.getDeclaredField("MODE_IN_COMMUNICATION").getInt(android.media.AudioManager.class);
            } catch (Exception e) {

                AppLogger.log.error("PJSIPAudio MODE_IN_COMMUNICATION obtain error: " + e);
                throw new RuntimeException(e);
            }
        }

        // the constant is read reflectively as it may be missing on the platform
        public static int getModeInCallNetwork() {
            try {
                return android.media.AudioManager.class.getDeclaredField("MODE_IN_CALL_NETWORK").getInt(AudioManager.class);
            } catch (Exception e) {

                AppLogger.log.error("PJSIPAudio MODE_IN_CALL_NETWORK obtain error: " + e);
                throw new RuntimeException(e);
            }
        }

        /**
         * Tries MODE_IN_COMMUNICATION, then MODE_IN_CALL_NETWORK, and uses the first that
         * resolves; each failed getter logs before rethrowing and is logged again here.
         */
        public final int detectAudioMode() {
            int mode = 0;
            boolean detected = false;
            try {
                mode = getModeInCommunication();
                AppLogger.log.info("PJSIPAudio MODE_IN_COMMUNICATION present");
                detected = true;
            } catch (Exception e) {
                String s = "Error while obtaining MODE_IN_COMMUNICATION: " + e;
                AppLogger.log.error(s);
            }

            if (!detected) {
                try {
                    mode = getModeInCallNetwork();
                    AppLogger.log.info("PJSIPAudio MODE_IN_CALL_NETWORK present");
                    detected = true;
                } catch (Exception e) {
                    String s = "Error while obtaining MODE_IN_CALL_NETWORK: " + e;
                    AppLogger.log.error(s);
                }
            }

            // Reached only when both lookups failed, so mode is still 0. Traced: on a Nexus device
            // the result is mode, that is 0, whether or not the openSl test passes; elsewhere it
            // is AudioManager.MODE_IN_CALL.
            if (!detected) {
                int fallbackMode = 0;
                if (AppConfig.isNexusDevice()) {
                    if (this.openSl == 2 || (AppConfig.sdkVersion >= 9 && this.openSl == 1)) {
                        fallbackMode = !AppConfig.isNexusDevice() ? AudioManager.MODE_IN_CALL : mode;
                    }
                } else {
                    fallbackMode = !AppConfig.isNexusDevice() ? AudioManager.MODE_IN_CALL : mode;
                }
                mode = fallbackMode;
            }
            return mode;
        }

        /**
         * Sets the given bits and returns this so that calls can chain, as in
         * removeHacks(1).addHacks(2).
         */
        public DeviceConfig addHacks(int value) {
            hacks |= value;
            return this;
        }

        /**
         * Clears the given bits; for example, hacks 7 with removeHacks(1) becomes 6.
         */
        public DeviceConfig removeHacks(int value) {
            hacks &= ~value;
            return this;
        }

        /**
         * Example: forcedMode set to AudioManager.MODE_IN_CALL, which is 2, is returned directly;
         * any value other than 0 or 2, including -1, runs detectAudioMode.
         */
        public int getAudioMode() {
            if (forcedMode != -1) {
                switch (forcedMode) {
                    case 0:
                        return 0;
                    case 2:
                        return AudioManager.MODE_IN_CALL;
                    default:
                        return detectAudioMode();
                }
            }
            return detectAudioMode();
        }

        @Override
        public String toString() {
            // Calls getAudioMode, so formatting an entry may run the reflective lookups and their
            // logging.
            return String.format("audio_mode:%d open_sl_supported:%b open_sl:%d hacks:%d mic:%f", getAudioMode(), AppConfig.sdkVersion >= 9, openSl, hacks, micGain);
        }
    }

    /**
     * Holder describing noise suppression config.
     */
    public static class NoiseSuppressionConfig {

        /**
         * Keeps none of its arguments.
         */
        public NoiseSuppressionConfig(int supressionLevel, float dereverbLevel, float dereverbDecay) {
        }

        @Override
        public String toString() {
            // Formats literal values that match those passed when noiseSuppression is created, not
            // the constructor arguments.
            return String.format("NoiseSuppression:%d DereverbLevel:%f DereverbDecay:%f",
                    40, 0.8f, 0.6f);
        }
    }
}
